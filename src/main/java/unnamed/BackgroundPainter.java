package unnamed;

/**
 * Static painting helpers: tiling an image over a rectangle and testing two rectangles for
 * overlap.
 */
public final class BackgroundPainter {

    /**
     * Fills the rectangle with copies of tile, the first one at x, y. Nothing is drawn outside the
     * rectangle, and the caller's clip is restored afterwards.
     */
    public static void paintTiled(Graphics g, int x, int y, int w, int h, Image tile) {
        int tileW = tile.getDisplayWidth();
        int tileH = tile.getDisplayHeight();
        if (w <= 0 || h <= 0 || tileW <= 0 || tileH <= 0) {
            return;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        for (int ty = y; ty < y + h; ty += tileH) {
            for (int tx = x; tx < x + w; tx += tileW) {
                tile.draw(g, tx, ty, 0);
            }
        }
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * True when the two rectangles share at least one pixel; touching edges do not count.
     */
    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x2 < x1 + w1 && x2 + w2 > x1 && y2 < y1 + h1 && y2 + h2 > y1;
    }
}
