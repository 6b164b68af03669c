package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * A picture: an lcdui image plus render properties that apply when it is drawn and are baked in
 * by build(): display size, scale mode, alpha 0..255 and rotation. getWidth/getHeight give the
 * natural size, not the display size.
 */
public class Image
{
    private javax.microedition.lcdui.Image source;
    private boolean transparent;
    private int displayWidth, displayHeight;
    private int scaleMode;
    private int alpha = 255;
    private int rotation;
    private javax.microedition.lcdui.Image rendered;

    private Image(javax.microedition.lcdui.Image source)
    {
        this.source = source;
        displayWidth = source.getWidth();
        displayHeight = source.getHeight();
    }

    public Image(Image image)
    {
        source = image.source;
        transparent = image.transparent;
        displayWidth = image.displayWidth;
        displayHeight = image.displayHeight;
        scaleMode = image.scaleMode;
        alpha = image.alpha;
        rotation = image.rotation;
        rendered = image.rendered;
    }

    /** A classpath resource; the format is taken from the bytes, so *.png.xmg PNGs load too. */
    public static Image load(String path)
    {
        InputStream in = Image.class.getResourceAsStream(path);
        if (in == null)
            return null;
        Image image = decode(in);
        try {
            in.close();
        } catch (IOException e) {
        }
        return image;
    }

    /** PNG, JPEG or GIF bytes, told apart by their leading bytes; null if they do not decode. */
    public static Image decode(InputStream in)
    {
        try {
            return new Image(javax.microedition.lcdui.Image.createImage(in));
        } catch (Exception e) {
            return null;
        }
    }

    /** As decode(in), but "image/xmg" yields no image (there is no XMG decoder). */
    public static Image decode(InputStream in, String mime, boolean transparent)
    {
        if ("image/xmg".equals(mime))
            return null;
        Image image = decode(in);
        if (image != null)
            image.transparent = transparent;
        return image;
    }

    /** As decode(in, mime, transparent), shrunk to fit maxWidth x maxHeight (0 = no limit). */
    public static Image decode(InputStream in, String mime, boolean transparent, int maxWidth, int maxHeight)
    {
        Image image = decode(in, mime, transparent);
        if (image == null)
            return null;
        int w = image.getWidth(), h = image.getHeight();
        if (maxWidth > 0 && w > maxWidth) {
            h = h * maxWidth / w;
            w = maxWidth;
        }
        if (maxHeight > 0 && h > maxHeight) {
            w = w * maxHeight / h;
            h = maxHeight;
        }
        if (w == image.getWidth() && h == image.getHeight())
            return image;
        return image.resize(Math.max(w, 1), Math.max(h, 1)).setQuality(2).build();
    }

    /** A blank mutable image to draw on through getGraphics(). */
    public static Image create(int width, int height)
    {
        return new Image(javax.microedition.lcdui.Image.createImage(width, height));
    }

    /** An image from ARGB pixels starting at offset, one row of width after another. */
    public static Image fromRgb(int[] argb, int width, int height, int offset, boolean processAlpha)
    {
        if (offset != 0) {
            int[] pixels = new int[width * height];
            System.arraycopy(argb, offset, pixels, 0, pixels.length);
            argb = pixels;
        }
        Image image = new Image(javax.microedition.lcdui.Image.createRGBImage(argb, width, height, processAlpha));
        image.transparent = processAlpha;
        return image;
    }

    /** The region x, y, w, h of src's pixels with a Sprite transform (TRANS_*) applied. */
    public static Image subImage(Image src, int x, int y, int w, int h, int transform)
    {
        Image image = new Image(javax.microedition.lcdui.Image.createImage(src.source, x, y, w, h, transform));
        image.transparent = src.transparent;
        return image;
    }

    public final int getWidth()
    {
        return source.getWidth();
    }

    public final int getHeight()
    {
        return source.getHeight();
    }

    public final int getDisplayWidth()
    {
        return displayWidth;
    }

    public final int getDisplayHeight()
    {
        return displayHeight;
    }

    // the pixels are always the whole frame: no offset, no transform left to apply
    public final int getOffsetX()
    {
        return 0;
    }

    public final int getOffsetY()
    {
        return 0;
    }

    public final int getFrameWidth()
    {
        return getWidth();
    }

    public final int getFrameHeight()
    {
        return getHeight();
    }

    public final int getTransform()
    {
        return 0;
    }

    public final boolean isTransparent()
    {
        return transparent;
    }

    public final int getAlpha()
    {
        return alpha;
    }

    public final Image setAlphaEnabled(boolean enabled)
    {
        transparent = enabled;
        return this;
    }

    /** Opacity 0..255 used when drawing. */
    public final Image setAlpha(int alpha)
    {
        if (this.alpha != alpha)
            rendered = null;
        this.alpha = alpha;
        return this;
    }

    /** The size the image is drawn at. */
    public final Image resize(int width, int height)
    {
        if (displayWidth != width || displayHeight != height)
            rendered = null;
        displayWidth = width;
        displayHeight = height;
        return this;
    }

