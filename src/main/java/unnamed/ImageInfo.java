/*
 * Holds an index, -1 by default, and three strings that start empty.
 */
package unnamed;

public final class ImageInfo {
    public int index = -1;
    public String label = "";
    public String hint = "";
    public String text = "";
}
