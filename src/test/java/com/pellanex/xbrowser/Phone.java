package com.pellanex.xbrowser;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

import standin.StandIn;
import unnamed.AppManager;
import unnamed.AppScreen;

/**
 * The phone the tests hold: the browser started once per JVM the way it starts (MicroEmulator
 * headless, large device, FileConnection, record stores in memory, system class loader) with the
 * stand-in network up. Keys take MicroEmulator's own path to the canvas; what the user sees is read
 * from a paint of the current screen.
 */
public final class Phone {
	public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3,
			RIGHT = -4, CLEAR = -8, STAR = 42, POUND = 35;
	/** How long any wait lasts before the test fails. */
	public static final long TIMEOUT = 20000;
	/** The folder standing for file:///; its subfolder c/ is the root file:///c/. */
	public static File files;

	/** Starts the stand-in network and the browser, once per JVM. */
	public static synchronized void start() throws Exception {
		if (files != null) {
			return;
		}
		new File("target").mkdirs();
		File home = Files.createTempDirectory(new File("target").toPath(), "phone").toFile();
		System.setProperty("user.home", home.getPath()); // MicroEmulator's config and file system live here
		files = new File(home, ".microemulator/filesystem");
		new File(files, "c").mkdirs();
		StandIn.start(0);
		Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--impl",
				"org.microemu.cldc.file.FileSystem", "--appclassloader", "system", "com.pellanex.xbrowser.XBrowser" });
		waitFor("the canvas", () -> AppManager.getCanvas() != null);
	}

	/** Waits until cond holds; fails the test after TIMEOUT. */
	public static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what + "; screen " + name(screen()) + ", shown "
						+ name(current()));
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The current AppScreen (null before the first). */
	public static AppScreen screen() {
		return AppManager.getCanvas() == null ? null : AppManager.getScreen();
	}

	/** Waits until the current AppScreen is a type and returns it. */
	public static <T extends AppScreen> T screen(Class<T> type) {
		waitFor(type.getSimpleName(), () -> type.isInstance(screen()));
		return type.cast(screen());
	}

	/** What the phone shows: the canvas, or a platform screen such as a TextBox. */
	public static Displayable current() {
		return AppManager.getCanvas() == null ? null : display().getCurrent();
	}

	/** Press and release of each key in turn, each handled before the next. */
	public static void key(int... codes) {
		for (int code : codes) {
			press(code);
			release(code);
		}
	}

	public static void press(int code) {
		display().keyPressed(code);
		sync();
	}

	public static void repeat(int code) {
		display().keyRepeated(code);
		sync();
	}

	public static void release(int code) {
		display().keyReleased(code);
		sync();
	}

	/** Waits until the events queued so far (keys, commands, callSerially) have been handled. */
	public static void sync() {
		CountDownLatch done = new CountDownLatch(1);
		AppManager.getDisplay().callSerially(done::countDown);
		try {
			if (!done.await(TIMEOUT, TimeUnit.MILLISECONDS)) {
				throw new AssertionError("The event thread is stuck");
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the platform TextBox, enters text and presses its OK (null: its Cancel). */
	public static void type(String text) throws Exception {
		waitFor("a text box", () -> current() instanceof TextBox);
		TextBox box = (TextBox) current();
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object c : (Vector<?>) commands.invoke(box)) {
			if (((Command) c).getCommandType() == (text == null ? Command.CANCEL : Command.OK)) {
				if (text != null) {
					box.setString(text);
				}
				display().commandAction((Command) c, box);
				sync();
				return;
			}
		}
		throw new AssertionError("The text box has no such command");
	}

	/** The colour of one pixel of what the phone shows. */
	static int pixel(int x, int y) {
		return shot().getRGB(x, y) & 0xFFFFFF;
	}

	/** A picture of what the phone shows. */
	static BufferedImage shot() {
		J2SEMutableImage image = new J2SEMutableImage(AppManager.getWidth(), AppManager.getHeight());
		Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
		awt.setClip(0, 0, image.getWidth(), image.getHeight());
		MIDletBridge.getMIDletAccess().getDisplayAccess().paint(new J2SEDisplayGraphics(awt, image));
		return (BufferedImage) image.getImage();
	}

	/** The strings the current screen draws, one a line, in paint order. */
	public static String text() {
		return text(false);
	}

	/**
	 * As text(); joined, a string drawn right of the one before on its line follows it on that
	 * line, after a space when a gap lies between them.
	 */
	public static String text(boolean joined) {
		J2SEMutableImage image = new J2SEMutableImage(AppManager.getWidth(), AppManager.getHeight());
		StringBuilder seen = new StringBuilder();
		int[] end = { 0, Integer.MIN_VALUE }; // where the last string ends: x, y
		Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
		awt.setClip(0, 0, image.getWidth(), image.getHeight());
		display().paint(new J2SEDisplayGraphics(awt, image) {
			public void drawString(String s, int x, int y, int anchor) {
				if (joined && y + getTranslateY() == end[1] && x + getTranslateX() >= end[0]) {
					seen.replace(seen.length() - 1, seen.length(), x + getTranslateX() > end[0] ? " " : "");
				}
				seen.append(s).append('\n');
				end[0] = x + getTranslateX() + getFont().stringWidth(s);
				end[1] = y + getTranslateY();
				super.drawString(s, x, y, anchor);
			}
		});
		return seen.toString();
	}

	/** Waits until the screen shows part; returns all it shows. */
	public static String see(String part) {
		waitFor("\"" + part + "\" on the screen", () -> text().contains(part));
		return text();
	}

	/** Waits for a request to the stand-in network whose "METHOD absolute-URI" contains part. */
	public static String request(String part) {
		String[] found = new String[1];
		waitFor("a request for " + part, () -> {
			for (Object r : StandIn.received.toArray()) {
				if (((String) r).contains(part)) {
					found[0] = (String) r;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	private static String name(Object o) {
		return o == null ? "none" : o.getClass().getName();
	}
}
