package unnamed;

public final class MathUtil
{
    /** The nearest int (CLDC has no Math.round). */
    public static int round(float f)
    {
        return (int) Math.floor(f + 0.5f);
    }
}
