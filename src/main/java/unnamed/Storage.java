package unnamed;

/**
 * Cleared when the browser exits. Nothing in the browser keeps data here, so there is nothing to
 * clear.
 */
public final class Storage {
    public static void clear() {
    }
}
