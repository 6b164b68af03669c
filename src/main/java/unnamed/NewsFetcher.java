package unnamed;

import com.pellanex.xbrowser.Utils;

import java.io.ByteArrayInputStream;

/**
 * Fetches the news from the service, on its own thread, into the record X_NEWS_DATA that
 * NewsData.getCurrent reads (the service answers with the record itself), then the news picture
 * into X_NEWS_PIC. The widget gets onFeedStored() (or onFeedFailed() when the news failed) and then
 * setImage with the picture, or null.
 */
public final class NewsFetcher implements Runnable {
    private NewsWidget listener;

    public NewsFetcher(NewsWidget listener) {
        this.listener = listener;
    }

    /**
     * The argument is ignored; the listener is always cleared.
     */
    public final void clearListener(NewsWidget widget) {
        this.listener = null;
    }

    public final void run() {
        if (Utils.checkMemory()) {
            return;
        }
        Settings.requestCount = Math.max(0, Math.min(Settings.requestCount + 1, 100000));
        byte[] data = FetchTask.download("http://" + Settings.serverHost + "/widgets/news");
        if (data == null) {
            if (listener != null) {
                listener.onFeedFailed();
            }
            return;
        }
        Utils.writeRecord("X_NEWS_DATA", data, true);
        // onFeedStored comes first: while the spinner runs, the list gets an empty image block that
        // setImage then fills.
        if (listener != null) {
            listener.onFeedStored();
        }
        Image image = null;
        NewsData news = NewsData.getCurrent();
        if (news != null && news.pictureUrl.length() > 0 && !Utils.checkMemory()) {
            byte[] picture = FetchTask.download(news.pictureUrl);
            if (picture != null) {
                Utils.writeRecord("X_NEWS_PIC", picture, true);
                image = Image.decode(new ByteArrayInputStream(picture));
            }
        }
        if (listener != null) {
            listener.setImage(image);
        }
    }
}
