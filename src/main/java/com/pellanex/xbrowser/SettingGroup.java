package com.pellanex.xbrowser;

import unnamed.Graphics;
import unnamed.Image;
import unnamed.ItemList;
import unnamed.KeyCodes;
import unnamed.KeyHandler;
import unnamed.Lifecycle;
import unnamed.Container;

/**
 * A block of SettingItem rows on the settings screen. A category (height -1) paints its icon and
 * title above its rows and is as tall as they are. A choice list (a fixed height) keeps its rows in
 * a scrolling sub-list. While it is the selected entry of its ItemList it takes the screen's keys:
 * the focused row first, then up/down move the focus (past the first or last row the key goes on to
 * the screen, which moves to the next group), and fire sends 259 with the row and its index.
 */
final class SettingGroup extends Container implements KeyHandler, Lifecycle {
	private final SettingsScreen owner;
	private Image icon;
	private String title;
	private int headerHeight;
	private ItemList subItems;
	private int focusedIndex;

	SettingGroup(SettingsScreen owner, Image icon, String title, int height, AccessTag tag) {
		super(1, 0, 0, SettingsScreen.getBarWidth(owner), 0);
		this.owner = owner;
		this.icon = icon;
		this.title = title;
		if (icon != null || title != null) {
			headerHeight = Math.max(icon == null ? 0 : icon.getHeight(), BrowserTheme.anchor0Size8.getHeight()) + 6;
		}
		if (height >= 0) {
			subItems = new ItemList(0, 0, width, height, false, false, 1);
			// Like the category panel, the rows start below the screen's title bar.
			subItems.setMargins(0, BrowserTheme.headerPainter.getHeight(), 4, BrowserTheme.headerPainter.getHeight(), 4);
			add(subItems);
		}
		this.height = height >= 0 ? height : headerHeight;
	}

	static void addItem(SettingGroup group, String title, String[] choices, int selectedIndex, SettingGroup itemGroup, boolean expandable) {
		group.addRow(new SettingItem(group.owner, SettingsScreen.getBarSingleImage(group.owner), title, choices, selectedIndex, itemGroup, expandable, null));
	}

	static void addRangeItem(SettingGroup group, String title, int value, int min, int max, int step, String suffix, SettingGroup itemGroup) {
		group.addRow(new SettingItem(group.owner, SettingsScreen.getBarSingleImage(group.owner), title, value, min, max, step, suffix, itemGroup, null));
	}

	/**
	 * Adds the row, then gives every row its bar: single, or top, middle and bottom. A category
	 * stacks its rows under the header and grows to fit them.
	 */
	private void addRow(SettingItem row) {
		Container rows = getRows();
		rows.add(row);
		int count = rows.getItemCount();
		int y = headerHeight;
		for (int i = 0; i < count; i++) {
			SettingItem item = (SettingItem) rows.getItem(i);
			SettingItem.updateIcon(item, count == 1 ? SettingsScreen.getBarSingleImage(owner) : i == 0 ? SettingsScreen.getBarTopImage(owner)
					: i == count - 1 ? SettingsScreen.getBarBottomImage(owner) : SettingsScreen.getBarMiddleImage(owner));
			if (subItems == null) {
				item.x = 0;
				item.y = y;
				y += item.getHeight();
			}
		}
		if (subItems == null) {
			setSize(width, y);
		}
	}

	private Container getRows() {
		return subItems != null ? (Container) subItems : this;
	}

	private SettingItem getRow(int index) {
		return (SettingItem) getRows().getItem(index);
	}

	/** The sub-list holding a choice list's rows; null for a category, whose rows are its own items. */
	static ItemList getSubItems(SettingGroup group) {
		return group.subItems;
	}

	static int getFocusedIndex(SettingGroup group) {
		return group.focusedIndex;
	}

	/** Focuses row index (the sub-list scrolls it into view). */
	void setFocusedIndex(int index) {
		SettingItem.applyFocus(getRow(focusedIndex), false);
		focusedIndex = index;
		if (subItems != null) {
			subItems.setSelectedIndex(index);
		}
		SettingItem.applyFocus(getRow(index), true);
		repaint();
	}

	/** Shows the focused row again and takes the screen's keys, e.g. when the screen returns to this group. */
	void refresh() {
		SettingItem.applyFocus(getRow(focusedIndex), true);
		owner.setKeyHandler(this);
		repaint();
	}

	public void onShow() {
		refresh();
	}

	public void onHide() {
		SettingItem.applyFocus(getRow(focusedIndex), false);
		repaint();
	}

	public void applyTheme() {
	}

	public void restoreTheme() {
	}

	public boolean onKeyPressed(int keyCode) {
		SettingItem row = getRow(focusedIndex);
		if (row.onKeyPressed(keyCode)) {
			repaint();
			return true;
		}
		int action = KeyCodes.getGameAction(keyCode);
		if (action == 8) {
			if (listener != null) {
				listener.onEvent(this, 259, row, focusedIndex);
			}
			return true;
		}
		return moveFocus(action);
	}

	public boolean onKeyRepeat(int keyCode) {
		if (getRow(focusedIndex).onKeyRepeat(keyCode)) {
			repaint();
			return true;
		}
		return moveFocus(KeyCodes.getGameAction(keyCode));
	}

	/**
	 * Up/down within the rows. At the first or last row the key is left to the screen, and the
	 * group it moves to is entered at its near end.
	 */
	private boolean moveFocus(int action) {
		int step = action == 1 ? -1 : action == 6 ? 1 : 0;
		if (step == 0) {
			return false;
		}
		if (focusedIndex + step >= 0 && focusedIndex + step < getRows().getItemCount()) {
			setFocusedIndex(focusedIndex + step);
			return true;
		}
		int next = parent.indexOf(this) + step;
		if (next >= 0 && next < parent.getItemCount()) {
			SettingGroup group = (SettingGroup) parent.getItem(next);
			group.focusedIndex = step < 0 ? group.getRows().getItemCount() - 1 : 0;
		}
		return false;
	}

	protected void paint(Graphics g) {
		if (icon != null) {
			icon.draw(g, 0, headerHeight / 2, 6);
		}
		if (title != null) {
			g.setColor(0xFFFFFF);
			BrowserTheme.anchor0Size8.drawString(g, title, icon == null ? 0 : icon.getWidth() + 4, headerHeight / 2, 6);
		}
		paintChildren(g);
	}
}
