/*
 * Draws one row of a popup list: an optional icon at the left, a title and URL truncated to the
 * row width, bookmark and history markers at the right, and a separator under every row but the
 * last. Row size comes from the owning popup, and onShow and onHide switch the text colour between
 * black and light grey.
 */
package unnamed;

import com.pellanex.xbrowser.BrowserTheme;

final class UrlEntryItem extends Widget implements Lifecycle {

    private String url;
    private int backColor;
    private String titleText, urlText;
    private int flags;

    /* Entry icon */
    private Image icon;

	private final Popup owner;

    private UrlEntryItem(Popup menu, String title, String url, Image icon, int flags) {
		super(1, 0, 0, Popup.getItemWidth(menu), Popup.getItemHeight(menu));
		this.owner = menu;
        this.url = url;
        this.icon = icon;
        this.flags = flags;
        // Null or empty title and URL show a placeholder; the title leaves 85 pixels for the icon
        // column and markers, the URL only the 20-pixel icon column.
        if (title == null || title.length() == 0) titleText = "<Пусто>";
        else titleText = TextUtil.truncate(BrowserTheme.anchor0Size8, title,
            width - 65
                - 20, "..");
        if (url == null || url.length() == 0) urlText = "<Пусто>";
        else urlText = TextUtil.truncate(BrowserTheme.anchor0Size8, url,
                width - 20, "..");
    }

    UrlEntryItem(Popup menu, String title, String url, Image icon, int flags, MenuAccess access) {
        this(menu, title, url, icon, flags);
    }

    protected boolean animate() {
		return false;
	}

    protected void paint(Graphics g) {
        if (icon != null) icon.draw(g, 9, height >> 1,
                3);
        g.setColor(backColor);
        int yCoord = 2;
        BrowserTheme.anchor0Size8.drawString(g, titleText, 20, yCoord,
                20);
        yCoord += BrowserTheme.anchor0Size8.getHeight() + 1;
        BrowserTheme.anchor0Size8.drawString(g, urlText, 20, yCoord,
                20);
        // yCoord ends at 2h + 6 for font height h, so with h of 10 the separator lines sit at 26
        // and 25.
        yCoord += BrowserTheme.anchor0Size8.getHeight() + 3; 
        if ((flags & BookmarkEntry.FLAG_BOOKMARK) != 0)
            BrowserTheme.bookmarkIcon.draw(g, width - 16, 2, 20);
        if ((flags & BookmarkEntry.FLAG_HISTORY) != 0)
            BrowserTheme.historyIcon.draw(g, width - 20 - 16, 2, 20);

        // separator line below every entry except the last one
        if (Popup.getListView(owner).getItems().indexOf(this) < Popup.getListView(owner).getItemCount() - 1) {
            g.setColor(0xCCCCCC);
            g.drawLine(0, yCoord, width - 1, yCoord);
            g.setColor(0xEEEEEE);
            g.drawLine(0, yCoord - 1, width - 1, yCoord - 1);
        }
    }

    public void onShow() {
        backColor = 0;
    }

    public void onHide() {
        backColor = 0xCCCCCC;
    }

    public void applyTheme() {
    }

    public void restoreTheme() {
    }

    static String getUrl(UrlEntryItem item) {
        return item.url;
    }
}
