/*
 * Keeps an on/off flag and a caption; paint shows the flag as the checkOn or checkOff image,
 * outlined in grey while setHovered(true) holds, and onKeyPressed flips it. The caption is never
 * drawn.
 */
package unnamed;

import com.pellanex.xbrowser.BrowserTheme;

/**
 * A form check box: FIRE or key 5 turns it on and off.
 */
public final class ToggleButton extends Container implements KeyHandler, FormItem {
    private String caption;
    private boolean on;
    private boolean hovered;

    public ToggleButton(String caption, boolean on) {
        super(1, 0, 0, 0, 0);
        this.caption = caption;
        this.on = on;
        // The widget is sized to the checkOn image; checkOff is drawn at the same origin.
        super.setSize(BrowserTheme.checkOn.getWidth(), BrowserTheme.checkOn.getHeight());
    }

    public final boolean isOn() {
        return on;
    }

    /**
     * The value the box stands for.
     */
    public final String getCaption() {
        return caption;
    }

    public final void setHovered(boolean hovered) {
        this.hovered = hovered;
        repaint();
    }

    protected final void paint(Graphics g) {
        (on ? BrowserTheme.checkOn : BrowserTheme.checkOff).draw(g, 0, 0, 20);
        if (hovered) {
            g.setColor(0x808080);
            g.drawRect(0, 0, width - 1, height - 1);
        }
    }

    public final boolean onKeyPressed(int keyCode) {
        // Key code 53 is the 5 key; returning true reports the key as handled, and every other key
        // returns false.
        if (KeyCodes.getGameAction(keyCode) == 8 || keyCode == 53) {
            on = !on;
            repaint();
            return true;
        }
        return false;
    }
}
