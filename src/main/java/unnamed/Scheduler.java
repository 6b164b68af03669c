/*
 * Runs one background thread that, about every frameTime milliseconds, fires due events and then
 * calls MainCanvas.frame, all while holding MainCanvas.lock. Events sit in a shared list guarded
 * by its own lock, so schedule and cancel can be called from any thread. A kind 1 event waits for
 * its delay to pass since its last mark; any other kind fires when its frame count runs down.
 */
package unnamed;

/**
 * The frame loop and timed events. Each frame it fires the due events, ticks the current screen
 * and repaints when something changed. Kind 1 delays are in milliseconds, kind 2 in frames.
 */
public final class Scheduler implements Runnable {
    private static final ObjectList events = new ObjectList();
    private static Thread thread;
    /**
     * 33 ms per frame is about 30 frames a second.
     */
    private static int frameTime = 33;

    private Scheduler() {
    }

    public static synchronized void start() {
        if (thread == null) {
            thread = new Thread(new Scheduler());
            thread.start();
        }
    }

    public static void setFrameRate(int fps) {
        // fps must be positive: 25 gives 40 ms a frame, 0 would divide by zero.
        frameTime = 1000 / fps;
    }

    /**
     * The event fires once after delay and is then dropped; when once is false it is re-armed
     * instead.
     */
    public static void schedule(int kind, int id, long delay, boolean once, SchedulerListener target) {
        synchronized (events) {
            events.add(ScheduledEvent.create(kind, id, delay, once, target));
        }
    }

    /**
     * Drops every pending event with this target and id.
     */
    public static void cancel(SchedulerListener target, int id) {
        synchronized (events) {
            // Walks backwards so removeAt does not shift an unvisited event into the current
            // index.
            for (int i = events.size() - 1; i >= 0; --i) {
                ScheduledEvent e = (ScheduledEvent) events.get(i);
                if (ScheduledEvent.getTarget(e) == target && ScheduledEvent.getSlot(e) == id) {
                    events.removeAt(i);
                }
            }
        }
    }

    public void run() {
        while (true) {
            long start = System.currentTimeMillis();
            try {
                synchronized (MainCanvas.lock) {
                    frame();
                }
            } catch (Throwable t) {
                // A failing frame is printed and the loop goes on.
                t.printStackTrace();
            }
            // A frame that took 10 ms of 33 sleeps 23 ms; one that overran still sleeps 1 ms so
            // other threads run.
            long wait = frameTime - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    private static void frame() {
        ScheduledEvent[] due;
        synchronized (events) {
            long now = System.currentTimeMillis();
            ObjectList fire = new ObjectList();
            for (int i = 0; i < events.size(); ++i) {
                ScheduledEvent e = (ScheduledEvent) events.get(i);
                // For kind 1 the stored deadline is when the wait began: with delay 500 and mark
                // 1000, it fires at the first frame at or after 1500. Other kinds are ready when
                // countDown reports 1 or less.
                boolean ready = ScheduledEvent.getKind(e) == 1
                        ? now - ScheduledEvent.getDeadline(e) >= ScheduledEvent.getDelay(e)
                        : ScheduledEvent.countDown(e) <= 1;
                if (ready) {
                    fire.add(e);
                }
            }
            due = new ScheduledEvent[fire.size()];
            for (int i = 0; i < due.length; ++i) {
                due[i] = (ScheduledEvent) fire.get(i);
                // Re-arming restarts the wait: kind 1 from this frame's time, other kinds back to
                // the full delay count.
                if (ScheduledEvent.isOnce(due[i])) {
                    events.remove(due[i]);
                } else if (ScheduledEvent.getKind(due[i]) == 1) {
                    ScheduledEvent.setDeadline(due[i], now);
                } else {
                    ScheduledEvent.setDeadline(due[i], ScheduledEvent.getDelay(due[i]));
                }
            }
        }
        // Targets are called from this snapshot after the list lock is released, so they may
        // schedule or cancel; an event cancelled by an earlier target in the same frame still
        // fires.
        for (int i = 0; i < due.length; ++i) {
            SchedulerListener target = ScheduledEvent.getTarget(due[i]);
            target.onEvent(target, ScheduledEvent.getSlot(due[i]));
        }
        // The screen is ticked after the events, so their changes are seen in this frame.
        MainCanvas.frame();
    }
}
