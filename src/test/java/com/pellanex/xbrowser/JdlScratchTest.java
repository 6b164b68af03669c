package com.pellanex.xbrowser;

import java.awt.Graphics2D;
import java.io.File;
import org.junit.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.MIDletBridge;
import unnamed.AppManager;

public class JdlScratchTest {
	static int n;
	static void dump(String what) throws Exception {
		System.out.println("=== " + what + " screen=" + Phone.screen() + " shown=" + Phone.current());
		System.out.println(Phone.text());
		J2SEMutableImage image = new J2SEMutableImage(AppManager.getWidth(), AppManager.getHeight());
		Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
		awt.setClip(0, 0, image.getWidth(), image.getHeight());
		MIDletBridge.getMIDletAccess().getDisplayAccess().paint(new J2SEDisplayGraphics(awt, image));
		javax.imageio.ImageIO.write((java.awt.image.BufferedImage) image.getImage(), "png", new File("/tmp/jdl/" + (n++) + "-" + what + ".png"));
	}
	static void files() {
		for (File f : new File(Phone.files, "c").listFiles()) System.out.println("FILE " + f.getName() + " " + f.length());
		System.out.println("REQ " + standin.StandIn.received);
	}
	@Test
	public void explore() throws Exception {
		Phone.start();
		Phone.screen(BrowserContext.class);
		Thread.sleep(1000);
		Phone.key(Phone.SOFT_RIGHT);
		Phone.key(Phone.SOFT_LEFT);
		Thread.sleep(800);
		dump("menu");
		for (int k = 0; k < 12; k++) { Phone.key(Phone.DOWN); Thread.sleep(300); dump("menu" + k); }
	}
}
