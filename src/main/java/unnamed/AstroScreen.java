/*
 * Shows the information fields of one of twelve zodiac signs as a home-screen widget, and fetches
 * fresh data for the chosen sign on a background thread. Three focus states drive the keys. In
 * state 0 the update label is highlighted and the shared address field is shown; in state 1 arrows
 * let the user pick a sign; in state 2 keys go to the scrolling text panel. The sign index is
 * loaded from a record store at construction, or derived from today's date, and is written back in
 * onExit. onEnter starts a fetch and a spinner, and onLoadComplete rebuilds the panel from
 * AstroInfo.getCurrent(). applyTheme and restoreTheme work as a pair, since the second writes back
 * the globals that the first saved.
 */
package unnamed;

import com.pellanex.xbrowser.BrowserHomeScreen;
import com.pellanex.xbrowser.BrowserTheme;
import com.pellanex.xbrowser.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

public final class AstroScreen extends HomeWidget implements ActionListener {
	/**
	 * Indexed by signIndex, so it must hold exactly twelve entries in the same order as the
	 * numbered icon files.
	 */
	private String[] zodiacNames = { "\u041e\u0432\u0435\u043d", "\u0422\u0435\u043b\u0435\u0446",
			"\u0411\u043b\u0438\u0437\u043d\u0435\u0446\u044b", "\u0420\u0430\u043a", "\u041b\u0435\u0432",
			"\u0414\u0435\u0432\u0430", "\u0412\u0435\u0441\u044b", "\u0421\u043a\u043e\u0440\u043f\u0438\u043e\u043d",
			"\u0421\u0442\u0440\u0435\u043b\u0435\u0446", "\u041a\u043e\u0437\u0435\u0440\u043e\u0433",
			"\u0412\u043e\u0434\u043e\u043b\u0435\u0439", "\u0420\u044b\u0431\u044b" };
	private Image rightArrow;
	private Image leftArrow;
	private Form textPanel;
	private FadeImage signIcon;
	/**
	 * Ranges from 0 to 11 and is wrapped at both ends by the key handler; the fetch and the icon
	 * path both use it plus one.
	 */
	private int signIndex;
	/**
	 * Focus state: 0 is the update label, 1 is sign choice with arrows drawn, and 2 passes keys to
	 * textPanel; the constructor starts in 2.
	 */
	private int state;
	/**
	 * Spinner frame from 0 to 11 while a fetch runs; -1 means idle, in which case paint draws the
	 * update label instead of the spinner.
	 */
	private int frame;
	/**
	 * The single slide transition currently running for the arrows; it is replaced on each sign
	 * change and set to null by animate once finished.
	 */
	private Transition effect;
	/**
	 * Non-null only from the moment onEnter starts a fetch until one of the load callbacks clears
	 * it.
	 */
	private AstroFetcher loader;
	/**
	 * Theme values saved by applyTheme so that restoreTheme can put them back.
	 */
	private int savedBgColor;
	private int savedFgColor;
	private boolean savedFlag;

	/**
	 * Children are created before persistState and refreshInfo run, because those two fill
	 * signIcon and textPanel; the widget stays hidden until applyTheme makes it visible.
	 */
	public AstroScreen(final int width) {
		super(296);
		setSize(BrowserHomeScreen.frameImages[0].getWidth(), 296);
		icon = Image.load("/widget/icon/icon_astro.png");
		rightArrow = Image.load("/settings/icon_next.png");
		leftArrow = Image.subImage(rightArrow, 0, 0, rightArrow.getWidth(), rightArrow.getHeight(), 2);
		textPanel = new Form(15, 110, this.width - 30, 171, false);
		textPanel.paddingX = 4;
		textPanel.scrollMode = 1;
		textPanel.setListener(this);
		textPanel.setSelectedIndex(-1);
		textPanel.setScrollStep(2);
		signIcon = new FadeImage(this.width - 120, 32, null);
		signIcon.setSize(106, 104);
		add(signIcon);
		add(textPanel);
		// The shared address field starts hidden because the starting state is 2, and only state 0
		// shows it.
		BrowserHomeScreen.addressField.setVisible(false);
		add(BrowserHomeScreen.addressField);
		state = 2;
		frame = -1;
		// Loads the saved sign, or picks one from the date, and sets its icon without animation.
		persistState(true);
		refreshInfo();
		setVisible(false);
	}

