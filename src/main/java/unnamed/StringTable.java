/*
 * Keeps parallel name and value arrays of five entries each, with a count starting at zero.
 */
package unnamed;

public final class StringTable {
    public int count = 0;
    public String[] names = new String[5];
    public String[] values = new String[5];

    public StringTable(AppContext context) {
    }
}
