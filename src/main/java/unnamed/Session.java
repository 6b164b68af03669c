package unnamed;

/**
 * The site directory the AddressPanel shows: three tabs, one per SitesPanel tab. current is set by
 * HomepageData.load.
 */
public final class Session {
    public static Session current;
    public Tab[] tabs = {new Tab(), new Tab(), new Tab()};
}
