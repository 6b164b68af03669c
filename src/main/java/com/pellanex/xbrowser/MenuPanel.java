package com.pellanex.xbrowser;

import unnamed.AppManager;
import unnamed.Graphics;
import unnamed.KeyCodes;
import unnamed.KeyHandler;
import unnamed.ObjectList;
import unnamed.Theme;
import unnamed.Widget;

/**
 * The row of quick links on the start page, below the search panel. While active, LEFT and RIGHT
 * move the selection along the row (the row scrolls to keep it in view) and FIRE opens the
 * selected link; UP and DOWN are left to the start page.
 */
final class MenuPanel extends Widget implements KeyHandler {

	private final HomeScreen screen;

	/**
	 * {title, url} per link, in the order added.
	 */
	private ObjectList links;

	private int selectedIndex;

	private boolean active;

	MenuPanel(HomeScreen screen, PanelTag tag) {
		super(1, 0, 0, AppManager.getWidth() - 8,
			BrowserTheme.anchor0Size8.getHeight() + 4);
		this.screen = screen;
		links = new ObjectList();
		selectedIndex = -1;
	}

	static void addLink(MenuPanel panel, String title, String url) {
		panel.links.add(new String[] {title, url});
	}

	/**
	 * {title, url} of the selected link; {"", ""} when there are no links.
	 */
	String[] getSelectedLink() {
		if (selectedIndex < 0) {
			return new String[] {"", ""};
		}
		return (String[]) links.get(selectedIndex);
	}

	static void setActive(MenuPanel panel, boolean active) {
		panel.active = active;
		// The first activation selects the first link.
		if (active && panel.selectedIndex < 0 && panel.links.size() > 0) {
			panel.selectedIndex = 0;
		}
		panel.repaint();
	}

	protected final void paint(Graphics g) {
		// Titles sit 12 px apart. The row is shifted left as far as needed to show the selected
		// title whole.
		int gap = 12;
		int offset = 0;
		int x = 0;
		for (int i = 0; i < links.size(); i++) {
			int w = BrowserTheme.anchor0Size8.stringWidth(((String[]) links.get(i))[0]);
			if (i == selectedIndex && x + w > width) {
				offset = x + w - width;
			}
			x += w + gap;
		}

		x = -offset;
		for (int i = 0; i < links.size(); i++) {
			String title = ((String[]) links.get(i))[0];
			int w = BrowserTheme.anchor0Size8.stringWidth(title);
			g.setColor(Theme.textColor);
			BrowserTheme.anchor0Size8.drawString(g, title, x, 2, 0);
			// The selected link is framed while the panel is active.
			if (active && i == selectedIndex) {
				g.drawRect(x - 2, 0, w + 3, height - 1);
			}
			x += w + gap;
		}
	}

	protected final boolean animate() {
		return false;
	}

	public final boolean onKeyPressed(int virtualKey) {
		int action = KeyCodes.getGameAction(virtualKey);
		if (action == 2 || action == 5) {
			int next = selectedIndex + (action == 5 ? 1 : -1);
			if (next >= 0 && next < links.size()) {
				selectedIndex = next;
				repaint();
			}
			return true;
		} else if (action == 8) {
			if (selectedIndex >= 0) {
				screen.browser.navigate(false, getSelectedLink()[1], 1);
			}
			return true;
		}
		return false;
	}
}
