package unnamed;

import com.pellanex.xbrowser.Utils;

/**
 * Fetches the downloads feed from the service, on its own thread, into the record X_UPDATE_DATA
 * that NewsFeed.load reads (the service answers with the record itself). The screen then gets
 * onUpdated(), which reloads its list, or reset() when the fetch failed.
 */
public final class UpdateTask implements Runnable {
    private UpdateScreen owner;

    public UpdateTask(UpdateScreen owner) {
        this.owner = owner;
    }

    public final void setOwner(UpdateScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        if (Utils.checkMemory()) {
            return;
        }
        Settings.requestCount = Math.max(0, Math.min(Settings.requestCount + 1, 100000));
        byte[] data = FetchTask.download("http://" + Settings.serverHost + "/widgets/update");
        if (data != null) {
            Utils.writeRecord("X_UPDATE_DATA", data, true);
        }
        UpdateScreen screen = owner;
        if (screen != null) {
            if (data != null) {
                screen.onUpdated();
            } else {
                screen.reset();
            }
        }
    }
}