    /** The display size as a percent of the natural size. */
    public final Image scale(int percent)
    {
        return resize(getWidth() * percent / 100, getHeight() * percent / 100);
    }

    /** Scale mode: 2 is smooth scaling, anything else takes the nearest pixel. */
    public final Image setQuality(int mode)
    {
        if (scaleMode != mode)
            rendered = null;
        scaleMode = mode;
        return this;
    }

    /** Rotation in degrees about the centre, within the display size. */
    public final Image rotate(int degrees)
    {
        if (rotation != degrees)
            rendered = null;
        rotation = degrees;
        return this;
    }

    /** A new plain image with the display size, alpha, rotation and scale mode baked in. */
    public final Image build()
    {
        Image image = new Image(plain() ? source : rendered());
        image.transparent = transparent;
        return image;
    }

    public final Graphics getGraphics()
    {
        return new Graphics(source.getGraphics());
    }

    /** Natural pixels as in lcdui getRGB. */
    public final void getRGB(int[] argb, int offset, int scan, int x, int y, int w, int h)
    {
        source.getRGB(argb, offset, scan, x, y, w, h);
    }

    public final void draw(Graphics g, int x, int y, int anchor)
    {
        if (plain())
            g.g.drawImage(source, x, y, anchor(anchor));
        else
            g.g.drawImage(rendered(), x, y, anchor(anchor));
    }

    /** Draws the image as it would be drawn, with a further Sprite transform applied. */
    public final void drawTransformed(Graphics g, int x, int y, int transform, int anchor)
    {
        javax.microedition.lcdui.Image image = plain() ? source : rendered();
        g.g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor(anchor));
    }

    /** As lcdui drawRegion, on the natural pixels. */
    public final void drawRegion(Graphics g, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor)
    {
        g.g.drawRegion(source, sx, sy, sw, sh, transform, x, y, anchor(anchor));
    }

    private static int anchor(int anchor)
    {
        return anchor == 0 ? 20 : anchor;
    }

    private boolean plain()
    {
        return alpha == 255 && rotation % 360 == 0 && displayWidth == getWidth() && displayHeight == getHeight();
    }

    // the image at its display size with alpha and rotation applied, kept until a property changes
    private javax.microedition.lcdui.Image rendered()
    {
        if (rendered != null)
            return rendered;
        int w = getWidth(), h = getHeight();
        int dw = Math.max(displayWidth, 1), dh = Math.max(displayHeight, 1);
        int[] in = new int[w * h];
        getRGB(in, 0, w, 0, 0, w, h);
        int[] out = new int[dw * dh];
        for (int y = 0; y < dh; y++) {
            for (int x = 0; x < dw; x++) {
                if (scaleMode != 2) {
                    out[y * dw + x] = in[(y * h / dh) * w + x * w / dw];
                    continue;
                }
                // smooth: blend the four nearest pixels, in 1/256 steps
                int fx = Math.max(((x << 8) + 128) * w / dw - 128, 0), fy = Math.max(((y << 8) + 128) * h / dh - 128, 0);
                int x0 = Math.min(fx >> 8, w - 1), y0 = Math.min(fy >> 8, h - 1);
                int x1 = Math.min(x0 + 1, w - 1), y1 = Math.min(y0 + 1, h - 1);
                int ax = fx & 255, ay = fy & 255;
                int p = 0;
                for (int shift = 0; shift < 32; shift += 8) {
                    int top = ((in[y0 * w + x0] >>> shift & 255) * (256 - ax) + (in[y0 * w + x1] >>> shift & 255) * ax) >> 8;
                    int bottom = ((in[y1 * w + x0] >>> shift & 255) * (256 - ax) + (in[y1 * w + x1] >>> shift & 255) * ax) >> 8;
                    p |= ((top * (256 - ay) + bottom * ay) >> 8) << shift;
                }
                out[y * dw + x] = p;
            }
        }
        if (rotation % 360 != 0) {
            double a = Math.toRadians(rotation);
            int cos = (int) (Math.cos(a) * 256), sin = (int) (Math.sin(a) * 256);
            int[] turned = new int[dw * dh];
            for (int y = 0; y < dh; y++) {
                for (int x = 0; x < dw; x++) {
                    int sx = (((x - dw / 2) * cos + (y - dh / 2) * sin) >> 8) + dw / 2;
                    int sy = ((-(x - dw / 2) * sin + (y - dh / 2) * cos) >> 8) + dh / 2;
                    if (sx >= 0 && sy >= 0 && sx < dw && sy < dh)
                        turned[y * dw + x] = out[sy * dw + sx];
                }
            }
            out = turned;
        }
        if (alpha != 255) {
            int[] table = new int[256];
            for (int i = 0; i < 256; i++)
                table[i] = i * alpha / 255;
            ChannelRemapper remapper = new ChannelRemapper(0xFF000000, table);
            for (int i = 0; i < out.length; i++)
                out[i] = remapper.remap(out[i]);
        }
        rendered = javax.microedition.lcdui.Image.createRGBImage(out, dw, dh, true);
        return rendered;
    }
}
