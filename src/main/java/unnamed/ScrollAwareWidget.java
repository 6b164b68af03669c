package unnamed;

public abstract class ScrollAwareWidget extends Widget
{
    protected boolean focusable = true;
    protected boolean pressed = false;
    private int scrollOffset = 0;

    protected ScrollAwareWidget(int type, int width, int height, boolean flag)
    {
        super(type, 0, 0, width, height);
    }

    protected abstract void paintContent(Graphics g);

    public abstract boolean handleKey(int keyCode);

    public abstract boolean handleRelease(int keyCode);

    public abstract boolean handlePress(int keyCode);

    protected void paint(Graphics g)
    {
        paintContent(g);
    }

    protected boolean animate()
    {
        return false;
    }

    /**
     * Inside a ScrollContainer the position is shifted back by the scroll offset. For example,
     * scrollX 40 moves a child at 100 to 60.
     */
    public final int getDisplayX()
    {
        int offset = 0;
        if(parent != null && (parent instanceof ScrollContainer))
            offset = -((ScrollContainer)parent).getScrollX();
        return offset + super.getDisplayX();
    }

    public final int getDisplayY()
    {
        int offset = 0;
        if(parent != null && (parent instanceof ScrollContainer))
            offset = -((ScrollContainer)parent).getScrollY();
        return offset + super.getDisplayY();
    }

    /**
     * Returns null when the parent is not a ScrollContainer.
     */
    public final ScrollContainer getScrollParent()
    {
        Widget2 widget;
        if((widget = getParent()) instanceof ScrollContainer)
            return (ScrollContainer)widget;
        return null;
    }
}
