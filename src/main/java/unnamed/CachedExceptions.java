/*
 * Keeps pre-built exception instances in static fields so code can throw them repeatedly without
 * allocating new ones; none carries a message.
 */
package unnamed;

public final class CachedExceptions {
  public static final IllegalArgumentException illegalArgument = new IllegalArgumentException();
  public static final IllegalStateException illegalState = new IllegalStateException();
  public static final RuntimeException runtime = new RuntimeException();
  public static final IndexOutOfBoundsException indexOutOfBounds = new IndexOutOfBoundsException();
}
