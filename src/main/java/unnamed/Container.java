package unnamed;

/**
 * A widget holding child widgets, painted and ticked in the order they were added. Children are
 * placed relative to this widget's top-left corner.
 */
public class Container extends Widget {
    protected ObjectList items = new ObjectList();
    private boolean layoutNeeded;

    public Container(int mode, int x, int y, int w, int h) {
        super(mode, x, y, w, h);
    }

    public void add(Widget child) {
        items.add(child);
        layoutNeeded = true;
        child.parent = this;
        setRoot(child, screen);
        repaint();
    }

    public void insert(Widget child, int index) {
        items.insert(child, index);
        layoutNeeded = true;
        child.parent = this;
        setRoot(child, screen);
        repaint();
    }

    public void remove(Widget child) {
        if (items.remove(child)) {
            layoutNeeded = true;
            child.parent = null;
            setRoot(child, null);
            repaint();
        }
    }

    public void removeAll() {
        for (int i = 0; i < items.size(); ++i) {
            Widget child = (Widget) items.get(i);
            child.parent = null;
            setRoot(child, null);
        }
        items.clear();
        repaint();
    }

    public int indexOf(Widget child) {
        return items.indexOf(child);
    }

    public int getItemCount() {
        return items.size();
    }

    public Widget getItem(int index) {
        return (Widget) items.get(index);
    }

    /**
     * True after a child was added, inserted or removed, until layout() runs.
     */
    protected boolean needsLayout() {
        return layoutNeeded;
    }

    /**
     * Lays the children out again; here it only clears the flag.
     */
    public void layout() {
        layoutNeeded = false;
    }

    /**
     * Paints a visible child at its position, clipped to its bounds (and to the current clip).
     */
    protected void paintChild(Graphics g, Widget child) {
        if (!child.isVisible()) {
            return;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.translate(child.x, child.y);
        g.clipRect(0, 0, child.width, child.height);
        child.paint(g);
        g.translate(-child.x, -child.y);
        g.setClip(cx, cy, cw, ch);
    }

    protected void paintChildren(Graphics g) {
        for (int i = 0; i < items.size(); ++i) {
            paintChild(g, (Widget) items.get(i));
        }
    }

    protected void paint(Graphics g) {
        paintChildren(g);
    }

    protected boolean animate() {
        return false;
    }

    /**
     * Whether a container clips its painting to its own bounds.
     */
    protected boolean isClipping() {
        return true;
    }

    public int getViewportWidth() {
        return width;
    }

    public int getViewportHeight() {
        return height;
    }

    /**
     * True when attached to the current screen and visible up to the root.
     */
    public boolean isShown() {
        for (Widget w = this; w != null; w = w.parent) {
            if (!w.isVisible()) {
                return false;
            }
        }
        return screen != null && AppManager.isScreen(screen);
    }

    boolean tickChildren() {
        boolean changed = false;
        for (int i = 0; i < items.size(); ++i) {
            if (((Widget) items.get(i)).tick()) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Sets the root screen of a widget and of everything below it.
     */
    static void setRoot(Widget w, AppScreen screen) {
        w.screen = screen;
        if (w instanceof Container) {
            ObjectList children = ((Container) w).items;
            for (int i = 0; i < children.size(); ++i) {
                setRoot((Widget) children.get(i), screen);
            }
        }
    }
}
