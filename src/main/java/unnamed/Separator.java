/*
 * A filled rectangle in one colour, as wide as given and as tall as the thickness; it never
 * animates.
 */
package unnamed;

/**
 * A horizontal rule on a Form.
 */
final class Separator extends Widget {
    private int color;

    Separator(int width, int thickness, int color) {
        super(1, 0, 0, width, thickness);
        this.color = color;
    }

    protected void paint(Graphics g) {
        g.setColor(color);
        g.fillRect(0, 0, width, height);
    }

    protected boolean animate() {
        return false;
    }
}
