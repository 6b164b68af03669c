/*
 * Parses the bundled start-page text line by line into a fresh menu group, a fresh SiteDirectory
 * and this object's three groups. Only after the whole file is read does it publish them through
 * links, sites and SiteDirectory.current and set Settings.homepageLoaded. Any exception prints its
 * trace and leaves those statics as they were, though groups may already be partly filled.
 */
package unnamed;

import com.pellanex.xbrowser.Utils;

import java.io.InputStream;

/**
 * Start-page data read from the resource /homepage/homepage.txt: the menu links (links), the three
 * site tabs (sites.groups) and the site directory (SiteDirectory.current). The file is UTF-8 text; a
 * line "links", "sites N" or "tab N" starts a section, every other line is "title TAB url", and in
 * a "tab" section a title starting with '=' begins a new heading.
 */
public final class HomepageData {
    public static SiteGroup links;
    public static HomepageData sites;
    public SiteGroup[] groups = {new SiteGroup(), new SiteGroup(), new SiteGroup()};

    public void load() {
        try {
            InputStream in = getClass().getResourceAsStream("/homepage/homepage.txt");
            String text = new String(Utils.readFully(in), "UTF-8");
            in.close();

            SiteGroup menu = new SiteGroup();
            SiteDirectory directory = new SiteDirectory();
            SiteGroup group = null;
            EntryList list = null;
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                // Each line is cut at '\n' and trimmed, so CRLF line ends are removed and a last
                // line with no newline is still read.
                String line = text.substring(start, end).trim();
                start = end + 1;
                int tab = line.indexOf('\t');
                if (line.length() == 0 || line.charAt(0) == '#') {
                    continue;
                } else if (tab < 0) {
                    // Every header line sets both group and list, so a section ends at the next
                    // header. The section number is the single character after the space, and one
                    // outside the array's range throws, which ends the whole load.
                    group = line.equals("links") ? menu
                            : line.startsWith("sites ") ? groups[line.charAt(6) - '0'] : null;
                    list = line.startsWith("tab ") ? directory.tabs[line.charAt(4) - '0'].entries : null;
                } else if (group != null) {
                    group.titles = grow(group.titles, group.count, line.substring(0, tab));
                    group.urls = grow(group.urls, group.count, line.substring(tab + 1));
                    group.count++;
                } else if (list != null && line.charAt(0) == '=') {
                    Entry entry = new Entry();
                    entry.title = line.substring(1, tab);
                    entry.link = line.substring(tab + 1);
                    Entry[] items = new Entry[list.count + 1];
                    System.arraycopy(list.items, 0, items, 0, list.count);
                    items[list.count++] = entry;
                    list.items = items;
                } else if (list != null && list.count > 0) {
                    Entry entry = list.items[list.count - 1];
                    entry.labels = grow(entry.labels, entry.count, line.substring(0, tab));
                    entry.links = grow(entry.links, entry.count, line.substring(tab + 1));
                    entry.count++;
                }
            }
            links = menu;
            sites = this;
            SiteDirectory.current = directory;
            Settings.homepageLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the first count items and appends value, so the array's length always equals the new
     * count, e.g. count 2 gives three slots with value at index 2.
     */
    private static String[] grow(String[] array, int count, String value) {
        String[] result = new String[count + 1];
        System.arraycopy(array, 0, result, 0, count);
        result[count] = value;
        return result;
    }
}
