/*
 * Builds a centred modal box whose height is fixed in the constructor from the wrapped message,
 * the optional check box row and one button row. paint walks the same sums to place each part.
 * Focus is a single int (0 for the check box, 1 and 2 for the buttons) that onKeyPressed moves and
 * paint highlights. Pressing a button stores its id in result and then closes the dialog. create
 * is the only way to build a Dialog and shows it under the shared canvas lock.
 */
package unnamed;

import com.pellanex.xbrowser.BrowserTheme;

/**
 * A modal question box: wrapped message, an optional check box line and two buttons. Left and
 * right move between the buttons, up and down between the check box and the buttons; FIRE
 * toggles the box or presses the button, the back key presses the second button. A press
 * stores the button's id, closes the dialog and the listener gets 258.
 */
public class Dialog extends Screen {
    private static final int PADDING = 8;
    private Font font = BrowserTheme.anchor0Size8;
    private String message;
    private ObjectList lines;
    private int id1;
    private int id2;
    private String label1;
    private String label2;
    private String checkLabel;
    private ObjectList checkLines;
    private boolean checked;
    private int focus;
    private int result;

    private Dialog(String message, int id1, String label1, int id2, String label2, int defaultId, String checkLabel, boolean checked) {
        super(1, 0, 0, AppManager.getWidth() - 30, 0);
        this.message = message;
        this.id1 = id1;
        this.label1 = label1;
        this.id2 = id2;
        this.label2 = label2;
        this.checkLabel = checkLabel;
        this.checked = checked;
        // Any defaultId other than id1 puts focus on the second button.
        focus = defaultId == id1 ? 1 : 2;
        result = id2;
        int fh = font.getHeight();
        // Wrapped entries from index 1 on are [start, length] ranges into message, which is why
        // the heights count size() - 1 lines.
        lines = TextUtil.wrap(font, message, width - 2 * PADDING, -1);
        int h = PADDING + (lines.size() - 1) * fh + PADDING;
        if (checkLabel != null) {
            checkLines = TextUtil.wrap(font, checkLabel, width - 2 * PADDING - BrowserTheme.checkOn.getWidth() - 4, -1);
            h += Math.max(BrowserTheme.checkOn.getHeight(), (checkLines.size() - 1) * fh) + PADDING;
        }
        // Worked height: with font height 10, a message wrapping to two lines and no check box,
        // the height is 8 + 20 + 8 = 36, then 10 + 8 for the button row plus 8 padding, 62 in all.
        h += fh + 8 + PADDING;
        setSize(width, h);
        // The width is 30 less than the screen's, so x always comes out as 15.
        x = (AppManager.getWidth() - width) / 2;
        y = (AppManager.getHeight() - height) / 2;
    }

    /**
     * Builds the dialog and shows it at once on the current screen. checkLabel null means no
     * check box.
     */
    public static Dialog create(String message, int id1, String label1, int id2, String label2, int defaultId, ActionListener listener, String checkLabel, boolean checked) {
        Dialog dialog = new Dialog(message, id1, label1, id2, label2, defaultId, checkLabel, checked);
        dialog.setListener(listener);
        synchronized (MainCanvas.lock) {
            // The dialog is shown while holding MainCanvas.lock, so the show does not interleave
            // with other code that holds that lock.
            dialog.show(AppManager.getScreen(), false, false);
        }
        return dialog;
    }

    /**
     * The id of the pressed button (the second one until a button is pressed).
     */
    public int getResult() {
        return result;
    }

    /**
     * The check box state.
     */
    public boolean isChecked() {
        return checked;
    }

    private void press(int id) {
        // The result is stored before close(), so anything reading getResult() once the dialog has
        // closed gets this id.
        result = id;
        close();
    }

    public boolean onKeyPressed(int keyCode) {
        int action = KeyCodes.getGameAction(keyCode);
        // The back key is checked first and presses the second button whatever has focus, even
        // when the check box has it.
        if (keyCode == KeyCodes.backKey) {
            press(id2);
        } else if (action == 8) {
            if (focus == 0) {
                checked = !checked;
            } else {
                press(focus == 1 ? id1 : id2);
            }
        } else if (action == 2 && focus == 2) {
            focus = 1;
        } else if (action == 5 && focus == 1) {
            focus = 2;
        } else if (action == 1 && checkLabel != null) {
            focus = 0;
        } else if (action == 6 && focus == 0) {
            focus = 1;
        }
        // Every key causes a repaint and is reported handled, whether or not it changed anything.
        repaint();
        return true;
    }

    protected boolean prepare() {
        return false;
    }

    protected void onShown() {
    }

    protected void onHidden() {
    }

    protected void paint(Graphics g) {
        int fh = font.getHeight();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        g.setColor(0xB0B0B0);
        g.drawRect(0, 0, width - 1, height - 1);
        g.setColor(0);
        int y = PADDING;
        for (int i = 1; i < lines.size(); ++i) {
            int[] range = (int[]) lines.get(i);
            font.drawString(g, message.substring(range[0], range[0] + range[1]), PADDING, y, 20);
            y += fh;
        }
        y += PADDING;
        if (checkLabel != null) {
            // This must match the row height used in the constructor, or the buttons would be
            // drawn past the dialog's height.
            int rowHeight = Math.max(BrowserTheme.checkOn.getHeight(), (checkLines.size() - 1) * fh);
            if (focus == 0) {
                g.setColor(0xD0D0D0);
                // The focus highlight reaches 2 px beyond the check box row on each side.
                g.fillRect(PADDING - 2, y - 2, width - 2 * PADDING + 4, rowHeight + 4);
            }
            (checked ? BrowserTheme.checkOn : BrowserTheme.checkOff).draw(g, PADDING, y, 20);
            g.setColor(0);
            int textX = PADDING + BrowserTheme.checkOn.getWidth() + 4;
            for (int i = 1; i < checkLines.size(); ++i) {
                int[] range = (int[]) checkLines.get(i);
                font.drawString(g, checkLabel.substring(range[0], range[0] + range[1]), textX, y + (i - 1) * fh, 20);
            }
            y += rowHeight + PADDING;
        }
        // Two equal buttons with an 8 px gap between them: a width of 210 gives 93 each, placed at
        // x 8 and x 109.
        int buttonWidth = (width - 2 * PADDING - 8) / 2;
        paintButton(g, label1, PADDING, y, buttonWidth, fh + 8, focus == 1);
        paintButton(g, label2, width - PADDING - buttonWidth, y, buttonWidth, fh + 8, focus == 2);
    }

    private void paintButton(Graphics g, String label, int x, int y, int w, int h, boolean focused) {
        g.setColor(focused ? 0xD0D0D0 : 0xF2F2F2);
        g.fillRect(x, y, w, h);
        g.setColor(0xA0A0A0);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(0);
        font.drawString(g, label, x + w / 2, y + 4, 17);
    }
}
