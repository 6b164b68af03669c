/*
 * Base for widgets that paint through paintBody, take key events while active, and shift their
 * reported display position by a ScrollContainer parent's scroll offset.
 */
package unnamed;

public abstract class ScrollAwareWidget extends Widget
{
    protected boolean pressed = false;
    protected boolean active;
    private int scrollOffset = 0;

    protected ScrollAwareWidget(int type, int width, int height, boolean flag)
    {
        super(type, 0, 0, width, height);
    }

    protected abstract void paintBody(Graphics g);

    public abstract boolean onKeyPressed(int keyCode);

    public abstract boolean onKeyReleased(int keyCode);

    public abstract boolean onKeyRepeat(int keyCode);

    protected void paint(Graphics g)
    {
        paintBody(g);
    }

    /**
     * No animation by default, so it reports no change.
     */
    protected boolean animate()
    {
        return false;
    }

    /**
     * Active is the focused row of a dialog or form; it takes keys while it is interactive.
     */
    public void setActive(boolean active)
    {
        this.active = active;
        repaint();
    }

    public boolean isInteractive()
    {
        // A widget takes keys only when focusable, visible and enabled; InputDialog checks this
        // before forwarding keys.
        return focusable && isVisible() && isEnabled();
    }

    public final int getDisplayX()
    {
        int offset = 0;
        // The parent's scroll is subtracted, e.g. scrollY 40 and an unscrolled display y of 100
        // give 60.
        if(parent instanceof ScrollContainer)
            offset = -((ScrollContainer)parent).getScrollX();
        return offset + super.getDisplayX();
    }

    public final int getDisplayY()
    {
        int offset = 0;
        if(parent instanceof ScrollContainer)
            offset = -((ScrollContainer)parent).getScrollY();
        return offset + super.getDisplayY();
    }

    public final ScrollContainer getScrollParent()
    {
        Container widget;
        // Null when the parent is not a ScrollContainer.
        if((widget = getParent()) instanceof ScrollContainer)
            return (ScrollContainer)widget;
        return null;
    }
}