	/**
	 * Starts a background fetch for sign number signIndex + 1 and passes this screen to the
	 * fetcher; the spinner runs until onLoadComplete or onLoadCancelled sets frame back to -1. No
	 * fetch starts when Utils.checkMemory() returns true.
	 */
	public final void onEnter() {
		// Set before the memory check, and cleared again when no fetch is launched.
		frame = 0;
		if (Utils.checkMemory()) {
			frame = -1;
			return;
		}
		loader = new AstroFetcher(signIndex + 1, this);
		new Thread(loader).start();
	}

	/**
	 * Saves signIndex first, then gives up key handling and calls clearListener(null) on any fetch
	 * that is still in flight.
	 */
	public final void onExit() {
		persistState(false);
		if (screen != null) {
			screen.setKeyHandler(null);
		}
		if (loader != null) {
			loader.clearListener(null);
		}
	}

	public final boolean onKeyPressed(final int keyCode) {
		final int action;
		// Actions 1 and 6 are always consumed. From state 0, action 6 moves to state 1; from state
		// 1, action 1 returns to state 0 and action 6 moves to state 2; in state 2 the key goes to
		// textPanel.
		if ((action = KeyCodes.getGameAction(keyCode)) == 1 || action == 6) {
			if (state == 0) {
				if (action == 6) {
					state = 1;
				}
			}
			else if (state == 1) {
				state = ((action == 1) ? 0 : 2);
			}
			else if (state == 2) {
				textPanel.onKeyPressed(keyCode);
			}
			// Runs after every action 1 or 6, so the address field is visible exactly when the
			// state is 0.
			BrowserHomeScreen.addressField.setVisible(state == 0);
			return true;
		}
		final boolean horizontal = action == 2 || action == 5;
		boolean handled = false;
		if (horizontal) {
			if (state == 1) {
				// Action 5 goes forward, wrapping 11 to 0; action 2 goes back, wrapping 0 to 11,
				// so action 2 on sign 0 gives sign 11.
				final boolean forward = action == 5;
				if (forward) {
					++signIndex;
					if (signIndex >= 12) {
						signIndex = 0;
					}
					updateSignIcon(1);
					// The old transition is removed before the new one is added, so at most one
					// slide is active; paint reads the sign of effect.getY() to choose which arrow
					// moves.
					removeAnimation(effect);
					addAnimation(effect = new Transition(1, 2, 0, 1, 0, 1, 5, 2.0f, 0.0f));
				}
				else {
					--signIndex;
					if (signIndex < 0) {
						signIndex = 11;
					}
					updateSignIcon(-1);
					removeAnimation(effect);
					addAnimation(effect = new Transition(1, 2, 0, -1, 0, -1, 5, 2.0f, 0.0f));
				}
				handled = true;
			}
		}
		else if (action == 8) {
			// Action 8 in state 0 or 1 starts a refresh; in state 2 the panel decides whether it
			// is consumed.
			if (state == 0 || state == 1) {
				onEnter();
				handled = true;
			}
			else if (state == 2) {
				handled = textPanel.onKeyPressed(keyCode);
			}
		}
		else if (keyCode == KeyCodes.cancelKey && frame >= 0) {
			// The cancel key only stops the spinner while one is running; the loader itself is
			// left untouched.
			frame = -1;
			handled = true;
		}
		return handled;
	}

	public final boolean onKeyRepeat(final int keyCode) {
		boolean handled = false;
		final int action;
		// Repeats of actions 1, 6, 2 and 5 rerun the press handling; other repeats are not
		// consumed.
		if ((action = KeyCodes.getGameAction(keyCode)) == 1 || action == 6 || action == 2 || action == 5) {
			handled = this.onKeyPressed(keyCode);
		}
		return handled;
	}

