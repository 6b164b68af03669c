/*
 * Shows a single image centred in a container sized to it, with an alpha level kept as a
 * percentage. animateTo moves the widget with a position transition, and fade runs a second
 * transition whose x holds an effect category and whose y holds a value. Each frame, animate polls
 * that second transition and applies its value. When it finishes, animate removes it and notifies
 * the listener with event code 16384 | 1 and the category. onEvent sends the same code with
 * category 0 when the position transition ends.
 */
package unnamed;

public final class FadeImage extends Container implements AnimationListener
{
    private Image image;
    private int alpha = 100;
    private Transition fadeAnimation;

    public FadeImage(int x, int y, Image image)
    {
        super(1, x, y, 0, 0);
        this.setImage(image);
    }

    public final void setImage(Image image)
    {
        // A null image clears the current one
        if(image == null) {this.image = null; return;}
        this.image = new Image(image);
        // The widget takes the image's size so that centring in paint lines up.
        this.setSize(image.getWidth(), image.getHeight()); int alpha = this.alpha;
        // alpha is forced to 100 before the previous value is reapplied, because setAlpha skips
        // unchanged values; for example, a previous value of 40 becomes 100 and then setAlpha(40)
        // applies 255*40/100 = 102 to the new image.
        this.alpha = 100; this.setAlpha(alpha);
    }
    public final void animateTo(int mode, int x, int y, int dx, int dy, int duration, float curvature, int easing)
    {
        // The widget jumps to the start point before the transition runs.
        this.x = x; this.y = y;
        // The control offsets scale the travel distance: going from x 0 to 100 with curvature 0.5
        // gives 50.
        Transition transition = new Transition(1, mode, x, y, dx, dy, duration, (dx - x) * curvature, (dy - y) * curvature); transition.setTiming(2, easing); transition.setListener(this);
        this.setAnimation(transition);
    }
    public final void fade(boolean direction, int toAlpha, int steps, int easing)
    {
        if(this.image == null) {return;}
        // Start the fade from the current alpha
        int fromAlpha = this.alpha; this.removeAnimation(this.fadeAnimation);
        // x stays at the category (1 or 2, by direction) while y runs from the current alpha to
        // toAlpha. With steps <= 0 the count is derived, so 100 to 20 gives 80 / 5 = 16 steps, and
        // equal alphas give 0.
        this.fadeAnimation = new Transition(1, 0, direction ? 1 : 2, fromAlpha, direction ? 1 : 2, toAlpha, steps <= 0 ? Math.abs(toAlpha - fromAlpha) / 5 : steps, 0f, 0f); this.fadeAnimation.setTiming(2, easing); this.addAnimation(this.fadeAnimation);
    }

    public final void setAlpha(int value)
    {
        // Validate
        if(image == null) {return;} if(this.alpha == value) {return;} this.alpha = value;
        // Set the alpha level
        this.image.setAlpha((255 * value) / 100);
    }

    // Additional animation processing; the transition's x selects the effect, its y carries the value
    protected final boolean animate()
    {
        boolean ongoingAnimation = false;
        if(this.fadeAnimation != null)
        {
            int category = this.fadeAnimation.getX();
            // The category is passed as the last argument so the listener can tell which effect
            // ended.
            if(this.fadeAnimation.isFinished())
            {
                // Remove the fading animation
                this.removeAnimation(this.fadeAnimation); this.fadeAnimation = null;
                // Notify the listener of a finished fade
                if(listener != null) listener.onEvent(this, 16384 | (0x000001), null, category);
            } else
            {
                switch(category)
                {
                    case 1:
                    case 2:
                    {
                        // Fade
                        int fadeAlpha = this.fadeAnimation.getY();
                        this.setAlpha(fadeAlpha);
                        break;
                    }
                    case 3:
                    case 4:
                    {
                        // Zoom
                        int zoom;
                        // Only positive zoom values apply; offset always works out to 0. The scale
                        // is zoom/100 of the image's size at that frame, so zoom 50 halves it and
                        // sets alpha 127.
                        if((zoom = this.fadeAnimation.getY()) > 0) {int offset = 0 - zoom * 0 / 100;
                        float scale = 0.0f + (1.0f * zoom) / 100; this.image.rotate(offset).resize(MathUtil.round(this.image.getWidth() * scale), MathUtil.round(this.image.getHeight() * scale)).setAlpha((zoom * 255) / 100);}
                        break;
                    }
                    case 5:
                    {
                        // Rotate
                        int angle = this.fadeAnimation.getY();
                        this.image.rotate(angle);
                        break;
                    }
                    case 6:
                    {
                        // Resize
                        int newWidth = this.fadeAnimation.getX();
                        int newHeight = this.fadeAnimation.getY();
                        this.image.resize(newWidth, newHeight);
                        break;
                    }
                }
            }
            // Reports activity for every frame in which a fade transition exists, including the
            // frame where it finishes.
            ongoingAnimation = true;
        }
        return ongoingAnimation;
    }

    protected final void paint(Graphics g)
    {
        // The image is drawn at the widget's centre point.
        if(image != null) {this.image.draw(g, this.width / 2, this.height / 2, 3);}
    }
    /**
     * Only the end of the position transition is forwarded; category 0 tells it apart from the end
     * of a fade.
     */
    public final void onEvent(AnimationTimer event) {if(event == this.getAnimation()) {if(this.listener != null) this.listener.onEvent(this, 16384 | (0x000001), null, 0);}}
}
