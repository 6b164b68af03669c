package unnamed;

/**
 * The Font that BrowserTheme and the dialogs create: the system font with this face, style and
 * size.
 */
public class FontVariant extends Font
{
    public FontVariant(int face, int style, int size)
    {
        super(face, style, size);
    }
}
