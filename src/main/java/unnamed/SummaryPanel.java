/*
 * Draws a two-row weather summary from fields that populate fills and from the owning
 * WeatherWidget's state, city list and banner, all read on each paint. The first row lies over the
 * banner with the selected city and the date, and the second shows the icon, text and temperature.
 * populate itself asks for no repaint.
 */
package unnamed;

import com.pellanex.xbrowser.BrowserHomeScreen;
import com.pellanex.xbrowser.BrowserTheme;

/**
 * The top of the weather widget: the city (highlighted while it has focus; fire then opens the
 * picker) with the forecast date, and today's icon, weather text and "high°/low°".
 */
final class SummaryPanel extends Widget {
    private WeatherWidget owner;
    private Image icon;
    private String text = "";
    private String temperature = "";
    private String date = "";

    SummaryPanel(WeatherWidget owner, int width, Object unused) {
        // The height is one banner row plus one large-font row plus 16 pixels of padding; the
        // third argument has no reader.
        super(1, 0, 0, width, WeatherWidget.getBrightBanner(owner).getHeight() + BrowserTheme.anchor0Size16.getHeight() + 16);
        this.owner = owner;
    }

    static void populate(SummaryPanel panel, Image icon, String text, int hi, int lo, String date) {
        panel.icon = icon;
        panel.text = text;
        // For example, hi 25 and lo 17 give "25°/17°".
        panel.temperature = hi + "\u00B0/" + lo + "\u00B0";
        panel.date = date;
    }

    protected final void paint(Graphics g) {
        Font font = BrowserTheme.anchor0Size8;
        Image banner = WeatherWidget.getBrightBanner(owner);
        int line = banner.getHeight() / 2;
        // State 1 is the highlighted state: the bright banner is drawn behind the city, and the
        // city text takes the background colour instead of the dim one.
        if (WeatherWidget.getState(owner) == 1) {
            banner.draw(g, 0, 0, 0);
        }
        g.setColor(WeatherWidget.getState(owner) == 1 ? BrowserHomeScreen.backgroundColor : BrowserHomeScreen.dimColor);
        font.drawString(g, (String) WeatherWidget.getCityNames(owner).get(WeatherWidget.getSelectedCity(owner)), 6, line, 6);
        g.setColor(0xFFFFFF);
        font.drawString(g, date, width - 6, line, 10);
        // The second row is centred in the space below the banner: with a banner of 20 and a
        // height of 60 it sits at 40.
        line = banner.getHeight() + (height - banner.getHeight()) / 2;
        int x = 6;
        if (icon != null) {
            icon.draw(g, x, line, 6);
            // The text starts 6 pixels after the icon, or at the left margin when there is no
            // icon.
            x += icon.getDisplayWidth() + 6;
        }
        font.drawString(g, text, x, line, 6);
        BrowserTheme.anchor0Size16.drawString(g, temperature, width - 6, line, 10);
    }

    protected final boolean animate() {
        return false;
    }
}
