package unnamed;

/**
 * One AddressPanel tab of SiteDirectory.current.
 */
public final class Tab {
    public EntryList entries = new EntryList();
}
