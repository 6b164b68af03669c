package unnamed;

/**
 * Takes keys for a screen before the screen's own handlers; true means the key was used.
 */
public interface KeyHandler {
    boolean onKeyPressed(int keyCode);

    boolean onKeyRepeat(int keyCode);

    boolean onKeyReleased(int keyCode);
}
