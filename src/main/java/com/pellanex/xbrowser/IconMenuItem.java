/*
 * Draws one icon of the home screen's shortcut grid that zooms while focused and drives the home
 * screen's shared caption label. onShow starts an eased transition, and on each tick animate
 * applies its X value as a percentage of the icon's size. onShow also picks the caption text from
 * the item's position in the grid and centres the caption under the icon. onHide stops the zoom,
 * restores the icon size and hides the caption.
 */
package com.pellanex.xbrowser;

import unnamed.EasedTransition;
import unnamed.Image;
import unnamed.Lifecycle;
import unnamed.ImageItem;

final class IconMenuItem extends ImageItem
		implements Lifecycle {
	private final HomeScreen owner;
	private EasedTransition animator;

	private IconMenuItem(final HomeScreen owner, final Image icon) {
		super(1, icon);
		this.owner = owner;
		this.icon.setAlphaEnabled(true);
	}

	IconMenuItem(final HomeScreen owner, final Image icon, final PanelTag tag) {
		this(owner, icon);
	}

	/**
	 * Returns true on every tick while an animator exists, including the tick that removes the
	 * finished one, so one more repaint follows the end of the zoom.
	 */
	protected final boolean animate() {
		if (animator != null) {
			if (animator.isFinished()) {
				removeAnimation(animator);
				animator = null;
			} else {
				int percent = animator.getX();
				icon.resize(icon.getWidth() * percent / 100, icon.getHeight() * percent / 100)
						.setQuality(2);
			}

			return true;
		}

		return false;
	}

	public final void onHide() {
		removeAnimation(animator);
		animator = null;

		// Resizing to the icon's own width and height undoes any percentage scale the zoom left
		// behind.
		icon.resize(icon.getWidth(), icon.getHeight());
		HomeScreen.getCaptionLabel(owner).setVisible(false);
	}

	public final void onShow() {
		removeAnimation(animator);
		animator = new EasedTransition(1, 100, 0, 140, 0,
				15, 0.0);
		addAnimation(animator);

		// Grid indexes 0 to 4 map to label rows 11, 1, 4, 10 and 7. Any other index keeps whatever
		// caption text was set last.
		int index = HomeScreen.getShortcutGrid(owner).indexOf(this);
		if (index == 0) {
			HomeScreen.getCaptionLabel(owner).setText(
					BrowserTheme.menuItemLabels[11][0]);
		} else if (index == 1) {
			HomeScreen.getCaptionLabel(owner).setText(
					BrowserTheme.menuItemLabels[1][0]);
		} else if (index == 2) {
			HomeScreen.getCaptionLabel(owner).setText(
					BrowserTheme.menuItemLabels[4][0]);
		} else if (index == 3) {
			HomeScreen.getCaptionLabel(owner).setText(
					BrowserTheme.menuItemLabels[10][0]);
		} else if (index == 4)
			HomeScreen.getCaptionLabel(owner).setText(
					BrowserTheme.menuItemLabels[7][0]);

		// Centres the caption under the icon. For an item at display x 40 and width 48 with a
		// caption 60 px wide, x is 40 + 24 - 30 = 34.
		HomeScreen.getCaptionLabel(owner).x = getDisplayX() + width / 2
				- HomeScreen.getCaptionLabel(owner).getWidth() / 2;
		HomeScreen.getCaptionLabel(owner).setVisible(true);
	}

	public final void applyTheme() {
	}

	public final void restoreTheme() {
	}
}
