/*
 * Forwards each call unchanged to the wrapped lcdui Graphics, except setColor, which strips the
 * top byte. Clip, translation and colour live in the wrapped object, so they carry over from one
 * call to the next on the same instance.
 */
package unnamed;

/**
 * The drawing surface handed to every paint method: wraps the lcdui Graphics of the canvas or of
 * a mutable Image. Images and text draw themselves through Image.draw and Font.drawString.
 */
public class Graphics
{
    /**
     * Image reads this field directly (g.g) to call drawImage and drawRegion.
     */
    final javax.microedition.lcdui.Graphics g;

    public Graphics(javax.microedition.lcdui.Graphics g)
    {
        this.g = g;
    }

    public final void setColor(int rgb)
    {
        // The mask drops the alpha byte, so 0x80FF0000 is passed on as 0xFF0000 and colours are
        // always drawn opaque.
        g.setColor(rgb & 0xFFFFFF);
    }

    public final void fillRect(int x, int y, int w, int h)
    {
        g.fillRect(x, y, w, h);
    }

    public final void drawRect(int x, int y, int w, int h)
    {
        g.drawRect(x, y, w, h);
    }

    public final void drawLine(int x1, int y1, int x2, int y2)
    {
        g.drawLine(x1, y1, x2, y2);
    }

    public final void fillArc(int x, int y, int w, int h, int start, int arc)
    {
        g.fillArc(x, y, w, h, start, arc);
    }

    public final void drawArc(int x, int y, int w, int h, int start, int arc)
    {
        g.drawArc(x, y, w, h, start, arc);
    }

    public final int getClipX()
    {
        return g.getClipX();
    }

    public final int getClipY()
    {
        return g.getClipY();
    }

    public final int getClipWidth()
    {
        return g.getClipWidth();
    }

    public final int getClipHeight()
    {
        return g.getClipHeight();
    }

    public final void clipRect(int x, int y, int w, int h)
    {
        g.clipRect(x, y, w, h);
    }

    public final void setClip(int x, int y, int w, int h)
    {
        g.setClip(x, y, w, h);
    }

    public final void translate(int x, int y)
    {
        g.translate(x, y);
    }
}
