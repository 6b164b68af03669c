package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import com.pellanex.xbrowser.Utils;

/**
 * Fetches a page for the proxy route, on its own thread: from the page cache when the window's
 * entry was read before and its page is stored there, else from the page proxy on the service
 * host, which answers the compact page stream that PageReader reads. Bytes from the network are
 * also kept in the entry's buffer for the page cache. Reports to BrowserSession.onLoadData (data null:
 * the address is a file, not a page) or onLoadError.
 *
 * Proxy request: GET http://<serverHost>/xmedia/page.php?u=<userId>&url=<page URL>[&r=<referer>];
 * a form adds &fm=<method>[&c=<charset>] and is POSTed with its url-encoded fields as the body.
 * The answer is a page when its Content-Type is application/x-compact-page.
 */
public final class PageTask implements Runnable {
    private String url;
    private String charset;
    private String method;
    private String params;
    private String referer;
    private BrowserSession listener;
    private BookmarkEntry entry;
    private UrlUtil connection;
    private boolean cancelled;
    private boolean complete;
    private boolean fromCache;

    public PageTask(String url, String referer, int mode, BrowserSession listener, BookmarkEntry entry) {
        this(url, null, null, null, referer, mode, listener, entry);
    }

    public PageTask(String url, String charset, String method, String params, String referer, int mode,
            BrowserSession listener, BookmarkEntry entry) {
        this.url = url;
        this.charset = charset;
        this.method = method;
        this.params = params;
        this.referer = referer;
        this.listener = listener;
        this.entry = entry;
    }

    public final void run() {
        byte[] data = null;
        String error = null;
        boolean file = false;
        try {
            data = readCache();
            if (null == data) {
                String request = "http://" + Settings.serverHost + "/xmedia/page.php?u=" + Settings.userId + "&url=" + Utils.urlEncode(url, "utf-8");
                if (null != referer)
                    request += "&r=" + Utils.urlEncode(referer, "utf-8");
                byte[] body = null;
                if (null != params) {
                    request += "&fm=" + method + (null != charset ? "&c=" + charset : "");
                    body = params.getBytes();
                }
                connection = new UrlUtil();
                InputStream in = connection.open(request, null == body ? "GET" : "POST", null, body,
                        "application/x-www-form-urlencoded", null);
                if (null == in)
                    error = "Не удалось загрузить страницу";
                else if (null == connection.getContentType() || !connection.getContentType().startsWith("application/x-compact-page"))
                    file = true;
                else {
                    data = Utils.readFully(in);
                    complete = true;
                    if (null != entry.buffer)
                        entry.buffer.write(data);
                }
            }
        } catch (Exception e) {
            error = "Не удалось загрузить страницу";
        } finally {
            if (null != connection)
                connection.close();
        }
        if (cancelled)
            return;
        synchronized (MainCanvas.lock) {
            if (null != error)
                listener.onLoadError(this, error);
            else if (file)
                listener.onLoadData(this, null);
            else
                listener.onLoadData(this, new DataInputStream(new ByteArrayInputStream(data)));
        }
    }

    /**
     * The page stored by BrowserSession.saveToCache for an entry already read in this window, or
     * null. Record: byte complete, byte 0 (a proxy page keeps no URL), the page stream.
     */
    private byte[] readCache() {
        if (null == entry.url)
            return null;
        byte[] record = Utils.readRecord("page_" + entry.alias.hashCode()
                + (entry.category != null ? "_" + entry.category.hashCode() : "") + "_cache", false);
        if (null == record || record.length < 2 || record[1] != 0)
            return null;
        complete = record[0] != 0;
        fromCache = true;
        byte[] data = new byte[record.length - 2];
        System.arraycopy(record, 2, data, 0, data.length);
        return data;
    }

    public final void close() {
        cancelled = true;
        if (null != connection)
            connection.close();
    }

    /** The page's address; for a GET form with its fields. */
    public final String getUrl() {
        if (null != params && "get".equalsIgnoreCase(method))
            return url + "?" + params;
        return url;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final boolean isComplete() {
        return complete;
    }

    public final boolean isFromCache() {
        return fromCache;
    }
}
