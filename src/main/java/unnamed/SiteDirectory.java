package unnamed;

/**
 * The site directory the AddressPanel shows: three tabs, one per SitesPanel tab. current is set by
 * HomepageData.load.
 */
public final class SiteDirectory {
    public static SiteDirectory current;
    public Tab[] tabs = {new Tab(), new Tab(), new Tab()};
}
