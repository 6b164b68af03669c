package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The compact unsigned int of the page stream and the image packages: groups of 7 bits, most
 * significant first, each byte but the last with its high bit set (300 is 0x82 0x2C).
 */
public final class Codec {
    public static int readCompact(DataInputStream in) throws IOException {
        int value = 0;
        int b;
        do {
            b = in.readUnsignedByte();
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return value;
    }
}
