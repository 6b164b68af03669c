/*
 * Builds one row of a city picker: a container holding a label placed after a check-icon slot. The
 * row paints a highlight when active and the check icon when ticked. onShow and onHide toggle the
 * active state along with the label's scrolling and colour. setTicked is a static setter used from
 * outside.
 */
package unnamed;

final class CityRow extends Container implements Lifecycle {private boolean active; private boolean ticked; private Label label;
    CityRow(CityPicker picker, String text, int panelWidth)
    {
        // Row height is the picker font height plus 4 pixels.
        super(1, 0, 0, panelWidth, CityPicker.getFont(picker).getHeight() + 4);
        // The label width leaves padding on both sides plus the icon and one gap between icon and
        // text; for example, panel 240, padding 4 and icon 16 give 240 - 8 - 16 - 4 = 212.
        final int labelWidth = panelWidth - CityPicker.getPadding() * 2 - CityPicker.getCheckIcon().getWidth() - CityPicker.getPadding();
        label = new Label(1, CityPicker.getPadding() + CityPicker.getCheckIcon().getWidth() + CityPicker.getPadding(), 0, labelWidth, height, true, text, null, null, CityPicker.getFont(picker), 0, 2, 0, 0, 0);
        add(label);
    }
    protected final void paint(Graphics g)
    {
        if(this.active)
        {
            g.setColor(CityPicker.getHighlightColor());
            g.fillRect(0, 0, width, height);
        }
        if(this.ticked)
        {
            // The selected icon variant is drawn over the highlight so it stays visible.
            Image image = this.active ? CityPicker.getSelectedCheckIcon() : CityPicker.getCheckIcon();
            image.draw(g, CityPicker.getPadding(), height / 2, 6);
        }
        paintChildren(g);
    }
    public final void onShow() {
        active = true;
        label.startScrolling(); label.setScrollDelay(60);
        // The active text colour is the complement of the normal one, so 0x000000 becomes
        // 0xFFFFFF.
        label.setTextColor(0xFFFFFF - CityPicker.getTextColor());
    }
    public final void onHide() {
        active = false;
        label.stopScrolling(); label.resetScroll();
        label.setTextColor(CityPicker.getTextColor());
    }
    public final void applyTheme()
    {
    }
    public final void restoreTheme()
    {
    }

    static void setTicked(CityRow row, boolean ticked)
    {
        row.ticked = ticked;
    }
}