	public final void applyTheme() {
		// Saves the three Theme globals, then forces a white background (16777215 is 0xFFFFFF) and
		// a black foreground while this widget is shown.
		savedBgColor = Theme.backgroundColor;
		savedFgColor = Theme.foregroundColor;
		savedFlag = Theme.themeFlag;
		Theme.backgroundColor = 16777215;
		Theme.foregroundColor = 0;
		Theme.themeFlag = true;
		setVisible(true);
	}

	/**
	 * Restores the values saved by applyTheme; called without that, it writes back the default
	 * field values of zero and false.
	 */
	public final void restoreTheme() {
		Theme.backgroundColor = savedBgColor;
		Theme.foregroundColor = savedFgColor;
		Theme.themeFlag = savedFlag;
	}

	public final String getTitle() {
		// Title and subtitle come from the panel's focused item only while the panel has focus;
		// outside state 2 the subtitle is null, unlike the base class's empty string.
		if (state == 2) {
			return textPanel.getFocusedLink();
		}
		return "";
	}

	public final String getSubtitle() {
		if (state == 2) {
			return textPanel.getFocusedText();
		}
		return null;
	}

	public final void onEvent(final Widget widget, final int type, final Object data, final int value) {
		if (widget == textPanel) {
			// Event 16388 with a negative value moves focus from the panel back to sign choice;
			// event 259 is passed on to this widget's own listener, with this widget as the
			// source.
			if (type == 16388) {
				if (value < 0) {
					state = 1;
				}
			}
			else if (type == 259 && listener != null) {
				listener.onEvent(this, 259, data, value);
			}
		}
	}

	/**
	 * Stops the spinner, drops the loader and rebuilds the panel and address text from
	 * AstroInfo.getCurrent().
	 */
	public final void onLoadComplete() {
		frame = -1;
		loader = null;
		refreshInfo();
	}

	/**
	 * Stops the spinner without rebuilding, so the previous panel text stays.
	 */
	public final void onLoadCancelled() {
		frame = -1;
		repaint();
		loader = null;
	}

	/**
	 * Returns true while the spinner runs or a transition exists; a finished transition still
	 * returns true on the frame it is removed, which gives one last repaint.
	 */
	protected final boolean animate() {
		boolean changed = false;
		if (frame >= 0) {
			// Cycles from 0 to 11, so frame 11 goes back to 0.
			frame = (frame + 1) % 12;
			changed = true;
		}
		if (effect != null) {
			if (effect.isFinished()) {
				removeAnimation(effect);
				effect = null;
			}
			changed = true;
		}
		return changed;
	}

