package unnamed;

/**
 * An overlay (popup, dialog, bar, badge) shown on top of a AppScreen. Overlays are painted
 * after the host's widgets, bottom to top. Only a modal overlay takes keys: the topmost one gets
 * them before the host.
 */
public abstract class Screen extends Container implements SchedulerListener {
    final boolean modal;
    private int background = -1;
    private Image image;
    private boolean autoHide;
    private long autoHideDelay;
    private long shownAt;

    public Screen(int mode, int x, int y, int w, int h) {
        this(mode, x, y, w, h, true);
    }

    /**
     * modal false keeps the overlay out of the key path.
     */
    public Screen(int mode, int x, int y, int w, int h, boolean modal) {
        super(mode, x, y, w, h);
        this.modal = modal;
    }

    /**
     * Puts this overlay on top of host and makes it visible. The two flags are passed as false by
     * every caller; their meaning is not known.
     */
    public void show(AppScreen host, boolean a, boolean b) {
        if (screen != null) {
            screen.removeOverlay(this);
        }
        setRoot(this, host);
        setVisible(true);
        host.addOverlay(this);
        shownAt = System.currentTimeMillis();
        prepare();
        onShown();
        repaint();
    }

    /**
     * Takes this overlay off its host and tells the listener with event 258 (closed).
     */
    public void close() {
        AppScreen host = screen;
        if (host == null) {
            return;
        }
        host.removeOverlay(this);
        AppManager.markDirty(host);
        setRoot(this, null);
        onHidden();
        if (listener != null) {
            listener.onEvent(this, 258, null, 0);
        }
    }

    public void removeFrom(AppScreen host, boolean a, boolean b) {
        if (screen == host) {
            close();
        }
    }

    public boolean isShown() {
        return screen != null;
    }

    public AppScreen getHost() {
        return screen;
    }

    /**
     * Key 4098 places the overlay at v[0], v[1]; v[2] (4131 or 4132) has no reader.
     */
    public void setAttribute(int key, int[] v) {
        if (key == 4098) {
            x = v[0];
            y = v[1];
            repaint();
        }
    }

    public boolean isAnimating() {
        return getAnimation() != null;
    }

    /**
     * When on, the overlay closes itself ms milliseconds after it was shown.
     */
    public void setAutoHide(boolean on, long ms) {
        autoHide = on;
        autoHideDelay = ms;
    }

    /**
     * Drawn before paint.
     */
    public void setImage(Image image) {
        this.image = image;
        repaint();
    }

    /**
     * Fill colour drawn before paint.
     */
    public void setBackground(int rgb) {
        background = rgb;
        repaint();
    }

    public void onEvent(SchedulerListener source, int id) {
    }

    /**
     * Called by show before onShown; true means the overlay started its own intro motion.
     */
    protected abstract boolean prepare();

    protected abstract void onShown();

    protected abstract void onHidden();

    /**
     * Drawn after paint.
     */
    protected void paintOverlay(Graphics g) {
    }

    /**
     * Called by the host, in the host's coordinates.
     */
    final void paintScreen(Graphics g) {
        if (!isVisible()) {
            return;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.translate(x, y);
        g.clipRect(0, 0, width, height);
        if (background != -1) {
            g.setColor(background);
            g.fillRect(0, 0, width, height);
        }
        if (image != null) {
            image.draw(g, 0, 0, 20);
        }
        paint(g);
        paintOverlay(g);
        g.translate(-x, -y);
        g.setClip(cx, cy, cw, ch);
    }

    final boolean tickScreen() {
        if (autoHide && System.currentTimeMillis() - shownAt >= autoHideDelay) {
            close();
            return true;
        }
        return tick();
    }
}
