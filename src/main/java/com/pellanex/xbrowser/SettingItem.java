/*
 * A settings row widget that is either a choice item, showing one entry of a string array, or a
 * numeric item whose value is clamped to a range and moved by a fixed step. The choice constructor
 * stores SettingsScreen.getMaxValue() in value, and every focus and key check compares against it,
 * so that value marks an item as a choice item. The screen drives items through package-level
 * static helpers. applyFocus, applySelectedIndex, applyValue and applySubtitle each rebuild the
 * right-hand displayText that paint draws beside the title. select keeps one expandable item
 * ticked per group.
 */
package com.pellanex.xbrowser;

import unnamed.Graphics;
import unnamed.Image;
import unnamed.KeyCodes;
import unnamed.TextUtil;
import unnamed.Widget;

final class SettingItem extends Widget {
	private Image icon;
	private String title;
	private String displayText;
	private String subtitle;
	private String suffix;
	private String[] choices;
	private int selectedIndex;
	private int value;
	private int minValue;
	private int maxValue;
	private int step;
	private boolean expandable;
	private boolean selected;
	private boolean focused;
	private boolean editMode;
	private SettingGroup group;
	private final SettingsScreen owner;

	private SettingItem(SettingsScreen owner, Image icon, String title, String[] options, int selectedIndex, SettingGroup group, boolean expandable) {
		// The row height comes from the icon, so icon must not be null; the width is the owner's
		// settings bar width.
		super(0, 0, 0, SettingsScreen.getBarWidth(owner), icon.getHeight());
		this.owner = owner;
		this.icon = icon;
		this.title = TextUtil.truncate(BrowserTheme.anchor0Size8, title, this.width - 18 - 25, "..");
		this.choices = options;
		this.group = group;
		this.expandable = expandable;
		// Storing the sentinel here keeps setFocused and the key handlers from ever entering edit
		// mode for a choice item.
		this.value = SettingsScreen.getMaxValue();
		this.setFocused(false);
		// This must run after title and choices are set, because it measures the truncated title
		// to size the choice text.
		this.setSelectedIndex(selectedIndex);
		this.editMode = false;
	}

	private SettingItem(SettingsScreen owner, Image icon, String title, int value, int min, int max, int step, String suffix, SettingGroup group) {
		super(0, 0, 0, SettingsScreen.getBarWidth(owner), icon.getHeight());
		this.owner = owner;
		this.icon = icon;
		this.title = TextUtil.truncate(BrowserTheme.anchor0Size8, title, this.width - 18 - 25, "..");
		this.value = Math.max(min, Math.min(max, value));
		this.minValue = min;
		this.maxValue = max;
		this.step = step;
		this.suffix = suffix;
		this.group = group;
		this.choices = null;
		this.expandable = false;
		this.setFocused(false);
		// This builds the initial displayText, and by now minValue, maxValue and the truncated
		// title are set, which it needs to clamp and measure.
		this.setValue(this.value);
		this.editMode = false;
	}

	private void setFocused(boolean focused) {
		this.focused = focused;
		// Focusing a numeric item enters edit mode at once, and losing focus always leaves it.
		if (this.focused && this.value != SettingsScreen.getMaxValue()) {
			this.editMode = true;
		} else {
			this.editMode = false;
		}

	}

	private void setSelectedIndex(int index) {
		this.selectedIndex = index;
		if (this.choices != null) {
			// This is the space left after the title: with width 240 and a title 60 pixels wide,
			// 240 - 18 - 17 - 60 - 19 - 6 leaves 120 pixels for the choice text.
			int maxWidth = this.width - 18 - 17 - BrowserTheme.anchor0Size8.stringWidth(this.title) - 19 - 6;
			// index must lie inside choices or the array access throws; selectedIndex is stored
			// even when choices is null.
			this.displayText = TextUtil.truncate(BrowserTheme.anchor0Size8, this.choices[index], maxWidth, "..");
		}
	}

	private void setValue(int value) {
		// With max 100 and step 10, raising 95 gives 105, which is clamped to 100.
		this.value = Math.max(this.minValue, Math.min(this.maxValue, value));
		StringBuffer buf = new StringBuffer();
		buf.append(this.value);
		if (this.suffix == null) {
			this.suffix = "";
		}

		buf.append(this.suffix);
		String displayValue = buf.toString();
		int maxWidth = this.width - 18 - 17 - BrowserTheme.anchor0Size8.stringWidth(this.title) - 19 - 6;
		this.displayText = TextUtil.truncate(BrowserTheme.anchor0Size8, displayValue, maxWidth, "..");
	}

