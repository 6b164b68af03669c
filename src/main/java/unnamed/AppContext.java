package unnamed;

/**
 * Outer class of StringTable.
 */
public final class AppContext {
}
