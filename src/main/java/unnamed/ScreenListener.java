package unnamed;

/**
 * Told once when an animation it listens to has finished.
 */
public interface ScreenListener {
    void onEvent(AnimationTimer animation);
}
