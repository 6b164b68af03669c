package unnamed;

/**
 * Outer class of LinkEntry; nothing else uses it.
 */
public final class History {
}
