package unnamed;

final class Slot {
    /**
     * Each slot has its own ByteRange and starts enabled.
     */
    public ByteRange data = new ByteRange();

    public boolean enabled = true;
}
