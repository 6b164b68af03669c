package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import com.pellanex.xbrowser.BrowserTheme;
import com.pellanex.xbrowser.XBrowser;

/**
 * The browser's title bar (BrowserTheme.canvasBackground), an overlay at the top of its page: the
 * page title over the page address, the bookmark and history marks at the right, and a progress
 * strip along the bottom while a page loads. While a caption is set (setText) the bar shows the
 * caption and the hint instead of the page. showPrompt asks for an address in the phone's text box
 * and opens it.
 */
public final class AddressBar extends Screen implements CommandListener {

    private static final Command okCommand = new Command("OK", Command.OK, 1);
    private static final Command cancelCommand = new Command("Отмена", Command.CANCEL, 2);

    private final Font titleFont;
    private final Font urlFont;
    private String title;
    private String url;
    private String text;
    private String hint;
    private boolean bookmarked;
    private boolean visited;
    private int state;
    private int percent;
    private javax.microedition.lcdui.TextBox prompt;

    public AddressBar(Font titleFont, Font urlFont) {
        super(1, 0, 0, AppManager.getWidth(), titleFont.getHeight() + urlFont.getHeight() + 4, false);
        this.titleFont = titleFont;
        this.urlFont = urlFont;
    }

    public void setTitle(String title) {
        this.title = title;
        repaint();
    }

    public void setUrl(String url) {
        this.url = url;
        repaint();
    }

    /**
     * state 1: a page is loading and percent of it is done (the strip shows); 0: idle.
     */
    public void setState(int state, int percent) {
        this.state = state;
        this.percent = percent;
        repaint();
    }

    /**
     * A caption shown instead of the page title; null shows the page again.
     */
    public void setText(String text) {
        this.text = text;
        repaint();
    }

    /**
     * The line under the caption.
     */
    public void setHint(String hint) {
        this.hint = hint;
        repaint();
    }

    /**
     * Whether the page is a bookmark and whether it is in the history.
     */
    public void setFlags(boolean bookmarked, boolean visited) {
        this.bookmarked = bookmarked;
        this.visited = visited;
        repaint();
    }

    /**
     * Forgets the page: no title, no address, not loading.
     */
    public void clear() {
        title = null;
        url = null;
        state = 0;
        repaint();
    }

    /**
     * Drops the caption and its hint, so the page shows again.
     */
    public void refresh() {
        text = null;
        hint = null;
        repaint();
    }

    /**
     * Opens the phone's text box, titled with the caption, for an address; OK opens it in the
     * browser. Every caller passes false and null: the current window, an empty box.
     */
    public void showPrompt(boolean newWindow, String initialText) {
        prompt = new javax.microedition.lcdui.TextBox(text, initialText, 256, TextField.URL);
        prompt.addCommand(okCommand);
        prompt.addCommand(cancelCommand);
        prompt.setCommandListener(this);
        AppManager.getDisplay().setCurrent(prompt);
    }

    public void commandAction(Command command, Displayable d) {
        String address = prompt.getString();
        prompt = null;
        AppManager.getDisplay().setCurrent(AppManager.getCanvas());
        if (command == okCommand && address.length() > 0) {
            synchronized (MainCanvas.lock) {
                XBrowser.self.gotoBrowserScreen(0, address, 0);
            }
        }
    }

    protected void paint(Graphics g) {
        BackgroundPainter.paintTiled(g, 0, 0, width, height, BrowserTheme.titlebarImage);
        int right = width - 4;
        if (bookmarked) {
            BrowserTheme.bookmarkIcon.draw(g, right, 2, 24);
            right -= BrowserTheme.bookmarkIcon.getWidth() + 2;
        }
        if (visited) {
            BrowserTheme.historyIcon.draw(g, right, 2, 24);
            right -= BrowserTheme.historyIcon.getWidth() + 2;
        }
        String first = text != null ? text : title;
        String second = text != null ? hint : url;
        g.setColor(BrowserTheme.themeIndex);
        if (first != null) {
            titleFont.drawString(g, TextUtil.truncate(titleFont, first, right - 4, ".."), 4, 2, 0);
        }
        if (second != null) {
            urlFont.drawString(g, TextUtil.truncate(urlFont, second, width - 8, ".."), 4, 2 + titleFont.getHeight(), 0);
        }
        if (state == 1) {
            int y = height - BrowserTheme.trackFrames[0].getHeight();
            paintStrip(g, BrowserTheme.trackFrames, y, width - 8);
            paintStrip(g, BrowserTheme.progressFrames, y, (width - 8) * percent / 100);
        }
    }

    /**
     * A strip of w pixels from x 4: left end, tiled middle, right end.
     */
    private static void paintStrip(Graphics g, Image[] parts, int y, int w) {
        int side = parts[0].getWidth();
        if (w < side * 2) {
            return;
        }
        parts[0].draw(g, 4, y, 0);
        BackgroundPainter.paintTiled(g, 4 + side, y, w - side * 2, parts[1].getHeight(), parts[1]);
        parts[2].draw(g, 4 + w - parts[2].getWidth(), y, 0);
    }

    protected boolean prepare() {
        return false;
    }

    protected void onShown() {
    }

    protected void onHidden() {
    }
}
