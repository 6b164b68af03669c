package unnamed;

/**
 * Base of every element painted on a screen. x and y are relative to the parent Container, or to
 * the screen when the widget has no parent. Once a frame the loop calls tick(), which moves the
 * widget by its motion slot, ticks its animations and asks animate() whether it changed.
 */
public abstract class Widget {
    public int x;
    public int y;
    public int width;
    public int height;
    protected ActionListener listener;
    protected Container parent;
    protected AppScreen screen;
    protected boolean focusable = true;
    private boolean visible = true;
    private boolean enabled = true;
    private Transition animation;
    private ObjectList animations;

    /**
     * The mode (1 for most widgets, 0 for some labels) has no reader. w and h of 0 mean the size
     * is set later by setSize.
     */
    public Widget(int mode, int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }

    protected abstract void paint(Graphics g);

    /**
     * Called once a frame; true means the widget changed and needs a repaint.
     */
    protected abstract boolean animate();

    public void setSize(int w, int h) {
        width = w;
        height = h;
        repaint();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        repaint();
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * A flag for controls; it has no other effect here.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    /**
     * Position on the screen: own x plus the x of every parent.
     */
    public int getDisplayX() {
        return parent == null ? x : x + parent.getDisplayX();
    }

    public int getDisplayY() {
        return parent == null ? y : y + parent.getDisplayY();
    }

    public Container getParent() {
        return parent;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void repaint() {
        if (screen != null) {
            AppManager.markDirty(screen);
        }
    }

    public boolean onKeyPressed(int keyCode) {
        return false;
    }

    public boolean onKeyRepeat(int keyCode) {
        return false;
    }

    public boolean onKeyReleased(int keyCode) {
        return false;
    }

    /**
     * Paints the widget with its top-left corner at x, y of g.
     */
    public void paint(Graphics g, int x, int y) {
        g.translate(x, y);
        paint(g);
        g.translate(-x, -y);
    }

    /**
     * Animations in this list are ticked each frame but never move the widget; the widget reads
     * their values itself.
     */
    public void addAnimation(AnimationTimer animation) {
        if (animations == null) {
            animations = new ObjectList();
        }
        animations.add(animation);
    }

    public void removeAnimation(AnimationTimer animation) {
        if (animations != null) {
            animations.remove(animation);
        }
    }

    /**
     * The motion slot: each frame x and y follow the transition's two values. It replaces the
     * previous one and is cleared when it finishes.
     */
    public void setAnimation(Transition animation) {
        this.animation = animation;
        repaint();
    }

    public Transition getAnimation() {
        return animation;
    }

    /**
     * The frame step: motion slot, animation list, animate(), then the children of a Container. A
     * finished animation is dropped and its listener told once.
     */
    final boolean tick() {
        boolean changed = false;
        Transition motion = animation;
        if (motion != null) {
            motion.tick();
            x = motion.getX();
            y = motion.getY();
            changed = true;
            if (motion.isFinished()) {
                finished(motion);
                if (animation == motion) {
                    animation = null;
                }
            }
        }
        if (animations != null) {
            for (int i = animations.size() - 1; i >= 0; --i) {
                if (i >= animations.size()) {
                    continue;
                }
                AnimationTimer timer = (AnimationTimer) animations.get(i);
                if (timer.tick()) {
                    changed = true;
                }
                if (timer instanceof Transition && ((Transition) timer).isFinished()) {
                    animations.remove(timer);
                    finished(timer);
                }
            }
        }
        if (animate()) {
            changed = true;
        }
        if (this instanceof Container && ((Container) this).tickChildren()) {
            changed = true;
        }
        return changed;
    }

    private static void finished(AnimationTimer timer) {
        if (timer.getListener() != null) {
            timer.getListener().onEvent(timer);
        }
    }
}
