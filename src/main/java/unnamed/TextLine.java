/*
 * A widget that draws a string in one font and color, either as one line, as wrapped rows, or as a
 * truncated line with a suffix. setLayout chooses the mode and the widget size, setSize recomputes
 * the anchor offsets, and paint reads the cached wrap ranges and last line. Changing the text or
 * the font re-runs setLayout with the stored limits, so every path ends in a fresh layout and a
 * repaint.
 */
package unnamed;

// ТЕКСТОВАЯ СТРОКА
public final class TextLine extends Widget {
    private String text;
    private Font font;
    private int color;
    /**
     * paint starts at entry 1 and setAnchor counts rows as size - 1; each drawn entry is an int[]
     * holding a start offset and a length into text.
     */
    private ObjectList lines;
    /**
     * When set, this line is drawn in place of the last wrap entry, or drawn alone when lines is
     * null.
     */
    private String lastLine;
    private int maxLines;
    private int maxWidth;
    private int anchor;
    private int textAnchor;
    private int anchorX;
    private int offsetY;

    public TextLine(int id, String text, Font font, int color) {
        super(id, 0, 0, 0, 0);
        this.text = text;
        // Setting both limits to -1 makes the first setLayout, reached through setFont, produce a
        // single unwrapped line sized to the text.
        this.maxLines = -1;
        this.maxWidth = -1;
        this.setFont(font);
        this.color = color;
        this.repaint();
        // Set last, after the font exists; the earlier setSize calls ran setAnchor while anchor
        // was still 0.
        setAnchor(20);
    }

    public final void setText(String text) {
        if(text == null) {
            throw CachedExceptions.illegalArgument;
        } else {
            this.text = text;
            // Passes the current font back in so the layout is rebuilt with the stored limits.
            this.setFont(font);
        }
    }
    
    private void setFont(Font font) {
        if(font == null) {
            throw CachedExceptions.illegalArgument;
        } else {
            this.font = font;
            this.setLayout(this.maxLines, this.maxWidth, null);
        }
    }

    public final void setLayout(int maxLines, int maxWidth, String suffix) {
        this.maxLines = maxLines;
        this.maxWidth = maxWidth;
        // Both caches are cleared first because paint chooses its branch by which of them is null.
        this.lines = null;
        this.lastLine = null;
        if(maxLines > 0) {
            if(maxWidth == Integer.MAX_VALUE) {
                this.lines = TextUtil.wrap(this.font, this.text, maxLines, -1);
                this.setSize(maxLines, (this.lines.size() - 1) *this.font.getHeight());
            } else if(maxWidth > 0) {
                // The column count is width divided by font height: 120 pixels with a 12-pixel
                // font gives 10.
                int columns = maxWidth / this.font.getHeight();
                this.lines = TextUtil.wrap(this.font, this.text, maxLines, columns);
                // With a suffix, the last wrapped range is cut to end with the suffix, and paint
                // draws it as lastLine.
                if(suffix != null && suffix.length() > 0) {
                    int[] range = (int[])this.lines.get(this.lines.size() - 1);  
                    String tail = this.text.substring(range[0], range[0] + range[1]);
                    this.lastLine = TextUtil.truncate(this.font, tail, this.font.stringWidth(tail) - 1, suffix);
                }
                
                this.setSize(maxLines, maxWidth);
            } else {
                // Zero or negative widths, which are not the MAX_VALUE case, truncate the whole
                // text to a single line.
                this.lastLine = TextUtil.truncate(this.font, this.text, maxLines, suffix == null? "": suffix);
                this.setSize(maxLines, this.font.getHeight());
            }
        } else {
            // Without a positive maxLines, the whole text is one line, and the widget takes its
            // exact width and one font height.
            this.lastLine = this.text;
            this.setSize(this.font.stringWidth(this.lastLine), this.font.getHeight());
        }

        this.repaint();
    }
    
    private void setAnchor(int anchor) {
        this.anchor = anchor;
        this.textAnchor = anchor;
        this.anchorX = 0;
        this.offsetY = 0;
        // Bit 8 puts x at the right edge and bit 1 at the center; otherwise x stays 0.
        if((anchor & 8) == 8) {
            this.anchorX = this.width;
        } else if((anchor & 1) == 1) {
            this.anchorX = this.width / 2;
        }

        int lineHeight;
        int rows;
        // Bits 32 and 2 shift the whole block down instead of anchoring each line: that bit is
        // cleared and 16 is set. With height 40, a 12-pixel font and three wrap entries, rows is
        // 2, so the offset is 40 - 24 = 16 for bit 32 and 8 for bit 2.
        if((anchor & 32) == 32) {
            lineHeight = this.font.getHeight();
            rows = this.lines != null? this.lines.size() - 1: 1;
            this.offsetY = this.height - lineHeight * rows;
            this.textAnchor = anchor ^ 32 | 16;
        } else if((anchor & 2) == 2) {
            lineHeight = this.font.getHeight();
            rows = this.lines != null? this.lines.size() - 1: 1;
            this.offsetY = (this.height - lineHeight * rows) / 2;
            this.textAnchor = anchor ^ 2 | 16;
        }
    }
    
    public final void setSize(int width, int height) {
        // Every size change recomputes the anchor offsets, since they depend on width and height.
        super.setSize(width, height);
        this.setAnchor(this.anchor);
    }

    protected final boolean animate() {
        return false;
    }

    protected final void paint(Graphics graphics) {
        graphics.setColor(this.color);
        int lineCount;
        if(this.lines != null) {
            int lineOffset = 0;
            // For example, five entries plus a lastLine draw entries 1 to 3, then draw lastLine
            // three font heights down.
            lineCount = this.lastLine == null? this.lines.size(): this.lines.size() - 1;

            for(int index = 1; index < lineCount; ++index) {
                int[] range = (int[])this.lines.get(index);
                String line = this.text.substring(range[0], range[0] + range[1]);
                this.font.drawString(graphics, line, this.anchorX, this.offsetY + lineOffset, this.textAnchor);
                lineOffset += this.font.getHeight();
            }

            if(this.lastLine != null) {
                this.font.drawString(graphics, this.lastLine, this.anchorX, this.offsetY + lineOffset, this.textAnchor);
            }
        } else if(this.lastLine != null) {
            this.font.drawString(graphics, this.lastLine, this.anchorX, this.offsetY, this.textAnchor);
        }
    }
}
