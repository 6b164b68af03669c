/*
 * Builds one row of the bookmark list, with an icon, the bookmark title beside it and its URL
 * underneath, using two scrolling labels. BookmarkScreen fills and reads rows through the static
 * accessors and drives focus through onShow and onHide. The icon's alpha also records focus:
 * onHide sets it to 150, onShow sets it to 255, and paint draws the owner's highlight only at 255.
 * setData also derives a one-letter key from the URL host, which firstCharOf returns.
 */
package com.pellanex.xbrowser;

import unnamed.AppManager;
import unnamed.BookmarkEntry;
import unnamed.Graphics;
import unnamed.Image;
import unnamed.Lifecycle;
import unnamed.Label;
import unnamed.Container;

final class BookmarkRow extends Container implements Lifecycle {
    private final BookmarkScreen owner;
    private Label titleField, urlField;
    private char firstChar;
    private Image background;
    private BookmarkEntry entry;
    
    private BookmarkRow(BookmarkScreen owner, Image background, String title,
            String url, BookmarkEntry action) {
        super(1, 0, 0, 0, 0);

        this.owner = owner;
        this.background = new Image(background);
        this.background.setAlphaEnabled(true);

        // The row height is the two font heights plus 12 px: a 4 px top margin, 4 px between the
        // labels and 4 px at the bottom. The width leaves 22 px of the screen unused.
        setSize(AppManager.getWidth() - 22, BrowserTheme.anchor0Size0
                .getHeight()
                + BrowserTheme.anchor0Size8.getHeight() + 12);

        final int margin = 4;
        int tfWidth = getWidth() - margin * 2 - background.getWidth();
        // Only the title is narrowed by the icon width, because it starts right of the icon with a
        // 4 px gap on each side. The URL label below it spans the full row.
        titleField = new Label(1, margin + background.getWidth() + margin, margin,
                tfWidth, BrowserTheme.anchor0Size0.getHeight(), true, null, null, null,
                BrowserTheme.anchor0Size0, 0, 2, 0, 0, 0);

        urlField = new Label(1, margin, titleField.y + titleField.getHeight() + 4,
                getWidth() - margin * 2, BrowserTheme.anchor0Size8.getHeight(), true, null,
                null, null, BrowserTheme.anchor0Size8, 0, 2, 0, 0, 0);

        setData(title, url, action);

        add(titleField);
        add(urlField);

        // Puts the row in its unfocused state at creation: normal colour, scrolling stopped and a
        // dimmed icon.
        onHide();
    }

    BookmarkRow(BookmarkScreen owner, Image background, String title,
            String url, BookmarkEntry action, BookmarkRowTag tag) {
        this(owner, background, title, url, action);
    }

    private void setData(String title, String url, BookmarkEntry action) {
        this.entry = action;

        titleField.setText(title);
        urlField.setText(url);

        String host = url.toLowerCase();
        firstChar = 0;
        if (host.length() > 0) {
            int pos = host.indexOf("://");
            if (pos != -1) {
                host = host.substring(pos + "://".length());
            }

            if (host.startsWith("www.") || host.startsWith("wap.")) {
                host = host.substring(4);
            }

            if (host.length() > 0) {
                firstChar = host.charAt(0);
            }
        }
    }

    static void setDataOf(final BookmarkRow item, String title, String url,
            BookmarkEntry action) {
        item.setData(title, url, action);
    }

    static char firstCharOf(final BookmarkRow item) {
        return item.firstChar;
    }

    static BookmarkEntry entryOf(final BookmarkRow item) {
        return item.entry;
    }

    protected final void paint(final Graphics g) {
        // Full alpha means onShow has run since the last onHide, so the highlight marks the
        // focused row.
        if (background.getAlpha() == 255) {
            BookmarkScreen.getHighlight(owner).draw(g, 0,
                    0, 20);
        }

        // The icon's y is the 4 px margin plus half the title height, which lines the icon up with
        // the title line.
        background.draw(g, 4, 4 + BrowserTheme.anchor0Size0.getHeight() / 2,
                6);

        paintChild(g, titleField);
        paintChild(g, urlField);
    }

    public final void onHide() {
        titleField.setTextColor(BookmarkScreen.getNormalColor(owner));
        titleField.resetScroll();
        titleField.stopScrolling();

        urlField.setTextColor(BookmarkScreen.getNormalColor(owner));
        urlField.resetScroll();
        urlField.stopScrolling();

        background.setAlpha(150);

    }

    public final void onShow() {
        titleField.setTextColor(BookmarkScreen.getFocusColor(owner));
        titleField.startScrolling();

        urlField.setTextColor(BookmarkScreen.getFocusColor(owner));
        urlField.startScrolling();

        background.setAlpha(255);
    }

    public final void applyTheme() {
    }

    public final void restoreTheme() {
    }
}
