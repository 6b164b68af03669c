/*
 * Plays a two-scene animated promo centered on the display, then closes on a key press. The
 * constructor picks a 240x320 or 320x240 area and calls init, which loads the first scene's images
 * into fixed 25-slot arrays and starts timer 2. When timer 2 fires, onEvent sends the first
 * scene's pieces off screen and schedules timer 3, which clears the lists and builds a second
 * scene on white. Widgets and transitions are reached through slot indices, which stay valid only
 * until the next resetLists call.
 */
package unnamed;

public final class PromoSplash extends Screen implements AnimationListener
{
    /**
     * Device size from AppManager; the game area is centered inside it using offsetX and offsetY.
     */
    private int screenWidth;
    private int screenHeight;
    private int gameWidth;
    private int gameHeight;
    private int offsetX;
    private int offsetY;

    /**
     * Parallel arrays filled by addWidget: slot i of images holds the image drawn by widget slot
     * i.
     */
    private Image[] images;
    private FadeImage[] widgets;
    /**
     * Transitions created by the add*Sprite helpers; animationCount is the next free slot and is
     * reset only by resetLists and onHidden.
     */
    private Transition[] animations;
    private int animationCount = 0;
    private int widgetCount;

    /**
     * Height of the bottom ground strip, derived from gameWidth in the constructor.
     */
    private int bottomMargin;
    /**
     * Slot indices returned by addWidget; after timer 3 rebuilds the lists, the first scene's
     * indices no longer match the arrays.
     */
    private int ncIndex;
    private int tree1Index;
    private int tree2Index;
    private int tree3Index;
    private int tree2bIndex;
    private int cloudIndex;
    private int cloud2Index;
    private int text1Index;
    private int geIndex;
    private int flyIndex;
    private int flyIndex2;
    private int flyIndex3;
    private int sunflowerIndex;
    private int leftManIndex;
    private int rightManIndex;
    private int text2Index;
    private int buttonIndex;
    private int xianIndex;
    private int xian3Index;
    private int lightIndex;

    private void init()
    {
        try
        {
            PromoSplash object = this;
            object.resetLists();
            // For a 240x320 area, bottomMargin is 57 and 67*240/240 is 67, so the strip's top sits
            // at 320-57-67+2 = 198.
            object.ncIndex = object.addWidget("nc.png", true, 0, object.gameHeight - object.bottomMargin - 67 * object.gameWidth / 240 + 2);
            object.widgets[object.geIndex].setSize(object.gameWidth, 67 * object.gameWidth / 240);

            object.cloudIndex = object.addWidget("cloud.png", true, 0, 500);
            // The cloud is placed at (0, 500) but its transition moves it from x 10 to x 450 at a
            // fixed height, drifting it across the area.
            object.addSprite(object.widgets[object.cloudIndex], 2, 10, object.gameHeight/2 - 50, 450, object.gameHeight/2 - 50, 10, 800);
            object.cloud2Index = object.addWidget("cloud.png", true, 0, 500);
            object.addSprite(object.widgets[object.cloud2Index], 2, 140, 20, 450, 20, 10, 800);

            // All three flies start at the same center point and rise to different heights, with
            // delays 60, 90 and 120 staggering their starts.
            object.flyIndex = object.addWidget("fly.png", true, object.gameWidth / 2, object.gameHeight /2 + 20);
            object.flyIndex2 = object.addWidget("fly.png", true, object.gameWidth / 2, object.gameHeight /2 + 20);
            object.flyIndex3 = object.addWidget("fly.png", true, object.gameWidth / 2, object.gameHeight /2 + 20);
            object.addFlySprite(object.widgets[object.flyIndex], 1, object.gameWidth / 2, object.gameHeight /2 + 20, object.gameWidth / 2, -100, 60, 60);
            object.addFlySprite(object.widgets[object.flyIndex2], 1, object.gameWidth / 2, object.gameHeight /2 + 20, object.gameWidth / 2, -20, 60, 90);
            object.addFlySprite(object.widgets[object.flyIndex3], 1, object.gameWidth / 2, object.gameHeight /2 + 20, object.gameWidth / 2, -60, 60, 120);

            object.tree1Index = object.addWidget("tree1.png", true, 0, 500);
            // Trees drop from y 300 to stand on the ground; for 240x320 tree1 ends at 320-57-72 =
            // 191.
            object.addSprite(object.widgets[object.tree1Index], 2, 0, 300, 0, object.gameHeight - object.bottomMargin - 72, 10, 15);
            object.tree2Index = object.addWidget("tree2.png", true, 0, 500);
            object.widgets[object.tree2Index].setSize(50, 64);
            object.addSprite(object.widgets[object.tree2Index], 2, 30, 300, 30, object.gameHeight - object.bottomMargin - 64, 1, 15);

            object.tree3Index = object.addWidget("tree3.png", true, 0, 500);
            object.addSprite(object.widgets[object.tree3Index], 2, object.gameWidth - 100, 300, object.gameWidth - 100, object.gameHeight - (object.bottomMargin + 84), 10, 15);
            object.tree2bIndex = object.addWidget("tree2.png", true, 0, 500);
            object.addSprite(object.widgets[object.tree2bIndex], 2, object.gameWidth - 50, 300, object.gameWidth - 50, object.gameHeight - (object.bottomMargin + 95),  5, 15);

            // text1 slides in from x -300 to a centered x; for width 240 that is (240-231)/2 = 4.
            object.text1Index = object.addWidget("text1.png", true, -300, 11);
            object.addDoubleSprite(object.widgets[object.text1Index], 1, -300, 250, (object.gameWidth - 231) / 2, 60, 20, 0.0D, 20);

            object.geIndex = object.addWidget("ge.png", true, 0, object.gameHeight - object.bottomMargin + 2);
            // The ground strip spans the full width and exactly bottomMargin rows.
            object.widgets[object.geIndex].setSize(object.gameWidth, object.bottomMargin);
            // Timer 2 starts the exit of this scene in onEvent.
            Scheduler.schedule(2, 2, 60L, true, this);
            return;
        }
        catch (Exception exception)
        {
            // A failed image load stops init here, leaving the scene partly built and timer 2 not
            // scheduled.
            exception.printStackTrace();
        }
    }

