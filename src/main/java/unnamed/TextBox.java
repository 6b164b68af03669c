package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * A text input field. FIRE (or key 5) hands editing to the phone's own text box; OK writes the
 * text back, and both OK and Cancel return to the canvas.
 */
public class TextBox extends ScrollAwareWidget implements CommandListener {
    private static final Command okCommand = new Command("OK", Command.OK, 1);
    private static final Command cancelCommand = new Command("Отмена", Command.CANCEL, 2);

    protected Font font;
    private String text;
    private int maxChars;
    private int constraints;
    private boolean multiLine;
    private int lineGap;
    private boolean editing;
    private boolean transparent;
    private int marginX = 3;
    private int marginY = 3;
    private int areaWidth = -1;
    private int areaHeight;
    private int textColor;
    private int outerColor = 0x808080;
    private int innerColor = 0xFFFFFF;
    private int borderColor = 0x404040;
    private int fillTop = 0xFFFFFF;
    private int fillBottom = 0xFFFFFF;
    private int cursorColor;
    private boolean shadow;
    private int shadowColor;
    private javax.microedition.lcdui.TextBox editor;

    /**
     * maxChars -1 means no limit; constraints are the lcdui TextField constraints (0 any text).
     */
    public TextBox(int mode, int width, int height, String text, Font font, int maxChars, int constraints, boolean multiLine, int lineGap) {
        super(mode, width, height, false);
        this.text = text == null ? "" : text;
        this.font = font;
        this.maxChars = maxChars;
        this.constraints = constraints;
        this.multiLine = multiLine;
        this.lineGap = lineGap;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        repaint();
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * true opens the phone's text box over the canvas; false goes back to the canvas.
     */
    public void setEditing(boolean editing) {
        if (editing == this.editing) {
            return;
        }
        this.editing = editing;
        if (editing) {
            int size = maxChars > 0 ? maxChars : 1024;
            editor = new javax.microedition.lcdui.TextBox(null, null, Math.max(size, text.length()), constraints);
            editor.setString(text);
            editor.addCommand(okCommand);
            editor.addCommand(cancelCommand);
            editor.setCommandListener(this);
            AppManager.getDisplay().setCurrent(editor);
        } else {
            editor = null;
            AppManager.getDisplay().setCurrent(AppManager.getCanvas());
            repaint();
            AppManager.repaint();
        }
    }

    public void commandAction(Command command, Displayable d) {
        if (command == okCommand) {
            setText(editor.getString());
        }
        setEditing(false);
    }

    /**
     * The caret is drawn after the text; the position has no reader.
     */
    public void setCaretPosition(int position) {
    }

    /**
     * Only the active field takes keys.
     */
    public boolean isInteractive() {
        return active && super.isInteractive();
    }

    public boolean onKeyPressed(int keyCode) {
        if (KeyCodes.getGameAction(keyCode) == 8 || keyCode == 53) {
            setEditing(true);
            return true;
        }
        return false;
    }

    public boolean onKeyRepeat(int keyCode) {
        return false;
    }

    public boolean onKeyReleased(int keyCode) {
        return false;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /**
     * The border: outer and inner line.
     */
    public void setColors(int outer, int inner) {
        outerColor = outer;
        innerColor = inner;
    }

    /**
     * The outer border line while the field is active.
     */
    public void setBorderColor(int color) {
        borderColor = color;
    }

    /**
     * The fill: upper and lower half.
     */
    public void setTextColors(int top, int bottom) {
        fillTop = top;
        fillBottom = bottom;
    }

    /**
     * The first colour replaces the active border; the second number has no reader.
     */
    public void setHighlightColor(int color, int unused) {
        borderColor = color;
    }

    /**
     * A line along the top and left inside the border.
     */
    public void setShadow(boolean on, int color, int unused) {
        shadow = on;
        shadowColor = color;
    }

    public void setCursorColor(int color) {
        cursorColor = color;
    }

    /**
     * Transparent fields draw neither fill nor border (their owner paints a frame).
     */
    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public void setMarginX(int margin) {
        marginX = margin;
    }

    public void setMarginY(int margin) {
        marginY = margin;
    }

    /**
     * A text area of w x h centred in the field; rows has no reader.
     */
    public void setTextArea(int rows, int w, int h, int gap) {
        areaWidth = w;
        areaHeight = h;
        lineGap = gap;
    }

    /**
     * Colours of a field its owner frames: first the fill behind the text, the second is unused.
     */
    public void setBackgroundColors(int fill, int unused) {
        fillTop = fill;
        fillBottom = fill;
    }

    protected void paintBody(Graphics g) {
        if (!transparent) {
            g.setColor(fillTop);
            g.fillRect(0, 0, width, height / 2);
            g.setColor(fillBottom);
            g.fillRect(0, height / 2, width, height - height / 2);
            g.setColor(active ? borderColor : outerColor);
            g.drawRect(0, 0, width - 1, height - 1);
            g.setColor(innerColor);
            g.drawRect(1, 1, width - 3, height - 3);
            if (shadow) {
                g.setColor(shadowColor);
                g.drawLine(2, 2, width - 3, 2);
                g.drawLine(2, 2, 2, height - 3);
            }
        }
        int ax = areaWidth < 0 ? marginX : (width - areaWidth) / 2;
        int ay = areaWidth < 0 ? marginY : (height - areaHeight) / 2;
        int aw = areaWidth < 0 ? width - 2 * marginX : areaWidth;
        int ah = areaWidth < 0 ? height - 2 * marginY : areaHeight;
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(ax, ay, aw, ah);
        g.setColor(textColor);
        int endX;
        int endY;
        if (multiLine) {
            ObjectList lines = TextUtil.wrap(font, text, aw, -1);
            int y = ay;
            endX = ax;
            endY = ay;
            for (int i = 1; i < lines.size(); ++i) {
                int[] range = (int[]) lines.get(i);
                String line = text.substring(range[0], range[0] + range[1]);
                font.drawString(g, line, ax, y, 20);
                endX = ax + font.stringWidth(line);
                endY = y;
                y += font.getHeight() + lineGap;
            }
        } else {
            // A line longer than the field shows its end.
            int x = ax + Math.min(0, aw - 2 - font.stringWidth(text));
            endY = ay + (ah - font.getHeight()) / 2;
            font.drawString(g, text, x, endY, 20);
            endX = x + font.stringWidth(text);
        }
        if (active && !transparent) {
            g.setColor(cursorColor);
            g.drawLine(endX + 1, endY, endX + 1, endY + font.getHeight() - 1);
        }
        g.setClip(cx, cy, cw, ch);
    }
}
