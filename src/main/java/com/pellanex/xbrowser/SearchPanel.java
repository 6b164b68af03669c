package com.pellanex.xbrowser;

import unnamed.AppManager;
import unnamed.BackgroundPainter;
import unnamed.Graphics;
import unnamed.Image;
import unnamed.KeyCodes;
import unnamed.KeyHandler;
import unnamed.Theme;
import unnamed.Widget;

/**
 * The address entry at the top of the start page: the entry bar with the search icon and the
 * "Введите URL" hint. FIRE on the active panel opens the title bar's address prompt, which opens
 * the typed address.
 */
final class SearchPanel extends Widget implements KeyHandler {

	/**
	 * The entry bar image cut into left end, middle and right end.
	 */
	private Image[] parts;

	private boolean active;

	SearchPanel(HomeScreen screen, PanelTag tag) {
		super(1, 0, 0, AppManager.getWidth() - 8, 0);

		Image bar = Image.load("/homepage/entrybar_bg.png");
		int partWidth = bar.getWidth() / 3;
		parts = new Image[3];
		for (int i = 0; i < 3; i++) {
			parts[i] = Image.subImage(bar, partWidth * i, 0, partWidth, bar.getHeight(), 0);
		}
		setSize(width, bar.getHeight());
	}

	protected final void paint(Graphics g) {
		int side = parts[0].getWidth();
		parts[0].draw(g, 0, 0, 0);
		BackgroundPainter.paintTiled(g, side, 0, width - side * 2, height, parts[1]);
		parts[2].draw(g, width - side, 0, 0);

		BrowserTheme.searchIcon.draw(g, side, height / 2, 2 | 4);
		g.setColor(0x808080);
		BrowserTheme.anchor0Size8.drawString(g, BrowserTheme.commandLabels[5],
			side + BrowserTheme.searchIcon.getWidth() + 4, height / 2, 2 | 4);

		// The active panel is framed in the text colour.
		if (active) {
			g.setColor(Theme.textColor);
			g.drawRect(0, 0, width - 1, height - 1);
		}
	}

	protected final boolean animate() {
		return false;
	}

	public final boolean onKeyPressed(int virtualKey) {
		if (KeyCodes.getGameAction(virtualKey) == 8) {
			BrowserTheme.canvasBackground.showPrompt(false, null);
			return true;
		}
		return false;
	}

	static void setActive(SearchPanel panel, boolean active) {
		panel.active = active;
		panel.repaint();
	}
}
