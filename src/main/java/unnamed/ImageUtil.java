package unnamed;

public final class ImageUtil
{
    /** A w x h image of one colour at alphaPercent (0..100) opacity. */
    public static Image createBufferedImage(int w, int h, int rgb, int alphaPercent)
    {
        int[] pixels = new int[w * h];
        int argb = (255 * alphaPercent / 100) << 24 | rgb & 0xFFFFFF;
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = argb;
        return Image.fromRgb(pixels, w, h, 0, true);
    }
}
