package unnamed;

import com.pellanex.xbrowser.BrowserTheme;
import com.pellanex.xbrowser.Utils;

/**
 * A form push button drawn on the theme's button frame with its label centred. FIRE on a button
 * of type 1 makes its Form submit.
 */
public final class Button extends Container implements FormItem {
    private int type;
    private String label;
    private Font font;
    private boolean hovered;

    /**
     * w or h of 0 take the label width plus 24 and the frame height; the width is at most
     * maxWidth. The icon has no reader.
     */
    public Button(int type, String label, Image icon, Font font, int w, int h, int maxWidth) {
        super(1, 0, 0, 0, 0);
        this.type = type;
        this.label = label;
        this.font = font;
        super.setSize(Math.min(w > 0 ? w : font.stringWidth(label) + 24, maxWidth), h > 0 ? h : BrowserTheme.buttonFrames[0].getHeight());
    }

    public final String getLabel() {
        return label;
    }

    public final int getType() {
        return type;
    }

    public final void setHovered(boolean hovered) {
        this.hovered = hovered;
        repaint();
    }

    protected final void paint(Graphics g) {
        Utils.drawBorder(g, 0, 0, width, BrowserTheme.buttonFrames, true);
        if (hovered) {
            g.setColor(0x808080);
            g.drawRect(0, 0, width - 1, height - 1);
        }
        g.setColor(0);
        font.drawString(g, label, width / 2, height / 2, 3);
    }
}
