/*
 * Draws one row of the forecast list: a banner background, then weekday, icon and weather text
 * from the left, and the temperature pair from the right. Selection comes from the list's
 * onShow/onHide calls, and the owner widget's state decides whether the selected row gets the
 * bright banner.
 */
package unnamed;

import com.pellanex.xbrowser.BrowserTheme;

/**
 * One forecast day in the weather widget's list: weekday, icon, weather text and "high°/low°".
 * The selected row shows the brighter banner while the list has focus.
 */
final class DayItem extends Widget implements Lifecycle {
    private WeatherWidget owner;
    private Image icon;
    private String text;
    private String temperature;
    private String day = "";
    private boolean selected;

    DayItem(WeatherWidget owner, int width, Image icon, String text, int hi, int lo, Object unused) {
        // The row is as tall as the taller of the bright banner and the icon.
        super(1, 0, 0, width, Math.max(WeatherWidget.getBrightBanner(owner).getHeight(), icon.getHeight()));
        this.owner = owner;
        this.icon = icon;
        this.text = text;
        // For example, hi 25 and lo 18 give "25°/18°".
        temperature = hi + "\u00B0/" + lo + "\u00B0";
    }

    static void setLabel(DayItem item, String day) {
        item.day = day;
    }

    protected final void paint(Graphics g) {
        Font font = BrowserTheme.anchor0Size8;
        // The bright banner needs both this row selected and the owner in state 2; otherwise every
        // row, the selected one included, gets the faint banner.
        Image banner = selected && WeatherWidget.getState(owner) == 2 ? WeatherWidget.getBrightBanner(owner) : WeatherWidget.getFaintBanner(owner);
        banner.draw(g, 0, (height - banner.getHeight()) / 2, 0);
        g.setColor(0xFFFFFF);
        int x = 6;
        font.drawString(g, day, x, height / 2, 6);
        // Items run left to right with 6 px gaps: a weekday 20 px wide puts the icon at x 32, and
        // the text starts 6 px past the icon's display width. The temperature is anchored 6 px in
        // from the right edge.
        x += font.stringWidth(day) + 6;
        icon.draw(g, x, height / 2, 6);
        font.drawString(g, text, x + icon.getDisplayWidth() + 6, height / 2, 6);
        font.drawString(g, temperature, width - 6, height / 2, 10);
    }

    protected final boolean animate() {
        return false;
    }

    /**
     * No repaint is requested here; the flag takes effect at the next paint.
     */
    public final void onShow() {
        selected = true;
    }

    public final void onHide() {
        selected = false;
    }

    public final void applyTheme() {
    }

    public final void restoreTheme() {
    }
}
