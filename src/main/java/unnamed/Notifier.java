/*
 * Shows one shared Notifier, created on first use, over the current AppScreen. show holds
 * MainCanvas.lock while it rewraps the text, resizes and places the panel, sets auto-hide and
 * shows it. When no AppScreen is current, nothing happens.
 */
package unnamed;

import com.pellanex.xbrowser.BrowserTheme;

/**
 * A short message over the current screen, near the bottom. It takes no keys and hides itself
 * after the given time; a new message replaces the one showing. Callable from any thread.
 */
public final class Notifier extends Screen {
    private static Notifier notice;
    private Font font = BrowserTheme.anchor0Size8;
    private String text;
    private ObjectList lines;

    private Notifier() {
        super(1, 0, 0, AppManager.getWidth() * 9 / 10, 0, false);
    }

    public static void show(String text, int ms) {
        synchronized (MainCanvas.lock) {
            AppScreen host = AppManager.getScreen();
            if (host == null) {
                return;
            }
            if (notice == null) {
                notice = new Notifier();
            }
            notice.setText(text);
            notice.setAutoHide(true, ms);
            notice.show(host, false, false);
        }
    }

    private void setText(String text) {
        this.text = text;
        // Wraps to the panel width less 16 px. paint skips the first entry and reads each later
        // one as a start and a length into text.
        lines = TextUtil.wrap(font, text, width - 16, -1);
        // One row per range plus 6 px above and below: three ranges in a 14 px font give 3 * 14 +
        // 12 = 54.
        setSize(width, (lines.size() - 1) * font.getHeight() + 12);
        // Centred across the screen and 40 px above its bottom. On a 240 px screen the panel is
        // 216 wide, so x = 12.
        x = (AppManager.getWidth() - width) / 2;
        y = AppManager.getHeight() - height - 40;
    }

    protected boolean prepare() {
        return false;
    }

    protected void onShown() {
    }

    protected void onHidden() {
    }

    protected void paint(Graphics g) {
        g.setColor(0x303030);
        g.fillRect(0, 0, width, height);
        g.setColor(0xB0B0B0);
        g.drawRect(0, 0, width - 1, height - 1);
        g.setColor(0xFFFFFF);
        for (int i = 1; i < lines.size(); ++i) {
            int[] range = (int[]) lines.get(i);
            font.drawString(g, text.substring(range[0], range[0] + range[1]), width / 2, 6 + (i - 1) * font.getHeight(), 17);
        }
    }
}
