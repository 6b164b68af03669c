package unnamed;

final class LoadingPanel extends Widget2 implements Lifecycle {private boolean active; private boolean pressed; private Label label;
    LoadingPanel(Theme theme, String text, int panelWidth)
    {
        // Height is the font height plus 4 px.
        super(1, 0, 0, panelWidth, Theme.getFont(theme).getHeight() + 4);
        // The label sits after padding, check icon and padding, with trailing padding reserved.
        // With width 200, padding 4 and icon 16, it starts at x 24 and is 172 wide.
        final int LABEL_WIDTH = panelWidth - Theme.getPadding() * 2 - Theme.getCheckIcon().getWidth() - Theme.getPadding();
        label = new Label(1, Theme.getPadding() + Theme.getCheckIcon().getWidth() + Theme.getPadding(), 0, LABEL_WIDTH, height, true, text, null, null, Theme.getFont(theme), 0, 2, 0, 0, 0);
        addChild(label);
    }
    protected final void paint(Graphics g)
    {
        if(this.active)
        {
            g.setColor(Theme.getHighlightColor());
            g.fillRect(0, 0, width, height);
        }
        if(this.pressed)
        {
            Image image = this.active ? Theme.getSelectedCheckIcon() : Theme.getCheckIcon();
            image.draw(g, Theme.getPadding(), height / 2, 6);
        }
        paintChildren(g);
    }
    public final void onShow() {
        active = true;
        label.startScrolling(); label.setScrollDelay(60);
        // While active, text uses 0xFFFFFF minus the theme color; 0x000000 becomes 0xFFFFFF.
        label.setColor(0xFFFFFF - Theme.getTextColor());
    }
    public final void onHide() {
        active = false;
        label.stopScrolling(); label.resetScroll();
        label.setColor(Theme.getTextColor());
    }
    public final void applyTheme()
    {
    }
    public final void restoreTheme()
    {
    }

    static void setPressed(LoadingPanel loadingPanel, boolean pressed)
    {
        loadingPanel.pressed = pressed;
    }
}
