package com.pellanex.xbrowser;

import unnamed.Image;

/**
 * Owner of LabeledIcon tiles: a tile without its own picture draws the owner's top image and,
 * 2 px below it, the bottom image.
 */
final class IconOwner {

	private Image topImage;

	private Image bottomImage;

	static Image getTopImage(IconOwner owner) {
		return owner.topImage;
	}

	static Image getBottomImage(IconOwner owner) {
		return owner.bottomImage;
	}
}
