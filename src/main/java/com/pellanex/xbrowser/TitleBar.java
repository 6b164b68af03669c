package com.pellanex.xbrowser;

import unnamed.AnimationTimer;
import unnamed.AppManager;
import unnamed.Font;
import unnamed.Graphics;
import unnamed.Image;
import unnamed.Screen;
import unnamed.AnimationListener;
import unnamed.Transition;

/**
 * Header of the Settings, Downloads and Search screens: the title bar image with the title centred
 * on it (a TitleBarItem) and optional hints at its ends. slide(true) moves it up off the screen and
 * then reports event 258 to the listener; those screens navigate only on that event.
 */
public final class TitleBar extends Screen implements AnimationListener {

	private Image background;

	private final TitleBarItem item;

	private final Font font;

	private String leftLabel;

	private String rightLabel;

	public TitleBar(Font font) {
		super(1, 0, 0, AppManager.getWidth(), BrowserTheme.titlebarImage.getHeight(), false);
		this.font = font;
		background = BrowserTheme.titlebarImage;
		item = new TitleBarItem(this, null);
		add(item);
	}

	static Image getBackground(TitleBar bar) {
		return bar.background;
	}

	/**
	 * The bar image; applyTheme passes the tinted one.
	 */
	public void setImage(Image image) {
		background = image;
		repaint();
	}

	public void setTitle(String title) {
		TitleBarItem.setTitle(item, title);
		repaint();
	}

	/**
	 * A label is shown with an arrow at the left or right end while its flag is true.
	 */
	public void setSoftKeys(boolean left, String leftText, boolean right, String rightText) {
		leftLabel = left ? leftText : null;
		rightLabel = right ? rightText : null;
		repaint();
	}

	/**
	 * true slides the header up off the screen; when it is out, the listener gets event 258. false
	 * stops the slide and puts the header back at the top.
	 */
	public void slide(boolean out) {
		if (out) {
			Transition t = new Transition(1, 2, x, y, x, -height, 5, 0f, -height * 0.4f);
			t.setListener(this);
			setAnimation(t);
		} else {
			setAnimation(null);
			y = 0;
		}
	}

	public void onEvent(AnimationTimer finished) {
		if (listener != null) {
			listener.onEvent(this, 258, null, 0);
		}
	}

	/**
	 * Paints the header at x, y of g with another bar image, e.g. the untinted one.
	 */
	public void paint(Graphics g, int x, int y, Image bar) {
		Image own = background;
		background = bar;
		paint(g, x, y);
		background = own;
	}

	protected void paint(Graphics g) {
		paintChildren(g);
		g.setColor(BrowserTheme.themeIndex);
		if (leftLabel != null) {
			font.drawString(g, "< " + leftLabel, 4, height / 2, 2 | 4);
		}
		if (rightLabel != null) {
			font.drawString(g, rightLabel + " >", width - 4, height / 2, 2 | 8);
		}
	}

	/**
	 * Showing the header always puts it at rest at the top.
	 */
	protected boolean prepare() {
		setAnimation(null);
		y = 0;
		return false;
	}

	protected void onShown() {
	}

	protected void onHidden() {
	}
}
