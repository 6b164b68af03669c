/*
 * Holds a page URL, page number and six paired header name/value slots.
 */
package unnamed;

public final class PageInfo {
    public String url = null;
    public int pageNumber = 0;
    public String[] headerNames = new String[6];
    public String[] headerValues = new String[6];
}