    protected final void onShown() { }

    protected final void onHide() { }

    /**
     * Drops every widget and array; init or timer 3 must call resetLists before anything is added
     * again.
     */
    protected final void onHidden()
    {
        PromoSplash object = this;
        object.removeAll();
        object.widgets = null;
        object.widgetCount = 0;
        object.animations = null;
        object.animationCount = 0;
        object.images = null;
    }

    protected final boolean prepare()
    {
        return false;
    }

    protected final void paint(Graphics graphics)
    {
        super.paint(graphics);
    }

    protected final void paintOverlay(Graphics graphics) { }

    // mode is not used; the transition type is always 1
    private void addSprite(Widget target, int mode, int startX, int startY, int endX, int endY, int delay, int steps)
    {
        // Each call takes a new slot, so repeated calls on one widget replace its animation rather
        // than reuse the slot.
        animations[animationCount] = new Transition(1, 2, startX, startY, endX, endY, steps, 0.0F, 0.0F);
        animations[animationCount].setTiming(2, delay);
        target.setAnimation(animations[animationCount]);
        animationCount++;
    }

    private void addDoubleSprite(Widget target, int mode, int startX, int startY, int endX, int endY, int steps, double speed, int delay)
    {
        animations[animationCount] = new EasedTransition(1, startX, startY, endX, endY, 20, 0.0);
        animations[animationCount].setTiming(2, delay);
        target.setAnimation(animations[animationCount]);
        animationCount++;
    }

    private void addFlySprite(Widget target, int mode, int startX, int startY, int endX, int endY, int steps, int delay)
    {
        animations[animationCount] = new FlyAnimation(1, startX, startY, endX, endY, 60, delay);
        target.setAnimation(animations[animationCount]);
        animationCount++;
    }

    private void resetLists()
    {
        // This must run before any addWidget or addSprite call, since onHidden leaves the arrays
        // null. Each new scene starts again at slot 0.
        removeAll();
        widgets = null;
        widgetCount = 0;
        animations = null;
        animationCount = 0;
        images = null;
        widgets = new FadeImage[25];
        animations = new Transition[25];
        images = new Image[25];
    }

