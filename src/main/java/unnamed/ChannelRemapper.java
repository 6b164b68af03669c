/*
 * Swaps the masked bits of an int, shifted down 24 places, for the table entry they index, shifted
 * back up; unmasked bits stay.
 */
package unnamed;

public final class ChannelRemapper
{
    private int mask;
    private int invMask;
    private int table[];
    private int shift;

    public ChannelRemapper(int mask, int table[])
    {
        this.mask = mask;
        invMask = ~mask;
        this.table = table;
        shift = 24;
    }

    public final int remap(int value)
    {
        int index = (value & mask) >>> shift;
        return table[index] << shift | value & invMask;
    }
}
