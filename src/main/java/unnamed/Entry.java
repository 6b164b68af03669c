package unnamed;

/**
 * A heading of the site directory and its links. link is the heading's own link, and links[j]
 * is the link of labels[j]; both are URLs (the form item links of AddressPanel).
 */
public final class Entry {
    public String title;
    public String link;
    public int count = 0;
    public String[] labels = new String[0];
    public String[] links = new String[0];
}
