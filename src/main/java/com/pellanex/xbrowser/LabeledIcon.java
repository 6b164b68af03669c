/*
 * A 128x128 container that shows either the given image scaled to 128x128 inside a popup border
 * frame, or the owner's top and bottom images stacked 2 px apart, with a centered title label
 * painted over it.
 */
package com.pellanex.xbrowser;

import unnamed.AppManager;
import unnamed.Graphics;
import unnamed.Image;
import unnamed.Label;
import unnamed.Lifecycle;
import unnamed.Container;

final class LabeledIcon extends Container implements Lifecycle {

	private Label label;
    
	private Image image;

	private final IconOwner owner;

	private LabeledIcon(IconOwner owner, Image image, String title) {
		super(1, 0, 0, 128, 128);

		this.owner = owner;
		
        if (image != null) {
            this.image = image.resize(128, 128).build();
        }

		label = new Label(
			title,
			BrowserTheme.anchor0Size8,
			AppManager.getWidth() - 30
            );

		// The label is centered across the 128 px width and placed 55 px above the bottom edge.
		label.x = (width - label.getWidth()) / 2;
		label.y = height - label.getHeight() - 55;
        
        add(label);
	}

	protected final void paint(Graphics g) {
		if (image != null) {
			// Custom icon.
			image.draw(g, 0, 0, 20);

			Utils.drawFrame(
				g, 0, 0, width, height,
				false,
				BrowserTheme.popupBorderFrames,
				100
				);
		} else {
			if (IconOwner.getTopImage(owner) != null) {
				IconOwner.getTopImage(owner).draw(g, 0, 0, 20);
			}

			// The bottom image is drawn 2 px below the top image, or at the top when there is none.
			IconOwner.getBottomImage(owner).draw(
				g,
				0, IconOwner.getTopImage(owner) == null ? 0 : IconOwner.getTopImage(owner).getHeight() + 2,
				20
				);
		}

		paintChild(g, label);
	}

	public final void onHide() {}

	public final void onShow() {}

	public final void applyTheme() {}

	public final void restoreTheme() {}

	/**
	 * Package-level entry point that delegates to the private constructor; the access argument is
	 * not used.
	 */
	LabeledIcon(IconOwner owner, Image image, String title, LabeledIconAccess access) {
		this(owner, image, title);
	}

}
