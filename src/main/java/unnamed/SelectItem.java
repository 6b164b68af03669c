package unnamed;

import com.pellanex.xbrowser.BrowserTheme;
import com.pellanex.xbrowser.Utils;

/**
 * A form drop-down: shows the chosen option on the theme's drop-down frame; FIRE opens the
 * options as a menu and the picked one becomes the choice.
 */
public final class SelectItem extends Container implements KeyHandler, FormItem, ActionListener {
    private String[] labels;
    private String[] values;
    private int selected;
    private Font font;
    private boolean hovered;

    /**
     * values may be null: the labels are then the values.
     */
    public SelectItem(String[] labels, String[] values, int selected, Font font, int width) {
        super(1, 0, 0, 0, 0);
        this.labels = labels;
        this.values = values == null ? labels : values;
        this.selected = selected;
        this.font = font;
        // Width 0: as wide as the widest option and the drop-down arrow.
        int widest = 0;
        for (int i = 0; i < labels.length; ++i) {
            widest = Math.max(widest, font.stringWidth(labels[i]) + 24);
        }
        super.setSize(width > 0 ? width : widest, BrowserTheme.dropdownFrames[0].getHeight());
    }

    /**
     * The value of the chosen option, "" when there is none.
     */
    public final String getText() {
        return selected >= 0 && selected < values.length ? values[selected] : "";
    }

    public final void setHovered(boolean hovered) {
        this.hovered = hovered;
        repaint();
    }

    protected final void paint(Graphics g) {
        Utils.drawBorder(g, 0, 0, width, BrowserTheme.dropdownFrames, true);
        if (hovered) {
            g.setColor(0x808080);
            g.drawRect(0, 0, width - 1, height - 1);
        }
        if (selected >= 0 && selected < labels.length) {
            g.setColor(0);
            font.drawString(g, labels[selected], 4, height / 2, 6);
        }
    }

    public final boolean onKeyPressed(int keyCode) {
        if (KeyCodes.getGameAction(keyCode) != 8 || labels.length == 0) {
            return false;
        }
        Popup options = new Popup(1, font, font, 0, 0, false, true, 0xFFFFFF, 0xB0B0B0, (byte) 100, 0xD0D0D0, (byte) 100, null, 8, 2, 2, 2, 4, 0xC0C0C0);
        for (int i = 0; i < labels.length; ++i) {
            options.addItem(i, labels[i], -1, null, true);
        }
        options.setListener(this);
        BrowserTheme.drawCentered(options, 8193);
        return true;
    }

    /**
     * 259 from the options menu: extra is the picked option.
     */
    public final void onEvent(Widget source, int event, Object data, int extra) {
        if (event == 259) {
            selected = extra;
            repaint();
        }
    }
}
