/*
 * Widget that draws one lowercase letter cut from the bookmark screen's letter strip, which is
 * read as 26 equal-height rows; onHide dims it to alpha 150 and onShow makes it opaque.
 */
package com.pellanex.xbrowser;

import unnamed.Widget;
import unnamed.Graphics;
import unnamed.Image;
import unnamed.Lifecycle;

final class GlyphSprite extends Widget implements Lifecycle {
    private Image glyphImage;

    GlyphSprite(BookmarkScreen screen, char glyph) {
        super(0, 0, 0, 0, 0);

        int width = BookmarkScreen.getLetters(screen).getWidth();
        int height = BookmarkScreen.getLetters(screen).getHeight() / 26;

        setSize(width, height);
        // The row offset is the letter's distance from 'a': 'c' with a 520-pixel strip gives rows
        // 20 tall starting at y 40.
        glyphImage = Image.subImage(BookmarkScreen.getLetters(screen), 0, (glyph - 'a') * height, width, height, 0);
        glyphImage.setAlphaEnabled(true);
        onHide();
    }

    protected final void paint(Graphics g) {
        glyphImage.draw(g, 0, 0, 20);
    }

    public final void onHide() {
        glyphImage.setAlpha(150);
    }

    public final void onShow() {
        glyphImage.setAlpha(255);
    }

    protected final boolean animate() {
        return false;
    }

    public final void applyTheme() {

    }

    public final void restoreTheme() {

    }
}
