package unnamed;

/**
 * A full-screen page: the unit AppManager switches. It holds its widgets (painted in the order
 * they were added) and a stack of overlay Screens (painted bottom to top, after the widgets).
 */
public abstract class AppScreen {
    public boolean dirty;
    private final int frameRate;
    private final ObjectList widgets = new ObjectList();
    private final ObjectList overlays = new ObjectList();
    private KeyHandler keyHandler;
    private boolean inputEnabled = true;
    private Image background;
    private int backgroundColor;

    public AppScreen(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    /**
     * Called by AppManager before the frame rate is set and onShow runs: drops the overlays and
     * the key handler left from the last time the page was shown.
     */
    public void onPrepare() {
        while (overlays.size() > 0) {
            Screen s = (Screen) overlays.get(0);
            overlays.removeAt(0);
            Container.setRoot(s, null);
        }
        keyHandler = null;
        dirty = true;
    }

    /**
     * Builds the page; runs before the canvas switches to it.
     */
    protected abstract void onShow();

    /**
     * Frees the page's resources when another page replaces it.
     */
    protected abstract void onHide();

    /**
     * A key press that no modal overlay and no key handler took.
     */
    protected abstract void handleKey(int keyCode);

    protected void keyRepeated(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    public void addWidget(Widget w) {
        widgets.add(w);
        Container.setRoot(w, this);
        AppManager.markDirty(this);
    }

    public void removeWidget(Widget w) {
        if (widgets.remove(w)) {
            Container.setRoot(w, null);
            AppManager.markDirty(this);
        }
    }

    public Widget getWidget(int index) {
        return (Widget) widgets.get(index);
    }

    public void removeAllWidgets() {
        while (widgets.size() > 0) {
            removeWidget((Widget) widgets.get(widgets.size() - 1));
        }
    }

    /**
     * The key handler gets keys before handleKey and after a modal overlay.
     */
    public void setKeyHandler(KeyHandler handler) {
        keyHandler = handler;
    }

    public KeyHandler getKeyHandler() {
        return keyHandler;
    }

    /**
     * While false every key is dropped.
     */
    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    /**
     * The image is drawn at the top-left corner over the background colour. mode (4098 for the
     * page background, 4097 while an image viewer is open) has no reader.
     */
    public void setBackground(Image image, int mode) {
        background = image;
        AppManager.markDirty(this);
    }

    public Image getBackground() {
        return background;
    }

    public void setBackgroundColor(int rgb) {
        backgroundColor = rgb;
        AppManager.markDirty(this);
    }

    /**
     * An image of the page as it looks now.
     */
    public Image getSnapshot() {
        Image image = Image.create(AppManager.getWidth(), AppManager.getHeight());
        paint(image.getGraphics());
        return image;
    }

    void addOverlay(Screen s) {
        overlays.add(s);
        AppManager.markDirty(this);
    }

    void removeOverlay(Screen s) {
        overlays.remove(s);
    }

    /**
     * One frame of every widget and overlay; true when something changed.
     */
    final boolean tick() {
        boolean changed = false;
        for (int i = 0; i < widgets.size(); ++i) {
            if (((Widget) widgets.get(i)).tick()) {
                changed = true;
            }
        }
        Object[] top = copy(overlays);
        for (int i = 0; i < top.length; ++i) {
            if (((Screen) top[i]).tickScreen()) {
                changed = true;
            }
        }
        return changed;
    }

    final void paint(Graphics g) {
        int w = AppManager.getWidth();
        int h = AppManager.getHeight();
        g.setClip(0, 0, w, h);
        g.setColor(backgroundColor);
        g.fillRect(0, 0, w, h);
        if (background != null) {
            background.draw(g, 0, 0, 20);
        }
        for (int i = 0; i < widgets.size(); ++i) {
            Widget widget = (Widget) widgets.get(i);
            if (widget.isVisible()) {
                g.translate(widget.x, widget.y);
                g.clipRect(0, 0, widget.width, widget.height);
                widget.paint(g);
                g.translate(-widget.x, -widget.y);
                g.setClip(0, 0, w, h);
            }
        }
        for (int i = 0; i < overlays.size(); ++i) {
            ((Screen) overlays.get(i)).paintScreen(g);
        }
    }

    /**
     * Key kinds: 0 press, 1 repeat, 2 release. The topmost modal overlay goes first, then the key
     * handler (unless it is a hidden or unfocusable widget), then the page itself.
     */
    final void dispatchKey(int kind, int keyCode) {
        if (!inputEnabled) {
            return;
        }
        for (int i = overlays.size() - 1; i >= 0; --i) {
            Screen s = (Screen) overlays.get(i);
            if (s.modal) {
                if (kind == 0 ? s.onKeyPressed(keyCode)
                        : kind == 1 ? s.onKeyRepeat(keyCode) : s.onKeyReleased(keyCode)) {
                    return;
                }
                break;
            }
        }
        KeyHandler handler = keyHandler;
        if (handler != null && !(handler instanceof Widget
                && (!((Widget) handler).isVisible() || !((Widget) handler).focusable))
                && (kind == 0 ? handler.onKeyPressed(keyCode)
                        : kind == 1 ? handler.onKeyRepeat(keyCode) : handler.onKeyReleased(keyCode))) {
            return;
        }
        if (kind == 0) {
            handleKey(keyCode);
        } else if (kind == 1) {
            keyRepeated(keyCode);
        } else {
            keyReleased(keyCode);
        }
    }

    private static Object[] copy(ObjectList list) {
        Object[] a = new Object[list.size()];
        for (int i = 0; i < a.length; ++i) {
            a[i] = list.get(i);
        }
        return a;
    }
}
