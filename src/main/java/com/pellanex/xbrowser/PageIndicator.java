/*
 * Shows a small auto-hiding badge in the bottom-right screen corner that gives a one-based page
 * position such as "3/7" in white text over the tab-info image. Package code builds it through the
 * tag-taking constructor, and dismiss removes it from its owner's browser.
 */
package com.pellanex.xbrowser;

import unnamed.AppManager;
import unnamed.Graphics;
import unnamed.Image;
import unnamed.Screen;

final class PageIndicator extends Screen {
	private Image tabIcon;
    private String pageLabel;
    private final BrowserScreen owner;

    /**
     * The label is one-based, so pageIndex 2 with pageCount 7 gives "3/7". The widget takes the
     * image's size, which puts the badge flush against the right and bottom edges, and it hides
     * itself after 5000 ms.
     */
    private PageIndicator(BrowserScreen owner, int pageIndex, int pageCount) {
        super(1, 0, 0, 0, 0, false);
        this.owner = owner;
        this.tabIcon = Image.load("/page/tabinfo.png");
        this.pageLabel = (new StringBuffer()).append(Integer.toString(pageIndex + 1)).append("/").append(Integer.toString(pageCount)).toString();
        this.setImage(this.tabIcon);
        this.setSize(this.tabIcon.getWidth(), this.tabIcon.getHeight());
        this.x = AppManager.getWidth() - this.width;
        this.y = AppManager.getHeight() - this.height;
        this.setAutoHide(true, 5000L);
    }

    protected final boolean prepare() {
        return false;
    }

    protected final void paint(Graphics g) {
        g.setColor(16777215);
        BrowserTheme.anchor0Size8.drawString(g, this.pageLabel, 15, 18, 3);
    }

    protected final void onShown() {
    }

    protected final void onHidden() {
    }

    protected final void onTick() {
    }

    /**
     * Delegates to the private constructor; the tag only marks this signature as the
     * package-visible one.
     */
    PageIndicator(BrowserScreen owner, int pageIndex, int pageCount, PageDialogTag tag) {
        this(owner, pageIndex, pageCount);
    }

    /**
     * Removes the badge only while its width is positive.
     */
    static void dismiss(PageIndicator indicator) {
        if (indicator.width > 0) {
            indicator.removeFrom(indicator.owner.browser, false, false);
        }

    }
}
