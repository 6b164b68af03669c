/*
 * Draws a horizontal row of page icons at a fixed pitch: the selected icon uses the given image
 * and the others use a lower-alpha copy. Optional arrows on either side bob with a looping
 * transition. setCount recomputes the size, centres the row on the screen width and replaces that
 * animation. paint shows the left arrow only when a previous page exists and the right arrow only
 * when a next one does.
 */
package unnamed;

public final class PageIndicator extends Widget
{
    private int iconSize;
    private int selected;
    private int spacing;
    private int count;
    private boolean horizontal;
    private boolean useImages;

    private Image selectedIcon;
    private Image normalIcon;
    private Image nextIcon;
    private Image nextIconFlipped;

    private Transition animation;

    public PageIndicator(int count, boolean tint, int spacing, Image image, boolean withNextIcon)
    {
        super(1, 0, 0, 0, 0);

        // create the item images
        this.selectedIcon = image;
        this.normalIcon = new Image(image).setAlpha(102).build();
        this.count = count;
        this.horizontal = true;
        this.spacing = spacing;
        // Icons are treated as square, with the image width used for both dimensions.
        this.iconSize = image.getWidth();
        this.setCount(count);
        if(withNextIcon)
        {
            this.nextIcon = Image.load("/settings/icon_next.png");
            // The left arrow is a transformed sub-image covering all of the right arrow.
            this.nextIconFlipped = Image.subImage(this.nextIcon, 0, 0, this.nextIcon.getWidth(), this.nextIcon.getHeight(), 2);
        }
        this.useImages = true; this.selected = 0;
    }

    public final void setCount(int size)
    {
        this.count = size;
        if(horizontal) {
            // For n icons the width is (n - 1) pitches plus one icon; for example, 5 icons of 10
            // px with spacing 6 give 4 * 16 + 10 = 74.
            this.setSize((size - 1) * (this.iconSize + spacing) + this.iconSize, iconSize);
            // Only x is centred here; y is left to the caller.
            this.x = (AppManager.getWidth() - this.width) / 2;
        } else {this.setSize(iconSize, (size - 1) * (iconSize + spacing) + iconSize);}

        removeAnimation(this.animation);this.animation = null;
        // With one page or fewer, animation stays null and the arrows rest at offset 4.
        if(size > 1) {animation = new Transition(5, 1, 0, 0, 0, 0, 7, 1.5f, 0);
        animation.setLoop(true); addAnimation(animation);}
    }

    public final void setSelected(int value) {this.selected = value;}
    protected final boolean animate() {return false;}
    protected final void paint(Graphics g)
    {
        for(int i = 0; i < this.count; i++)
        {
            final int left = horizontal ? i * (iconSize + spacing) : 0, top = horizontal ? 0 : i * (iconSize + spacing);
            if(useImages) {
                Image background = i == selected ? selectedIcon : normalIcon;
                background.draw(g, left, top, 20);
            }
            else {
                g.setColor(0);
                g.fillRect(left, top, iconSize, iconSize);
            }
        }

        if(nextIconFlipped != null && nextIcon != null)
        {
            // The arrows sit 4 px outside the row plus the animation's x, so they move outward and
            // back.
            int offset = animation != null ? animation.getX() : 0;
            {offset += 4;}
            // top is minus half the height, so -top puts the arrows at the row's vertical
            // midpoint.
            int top = -this.height / 2;
            if(selected >= 1) {nextIconFlipped.draw(g, -offset, -top, 10);}
            if(selected <= count - 2) {nextIcon.draw(g, this.width + offset, -top, 6);}
        }
    }
}
