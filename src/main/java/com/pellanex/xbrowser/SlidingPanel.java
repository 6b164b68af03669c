/*
 * Shows three frames cut from the shared clock digit strip side by side and centred on screen,
 * then slides them 20 px up while fading them out, and closes. The constructor cuts the frames
 * using the before and after page numbers, and layoutAndShow centres and opens the panel. prepare
 * then starts the slide, and animate moves and fades the panel until it closes itself. Without a
 * strip image the panel keeps zero width, and layoutAndShow does not show it.
 */
package com.pellanex.xbrowser;

import unnamed.ActionListener;
import unnamed.AppManager;
import unnamed.Graphics;
import unnamed.Image;
import unnamed.Screen;
import unnamed.Transition;

final class SlidingPanel extends Screen {
	private final BrowserScreen owner;
	private Transition slideAnimator;
	private Image frameTop, frameSelected, frameBottom;

	private SlidingPanel(BrowserScreen owner, int beforePage, int afterPage,
			ActionListener l) {
		super(1, 0, 0, 0, 0, false);
		this.owner = owner;

		if (BrowserTheme.clockDigitImage != null) {
			int width = BrowserTheme.clockDigitImage.getWidth();
			// the strip holds 11 frames stacked vertically
			int height = BrowserTheme.clockDigitImage.getHeight()
					/ 11;

			// frameTop takes the frame after beforePage, frameSelected takes the frame at
			// afterPage, and frameBottom always takes frame 10, the last. With a 220 px tall strip
			// each frame is 20 px high, so beforePage 2 starts at y 60.
			frameTop = Image.subImage(BrowserTheme.clockDigitImage, 0,
					(beforePage + 1) * height, width, height, 0);
			frameTop.setAlphaEnabled(true);

			frameSelected = Image.subImage(BrowserTheme.clockDigitImage, 0,
					afterPage * height, width, height, 0);
			frameSelected.setAlphaEnabled(true);

			frameBottom = Image.subImage(BrowserTheme.clockDigitImage, 0, 10
					* height, width, height, 0);
			frameBottom.setAlphaEnabled(true);

			// Sized to fit the three frames in one row.
			setSize(width * 3, height);
		}

		setListener(l);
	}

	SlidingPanel(BrowserScreen owner, int beforePage, int afterPage,
			ActionListener l, PageDialogTag tag) {
		this(owner, beforePage, afterPage, l);
	}

	protected final void onOpen() {
	}

	static void layoutAndShow(final SlidingPanel panel) {
		if (panel.width > 0) {
			panel.x = (AppManager.getWidth() - panel.width)
					/ 2;
			// Centred, then lowered 20 px, the distance prepare moves it up.
			panel.y = (AppManager.getHeight() - panel.height)
					/ 2 + 20;
			panel.show(panel.owner.browser, false, false);
		}
	}

	protected final boolean prepare() {
		// Slides from the current position to 20 px higher at the same x.
		slideAnimator = new Transition(1, 0, x,
				y, x, y - 20, 3, 0.0f, 0.0f);
		addAnimation(slideAnimator);
		return true;
	}

	protected final boolean animate() {
		if (slideAnimator != null) {
			if (slideAnimator.isFinished()) {
				// Releases the frames before closing once the slide ends.
				frameTop = null;
				frameSelected = null;
				frameBottom = null;
				close();
			} else {
				x = slideAnimator.getX();
				y = slideAnimator.getY();

				// Alpha falls as progress rises: at 40 percent each frame gets 255 * 60 / 100 =
				// 153.
				frameTop.setAlpha(255 * (100 - slideAnimator.getProgress()) / 100);
				frameSelected.setAlpha(255 * (100 - slideAnimator.getProgress()) / 100);
				frameBottom.setAlpha(255 * (100 - slideAnimator.getProgress()) / 100);
			}

			// Returns true while the animator exists, including the tick on which it finishes.
			return true;
		}

		return false;
	}

	protected final void onShown() {
	}

	protected final void onHidden() {
	}

	protected final void paint(final Graphics g) {
		// Frames are laid out left to right, each starting where the previous one ended; a frame
		// that has been released is skipped.
		int x = 0;

		if (frameTop != null) {
			frameTop.draw(g, x, 0, 20);
			x += frameTop.getWidth();
		}

		if (frameBottom != null) {
			frameBottom.draw(g, x, 0, 20);
			x += frameBottom.getWidth();
		}

		if (frameSelected != null) {
			frameSelected
					.draw(g, x, 0, 20);
			x += frameSelected.getWidth();
		}
	}

	protected final void paintOverlay(final Graphics g) {
	}
}
