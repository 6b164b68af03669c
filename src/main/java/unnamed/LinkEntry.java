/*
 * Holds a caption, font and hint; the History argument is not kept.
 */
package unnamed;

final class LinkEntry {
    public String caption;
    public Font font;
    public String hint;
    
    public LinkEntry(History history, String caption, Font font, String hint) {
        this.caption = caption;
        this.font = font;
        this.hint = hint;
    }
}
