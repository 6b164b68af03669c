package unnamed;

/**
 * A text label. A marquee label shows one line that scrolls sideways while scrolling is on and
 * the text is wider than the label; otherwise it draws pre-wrapped lines (entry 0 of the
 * TextUtil.wrap list is not a line).
 */
public class Label extends Widget {
    private String text;
    private Font font;
    private int color = 0xFFFFFF;
    private boolean marquee;
    private ObjectList lines;
    private int hAlign;
    private int vAlign;
    private int maxWidth;
    private boolean scrolling;
    private int scrollDelay = 20;
    private int wait;
    private int offset;

    /**
     * One line as wide as the text but at most maxWidth.
     */
    public Label(String text, Font font, int maxWidth) {
        super(1, 0, 0, 0, font.getHeight());
        this.font = font;
        this.maxWidth = maxWidth;
        marquee = true;
        setText(text);
    }

    /**
     * hAlign 0 left, 1 centre; vAlign 2 centres the line in the height, 0 puts it at the top.
     * The object and the last three numbers have no reader.
     */
    public Label(int mode, int x, int y, int w, int h, boolean marquee, String text, Object unused, ObjectList lines, Font font, int hAlign, int vAlign, int a, int b, int c) {
        super(mode, x, y, w, h);
        this.marquee = marquee;
        this.text = text;
        this.lines = lines;
        this.font = font;
        this.hAlign = hAlign;
        this.vAlign = vAlign;
    }

    public void setText(String text) {
        this.text = text;
        offset = 0;
        wait = scrollDelay;
        if (maxWidth > 0) {
            setSize(Math.min(font.stringWidth(text), maxWidth), height);
        }
        repaint();
    }

    public void setTextColor(int color) {
        this.color = color;
        repaint();
    }

    public void startScrolling() {
        scrolling = true;
        wait = scrollDelay;
    }

    public void stopScrolling() {
        scrolling = false;
    }

    public void resetScroll() {
        offset = 0;
        repaint();
    }

    /**
     * Frames to wait before the text starts moving, and again at each restart.
     */
    public void setScrollDelay(int frames) {
        scrollDelay = frames;
        wait = frames;
    }

    protected boolean animate() {
        if (!scrolling || text == null || font.stringWidth(text) <= width) {
            return false;
        }
        if (wait > 0) {
            --wait;
            return false;
        }
        offset += 2;
        if (offset > font.stringWidth(text) - width + 8) {
            offset = 0;
            wait = scrollDelay;
        }
        return true;
    }

    protected void paint(Graphics g) {
        g.setColor(color);
        int anchor = hAlign == 1 ? 17 : 20;
        int x = hAlign == 1 ? width / 2 : 0;
        if (marquee) {
            if (text != null) {
                font.drawString(g, text, x - offset, vAlign == 2 ? (height - font.getHeight()) / 2 : 0, anchor);
            }
        } else if (lines != null && text != null) {
            for (int i = 1; i < lines.size(); ++i) {
                int[] range = (int[]) lines.get(i);
                font.drawString(g, text.substring(range[0], range[0] + range[1]), x, (i - 1) * font.getHeight(), anchor);
            }
        }
    }
}
