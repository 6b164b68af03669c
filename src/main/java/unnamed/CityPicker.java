/*
 * Shows a bordered popup list with one CityRow per added city, at most one row ticked through
 * setSelected. Keys are handled in onKeyPressed and onKeyRepeat, which move the ItemList selection
 * or close the picker. The picker only forwards the chosen index and leaves acting on it to the
 * listener. The static accessors at the end give CityRow the picker's font, padding, icon and
 * colours, so every row is drawn the same way.
 */
package unnamed;

import com.pellanex.xbrowser.BrowserHomeScreen;

/**
 * The weather widget's city picker: a popup list of city names (CityRow rows), the current
 * city's row ticked. Up/down move; fire closes it and sends event 259 to the listener, the chosen
 * row being getSelectedIndex(); back closes it without a choice.
 */
public final class CityPicker extends Screen {
    private static final Image checkIcon = Image.load("/settings/icon_ticked.png");
    private Font font;
    private ItemList rows;

    public CityPicker(int width, int height, Font font) {
        super(1, 0, 0, width, height);
        this.font = font;
        // The list sits 2 px below the top and is 4 px shorter than the picker, which leaves a 2
        // px band above and below it inside the 1 px border drawn in paint().
        rows = new ItemList(0, 2, width, height - 4, false, false, 4);
        add(rows);
        setBackground(0x202020);
    }

    public final void addCity(String name) {
        rows.add(new CityRow(this, name, width));
    }

    /**
     * Ticks and selects row index.
     */
    public final void setSelected(int index) {
        // Only the row at index is ticked and every other row is unticked; an index outside
        // 0..count-1 leaves every row unticked.
        for (int i = 0; i < rows.getItemCount(); i++) {
            CityRow.setTicked((CityRow) rows.getItem(i), i == index);
        }
        rows.setSelectedIndex(index);
    }

    public final int getSelectedIndex() {
        return rows.getSelectedIndex();
    }

    public final boolean onKeyPressed(int keyCode) {
        int action = KeyCodes.getGameAction(keyCode);
        if (action == 1 || action == 6) {
            rows.moveSelection(action == 6);
        } else if (action == 8) {
            // The picker is closed before the event goes out, and the event's last argument
            // carries the selected row index.
            close();
            if (listener != null) {
                listener.onEvent(this, 259, null, getSelectedIndex());
            }
        } else if (keyCode == KeyCodes.backKey || keyCode == KeyCodes.cancelKey) {
            close();
        }
        // Returns true for every key, including the ones it ignores.
        return true;
    }

    public final boolean onKeyRepeat(int keyCode) {
        int action = KeyCodes.getGameAction(keyCode);
        if (action == 1 || action == 6) {
            rows.moveSelection(action == 6);
        }
        return true;
    }

    public final boolean onKeyReleased(int keyCode) {
        return true;
    }

    protected final void paint(Graphics g) {
        paintChildren(g);
        g.setColor(BrowserHomeScreen.dimColor);
        g.drawRect(0, 0, width - 1, height - 1);
    }

    protected final boolean prepare() {
        return false;
    }

    protected final void onShown() {
    }

    protected final void onHidden() {
    }

    /**
     * CityRow reads these. Both icon getters return the same image, so a ticked row's mark looks
     * the same whether or not the row is highlighted.
     */
    static Font getFont(CityPicker picker) {
        return picker.font;
    }

    static int getPadding() {
        return 4;
    }

    static Image getCheckIcon() {
        return checkIcon;
    }

    static Image getSelectedCheckIcon() {
        return checkIcon;
    }

    static int getHighlightColor() {
        return BrowserHomeScreen.focusColor;
    }

    static int getTextColor() {
        return 0xFFFFFF;
    }
}
