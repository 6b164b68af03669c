/*
 * A widget that shows an image shrunk to 70 percent with a popup border frame around it and sizes
 * itself to the result, e.g. 100x50 becomes 70x35. With a null image it stays 0x0 and paints
 * nothing.
 */
package com.pellanex.xbrowser;

import unnamed.Graphics;
import unnamed.Image;
import unnamed.Lifecycle;
import unnamed.Widget;

final class ScaledIcon extends Widget implements Lifecycle {

	private Image icon;
	
	private ScaledIcon(BrowserScreen owner, Image image) {
		super(1, 0, 0, 0, 0);

		if (image != null) {
			icon = image.resize(
				image.getWidth() *
				70 / 100,
				image.getHeight() *
				70 / 100
				).setQuality(2).build();
			setSize(icon.getWidth(), icon.getHeight());
		}
	}

	protected final boolean animate() {
		return false;
	}

	protected final void paint(Graphics g) {
		if (icon != null) {
			icon.draw(g, 0, 0, 20);

			Utils.drawFrame(
				g, 0, 0, width, height,
				false,
				BrowserTheme.popupBorderFrames,
				100
				);
		}
	}

	public final void onHide() {}

	public final void onShow() {}

	public final void applyTheme() {}

	public final void restoreTheme() {}

	ScaledIcon(BrowserScreen owner, Image image, PageDialogTag access) {
		this(owner, image);
	}

}
