package unnamed;

/**
 * Target of Scheduler events; called on the frame thread with the scheduled id.
 */
public interface SchedulerListener {
    void onEvent(SchedulerListener source, int id);
}
