package unnamed;

/**
 * A tween of two values, x and y, from (x0, y0) to (x1, y1) over steps frames; a frame comes
 * every interval ticks. Mode 0 is linear; other modes ease out from the start speeds vx, vy (in
 * pixels a frame) and land on the end values at speed 0. The values hold the end values for one
 * more frame before isFinished() turns true.
 */
public class Transition extends AnimationTimer
{
    private int mode;
    private int x0, y0, x1, y1;
    private int steps;
    private float vx, vy;
    private int frame;
    private int x, y;
    private boolean loop;
    private boolean finished;

    public Transition(int interval, int mode, int x0, int y0, int x1, int y1, int steps, float vx, float vy)
    {
        super(interval);
        this.mode = mode;
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.steps = steps;
        this.vx = vx;
        this.vy = vy;
        x = x0;
        y = y0;
    }

    public final int getX()
    {
        return x;
    }

    public final int getY()
    {
        return y;
    }

    /** 0..100: the share of the frames done. */
    public final int getProgress()
    {
        return steps <= 0 ? 100 : frame * 100 / steps;
    }

    public final boolean isFinished()
    {
        return finished;
    }

    /** A looping transition starts again at the end and never finishes. */
    public final void setLoop(boolean loop)
    {
        this.loop = loop;
    }

    protected boolean nextFrame()
    {
        if (finished)
            return false;
        if (frame >= steps) {
            if (!loop) {
                finished = true;
                return false;
            }
            frame = 0;
        }
        frame++;
        x = value(x0, x1, vx);
        y = value(y0, y1, vy);
        return true;
    }

    private int value(int from, int to, float v)
    {
        if (frame >= steps)
            return to;
        float t = (float) frame / steps;
        if (mode == 0)
            return from + (to - from) * frame / steps;
        // cubic Hermite: starts at speed v, ends on the target at speed 0
        return MathUtil.round(from + (to - from) * (3 * t * t - 2 * t * t * t) + v * steps * (t - 2 * t * t + t * t * t));
    }
}
