package unnamed;

/**
 * One list of titled links: HomeScreen's menu links and each SitesPanel tab. titles and urls are
 * paired by index and hold at least count entries. A url is an http(s) link or a "[...]" category.
 */
public final class SiteGroup {
    public int count = 0;
    public String[] titles = new String[0];
    public String[] urls = new String[0];
}
