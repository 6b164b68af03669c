package unnamed;

/**
 * Key set-up called once at start: the given key becomes KeyCodes.cancelKey, the key that
 * closes windows (-8, or the back key where there is no clear key).
 */
public final class KeySetup {
    public static void setCancelKey(int keyCode, boolean b, int c, int d) {
        KeyCodes.cancelKey = keyCode;
    }
}
