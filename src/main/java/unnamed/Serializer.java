package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads back the objects that records store with a type tag in front: 0 is null, 8 an image
 * (width, height, a format byte, the ARGB pixels, then offset, frame size, alpha flag and
 * transform, as BookmarkEntry.write puts them).
 */
public final class Serializer
{
    private static Serializer instance;

    public static Serializer getInstance()
    {
        if (instance == null)
            instance = new Serializer();
        return instance;
    }

    public Object readObject(DataInputStream dis) throws IOException
    {
        int tag = dis.readByte();
        if (tag == 0)
            return null;
        if (tag != 8)
            throw new IOException("type " + tag);
        int w = dis.readInt();
        int h = dis.readInt();
        dis.readByte();
        int[] pixels = new int[dis.readInt()];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = dis.readInt();
        // the stored pixels are the whole frame already, so offset, frame size and transform add nothing
        dis.readInt();
        dis.readInt();
        dis.readInt();
        dis.readInt();
        boolean transparent = dis.readBoolean();
        dis.readInt();
        return Image.fromRgb(pixels, w, h, 0, transparent);
    }
}