	protected final void paint(Graphics g) {
		if (this.icon != null) {
			this.icon.draw(g, 0, 0, 20);
		}

		g.setColor(this.focused ? 16777215 : SettingsScreen.getHighlightColor(this.owner));
		BrowserTheme.anchor0Size8.drawString(g, this.title, 10, this.height / 2, 6);
		if (this.displayText != null) {
			Image nextIcon;
			if (!this.expandable && (this.choices != null || this.subtitle != null)) {
				nextIcon = this.focused ? SettingsScreen.getNextIcon(this.owner) : SettingsScreen.getNextIconSmall(this.owner);
				nextIcon.draw(g, this.width - 7, this.height / 2, 10);
			}

			int pos = this.width - (this.expandable ? 25 : 19);
			BrowserTheme.anchor0Size8.drawString(g, this.displayText, pos, this.height / 2, 10);
			if (this.editMode) {
				// In edit mode, one arrow sits 5 pixels right of the value and a transformed copy
				// sits 5 pixels left of the value's measured width, so the two bracket the number.
				SettingsScreen.getNextIcon(this.owner).draw(g, pos + 5, this.height / 2, 6);
				int width = BrowserTheme.anchor0Size8.stringWidth(this.displayText);
				SettingsScreen.getNextIcon(this.owner).drawTransformed(g, pos - width - 5, this.height / 2, 2, 10);
			}
		}

		if (this.expandable) {
			Image tickIcon;
			tickIcon = this.selected ? SettingsScreen.getTickedIcon(this.owner) : SettingsScreen.getTickedIconSmall(this.owner);
			tickIcon.draw(g, this.width - 7, this.height / 2, 10);
		}

	}

	protected final boolean animate() {
		return false;
	}

	public final boolean onKeyPressed(int keyCode) {
		// Choice items carry the sentinel value, so they never consume keys here and the caller
		// handles them.
		if (this.value != SettingsScreen.getMaxValue()) {
			int gameAction = KeyCodes.getGameAction(keyCode);
			int oldValue;
			// Both step directions return true even when clamping keeps the value, so a press at a
			// bound is still consumed.
			if (this.editMode && (gameAction == 2 || gameAction == 5)) {
				oldValue = this.value;
				int newValue = this.value + (gameAction == 5 ? this.step : -this.step);
				if (newValue != oldValue) {
					this.setValue(newValue);
				}

				return true;
			}

			if (gameAction == 8) {
				this.editMode = !this.editMode;
				return true;
			}

			// The cancel key is consumed only to leave edit mode; otherwise it falls through with
			// false.
			if (this.editMode && keyCode == KeyCodes.cancelKey) {
				this.editMode = false;
				return true;
			}
		}

		return false;
	}

	public final boolean onKeyRepeat(int keyCode) {
		if (this.value != SettingsScreen.getMaxValue()) {
			int gameAction = KeyCodes.getGameAction(keyCode);
			// Only the two step actions repeat, so holding the toggle key does not flip edit mode
			// over and over.
			if (gameAction == 2 || gameAction == 5) {
				return this.onKeyPressed(keyCode);
			}
		}

		return false;
	}

	/**
	 * The tag is not read; it only gives package code a way to reach the private constructor.
	 */
	SettingItem(SettingsScreen owner, Image icon, String title, String[] options, int selectedIndex, SettingGroup group, boolean expandable, AccessTag tag) {
		this(owner, icon, title, options, selectedIndex, group, expandable);
	}

	static void updateIcon(SettingItem item, Image icon) {
		item.icon = icon;
		item.setSize(item.width, icon.getHeight());
	}

	SettingItem(SettingsScreen owner, Image icon, String title, int value, int min, int max, int step, String suffix, SettingGroup group, AccessTag tag) {
		this(owner, icon, title, value, min, max, step, suffix, group);
	}

	static void applyFocus(SettingItem item, boolean focused) {
		item.setFocused(focused);
	}

	static String[] getChoices(SettingItem item) {
		return item.choices;
	}

	// Marks the item as selected and clears the selection of the other items in its group.
	static void select(SettingItem item) {
		if (item.expandable) {
			item.selected = true;
			if (item.group != null) {
				// When the group has a sub-item list, only that list is cleared, and the group's
				// own items are left as they are; every entry is cast to SettingItem.
				if (SettingGroup.getSubItems(item.group) != null) {
					for (int n = 0; n < SettingGroup.getSubItems(item.group).getItemCount(); n++) {
						SettingItem other = (SettingItem) SettingGroup.getSubItems(item.group).getItem(n);
						if (other != item) {
							other.selected = false;
						}
					}
					return;
				}

				for (int n = 0; n < item.group.getItemCount(); n++) {
					SettingItem other = (SettingItem) item.group.getItem(n);
					if (other != item) {
						other.selected = false;
					}
				}
			}
		}
	}

	static int getSelectedIndex(SettingItem item) {
		return item.selectedIndex;
	}

	static void applySelectedIndex(SettingItem item, int index) {
		item.setSelectedIndex(index);
	}

	static String getTitle(SettingItem item) {
		return item.title;
	}

	static void applySubtitle(SettingItem item, String subtitle) {
		// Clearing displayText first means a null subtitle leaves the row with no right-hand text
		// and no arrow.
		item.subtitle = null;
		item.displayText = null;
		item.subtitle = subtitle;
		if (item.subtitle != null) {
			int maxWidth = item.width - 18 - 17 - BrowserTheme.anchor0Size8.stringWidth(item.title) - 19 - 6;
			item.displayText = TextUtil.truncate(BrowserTheme.anchor0Size8, item.subtitle, maxWidth, "..");
		}
	}

	static void applyValue(SettingItem item, int value) {
		item.setValue(value);
	}

	static int getValue(SettingItem item) {
		return item.value;
	}
}
