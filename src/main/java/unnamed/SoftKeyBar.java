/*
 * Shows a full-width bar pinned to the bottom of the screen, one menu icon high, with a left and a
 * right soft-key icon. setButtons drops any running animation, swaps the icons and shows the bar
 * over the given screen. prepare then installs a transition that slides the bar up from below the
 * screen. The key handlers return true for every press, repeat and release.
 */
package unnamed;

public final class SoftKeyBar extends Screen
{
    // Load resources
    public static final Image menuIcon = Image.load("/icon/general/menu.png");
    public static final Image closeIcon = Image.load("/icon/general/close.png");
    public static final Image selectIcon = Image.load("/icon/general/select.png");
    private Image leftIcon, rightIcon;

    public SoftKeyBar()
    {
        super(1, 0, 0, 0, 0, false);
        // The height follows the menu icon, whatever icons are set later.
        setSize(AppManager.getWidth(), menuIcon.getHeight());
        this.x = 0;
        this.y = AppManager.getHeight() - this.height;
        this.leftIcon = menuIcon;
        this.rightIcon = closeIcon;
    }

    public final void setButtons(AppScreen screen, Image leftIcon, Image rightIcon)
    {
        // Any running slide is dropped before the icons change.
        setAnimation(null);
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.show(screen, false, false);
    }

    protected final void paint(Graphics g)
    {
        if(leftIcon != null) {this.leftIcon.draw(g, 0, 0, 20);}
        // The right icon is right-aligned by subtracting its own width.
        if(rightIcon != null) {this.rightIcon.draw(g, this.width - this.rightIcon.getWidth(), 0, 20);}
    }

    protected final boolean prepare()
    {
        // show animation
        super.setAnimation(new Transition(1, 2, 0, AppManager.getHeight(), 0, AppManager.getHeight() - this.height, 5, 0f, -this.height * 0.4f));
        return false;
    }

    public final boolean onKeyPressed(int keyCode) {return true;}

    public final boolean onKeyRepeat(int keyCode) {return true;}

    public final boolean onKeyReleased(int keyCode) {return true;}
    protected final void paintOverlay(Graphics g) {}
    protected final void onLayout() {}
    protected final void onShown() {}
    protected final void onHidden() {}
}
