/*
 * Runs up to 20 downloads at once, each on its own thread, in fixed slots that hold the listener,
 * a request number, the start time and the open connection. request claims a free slot and starts
 * fetch, which sends the found headers, then 4096-byte pieces, then one completion or error call.
 * A handle stays valid only while its slot still holds the same request number, so cancel,
 * getStartTime and each callback check that number first, under this object's lock.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * The download connections: up to 20 requests at a time, each on its own thread through UrlUtil.
 * A request is known by its RequestHandle (owner = connection, index = request number). The answer's
 * headers go to the downloader with the URL that answered (after redirects), then the body in
 * pieces.
 */
final class RequestManager {
    // The answer headers SliceDownloader reads.
    private static final String[] HEADERS = {"content-disposition", "content-encoding", "accept-ranges",
            "transfer-encoding", "content-range", "content-length"};

    private static RequestManager instance;

    /**
     * Slot i is free while listeners[i] is null; request scans for such a slot.
     */
    private final SliceDownloader[] listeners = new SliceDownloader[20];
    /**
     * Request number held by each slot, 0 when free; numbers start at 1, so 0 never matches a live
     * handle.
     */
    private final int[] indexes = new int[20];
    private final long[] startTimes = new long[20];
    private final UrlUtil[] connections = new UrlUtil[20];
    private int nextIndex;

    static RequestManager get() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * Takes the lowest free slot, gives it the next request number and starts fetch on a new
     * thread; returns false with the handle untouched when all 20 slots are busy. The method is
     * upper-cased there, so "get" is sent as "GET".
     */
    synchronized boolean request(RequestHandle h, final String url, final String method, final HttpHeader[] hdrs, byte[] body, SliceDownloader cb) {
        for (int i = 0; i < 20; ++i) {
            if (listeners[i] == null) {
                listeners[i] = cb;
                indexes[i] = ++nextIndex;
                startTimes[i] = System.currentTimeMillis();
                h.owner = i;
                h.index = nextIndex;
                final int owner = i, index = nextIndex;
                new Thread() {
                    public void run() {
                        fetch(owner, index, url, method.toUpperCase(), hdrs);
                    }
                }.start();
                return true;
            }
        }
        return false;
    }

    synchronized void cancel(RequestHandle h) {
        // A stale handle is ignored: with handle owner 3, index 7 and slot 3 now holding request
        // 9, nothing is cancelled.
        if (h.owner >= 0 && h.owner < 20 && indexes[h.owner] == h.index) {
            cancelOwner(h.owner);
        }
    }

    synchronized void cancelOwner(int owner) {
        if (owner < 0 || owner >= 20) {
            return;
        }
        listeners[owner] = null;
        indexes[owner] = 0;
        startTimes[owner] = 0;
        // Closing lets fetch's pending call end; since the slot's number no longer matches, fetch
        // makes no further callback.
        if (connections[owner] != null) {
            connections[owner].close();
        }
        connections[owner] = null;
    }

    synchronized long getStartTime(RequestHandle h) {
        if (h.owner >= 0 && h.owner < 20 && indexes[h.owner] == h.index) {
            return startTimes[h.owner];
        }
        return 0;
    }

    // The listener of the request, or null once it was cancelled.
    private synchronized SliceDownloader listener(int owner, int index) {
        return indexes[owner] == index ? listeners[owner] : null;
    }

    private void fetch(int owner, int index, String url, String method, HttpHeader[] hdrs) {
        UrlUtil c = new UrlUtil();
        SliceDownloader cb;
        try {
            synchronized (this) {
                // The request may have been cancelled before this thread ran; the connection is
                // registered only while it is still live, so cancelOwner can close it.
                if (indexes[owner] != index) {
                    return;
                }
                connections[owner] = c;
            }
            InputStream is = c.open(url, method, hdrs, null, null, null);
            if (is == null) {
                // A null stream goes to the catch and is reported as onSliceError with code 1.
                throw new Exception();
            }
            Hashtable table = new Hashtable();
            // Only headers the answer carries go into the table; absent ones are missing keys.
            for (int i = 0; i < HEADERS.length; ++i) {
                String value = c.getHeader(HEADERS[i]);
                if (value != null) {
                    table.put(HEADERS[i], value);
                }
            }
            // A false from onResponseHeaders drops the body; finally still frees the slot, with no
            // completion call.
            if ((cb = listener(owner, index)) == null || !cb.onResponseHeaders(c.getResponseCode(), table, c.getFinalUrl())) {
                return;
            }
            byte[] buf = new byte[4096];
            int n;
            // The same buffer is refilled each round, so onData must use or copy the n bytes
            // before returning. The listener is looked up again per piece, so a cancel stops
            // delivery between pieces.
            while ((n = is.read(buf)) > 0) {
                if ((cb = listener(owner, index)) == null) {
                    return;
                }
                cb.onData(buf, n, owner, index);
            }
            // finish frees the slot and hands back the listener once, so only one of
            // onSliceComplete or onSliceError fires, and neither after a cancel.
            if ((cb = finish(owner, index)) != null) {
                cb.onSliceComplete(owner, index);
            }
        } catch (Exception e) {
            if ((cb = finish(owner, index)) != null) {
                cb.onSliceError(1, owner, index);
            }
        } finally {
            // Frees the slot on the early-return paths; after an earlier finish the number is 0
            // and this does nothing.
            finish(owner, index);
            c.close();
        }
    }

    // Frees the connection of the request; returns its listener, or null when it was cancelled.
    private synchronized SliceDownloader finish(int owner, int index) {
        if (indexes[owner] != index) {
            return null;
        }
        SliceDownloader cb = listeners[owner];
        listeners[owner] = null;
        indexes[owner] = 0;
        startTimes[owner] = 0;
        connections[owner] = null;
        return cb;
    }
}
