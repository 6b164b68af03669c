/*
 * A form text box that draws its own frame around the TextBox text area and allows editing only
 * after specific key presses. Single-row fields get image frames, from the caller's backgrounds or
 * the theme, plus tinted copies for the hovered state. Multi-row fields, or a theme without
 * frames, fall back to two flat fills and an outline, using colors derived in the static block.
 * Keys reach TextBox only while editing or when they start editing, so navigation keys pass
 * through an idle field.
 */
package unnamed;

import com.pellanex.xbrowser.BrowserTheme;
import com.pellanex.xbrowser.ColorFactory;
import com.pellanex.xbrowser.Utils;

// ПОЛЕ ВВОДА
public final class InputField extends TextBox implements KeyHandler, FormItem {
    private static int colorLight = 0xEFEFEF; 
    private static int colorMid = 0xE6E6E6; 
    private static int colorDark = 0xB0B0B0; 

    private static int colorBorder = 0xEFEFEF;
    private static int colorText = 0x606060;
    private static int colorNone = 0;

    /**
     * Hovered-state colors, made in the static block by mixing each base color after forcing full
     * alpha.
     */
    private static int selectedLight;
    private static int selectedMid;
    private static int selectedDark;

    /**
     * margin is used only in the constructor's width check; padding and gap feed the height
     * formula passed to TextBox.
     */
    private static int margin = 5;
    private static int padding = 4;
    private static int gap = 1;
    private Image[] frameImage;
    private Image[] focusedFrameImage;
    private static Image[] defaultFrameImage;
    private String hint;
    private String name;
    private boolean focused;

    public InputField(String name, String caption, Font fnt, int width, int rows, int maxChars, int constraints, Image[] backgrounds) {
        // Height is (rows - 1) * gap + rows * font height + 2 * padding; two rows of a 14-pixel
        // font give 1 + 28 + 8 = 37.
        super(1, width, (rows - 1) * gap + rows * fnt.getHeight() + (padding << 1), caption, fnt, maxChars, constraints, rows > 1, gap);
        // Widths up to 2 * margin, that is 10 pixels, are rejected.
        if ((fnt == null) || (width <= 2 * margin)) {
            throw CachedExceptions.illegalArgument;
        }
        if (rows == 1) {
            this.frameImage = backgrounds == null ? BrowserTheme.inputFrames : backgrounds;
        }
        // Multi-row fields never set frameImage, so they take the flat-color path here and in
        // paintBody.
        if (frameImage != null) {
            if (backgrounds != null) {
                this.focusedFrameImage = new Image[3];
                final ColorFactory canvasImage;
                (canvasImage = new ColorFactory(1, 0, 10)).setSource(backgrounds[0]);
                this.focusedFrameImage[0] = canvasImage.build();
                canvasImage.setSource(backgrounds[1]);
                this.focusedFrameImage[1] = canvasImage.build();
                canvasImage.setSource(backgrounds[2]);
                this.focusedFrameImage[2] = canvasImage.build();
            }
            else {
                // Reuses the static tinted copies of the theme frames instead of building new
                // ones.
                this.focusedFrameImage = defaultFrameImage;
            }
            // The frame image height plus 2 replaces the computed height. The text area is inset
            // by twice the width of frame image 0: a width of 200 with an 8-pixel image gives 200
            // - 16 + 4 = 188.
            super.setSize(width, this.frameImage[0].getHeight() + 2);
            super.setTextArea(1, width - (this.frameImage[0].getWidth() << 1) + 2 + 2, this.height - 2 - 2, gap);
        }
        else {
            super.setSize(width, this.height);
        }
        this.name = name;
        super.setTransparent(true);
        super.setMarginX(0);
        super.setMarginY(0);
        super.setTextColors(colorBorder, colorText);
        super.setBorderColor(0);
        super.setBackgroundColors(colorLight, 0);
    }

    public final String getValue() {
        return getText();
    }
    
    public final void setSize(final int titleHeight, final int iconHeight) {
        super.setSize(titleHeight, iconHeight);
    }

    public final void setHint(final String hint) {
        this.hint = hint;
    }

    protected final void paintBody(final Graphics gra) {
        // With a height of 37, the top fill covers 18 rows and the bottom fill covers the
        // remaining 19.
        final int n = this.height / 2;
        if (this.frameImage != null) {
            Utils.drawBorder(gra, 0, 1, this.width, this.focused ? this.focusedFrameImage : this.frameImage, true);
        } else {
            gra.setColor(this.focused ? selectedLight : colorLight);
            gra.fillRect(0, 0, this.width, n);
            gra.setColor(this.focused ? selectedMid : colorMid);
            gra.fillRect(0, n, this.width, this.height - n);
            gra.setColor(this.focused ? selectedDark : colorDark);
            gra.drawRect(0, 0, this.width, this.height);
        }
        super.paintBody(gra);
        // The grey hint is drawn centered only while the field is idle and its text is null or
        // empty, after the box text has been painted.
        if (this.hint != null && !isEditing()) {
            if (getText() == null || getText().length() == 0) {
                gra.setColor(0xA2A2A2);
                font.drawString(gra, this.hint, this.width / 2, this.height / 2 + 1, 3);
            }
        }
    }
    
    public final String getKey() {
        return this.name;
    }

    public final void setHovered(final boolean b) {
        this.focused = b;
    }
    
    /**
     * On an idle field, key 53 starts editing, and any key other than game action 8 returns false.
     * Otherwise TextBox gets the key first. If TextBox declines it, action 8 toggles editing, the
     * back key stops editing, and any other key is still consumed.
     */
    public final boolean onKeyPressed(int keyCode) {
        int action = KeyCodes.getGameAction(keyCode);
        if(!super.isEditing() && keyCode == 53) {
            setEditing(true);
            return true;
        } else if(!super.isEditing() && action != 8 && keyCode != 53) {
            return false;
        } else if(super.onKeyPressed(keyCode)) {
            return true;
        } else if(action == 8) {
            setEditing(!super.isEditing());
            return true;
        } else if(keyCode == KeyCodes.backKey) {
            setEditing(false);
            return true;
        } else {
            return true;
        }
    }

    /**
     * Forwarded only while editing; TextBox's own result is ignored and the key is reported as
     * consumed.
     */
    public final boolean onKeyRepeat(int keyCode) {
        if(super.isEditing()) {
            super.onKeyRepeat(keyCode);
            return true;
        } else {
            return false;
        }
    }

    public final boolean onKeyReleased(int keyCode) {
        if(super.isEditing()) {
            super.onKeyReleased(keyCode);
            return true;
        } else {
            return false;
        }
    }

    static {
        // Static initialization follows textual order, so the base color fields are already set
        // here. Tinted frame copies are built only when the theme supplies inputFrames.
        if(BrowserTheme.inputFrames != null) {
            defaultFrameImage = new Image[3];
            final ColorFactory canvasImage;
            (canvasImage = new ColorFactory(1, 0, 20)).setSource(BrowserTheme.inputFrames[0]);
            defaultFrameImage[0] = canvasImage.build();
            canvasImage.setSource(BrowserTheme.inputFrames[1]);
            defaultFrameImage[1] = canvasImage.build();
            canvasImage.setSource(BrowserTheme.inputFrames[2]);
            defaultFrameImage[2] = canvasImage.build();
        }
        // цвета выделенного состояния
        selectedLight = ColorFactory.mix(1, colorLight | 0xFF000000, 0, 20);
        selectedMid = ColorFactory.mix(1, colorMid | 0xFF000000, 0, 20);
        selectedDark = ColorFactory.mix(1, colorDark | 0xFF000000, 0, 20);
    }
}
