package unnamed;

import java.util.TimerTask;

/**
 * Runs the page's timer task (PageLoader2's secondary listener) when the timer is due.
 */
final class DelayedLoad extends TimerTask {
    private PageLoader2 target;

    DelayedLoad(PageLoader2 owner, PageLoader2 target) {
        this.target = target;
    }

    public final void run() {
        target.clearSecondaryListener();
    }
}
