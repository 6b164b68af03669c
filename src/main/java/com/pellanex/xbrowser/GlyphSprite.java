package com.pellanex.xbrowser;

import unnamed.Widget;
import unnamed.Graphics;
import unnamed.Image;
import unnamed.Lifecycle;

final class GlyphSprite extends Widget implements Lifecycle {
    private Image glyphImage;

    GlyphSprite(FontSheet sheet, char glyph) {
        super(0, 0, 0, 0, 0);

        int width = FontSheet.getImage(sheet).getWidth();
        // The sheet holds 26 glyph rows of equal height, one for each letter.
        int height = FontSheet.getImage(sheet).getHeight() / 26;

        setSize(width, height);
        // The glyph must be between 'a' and 'z'. With rows 10 high, 'c' starts at y 20.
        glyphImage = Image.subImage(FontSheet.getImage(sheet), 0, (glyph - 'a') * height, width, height, 0);
        glyphImage.setAlphaEnabled(true);
        // Sprites start dimmed at alpha 150; onShow raises them to full opacity.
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
