package unnamed;

/**
 * An eased Transition along a curve: it sets off at angle degrees (90 is straight up, less
 * leans right, more leans left) and lands on (x1, y1).
 */
public class FlyAnimation extends Transition
{
    public FlyAnimation(int interval, int x0, int y0, int x1, int y1, int steps, int angle)
    {
        super(interval, 2, x0, y0, x1, y1, steps,
                (float) (Math.cos(Math.toRadians(angle)) * speed(x0, y0, x1, y1, steps)),
                (float) (-Math.sin(Math.toRadians(angle)) * speed(x0, y0, x1, y1, steps)));
    }

    // twice the straight-line speed
    private static double speed(int x0, int y0, int x1, int y1, int steps)
    {
        return 2 * Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0)) / steps;
    }
}
