/*
 * Paints a title bar: the owning TitleBar's background image, with the title text centred over it
 * in the colour taken from BrowserTheme.themeIndex. The widget takes its size from that
 * background, and setTitle stores the text that paint draws.
 */
package com.pellanex.xbrowser;

import unnamed.Graphics;
import unnamed.Widget;

final class TitleBarItem extends Widget {
	private final TitleBar owner;

	private String title;

	private TitleBarItem(final TitleBar owner) {
		super(1, 0, 0, TitleBar.getBackground(owner).getWidth(),
				TitleBar.getBackground(owner).getHeight());

		this.owner = owner;
	}

	TitleBarItem(final TitleBar owner, final TitleBarTag tag) {
		this(owner);
	}

	static void setTitle(final TitleBarItem item, String title) {
		item.title = title;
	}

	protected final boolean animate() {
		return false;
	}

	protected final void paint(final Graphics g) {
		TitleBar.getBackground(owner).draw(g, 0, 0,
				20);

		g.setColor(BrowserTheme.themeIndex);

		// With no title set, only the background is drawn.
		if (title != null) {
			BrowserTheme.anchor0Size8.drawString(g, title, width / 2,
					12, 3);
		}
	}
}
