package unnamed;

/**
 * An eased Transition with start speeds of k times the distance (k is 0 in every use, which
 * gives a smooth start and end).
 */
public class EasedTransition extends Transition
{
    public EasedTransition(int interval, int x0, int y0, int x1, int y1, int steps, double k)
    {
        super(interval, 2, x0, y0, x1, y1, steps, (float) (k * (x1 - x0)), (float) (k * (y1 - y0)));
    }
}
