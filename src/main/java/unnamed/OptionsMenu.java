/*
 * Holds the items as RenderSlots in the order they were added and lays them out in a grid whose
 * column count comes from the width and the cell size. The selected index drives both painting and
 * keys. The selected item shows its source image on the item frame, with its label at the bottom,
 * and the keys either move the selection or fire it. prepare sets the slide-in transition before
 * each showing.
 */
package unnamed;

/**
 * The icon options menu (BrowserTheme.menuPanel): a grid of items that slides up from the bottom
 * edge. Fire closes it and reports the chosen item's id with event 259; the back key closes it.
 */
public final class OptionsMenu extends Screen {
    /**
     * A slot's index is its grid position: item i sits in column i % columns and row i / columns,
     * so with 4 columns item 5 is in column 1, row 1.
     */
    private final ObjectList slots = new ObjectList();
    private final int cell;
    private final int top;
    private final Font font;
    private final int textColor;
    private Image itemFrame;
    private Image subitemFrame;
    private Image[] labelBars;
    /**
     * Index into slots. clear resets it to 0 even when the menu is empty, so paint checks it
     * against the slot count.
     */
    private int selected;

    /**
     * x, bottom edge y, width, height, an unread int, the cell size, the label font and colour,
     * then the frames (usually set later by applyFrames).
     */
    public OptionsMenu(int x, int bottom, int width, int height, int unused, int cell, Font font,
            int textColor, Image itemFrame, Image subitemFrame, Image[] labelBars) {
        super(1, x, bottom - height, width, height);
        this.cell = cell;
        this.top = bottom - height;
        this.font = font;
        this.textColor = textColor;
        applyFrames(itemFrame, subitemFrame, labelBars);
    }

    public void applyFrames(Image itemFrame, Image subitemFrame, Image[] labelBars) {
        this.itemFrame = itemFrame;
        this.subitemFrame = subitemFrame;
        this.labelBars = labelBars;
    }

    public void addItem(int id, String label, Image icon) {
        slots.add(new RenderSlot(this, id, label, icon));
    }

    public void clear() {
        slots.clear();
        selected = 0;
    }

    /**
     * Selects the item with this id.
     */
    public void select(int id) {
        for (int i = 0; i < slots.size(); ++i) {
            // There is no break, so with duplicate ids the last match wins. An unknown id leaves
            // the selection as it was.
            if (((RenderSlot) slots.get(i)).code == id) {
                selected = i;
            }
        }
        repaint();
    }

    private int columns() {
        // A width of 200 and a cell of 48 give 4 columns, and the grid starts (200 - 192) / 2 = 4
        // px in. A cell wider than the menu still gives one column.
        return Math.max(1, width / cell);
    }

    protected void paint(Graphics g) {
        int columns = columns();
        int left = (width - columns * cell) / 2;
        if (subitemFrame != null) {
            // All sub-item frames are drawn in a pass before any icon, so icons paint over them.
            for (int i = 0; i < slots.size(); ++i) {
                subitemFrame.draw(g, left + (i % columns) * cell + cell / 2, (i / columns) * cell + cell / 2, 3);
            }
        }
        for (int i = 0; i < slots.size(); ++i) {
            RenderSlot slot = (RenderSlot) slots.get(i);
            int cx = left + (i % columns) * cell + cell / 2;
            int cy = (i / columns) * cell + cell / 2;
            if (i == selected) {
                if (itemFrame != null) {
                    itemFrame.draw(g, cx, cy, 3);
                }
                slot.sourceImage.draw(g, cx, cy, 3);
            } else {
                slot.scaledImage.draw(g, cx, cy, 3);
            }
        }
        if (selected < slots.size()) {
            int ly = height - font.getHeight() - 2;
            if (labelBars != null && labelBars[1] != null) {
                labelBars[1].draw(g, width / 2, ly + font.getHeight() / 2, 3);
            }
            g.setColor(textColor);
            font.drawString(g, ((RenderSlot) slots.get(selected)).name, width / 2, ly, 17);
        }
    }

    public boolean onKeyPressed(int keyCode) {
        int action = KeyCodes.getGameAction(keyCode);
        int columns = columns();
        int n = slots.size();
        if (keyCode == KeyCodes.backKey || keyCode == KeyCodes.cancelKey || keyCode == KeyCodes.softLeft) {
            close();
        } else if (action == 8 && n > 0) {
            // The id is read before close and reported after it.
            int id = ((RenderSlot) slots.get(selected)).code;
            close();
            if (listener != null) {
                listener.onEvent(this, 259, null, id);
            }
        } else if (n > 0 && (action == 2 || action == 5)) {
            // Sideways moves wrap around: stepping back from 0 with 5 items gives (0 + 4) % 5 = 4,
            // and stepping forward from 4 gives 0.
            selected = (selected + (action == 5 ? 1 : n - 1)) % n;
        } else if (n > 0 && action == 6 && selected + columns < n) {
            selected += columns;
        } else if (n > 0 && action == 1 && selected - columns >= 0) {
            selected -= columns;
        }
        repaint();
        return true;
    }

    public boolean onKeyRepeat(int keyCode) {
        // A repeated action 8 is consumed without acting, so holding it fires only once. Other
        // repeats act like presses.
        return KeyCodes.getGameAction(keyCode) == 8 || onKeyPressed(keyCode);
    }

    public boolean onKeyReleased(int keyCode) {
        return true;
    }

    /**
     * Slides up from below the bottom edge.
     */
    protected boolean prepare() {
        setAnimation(new Transition(1, 2, x, top + height, x, top, 5, 0f, -height * 0.4f));
        return true;
    }

    protected void onShown() {
    }

    protected void onHidden() {
    }
}
