package unnamed;

/**
 * Told once when an animation it listens to has finished.
 */
public interface AnimationListener {
    void onEvent(AnimationTimer animation);
}