    /**
     * Loads the image from /widget/ad/ and returns the new slot; a 26th widget before resetLists
     * would overrun the 25-slot arrays.
     */
    private int addWidget(String fileName, boolean visible, int x, int y)
    {
        images[widgetCount] = Image.load("/widget/ad/" + fileName);
        widgets[widgetCount] = new FadeImage(x, y, images[widgetCount]);
        add(widgets[widgetCount]);
        widgets[widgetCount].setVisible(visible);
        widgetCount++;
        return widgetCount - 1;
    }

    public final void onEvent(SchedulerListener gameevent, int timerId)
    {
        // Events without a source are ignored before any timer is checked.
        if (gameevent == null)
            return;
        if (timerId == 2)
        {
            PromoSplash object1 = this;
            // The exit reverses the intro: ground, trees and clouds start from their resting
            // places and move to y 300 or above the top.
            object1.addSprite(object1.widgets[object1.ncIndex], 2, 0, object1.gameHeight - object1.bottomMargin - 67 * object1.gameWidth / 240 + 2, 0, 300, 10, 20);
            object1.addSprite(object1.widgets[object1.tree1Index], 2, 0, object1.gameHeight - object1.bottomMargin - 72, 0, 300, 10, 20);
            object1.addSprite(object1.widgets[object1.tree2Index], 2, 30, object1.gameHeight - object1.bottomMargin - 64, 30, 300, 10, 20);

            // tree3 and tree2b start their exit from their current y, so the move begins wherever
            // their intro left them.
            int tree3Y = object1.widgets[object1.tree3Index].y;
            object1.addSprite(object1.widgets[object1.tree3Index], 2, (object1.gameWidth - 100), tree3Y, (object1.gameWidth - 100), 300, 10, 20);
            int tree2bY = object1.widgets[object1.tree2bIndex].y;
            object1.addSprite(object1.widgets[object1.tree2bIndex], 2, (object1.gameWidth - 50), tree2bY, (object1.gameWidth - 50), 300, 10, 20);

            // Clouds keep their current x and only rise, because their intro moved them sideways.
            int cloudX = object1.widgets[object1.cloudIndex].x;
            int cloud2X = object1.widgets[object1.cloud2Index].x;
            object1.addSprite(object1.widgets[object1.cloudIndex], 2, cloudX, object1.gameHeight/2 - 50, cloudX, -100, 10, 40);
            object1.addSprite(object1.widgets[object1.cloud2Index], 2, cloud2X, 20, cloud2X, -120, 10, 40);
            // text1 fades out from full opacity.
            object1.widgets[object1.text1Index].setAlpha(100);
            object1.widgets[object1.text1Index].fade(false, 0, 10, 10);
            // Cancelling timer 2 and scheduling timer 3 hands control to the second scene.
            Scheduler.cancel(this, 2);
            Scheduler.schedule(2, 3, 40L, true, this);
        }
        if (timerId == 3)
        {
            // The second scene is drawn on white; resetLists then removes every first-scene
            // widget.
            setBackground(0xffffff);
            PromoSplash object = this;
            object.resetLists();

            // Each widget is made with alpha 0 before it is shown, so it appears only through its
            // fade-in.
            object.xianIndex = object.addWidget("xian.png", false, -5, 50);
            object.widgets[object.xianIndex].setAlpha(0);
            object.widgets[object.xianIndex].setVisible(true);
            object.widgets[object.xianIndex].fade(true, 100, 10, 0);
            object.widgets[object.xianIndex].setVisible(true);

            object.lightIndex = object.addWidget("light.png", true, -200, 50);
            // The light sweeps from x -200 across the full width at y 50.
            object.widgets[object.lightIndex].animateTo(0, -200, 50, object.gameWidth, 50, 50, 2.0F, 20);

            object.xian3Index = object.addWidget("xian3.png", false, 100, -10);
            object.widgets[object.xian3Index].setAlpha(0);
            object.widgets[object.xian3Index].setVisible(true);
            object.widgets[object.xian3Index].fade(true, 100, 10, 0);
            object.widgets[object.xian3Index].setVisible(true);
            
            object.sunflowerIndex = object.addWidget("sunflower.png", false, object.gameWidth - 50, object.gameHeight - object.bottomMargin - 85);
            object.widgets[object.sunflowerIndex].setAlpha(0);
            object.widgets[object.sunflowerIndex].fade(true, 100, 10, 15);
            object.widgets[object.sunflowerIndex].setVisible(true);

            object.text2Index = object.addWidget("text2.png", false, (object.gameWidth - 233) / 2, object.gameHeight / 2 - 70);
            object.widgets[object.text2Index].setAlpha(0);
            object.widgets[object.text2Index].fade(true, 100, 10, 10);
            object.widgets[object.text2Index].setVisible(true);

            object.buttonIndex = object.addWidget("button.png", true, (object.gameWidth / 2 - 20), -100);
            // The button drops from above the top to just above the center.
            object.addDoubleSprite(object.widgets[object.buttonIndex], 1, (object.gameWidth / 2 - 20), -40, (object.gameWidth / 2 - 20), (object.gameHeight / 2 - 30), 20, 0.0D, 15);
            object.leftManIndex = object.addWidget("leftman.png", true, object.gameWidth, object.gameHeight);
            // The two figures slide in from opposite bottom corners to stand on the ground strip.
            object.widgets[object.leftManIndex].animateTo(0, object.gameWidth, object.gameHeight, -10, object.gameHeight - object.bottomMargin - 93, 20, 0.0F, 20);
            object.rightManIndex = object.addWidget("rightman.png", true, 0, object.gameHeight);
            object.widgets[object.rightManIndex].animateTo(0, 0, object.gameHeight, object.gameWidth - 90, object.gameHeight - object.bottomMargin - 91, 20, 0.0F, 20);
            // The ground strip is added again, since resetLists removed the first one.
            object.geIndex = object.addWidget("ge.png", true, 0, object.gameHeight - object.bottomMargin + 2);
            object.widgets[object.geIndex].setSize(object.gameWidth, object.bottomMargin);
            Scheduler.cancel(this, 3);
            // Timer 3 is cancelled and timer 4 scheduled; the key handler cancels timer 4 along
            // with the others.
            Scheduler.schedule(2, 4, 10L, true, this);
        }
    }

