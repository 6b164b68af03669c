package unnamed;

/**
 * A system font by face, style and size (the lcdui constants). Text is drawn in the Graphics'
 * current colour; the anchor may hold VCENTER, which centres the text height on y.
 */
public class Font
{
    private final javax.microedition.lcdui.Font font;

    protected Font(int face, int style, int size)
    {
        font = javax.microedition.lcdui.Font.getFont(face, style, size);
    }

    public final int getHeight()
    {
        return font.getHeight();
    }

    public final int stringWidth(String s)
    {
        return font.stringWidth(s);
    }

    public final int substringWidth(String s, int offset, int length)
    {
        return font.substringWidth(s, offset, length);
    }

    public final int charWidth(char c)
    {
        return font.charWidth(c);
    }

    public final void drawString(Graphics g, String s, int x, int y, int anchor)
    {
        if ((anchor & 2) != 0) {
            y -= font.getHeight() / 2;
            anchor = anchor & ~2 | 16;
        }
        if ((anchor & (16 | 32 | 64)) == 0)
            anchor |= 16;
        if ((anchor & (4 | 1 | 8)) == 0)
            anchor |= 4;
        g.g.setFont(font);
        g.g.drawString(s, x, y, anchor);
    }
}
