/*
 * Shows a framed, tiled panel holding a full-size scrolling form of site directory entries, and
 * closes it on the back key. selectTab rebuilds the form from one of the SiteDirectory tabs,
 * chosen by index, with each entry's title as a heading followed by its labels. Key presses go to
 * the form first; an unhandled '1' key on a focused http or https link draws a centered button
 * prompt. prepare and onHidden both reset the shared Theme background and fill mode and mark it
 * dirty.
 */
package com.pellanex.xbrowser;

import unnamed.BackgroundPainter;
import unnamed.Widget;
import unnamed.Form;
import unnamed.Graphics;
import unnamed.Image;
import unnamed.ImageUtil;
import unnamed.EntryList;
import unnamed.Entry;
import unnamed.KeyCodes;
import unnamed.Screen;
import unnamed.SiteDirectory;
import unnamed.LinkItem;
import unnamed.Theme;

/**
 * The address panel contains stored bookmarks for easy
 * navigation.
 */
final class AddressPanel extends Screen {
    /** Panel background. */
    private Image background =
        ImageUtil.createBufferedImage(10, 10, 0, 100);
    /** Bookmarks menu. */
    private Form addressField;
    private int position = 0;
    /** Index for secondary category. */
    private int categoryIndex2 = 1;
    /**
     * selectTab compares the requested index against this; starting at -1 makes the first call
     * with any non-negative index rebuild the form.
     */
    private int currentIndex = -1;

    AddressPanel(HomeScreen screen, int width, int height, PanelTag tag) {
        super(1, 0, 0, width, height);
        
        // The form covers the whole panel and starts with selected index -1.
        addressField = new Form(0, 0, width, height);
        addressField.setSelectedIndex(-1);
        addressField.paddingX = 4;
        addressField.setScrollStep(2);
        // Registering the form as a child lets paint draw it through paintChild.
        super.add(addressField);
    }

    /**
     * Sets the same theme state as onHidden. Setting the dirty flag makes the change get picked up.
     */
    protected final boolean prepare() {
        Theme.backgroundColor = 0xffffff;
        Theme.fillMode = 0;
        Theme.dirty = true;
        return false;
    }

    protected final void onHidden() {
        Theme.backgroundColor = 0xffffff;
        Theme.fillMode = 0;
        Theme.dirty = true;
    }

    protected final void onShown() {}
    protected final void onStop() {}

    protected final boolean animate() {
        return false;
    }

    protected final void paintOverlay(Graphics g) {}

    protected final void paint(Graphics g) {
        if (addressField == null) return;
     
        // The order matters: the tiled background comes first, the border frame over it, and the
        // form last, on top.
        BackgroundPainter.paintTiled(g, 0, 0, width, height, background);
        Utils.drawFrame(
            g, 0, 0, width, height, false, BrowserTheme.popupBorderFrames, 100);
        super.paintChild(g, addressField);
    }

    public final boolean onKeyPressed(int keyCode) {
        // The back key closes the panel before the form sees it, so the form never receives it.
        if (keyCode == KeyCodes.backKey) {
            super.close();
            return true;
        }
        if (addressField != null) {
            // The form gets the first chance at every key; the '1' handling below runs only when
            // the form leaves the key unhandled.
            boolean handled = addressField.onKeyPressed(keyCode);
            // key code 49 is the '1' key
            if (!handled && keyCode == 49) {
                Widget item = addressField.getFocusedItem();
                if (item != null && item instanceof LinkItem) {
                    String url = ((LinkItem)item).getLink();
                    // Only absolute web addresses trigger the prompt; any other link leaves
                    // handled false, so the key stays unconsumed.
                    if (url.startsWith("http://")
                        || url.startsWith("https://"))
                    {
                        BrowserTheme.drawCentered(
                            BrowserTheme.buttonStyle,
                            8193);
                        
                        handled = true;
                    }
                }
            }
            // This is true when either the form or the '1' key branch consumed the key.
            return handled;
        }
        
        return false;
    }

    public final boolean onKeyRepeat(int keyCode) {
        // Repeats and releases go straight to the form, with no back-key or '1' handling.
        if (addressField != null) return addressField.onKeyRepeat(keyCode);
        return false;
    }

    public final boolean onKeyReleased(int keyCode) {
        if (addressField != null) {
            return addressField.onKeyReleased(keyCode);
        }

        return false;
    }

    //#mark Interface #

    static void selectTab(AddressPanel addressPanel, int index, String currentUrl) {
        // The form is cleared and rebuilt only when the index differs from currentIndex.
        if (addressPanel.currentIndex != index) {
            // Clearing happens even when no site directory exists, which leaves the form empty.
            addressPanel.addressField.clear();
            int headingColor = 0xffffff;
            int linkColor = 0xe0e0e0;
            int curIndex;
            // Index 0 maps to tab 0, an index equal to categoryIndex2 (1 by default) to tab 1, and
            // any other index to tab 2; for example, index 5 shows tab 2.
            if (index == 0) curIndex = 0;
            else if (index == addressPanel.categoryIndex2) curIndex = 1;
            else curIndex = 2;
                
            // An empty or absent directory tab leaves the cleared form empty. The code assumes tabs
            // has at least three entries.
            if (SiteDirectory.current != null &&
                SiteDirectory.current.tabs != null &&
                SiteDirectory.current.tabs[curIndex].entries.count > 0)
            {
                EntryList bookmarks =
                    SiteDirectory.current.tabs[curIndex].entries;
                for (int i = 0; i < bookmarks.count; ++i) {
                    Entry cat = bookmarks.items[i];
                    // Headings are white and pass 16 where labels pass 32; only the first heading
                    // passes 0 instead of 8 in the next argument.
                    addressPanel.addressField.addText(
                        cat.title, BrowserTheme.anchor0Size8, headingColor, 16,
                        i == 0 ? 0 : 8, cat.link);
                    // Labels and links are paired by position j, so both arrays must hold at least
                    // cat.count items.
                    for (int j = 0; j < cat.count; ++j) {
                        addressPanel.addressField.addText(
                            cat.labels[j], BrowserTheme.anchor0Size8,
                            linkColor, 32, 2, cat.links[j]);
                    }
                }
            }
        }
    }

    static Form getList(AddressPanel addressPanel) {
        // Callers get the form itself, so what they do to it shows in the panel.
        return addressPanel.addressField;
    }
}