    public final void onEvent(AnimationTimer animation) { }

    public final boolean onKeyPressed(int keyCode)
    {
        int action = KeyCodes.getGameAction(keyCode);
        // The select key closes at once; any other key reaches the action check.
        if (keyCode != KeyCodes.selectKey)
        {
            // only action 8 opens the link before closing; other keys are ignored
            if (action != 8)
                return true;
            String s = "http://widgets.example/ge/";
            if (listener != null)
                listener.onEvent(this, 259, s, 0);
        }
        // All three timers are cancelled before closing so that no onEvent call follows.
        Scheduler.cancel(this, 2);
        Scheduler.cancel(this, 3);
        Scheduler.cancel(this, 4);
        close();
        return true;
    }

    public final boolean onKeyRepeat(int keyCode)
    {
        return true;
    }

    public PromoSplash()
    {
        // Base settings are fixed here; size and position are set below.
        super(1, 0, 0, 0, 0);
        screenWidth = AppManager.getWidth();
        screenHeight = AppManager.getHeight();
        // Screens wider than 240 get a 320x240 landscape area, all others a 240x320 portrait area.
        if (screenWidth > 240)
        {
            gameWidth = 320;
            gameHeight = 240;
        } else
        {
            gameWidth = 240;
            gameHeight = 320;
        }
        setSize(gameWidth, gameHeight);
        // The area is centered on the device; a 240x320 screen gives offsets of 0 and 0.
        offsetX = (screenWidth - gameWidth) / 2;
        offsetY = (screenHeight - gameHeight) / 2;
        x = offsetX;
        y = offsetY;
        // Integer division: width 240 gives 13920/241 = 57, width 320 gives 18560/241 = 77.
        bottomMargin = 58 * gameWidth / 241;
        setBackground(0x78c8fa);
        // init runs last because every position it computes uses gameWidth, gameHeight and
        // bottomMargin.
        init();
    }

     public final boolean onKeyReleased(int keyCode)
    {
        return true;
    }

}
