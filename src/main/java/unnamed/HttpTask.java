package unnamed;

import java.io.InputStream;

import com.pellanex.xbrowser.Utils;

/**
 * Fetches a page for the direct route, on its own thread: over HTTP from its site (or from the
 * page cache when the window's entry was read before), then fills the page Form itself through
 * Parser. Reports to BrowserSession.onHttpEvent: 16 a new page begins (the session clears the Form
 * and hands over its image loader list), 1 title and address are set, 2 done, 3 error (message),
 * 4 the answer is no page this browser reads (the session asks the page proxy instead), 5 the page
 * sends the browser on at once (url).
 */
public final class HttpTask implements Runnable {
    private String url;
    private String method;
    private byte[] postBody;
    private String referer;
    private Form page;
    private BrowserSession listener;
    private BookmarkEntry entry;
    private ObjectList imageTasks;
    private UrlUtil connection;
    private boolean cancelled;
    private boolean complete;
    private boolean fromCache;

    public HttpTask(String url, String method, byte[] postBody, String referer, Form page, BrowserSession listener,
            BookmarkEntry entry) {
        this.url = url;
        this.method = method;
        this.postBody = postBody;
        this.referer = referer;
        this.page = page;
        this.listener = listener;
        this.entry = entry;
    }

    public final void run() {
        byte[] data = null;
        String type = null;
        int event = 0;
        try {
            data = readCache();
            if (null == data) {
                connection = new UrlUtil();
                HttpHeader[] headers = null == referer ? null : new HttpHeader[] { new HttpHeader("Referer", referer) };
                InputStream in = connection.open(url, method, headers, postBody, "application/x-www-form-urlencoded", null);
                if (null == in)
                    event = 3;
                else {
                    url = connection.getFinalUrl();
                    type = connection.getContentType();
                    if (null != type && type.toLowerCase().indexOf("html") < 0 && type.toLowerCase().indexOf("wml") < 0)
                        event = 4;
                    else {
                        data = Utils.readFully(in);
                        complete = true;
                        if (null != entry.buffer)
                            entry.buffer.write(data);
                    }
                }
            }
        } catch (Exception e) {
            event = 3;
        } finally {
            if (null != connection)
                connection.close();
        }
        if (cancelled)
            return;
        synchronized (MainCanvas.lock) {
            if (event == 3)
                listener.onHttpEvent(this, 3, "Не удалось загрузить страницу");
            else if (event == 4)
                listener.onHttpEvent(this, 4, url);
            else
                show(data, charset(type, data));
        }
    }

    private void show(byte[] data, String charset) {
        String text;
        try {
            text = new String(data, charset);
        } catch (Exception e) {
            text = new String(data);
        }
        listener.onHttpEvent(this, 16, null);
        String path = url.indexOf('?') < 0 ? url : url.substring(0, url.indexOf('?'));
        if (path.indexOf('/', 8) < 0)
            path = path + "/";
        String base = path.substring(0, path.lastIndexOf('/') + 1);
        ImageLoader loader = null;
        if (Settings.imageQuality < 3)
            loader = new ImageLoader(null, "" + entry.alias.hashCode() + (entry.category != null ? "_" + entry.category.hashCode() : ""), listener);
        Parser parser = new Parser(page, loader, base);
        parser.parse(text);
        if (null != parser.getRedirect()) {
            listener.onHttpEvent(this, 5, parser.getRedirect());
            return;
        }
        page.setTitle(null != parser.getTitle() ? parser.getTitle() : url);
        page.setPageUrl(url);
        page.setBaseUrl(base);
        page.setCharset(charset);
        if (null != loader && !loader.isEmpty() && null != imageTasks)
            imageTasks.add(loader);
        listener.onHttpEvent(this, 1, null);
        listener.onHttpEvent(this, 2, null);
    }

    /** The charset of the Content-Type, else of the page's own declaration, else UTF-8. */
    private static String charset(String type, byte[] data) {
        String s = null != type && type.toLowerCase().indexOf("charset=") >= 0 ? type : new String(data, 0, Math.min(data.length, 1024));
        int i = s.toLowerCase().indexOf("charset=");
        if (i < 0)
            return "utf-8";
        int start = i + 8;
        if (start < s.length() && (s.charAt(start) == '"' || s.charAt(start) == '\''))
            start++;
        int end = start;
        while (end < s.length() && (Character.isDigit(s.charAt(end)) || Character.isLowerCase(s.charAt(end))
                || Character.isUpperCase(s.charAt(end)) || s.charAt(end) == '-' || s.charAt(end) == '_'))
            end++;
        return s.substring(start, end);
    }

    /**
     * The page stored by BrowserSession.saveToCache for an entry already read in this window, or
     * null. Record: byte complete, byte 1, byte length and the page's address, the page's bytes.
     */
    private byte[] readCache() {
        if (null == entry.url)
            return null;
        byte[] record = Utils.readRecord("page_" + entry.alias.hashCode()
                + (entry.category != null ? "_" + entry.category.hashCode() : "") + "_cache", false);
        if (null == record || record.length < 3 || record[1] != 1)
            return null;
        int length = record[2] & 0xFF;
        complete = record[0] != 0;
        fromCache = true;
        url = new String(record, 3, length);
        byte[] data = new byte[record.length - 3 - length];
        System.arraycopy(record, 3 + length, data, 0, data.length);
        return data;
    }

    public final void setImageTasks(ObjectList imageTasks) {
        this.imageTasks = imageTasks;
    }

    public final void close() {
        cancelled = true;
        if (null != connection)
            connection.close();
    }

    public final String getUrl() {
        return url;
    }

    public final boolean isComplete() {
        return complete;
    }

    public final boolean isFromCache() {
        return fromCache;
    }
}
