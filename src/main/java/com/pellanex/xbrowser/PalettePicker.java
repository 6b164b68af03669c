package com.pellanex.xbrowser;

import unnamed.Graphics;
import unnamed.Image;
import unnamed.KeyCodes;
import unnamed.KeyHandler;
import unnamed.Widget;

/**
 * One of the theme screen's two preset palettes: its caption over a column of colour swatches.
 * While active it shows the selector and takes the screen's keys: up/down pick the swatch above or
 * below, fire picks the one under the selector. A pick sets the three tubes to that colour and
 * previews it, as the tubes do.
 */
final class PalettePicker extends Widget implements KeyHandler {
	private final ThemeScreen owner;
	private Image palette, selector, label;
	private int[] colors;
	private int selectedIndex;
	private boolean active;

	PalettePicker(ThemeScreen owner, Image palette, Image selector, Image label, int[] colors, ThemeScreenTag tag) {
		super(1, 0, 0, Math.max(palette.getWidth(), label.getWidth()), label.getHeight() + 2 + palette.getHeight());
		this.owner = owner;
		this.palette = palette;
		this.selector = selector;
		this.label = label;
		this.colors = colors;
	}

	/**
	 * Activating puts the selector on the swatch of the colour the tubes show, if there is one, and
	 * routes the keys here. The palette does not move, so animated has no reader.
	 */
	static void setActive(PalettePicker picker, boolean active, boolean animated) {
		picker.active = active;
		if (active) {
			ColorChannelSlider[] tubes = ThemeScreen.getTubes(picker.owner);
			int rgb = ColorChannelSlider.getValue(tubes[0]) << 16 | ColorChannelSlider.getValue(tubes[1]) << 8 | ColorChannelSlider.getValue(tubes[2]);
			for (int i = 0; i < picker.colors.length; i++) {
				if (picker.colors[i] == rgb) {
					picker.selectedIndex = i;
				}
			}
			picker.owner.setKeyHandler(picker);
		} else {
			picker.owner.setKeyHandler(null);
		}
		picker.repaint();
	}

	private void pick(int index) {
		selectedIndex = index;
		for (int channel = 0; channel < 3; channel++) {
			ColorChannelSlider.setValue(ThemeScreen.getTubes(owner)[channel], colors[index] >> 8 * (2 - channel) & 255);
		}
		TransitionItem.setThemeColorOf(ThemeScreen.getPreview(owner), 0xFF000000 | colors[index]);
		repaint();
	}

	/** Left, right and back are left to the screen. */
	public final boolean onKeyPressed(int keyCode) {
		int action = KeyCodes.getGameAction(keyCode);
		if (action == 1 && selectedIndex > 0) {
			pick(selectedIndex - 1);
		} else if (action == 6 && selectedIndex < colors.length - 1) {
			pick(selectedIndex + 1);
		} else if (action == 8) {
			pick(selectedIndex);
		} else {
			return action == 1 || action == 6;
		}
		return true;
	}

	protected final boolean animate() {
		return false;
	}

	/** The selector is centred on the chosen swatch; swatches split the palette's height equally. */
	protected final void paint(Graphics g) {
		label.draw(g, width / 2, 0, 17);
		int top = label.getHeight() + 2;
		palette.draw(g, width / 2, top, 17);
		if (active) {
			selector.draw(g, width / 2, top + palette.getHeight() * (2 * selectedIndex + 1) / (2 * colors.length), 3);
		}
	}
}
