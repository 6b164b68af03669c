package unnamed;

/**
 * Target of Scheduler events; called on the frame thread with the scheduled id.
 */
public interface GameEvent {
    void onEvent(GameEvent source, int id);
}
