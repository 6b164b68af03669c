package unnamed;

import java.util.TimerTask;

/**
 * Timer task that lets a download look for stalled requests.
 */
final class WatchdogTask extends TimerTask {
    private final SliceDownloader owner;

    WatchdogTask(SliceDownloader owner) {
        this.owner = owner;
    }

    public void run() {
        owner.checkTimeouts();
    }
}
