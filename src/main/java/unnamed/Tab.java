package unnamed;

/**
 * One AddressPanel tab of Session.current.
 */
public final class Tab {
    public EntryList entries = new EntryList();
}
