package unnamed;

/**
 * Outer class of SlotBuffer and of the Slot it fills (SliceDownloader's Slot is another class).
 */
final class Owner {
    /**
     * One of SlotBuffer's slots; the owner is not kept.
     */
    static final class Slot {
        public int offset;
        public int length;
        public int value;

        Slot(Owner owner) {
        }
    }
}
