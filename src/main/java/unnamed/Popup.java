package unnamed;

/**
 * A command menu: a framed vertical list of entries. Up and down move over the enabled entries,
 * FIRE or one of defaultKeys picks one, digit n picks the n-th, the back and clear keys close it.
 * The listener gets 257 when it opens, 16385 when it closes and, after closing, 259 with the
 * picked entry's id as extra.
 */
public class Popup extends Screen {
    /**
     * Keys that pick the focused entry besides FIRE.
     */
    public static int defaultKeys;

    private Font font;
    private int backColor;
    private int borderColor;
    private int focusColor;
    private int padding;
    private int itemWidth;
    private int itemHeight;
    private ItemList listView;
    private ObjectList ids = new ObjectList();

    /**
     * type, the title font, the position, the flags, the alphas, the image and the three numbers
     * after the padding have no reader; the last number is the separator colour, also unread.
     */
    public Popup(int type, Font titleFont, Font font, int x, int y, boolean a, boolean b, int backColor, int borderColor, byte backAlpha, int focusColor, byte focusAlpha, Image image, int padding, int c, int d, int e, int itemGap, int separatorColor) {
        super(1, x, y, AppManager.getWidth() * 2 / 3, 0);
        this.font = font;
        this.backColor = backColor;
        this.borderColor = borderColor;
        this.focusColor = focusColor;
        this.padding = padding;
        itemWidth = width - 2 * padding;
        itemHeight = font.getHeight() + itemGap;
        listView = new ItemList(padding, padding, itemWidth, 0, false, true, 4);
        add(listView);
    }

    /**
     * Adds an entry; a disabled one is grey and cannot be picked. parent and the object have no
     * reader.
     */
    public void addItem(int id, String label, int parent, Object unused, boolean enabled) {
        Label row = new Label(1, 0, 0, itemWidth, itemHeight, true, label, null, null, font, 0, 2, 0, 0, 0);
        row.setTextColor(enabled ? 0 : 0xA0A0A0);
        ids.add(new int[] {id, enabled ? 1 : 0});
        listView.add(row);
        int h = Math.min(ids.size() * itemHeight, AppManager.getHeight() - 40 - 2 * padding);
        listView.setSize(itemWidth, h);
        setSize(width, h + 2 * padding);
    }

    public void clear() {
        listView.removeAll();
        ids.clear();
        listView.setSize(itemWidth, 0);
        setSize(width, 2 * padding);
    }

    /**
     * Mode 8193 (the only one used) takes y as the bottom edge.
     */
    public void setPosition(int x, int y, int mode) {
        this.x = x;
        this.y = y - height;
    }

    static int getItemWidth(Popup popup) {
        return popup.itemWidth;
    }

    static int getItemHeight(Popup popup) {
        return popup.itemHeight;
    }

    static ItemList getListView(Popup popup) {
        return popup.listView;
    }

    private boolean isEnabled(int index) {
        return ((int[]) ids.get(index))[1] != 0;
    }

    /**
     * Focus starts on the first enabled entry.
     */
    protected boolean prepare() {
        for (int i = 0; i < ids.size(); ++i) {
            if (isEnabled(i)) {
                listView.setSelectedIndex(i);
                break;
            }
        }
        return false;
    }

    protected void onShown() {
        if (listener != null) {
            listener.onEvent(this, 257, null, 0);
        }
    }

    protected void onHidden() {
        if (listener != null) {
            listener.onEvent(this, 16385, null, 0);
        }
    }

    public boolean onKeyPressed(int keyCode) {
        int action = KeyCodes.getGameAction(keyCode);
        if (action == 1 || action == 6) {
            // Steps over disabled entries; the list wraps around.
            for (int i = 0; i < ids.size(); ++i) {
                listView.moveSelection(action == 6);
                if (isEnabled(listView.getSelectedIndex())) {
                    break;
                }
            }
        } else if (action == 8 || keyCode == defaultKeys || keyCode >= '1' && keyCode <= '9') {
            int index = keyCode >= '1' && keyCode <= '9' ? keyCode - '1' : listView.getSelectedIndex();
            if (index >= 0 && index < ids.size() && isEnabled(index)) {
                ActionListener l = listener;
                close();
                if (l != null) {
                    l.onEvent(this, 259, null, ((int[]) ids.get(index))[0]);
                }
            }
        } else if (keyCode == KeyCodes.backKey || keyCode == KeyCodes.cancelKey) {
            close();
        }
        repaint();
        return true;
    }

    protected void paint(Graphics g) {
        g.setColor(backColor);
        g.fillRect(0, 0, width, height);
        g.setColor(borderColor);
        g.drawRect(0, 0, width - 1, height - 1);
        int index = listView.getSelectedIndex();
        if (index >= 0 && ids.size() > 0) {
            Widget row = (Widget) listView.getItems().get(index);
            g.setColor(focusColor);
            g.fillRect(padding + row.x, padding + row.y, row.width, row.height);
        }
        paintChildren(g);
    }
}