	protected final void paint(final Graphics graphics) {
		Utils.drawBorder(graphics, 0, 0, height, BrowserHomeScreen.frameImages, false);
		graphics.setColor(16777215);
		icon.draw(graphics, 16, 21, 6);
		BrowserTheme.defaultFont.drawString(graphics,
				"\u0412\u0430\u0448\u0435 \u0441\u043e\u0437\u0432\u0435\u0437\u0434\u0438\u0435", 40, 21, 6);
		final int labelWidth = BrowserTheme.defaultFont.stringWidth("\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435");
		if (frame >= 0) {
			// The busy icon is a strip of square frames, each as wide as the image is tall, so
			// frame n starts at x = n * height; it is placed at the label's right edge (width -
			// 16) minus half the label width.
			final Image busyIcon;
			(busyIcon = BrowserTheme.busyIcon).drawRegion(graphics, frame * busyIcon.getHeight(), 0, busyIcon.getHeight(), busyIcon.getHeight(), 0, width - 16 - labelWidth / 2, 21, 3);
		}
		else {
			// The label uses backgroundColor when state 0 has focus and dimColor otherwise.
			graphics.setColor((state == 0) ? BrowserHomeScreen.backgroundColor : BrowserHomeScreen.dimColor);
			BrowserTheme.defaultFont.drawString(graphics, "\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435", width - 16, 21, 10);
		}
		// Children are painted before the sign name and caption, so those texts appear over them.
		this.paintChildren(graphics);
		graphics.setColor(16777215);
		BrowserTheme.anchor0Size16.drawString(graphics, zodiacNames[signIndex], 64, 60, 3);
		BrowserTheme.anchor0Size16.drawString(graphics,
				"\u0421\u0435\u0433\u043e\u0434\u043d\u044f\u0448\u043d\u0438\u0439 \u043f\u0440\u043e\u0433\u043d\u043e\u0437",
				64, 60 + BrowserTheme.anchor0Size16.getHeight() + 4, 3);
		// The arrows sit 6 px outside the sign name, which is centred on x 64; during a slide only
		// the arrow on the side given by the sign of effect.getY() shifts, by effect.getX().
		if (state == 1) {
			final int nameWidth = BrowserTheme.anchor0Size16.stringWidth(zodiacNames[signIndex]);
			final int leftShift = (effect != null && effect.getY() < 0) ? effect.getX() : 0;
			final int rightShift = (effect != null && effect.getY() > 0) ? effect.getX() : 0;
			leftArrow.draw(graphics, 64 - nameWidth / 2 - 6 - leftShift, 60, 10);
			rightArrow.draw(graphics, 64 + nameWidth / 2 + 6 + rightShift, 60, 6);
		}
	}

	/**
	 * With load true, it reads a 4-byte int from the record, falls back to a sign computed from
	 * the date, and then sets the icon without animation. With load false, it writes signIndex and
	 * returns without touching the icon. Any exception, such as a record shorter than four bytes,
	 * is printed and ends the call before the icon update.
	 */
	private void persistState(final boolean load) {
		while (true) {
			try {
				while (true) {
					if (load) {
						final byte[] record;
						if ((record = Utils.readRecord("X_ASTRO_CFG", false)) != null) {
							signIndex = new DataInputStream(new ByteArrayInputStream(record)).readInt();
							break;
						}
						// nothing stored yet: pick the sign for today's date
						final Calendar instance;
						// MONTH counts from 0, hence +1.
						int month = (instance = Calendar.getInstance()).get(Calendar.MONTH) + 1;
						final int day = instance.get(Calendar.DAY_OF_MONTH);
						int sign;
						// Each nested test passes only when the date lies outside the next sign's
						// range, so the first failing test picks the sign. For 22 May, the sign 1
						// test passes (the day is past 21) and the sign 2 test fails, giving 2;
						// dates from 1 to 20 March pass every test and give 11.
						if ((month == 3 && day >= 21) || (month == 4 && day <= 20)) {
							sign = 0;
						}
						else {
							if ((month != 4 || day < 21) && (month != 5 || day > 21)) {
								if ((month != 5 || day < 22) && (month != 6 || day > 21)) {
									if ((month != 6 || day < 22) && (month != 7 || day > 22)) {
										if ((month != 7 || day < 23) && (month != 8 || day > 23)) {
											if ((month != 8 || day < 24) && (month != 9 || day > 23)) {
												if ((month != 9 || day < 24) && (month != 10 || day > 23)) {
													if ((month != 10 || day < 24) && (month != 11 || day > 22)) {
														if ((month != 11 || day < 23) && (month != 12 || day > 21)) {
															if ((month != 12 || day < 22) && (month != 1 || day > 20)) {
																if ((month != 1 || day < 21) && (month != 2 || day > 19)) {
																	sign = 11;
																}
																else {
																	sign = 10;
																}
															}
															else {
																sign = 9;
															}
														}
														else {
															sign = 8;
														}
													}
													else {
														sign = 7;
													}
												}
												else {
													sign = 6;
												}
											}
											else {
												sign = 5;
											}
										}
										else {
											sign = 4;
										}
									}
									else {
										sign = 3;
									}
								}
								else {
									sign = 2;
								}
							}
							else {
								sign = 1;
							}
						}
						signIndex = sign;
						break;
					}
					// Writes signIndex as a big-endian 4-byte int, which is the form the load
					// branch reads back.
					final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					final DataOutputStream dataOutputStream;
					(dataOutputStream = new DataOutputStream(byteArrayOutputStream)).writeInt(signIndex);
					Utils.writeRecord("X_ASTRO_CFG", byteArrayOutputStream.toByteArray(), true);
					return;
				}
				// Reached only after a load, through one of the breaks above.
				this.updateSignIcon(0);
			}
			catch (Exception ex) {
				ex.printStackTrace();
				return;
			}
			break;
		}
	}

