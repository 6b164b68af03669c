package unnamed;

/**
 * The headings of one AddressPanel tab; items holds at least count entries.
 */
public final class EntryList {
    public int count = 0;
    public Entry[] items = new Entry[0];
}
