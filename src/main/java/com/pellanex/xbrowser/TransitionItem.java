/*
 * Animates a full-screen theme preview between a 150 by 200 thumbnail and the full-size image,
 * drawn in a frame with a copy of its lower part beneath it. startTransition chooses the
 * direction: opening grows a tinted copy of the new theme image, and closing shrinks the old one.
 * On each tick animate resizes and moves blurredImage. When opening ends, animate saves and
 * applies the colour and moves to the settings screen. When closing ends, it re-tints the
 * thumbnail and gives the theme screen its controls and input back. setThemeColorOf re-tints the
 * thumbnail for a preview colour.
 */
package com.pellanex.xbrowser;

import unnamed.AppManager;
import com.pellanex.xbrowser.ColorFactory;
import unnamed.Graphics;
import unnamed.Image;
import unnamed.Transition;
import unnamed.Widget;

final class TransitionItem extends Widget {
	private final ThemeScreen owner;
	private Image fromImage, toImage, blurredImage, thumbnail;
	private Transition animator;
	private boolean opening;
	private int themeColor;
	private int offsetX, offsetY;
	private Image[] parts;

	private TransitionItem(ThemeScreen owner, Image fromImage, Image toImage) {
		super(1, 0, 0, AppManager.getWidth(), AppManager
				.getHeight());
		this.owner = owner;

		this.parts = BrowserTheme.popupBorderFrames;

		this.fromImage = fromImage;
		this.toImage = toImage;

		this.thumbnail = new Image(toImage).resize(150, 200).setQuality(
				2).build();

		// The theme colour tints the image and is passed to applyTheme when opening
		// finishes.
		this.themeColor = BrowserTheme.themeIndex;
	}

	TransitionItem(ThemeScreen owner, Image fromImage, Image toImage,
			ThemeScreenTag tag) {
		this(owner, fromImage, toImage);
	}

	/**
	 * Rebuilds the tinted thumbnail only when the colour changes; the same colour returns at once
	 * and keeps the current blurredImage.
	 */
	private void setThemeColor(int themeColor) {
		if (this.themeColor == themeColor)
			return;

		this.themeColor = themeColor;
		ColorFactory imageFilter = new ColorFactory(
				2, themeColor, 100);
		imageFilter.setSource(thumbnail);
		blurredImage = imageFilter.build();
	}

	static void setThemeColorOf(final TransitionItem item, int themeColor) {
		item.setThemeColor(themeColor);
	}

	static void startTransition(final TransitionItem item, boolean opening) {
		item.opening = opening;
		item.removeAnimation(item.animator);

		// Opening drops the thumbnail, tints the full-size toImage with the stored colour and
		// starts it at thumbnail size.
		if (opening) {
			item.thumbnail = null;

			ColorFactory imageFilter = new ColorFactory(
					2, item.themeColor, 100);
			imageFilter.setSource(item.toImage);
			item.blurredImage = imageFilter.build();
			item.blurredImage.setAlphaEnabled(true);
			item.blurredImage.resize(150, 200);

			item.animator = new Transition(1, 0, 150, 200,
					item.blurredImage.getWidth(), item.blurredImage.getHeight(),
					5, 0.0f, 0.0f);
		} else {
			// Closing starts from an untinted copy of the current image at full size and shrinks
			// it to 150 by 200.
			item.blurredImage = new Image(item.fromImage);
			item.blurredImage.setAlphaEnabled(true);

			item.animator = new Transition(1, 0, item.blurredImage
					.getWidth(), item.blurredImage.getHeight(), 150, 200,
					5, 0.0f, 0.0f);
		}

		item.addAnimation(item.animator);
	}

	protected final boolean animate() {
		if (animator != null) {
			if (animator.isFinished()) {
				removeAnimation(animator);
				animator = null;

				if (opening) {
					// The colour is saved to settings and applied before the screen switches.
					unnamed.Settings.themeColor = themeColor;
					BrowserTheme.applyTheme(themeColor);
					XBrowser.self.gotoSettingsScreen(false);
				} else {
					fromImage = null;

					// Forced to -1 so the next setThemeColor call cannot take its early return and
					// always rebuilds the tint.
					themeColor = -1;
					setThemeColor(BrowserTheme.themeIndex);

					for (int i = 0; i < 3; i++) {
						ThemeScreen.getTubes(owner)[i].setVisible(true);
					}

					ThemeScreen.getPalette1Picker(owner).setVisible(true);
					ThemeScreen.getPalette2Picker(owner).setVisible(true);
					ColorChannelSlider.slideTo(ThemeScreen.getTubes(owner)[0], true);
					ThemeScreen.resetSelection(owner, 1);

					owner.setInputEnabled(true);
				}
			} else {
				// The animator's X and Y are used as the image's width and height.
				blurredImage.resize(animator.getX(), animator.getY());

				int percent = opening ? animator.getProgress() : 100 - animator
						.getProgress();
				// The offsets run from 45,28 at 0 percent to 0,0 at 100 percent. Opening at
				// progress 50 gives offsetX 45 - 22 = 23 and offsetY 28 - 14 = 14. Closing inverts
				// the progress, so the image moves back toward 45,28.
				offsetX = 45 - 45 * percent / 100;
				offsetY = 28 - 28 * percent / 100;
			}

			return true;
		}

		return false;
	}

	protected final void paint(final Graphics g) {
		final int width = blurredImage.getDisplayWidth();
		final int height = blurredImage.getDisplayHeight();

		// clip the bottom of the current theme
		blurredImage.drawRegion(g, 0, blurredImage.getHeight() - 80, blurredImage.getWidth(),
				80, 1, offsetX, offsetY + height + 7,
				20);
		// Frames the lower copy, which is placed 7 px below the main image.
		Utils.drawFrame(g, offsetX, offsetY + height + 7, width, height, false,
				parts, 100);

		// The mask is drawn after the lower copy and before the main image, so it covers the copy
		// but not the preview.
		ThemeScreen.getBgMask1(owner).draw(g, 0,
				getHeight() - ThemeScreen.getBgMask1(owner).getHeight(),
				20);

		// draw transitioned image
		blurredImage.draw(g, offsetX, offsetY, 20);
		Utils.drawFrame(g, offsetX, offsetY, width, height, false, parts, 100);

	}
}