	/**
	 * Clears the panel and resets the address field text before the memory check, so a low-memory
	 * exit leaves an empty panel with the default text.
	 */
	private void refreshInfo() {
		textPanel.clear();
		BrowserHomeScreen.addressField.setText("\u041f\u043e\u0441\u043b\u0435\u0434\u043d\u0435\u0435 \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435: \u043d\u0435\u0442 ");
		boolean lowMemory = false;
		// The panel stays empty, with a notice, only when memory is still low after gc.
		if (!Utils.hasFreeMemory()) {
			Runtime.getRuntime().gc();
			if (!Utils.hasFreeMemory()) {
				lowMemory = true;
				final String s = "\u041f\u0430\u043c\u044f\u0442\u044c \u043f\u0435\u0440\u0435\u043f\u043e\u043b\u043d\u0435\u043d\u0430, \u0437\u0430\u043a\u0440\u043e\u0439\u0442\u0435 \u0447\u0430\u0441\u0442\u044c \u043e\u043a\u043e\u043d";
				Notifier.show(s, 4000);
			}
		}
		if (lowMemory) {
			return;
		}
		// Every row falls back to the same placeholder when info or its field is null, so a failed
		// or absent fetch still yields the full layout.
		final AstroInfo info = AstroInfo.getCurrent();

		textPanel.addText("\u041e\u0431\u0449\u0438\u0439 \u0438\u043d\u0434\u0435\u043a\u0441:" + ((info == null || info.overall == null) ? "\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u043e" : info.overall), BrowserTheme.defaultFont, 16777215, 16, 0, null);
		textPanel.addText("\u0418\u043d\u0434\u0435\u043a\u0441 \u043b\u044e\u0431\u0432\u0438:" + ((info == null || info.love == null) ? "\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u043e" : info.love), BrowserTheme.defaultFont, 16777215, 16, 4, null);
		textPanel.addText("\u0418\u043d\u0434\u0435\u043a\u0441 \u0440\u0430\u0431\u043e\u0442\u044b:" + ((info == null || info.work == null) ? "\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u043e" : info.work), BrowserTheme.defaultFont, 16777215, 16, 4, null);
		textPanel.addText("\u0418\u043d\u0434\u0435\u043a\u0441 \u0431\u043e\u0433\u0430\u0442\u0441\u0442\u0432\u0430:" + ((info == null || info.money == null) ? "\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u043e" : info.money), BrowserTheme.defaultFont, 16777215, 16, 4, null);
		textPanel.addText("\u0418\u043d\u0434\u0435\u043a\u0441 \u0437\u0434\u043e\u0440\u043e\u0432\u044c\u044f" + ((info == null || info.health == null) ? "\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u043e" : info.health), BrowserTheme.defaultFont, 16777215, 16, 4, null);
		textPanel.addText("\u0411\u043b\u0430\u0433\u043e\u043f\u043e\u043b\u0443\u0447\u043d\u044b\u0435 \u0446\u0432\u0435\u0442\u0430:" + ((info == null || info.luckyColor == null) ? "\t\r\n\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u043e" : ("\u3000" + info.luckyColor)), BrowserTheme.defaultFont, 16777215, 16, 4, null);
		textPanel.addText("\u0411\u043b\u0430\u0433\u043e\u043f\u043e\u043b\u0443\u0447\u043d\u044b\u0435 \u0434\u043d\u0438:" + ((info == null || info.luckyNumber == null) ? "\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u043e" : info.luckyNumber), BrowserTheme.defaultFont, 16777215, 16, 4, null);
		textPanel.addText("\u0421\u043e\u0441\u0442\u043e\u044f\u043d\u0438\u0435 \u0441\u043e\u0437\u0432\u0435\u0437\u0434\u0438\u044f:" + ((info == null || info.matchSign == null) ? "\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u043e" : info.matchSign), BrowserTheme.defaultFont, 16777215, 16, 4, null);
		textPanel.addText("\t\r\nCRBT Kaiyun:", BrowserTheme.defaultFont, 16777215, 16, 4, null);
		// This row's link is info.ringLink when info exists; the other rows pass null, except the
		// last row, which has a fixed link.
		textPanel.addText((info == null || info.ringText == null) ? "\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u043e" : info.ringText, BrowserTheme.defaultFont, 16777215, 32, 0, (info == null) ? null : info.ringLink);
		textPanel.addText("\u0421\u0435\u0433\u043e\u0434\u043d\u044f, \u043e\u0431\u0437\u043e\u0440:" + ((info == null || info.content == null) ? "\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u043e" : info.content), BrowserTheme.defaultFont, 16777215, 16, 4, null);
		textPanel.addText("\u0412 \u043a\u0430\u043a\u043e\u043c \u0441\u043e\u0437\u0432\u0435\u0437\u0434\u0438\u0438", BrowserTheme.defaultFont, 16777215, 16, 8, "http://astro.3g.cn/index.aspx?");
		// The timestamp is read from the device clock at refresh time, and it replaces the default
		// text only when the overall field is present.
		if (info != null && info.overall != null) {
			final Calendar instance;
			final String string = "\u041f\u043e\u0441\u043b\u0435\u0434\u043d\u0435\u0435 \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435:" + (instance = Calendar.getInstance()).get(Calendar.YEAR) + "\u0413\u043e\u0434" + (instance.get(Calendar.MONTH) + 1) + "\u041d\u0430" + instance.get(Calendar.DAY_OF_MONTH) + "\u042f\u043f\u043e\u043d\u0438\u044f";
			BrowserHomeScreen.addressField.setText(string);
		}
		// Placed after setText so that getWidth reflects the new text: the right edge sits 12 px
		// inside this widget, at y 32.
		BrowserHomeScreen.addressField.x = width - 12 - BrowserHomeScreen.addressField.getWidth();
		BrowserHomeScreen.addressField.y = 32;
		repaint();
	}

	private void updateSignIcon(final int direction) {
		// Does nothing when Utils.checkMemory() returns true, which also leaves the previous icon
		// in place.
		if (Utils.checkMemory()) {
			return;
		}
		String s = "/widget/astro/constellation-";
		// Builds a three-digit, one-based file number: index 0 gives 001, index 9 gives 010 and
		// index 11 gives 012.
		if (signIndex + 1 < 10) {
			s = s + "00" + (signIndex + 1) + ".png";
		}
		else {
			s = s + "0" + (signIndex + 1) + ".png";
		}
		final Image image = Image.load(s);
		signIcon.setImage(image);
		signIcon.setVisible(true);
		// A nonzero direction slides the icon in from 30 px right (positive) or left (negative) of
		// its rest x, width - 120, and restarts a fade from alpha 20; direction 0 shows it in
		// place.
		if (direction != 0) {
			if (direction > 0) {
				signIcon.animateTo(2, width - 120 + 30, 32, width - 120, 32, 15, 0.2f, 0);
			}
			else {
				signIcon.animateTo(2, width - 120 - 30, 32, width - 120, 32, 15, 0.2f, 0);
			}
			signIcon.setAlpha(20);
			signIcon.fade(true, 100, 5, 0);
		}
	}
}
