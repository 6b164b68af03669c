package unnamed;

import java.util.TimerTask;

/**
 * Runs the page's timer task (BrowserSession's secondary listener) when the timer is due.
 */
final class DelayedLoad extends TimerTask {
    private BrowserSession target;

    DelayedLoad(BrowserSession owner, BrowserSession target) {
        this.target = target;
    }

    public final void run() {
        target.clearSecondaryListener();
    }
}
