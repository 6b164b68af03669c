package unnamed;

/**
 * A container whose content is shifted by a scroll offset.
 */
public class ScrollContainer extends Container {
    protected int scrollX;
    protected int scrollY;

    public ScrollContainer(int mode, int x, int y, int w, int h) {
        super(mode, x, y, w, h);
    }

    public int getScrollX() {
        return scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }
}
