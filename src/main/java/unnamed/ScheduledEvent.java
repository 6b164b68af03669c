/*
 * Holds one scheduler timer entry: kind, slot, delay, a one-shot flag, the listener to notify and
 * a deadline, read and written through static accessors. The factory seeds the deadline from the
 * kind: kind 1 stamps the current time in milliseconds, kind 2 copies the delay so countDown can
 * decrement it once per call, and other kinds leave it 0.
 */
package unnamed;

final class ScheduledEvent {
    private int kind;
    private int slot;
    private long deadline;
    private long delay;
    private boolean once;
    private SchedulerListener target;


    /**
     * Instances come only from create.
     */
    private ScheduledEvent() {
    }


    static ScheduledEvent create(final int kind, final int slot, final long delay,
            final boolean once, final SchedulerListener gameEvent) {
        final ScheduledEvent scheduledEvent = new ScheduledEvent();
        scheduledEvent.kind = kind;
        scheduledEvent.slot = slot;
        scheduledEvent.delay = delay;
        scheduledEvent.once = once;
        scheduledEvent.target = gameEvent;
        if (kind == 1) {
            scheduledEvent.deadline = System.currentTimeMillis();
        } else if (kind == 2) {
            scheduledEvent.deadline = delay;
        }
        return scheduledEvent;
    }


    static SchedulerListener getTarget(final ScheduledEvent event) {
        return event.target;
    }


    static int getSlot(final ScheduledEvent event) {
        return event.slot;
    }


    static int getKind(final ScheduledEvent event) {
        return event.kind;
    }


    static long getDeadline(final ScheduledEvent event) {
        return event.deadline;
    }


    static long getDelay(final ScheduledEvent event) {
        return event.delay;
    }


    static boolean isOnce(final ScheduledEvent event) {
        return event.once;
    }


    /**
     * Returns the value just stored.
     */
    static long setDeadline(final ScheduledEvent event, final long deadline) {
        return event.deadline = deadline;
    }


    // returns the value before the decrement
    static long countDown(final ScheduledEvent event) {
        return event.deadline--;
    }
}
