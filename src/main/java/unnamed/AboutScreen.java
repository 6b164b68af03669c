package unnamed;

import com.pellanex.xbrowser.BrowserTheme;
import com.pellanex.xbrowser.Utils;

/**
 * The "О программе" window of the settings screen: logo, product name, version, build, the user id
 * given at registration, and a link to the product portal. Choosing the link closes the window with
 * getUrl() set to it; the button or the back key close it with getUrl() null. The listener gets
 * 258 when it closes (Screen.close).
 */
public final class AboutScreen extends Screen implements ActionListener {
    public static final String SITE = "http://www.portal.example/";

    private Form form;
    private String url;
    private Image background = ImageUtil.createBufferedImage(10, 10, 0, 100);

    public AboutScreen() {
        // Sized and framed like the help window, then shrunk to its content.
        super(1, 0, 0, AppManager.getWidth() * 5 / 6, AppManager.getHeight() * 5 / 6);
        Font font = BrowserTheme.anchor0Size8;
        form = new Form(0, 4, width, height - 8);
        form.setListener(this);
        form.addImage(Image.load("/about/product_logo_large.png"), 16, 4, -1, null);
        form.addText("GO \u0431\u0440\u0430\u0443\u0437\u0435\u0440", BrowserTheme.anchor1Size0, 0x90F181, 16, 6, null);
        form.addText("\u0412\u0435\u0440\u0441\u0438\u044f " + BuildConfig.alias, font, 0xFFFFFF, 16, 4, null);
        form.addText("\u0421\u0431\u043e\u0440\u043a\u0430 " + BuildConfig.buildNumber, font, 0xFFFFFF, 16, 2, null);
        if (Settings.userId > 0) {
            form.addText("ID " + Settings.userId, font, 0xFFFFFF, 16, 2, null);
        }
        form.addText(SITE, font, 0x95C2FF, 16, 8, SITE);
        form.addButton(1, "about_ok", "\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u0435", null, font, 0, 0, Integer.MAX_VALUE, 16, 10);
        add(form);
        setSize(width, Math.min(height, form.getContentHeight() + 16));
        setAttribute(4098, new int[] {(AppManager.getWidth() - width) / 2, (AppManager.getHeight() - height) / 2, 4132});
    }

    /** The address the user chose, or null when the window was just closed. */
    public String getUrl() {
        return url;
    }

    public void onEvent(Widget source, int event, Object data, int extra) {
        if (event == 259) {
            url = (String) data;
            close();
        } else if (event == 16387) {
            close();
        }
    }

    public boolean onKeyPressed(int keyCode) {
        if (!form.onKeyPressed(keyCode) && keyCode == KeyCodes.backKey) {
            close();
        }
        return true;
    }

    public boolean onKeyRepeat(int keyCode) {
        form.onKeyRepeat(keyCode);
        return true;
    }

    public boolean onKeyReleased(int keyCode) {
        form.onKeyReleased(keyCode);
        return true;
    }

    protected boolean prepare() {
        return false;
    }

    protected void paint(Graphics g) {
        BackgroundPainter.paintTiled(g, 0, 0, width, height, background);
        Utils.drawFrame(g, 0, 0, width, height, false, BrowserTheme.popupBorderFrames, 100);
        paintChild(g, form);
    }

    protected void onShown() {
    }

    protected void onHidden() {
    }
}
