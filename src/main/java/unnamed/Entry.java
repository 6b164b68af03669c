package unnamed;

/**
 * A heading of the site directory and its links. indent is the heading's own link, and offsets[j]
 * is the link of labels[j]; both are URLs (the form item links of AddressPanel).
 */
public final class Entry {
    public String title;
    public String indent;
    public int count = 0;
    public String[] labels = new String[0];
    public String[] offsets = new String[0];
}
