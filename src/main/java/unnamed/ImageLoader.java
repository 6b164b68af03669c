/*
 * Loads queued images on a background thread, reports each result to the listeners whose id
 * matches, and saves the data into record stores named "image_" + key + "_" + pageCount +
 * "_cache". Callers enqueue label entries with listeners, may set a referer, then execute run
 * once; the first queued label picks the mode. In host mode probeSuffix fetches numbered package
 * files whose records readRecord decodes, while in external mode processQueue downloads each URL
 * with timed retries. Both modes try loadCache first, and the volatile done flag, set by cancel or
 * when a result reaches the last listener, stops every loop.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

import com.pellanex.xbrowser.Utils;

public final class ImageLoader implements Runnable {
    /**
     * Gives the image host prefix for the mode test and the isLoading check that gates the
     * completion sound.
     */
    private BrowserSession session;
    /**
     * Queued IdLabel entries; entry 0 chooses the mode and the page count, and in external mode
     * every entry is downloaded.
     */
    private ObjectList pending;
    /**
     * Listeners are matched to results by getId(), not by position; when the listener at the last
     * position matches a result delivered under cacheKey, the run ends.
     */
    private ObjectList listeners;
    /**
     * Volatile so that a cancel() from another thread is seen by the loops in run and the readers
     * they call; true while idle, after a run and after a cancel.
     */
    private volatile boolean done;
    /**
     * Set in host mode when the first entry's id is -1: candidates are then named label + "." + n
     * instead of directory + n + ".pkg", and processQueue skips entry 0.
     */
    private boolean dotted;
    /**
     * Makes run one-shot: it is set when run begins and by cancel, so a cancelled loader never
     * starts.
     */
    private boolean started;
    /**
     * Part of every store name. Host mode parses it from the last path segment up to its first
     * dot, e.g. ".../3.pkg" gives 3, falling back to 1; external mode takes the first entry's id.
     */
    private int pageCount;
    private boolean external = false;
    /**
     * Highest package index being probed; starts at 5, is lowered to a package that flags itself
     * as last, and is raised when the final candidate is read.
     */
    private int maxIndex;
    /**
     * Key of the store read by loadCache and used when results are reported by page-relative index
     * rather than by record id.
     */
    private String cacheKey;
    /**
     * Key of the store that saveRecord writes; in host mode it falls back to cacheKey when null.
     */
    private String storeKey;
    /**
     * Whether results are still written to the store; each save outcome turns it on or off for the
     * next one.
     */
    private boolean cacheEnabled;
    /**
     * Set when a network load begins so the first saveRecord deletes and recreates the store;
     * saveRecord clears it after that first call whatever the outcome.
     */
    private boolean recreateStore;
    /**
     * When set, sent as the Referer header on every request.
     */
    private String referer;


    /**
     * Starts idle: done stays true and started false until something is enqueued, with five
     * package candidates and page 1 assumed.
     */
    public ImageLoader(final String cacheKey, final String storeKey, final BrowserSession session) {
        this.cacheKey = cacheKey;
        this.storeKey = storeKey;
        this.pending = new ObjectList();
        this.listeners = new ObjectList();
        this.session = session;
        this.dotted = false;
        this.done = true;
        this.started = false;
        this.maxIndex = 5;
        this.pageCount = 1;
    }


    /**
     * Builds a fresh runner over the same work: pending and listeners are the source's own lists,
     * so entries enqueued through either loader are seen by both. cacheKey is not copied and stays
     * null, so run skips loadCache; started is cleared so this loader can run, and done reflects
     * whether work is queued.
     */
    public ImageLoader(final ImageLoader loader) {
        this.storeKey = loader.storeKey;
        this.session = loader.session;
        this.pending = loader.pending;
        this.listeners = loader.listeners;
        this.external = loader.external;
        this.dotted = loader.dotted;
        this.pageCount = loader.pageCount;
        this.maxIndex = loader.maxIndex;
        this.referer = loader.referer;
        if (this.pending.size() > 0) {
            this.done = false;
        } else {
            this.done = true;
        }
        this.started = false;
    }


    /**
     * Every label is queued, but the listener is kept only when the id is non-negative and the
     * listener non-null; clearing done arms the loops in run.
     */
    public final void enqueue(final int n, final String s, final ImageListener imageListener) {
        this.pending.add(new IdLabel(n, s, null));
        if (n >= 0 && imageListener != null) {
            this.listeners.add(imageListener);
        }
        this.done = false;
    }


    public final boolean isEmpty() {
        if (this.pending.size() == 0) {
            return true;
        }
        return false;
    }


    public final boolean isStarted() {
        return this.started;
    }


    /**
     * Setting done makes a running load leave its loops at the next check, and setting started
     * makes a run not yet begun return at once.
     */
    public final void cancel() {
        this.done = true;
        this.started = true;
    }


    public final boolean isDone() {
        return this.done;
    }


    public final void setReferer(final String referer) {
        this.referer = referer;
    }


    public final String getReferer() {
        return this.referer;
    }


    public final void run() {
        // Returns at once if already started or nothing is queued, so a second call does no work.
        if ((this.started) || (this.pending.size() == 0)) {
            return;
        }
        this.started = true;

        ImageListener imageListener;
        // Every listener is told the load has begun before the cache or network is touched.
        for (int n = 0; n < this.listeners.size(); ++n) {
            imageListener = (ImageListener) this.listeners.get(n);
            imageListener.onStart();
        }
        final IdLabel idLabel = (IdLabel) this.pending.get(0);
        String s;
        // The first label decides the mode: one not under session.imageHost makes the load
        // external, and external is never cleared once set.
        if (!(s = IdLabel.getLabel(idLabel)).startsWith("http://" + this.session.imageHost)) {
            this.external = true;
        }
        if (!this.external) {
            final String s2 = s.substring(s.lastIndexOf(47) + 1);
            try {
                this.pageCount = Integer.parseInt(s2.substring(0, s2.indexOf(46)));
            } catch (Exception ex2) {
                this.pageCount = 1;
            }
        } else {
            // In external mode the first entry's id serves as the page count in store names.
            this.pageCount = IdLabel.getId(idLabel);
        }
        // A cache hit replaces the whole network load; loadCache returns true whenever the store
        // exists, even if reading it stopped partway.
        if (Settings.imageCacheEnabled && this.cacheKey != null && this.loadCache()) {
            this.done = true;
            return;
        }
        // From here results come from the network: saving is on and the first save starts a fresh
        // store.
        this.cacheEnabled = true;
        this.recreateStore = true;
        if (!this.external) {
            if (this.storeKey == null) {
                this.storeKey = this.cacheKey;
            }
            this.dotted = false;
            // A first id of -1 selects dotted candidate names.
            if (IdLabel.getId(idLabel) == -1) {
                this.dotted = true;
            }
            if (!this.dotted) {
                s = s.substring(0, s.lastIndexOf(47) + 1);
            }
            final ObjectList list = new ObjectList();
            for (int n2 = 1; n2 <= this.maxIndex; ++n2) {
                String string;
                if (this.dotted) {
                    string = s + "." + n2;
                } else {
                    string = s + n2 + ".pkg";
                }
                // Each candidate pairs its index with its URL so the index survives removals from
                // the list.
                list.add(new Object[]{new Integer(n2), string});
            }
            int n3;
            // Position of the candidate probed next; it advances only on a failed probe, since a
            // success removes the entry at that position.
            int n4 = 0;
            // Probes each candidate in turn. After a pass in which none could be read, it waits
            // 2 s and starts over. Only cancel() or resolving every candidate ends the loop.
            while (!this.done && list.size() > 0) {
                if (n4 >= list.size()) {
                    try {
                        Thread.sleep(2000L);
                    } catch (Exception ex) {
                    }
                    n4 = 0;
                }
                final String s3 = (String) ((Object[]) list.get(n4))[1];
                n3 = this.probeSuffix(s3);
                // A package that was read leaves the list. When it held the last position and the
                // highest index, the loop steps past the end, e.g. maxIndex 5 adds a candidate for
                // index 6, so probing goes on until a package flags itself as last.
                if (n3 >= 0) {
                    final Object[] array = (Object[]) list.get(n4);
                    list.removeAt(n4);
                    if (n3 == 0) {
                        // this package is the last one; drop any higher indexes
                        this.maxIndex = (int) array[0];
                        // Removal shifts later entries down, so the position is stepped back to
                        // examine the entry that moved in.
                        for (int n5 = 0; n5 < list.size(); ++n5) {
                            if ((int) ((Object[]) list.get(n5))[0] > this.maxIndex) {
                                list.removeAt(n5);
                                --n5;
                            }
                        }
                    } else if (n4 >= list.size() && (int) array[0] == this.maxIndex) {
                        String string2;
                        if (this.dotted) {
                            string2 = s + "." + (++this.maxIndex);
                        } else {
                            string2 = s + (++this.maxIndex) + ".pkg";
                        }
                        list.add(new Object[]{new Integer(this.maxIndex), string2});
                    }
                } else {
                    // An unreadable package stays in the list and is retried on a later pass.
                    ++n4;
                }
            }
            // The completion sound plays only when the session is not loading something else.
            // notificationMode 2 passes the clip path, notificationMode 1 passes a null path with 1.
            if (!this.session.isLoading()) {
                Utils.playSound((Settings.notificationMode == 2) ? "/page/complete.mp3" : null, (Settings.notificationMode == 1) ? 1 : 0);
            }
        } else {
            // External mode: the first pass over pending collects failed entries into a second
            // list without cancelling their listeners.
            final ObjectList list2 = new ObjectList();
            this.processQueue(this.pending, list2, true);
            int n7 = 0;
            if (list2.size() > 0) {
                // At most five retry passes, 2 s apart. Retries pass no failure list, so a success
                // is removed from the retry list; the flag is true on passes one to four and false
                // on the fifth (n7 goes 1, 2, 3, 4, 5), so only the last pass cancels listeners of
                // entries that still fail.
                while (!this.done && list2.size() > 0 && n7 < 5) {
                    try {
                        Thread.sleep(2000L);
                    } catch (Exception ex3) {
                    }
                    this.processQueue(list2, null, ++n7 < 5);
                }
            }
            if (!this.session.isLoading()) {
                Utils.playSound((Settings.notificationMode == 2) ? "/page/complete.mp3" : null, (Settings.notificationMode == 1) ? 1 : 0);
            }
        }
        // Marks the loader finished whether the loops completed or were cancelled.
        this.done = true;
    }


    /**
     * Bytes read here are discarded. byteArrayOutputStream is only handed to open as its copy
     * stream.
     */
    private void downloadImage(final String s, final String s2, final ByteArrayOutputStream byteArrayOutputStream)
            throws IOException {
        // Receives the UrlUtil from openConnection so it can be closed in the finally block even
        // though only the stream is returned.
        final Object[] array = new Object[1];
        // Only external downloads ask for the final URL and the content type.
        final String[] array2 = (this.external) ? new String[2] : null;
        final InputStream connection = this.openConnection(s, array2, array, byteArrayOutputStream);
        if (this.external) {
            final String finalUrl = array2[0];
            final String contentType;
            if ((contentType = array2[1]) == null) {
                // the derived type is computed but not used further
                final String derivedType = "image/" + finalUrl.substring(finalUrl.lastIndexOf(46) + 1);
            }
        }
        try {
            // read the whole response
            while (connection.read() != -1) {
            }
        } finally {
            // Closes the UrlUtil before its stream; close failures are ignored so they cannot
            // replace an exception from the read.
            if (array[0] != null) {
                final UrlUtil urlUtil = (UrlUtil) array[0];
                try {
                    urlUtil.close();
                } catch (Exception ex) {
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException ex2) {
                }
            }
        }
    }


    /**
     * Opens a GET request and returns its body stream, leaving cleanup to the caller: array2[0]
     * receives the UrlUtil, and array, when given, receives the final URL and the content-type
     * header. A null stream from open closes the UrlUtil and throws IOException.
     */
    private InputStream openConnection(final String s, final String[] array, final Object[] array2,
            final ByteArrayOutputStream copyOutputStream) throws IOException {
        final String string = "http://" + Utils.encodeUrlKeepSyntax(s.substring(7), "utf-8");
        final UrlUtil urlUtil = new UrlUtil();
        HttpHeader[] array3 = null;
        if (this.referer != null) {
            final HttpHeader httpHeader = new HttpHeader("Referer", this.referer);
            array3 = new HttpHeader[]{httpHeader};
        }
        final InputStream request;
        if ((request = urlUtil.open(string, "GET", array3, null, null, copyOutputStream)) == null) {
            urlUtil.close();
            throw new IOException(string + "not exist");
        }
        if (array != null) {
            array[0] = urlUtil.getFinalUrl();
            array[1] = urlUtil.getHeader("content-type");
        }
        array2[0] = urlUtil;
        return request;
    }


    /**
     * Calls onCancel on every listener when n is -1, otherwise only on those whose id equals n.
     */
    private void cancelListeners(final int n) {
        ImageListener imageListener;
        for (int n2 = 0; n2 < this.listeners.size(); ++n2) {
            imageListener = (ImageListener) this.listeners.get(n2);
            if (n == -1 || imageListener.getId() == n) {
                imageListener.onCancel();
            }
        }
    }


    // Returns 0 when the package is flagged as the last one, 1 when it was read, -1 when it could not be opened or read.
    private int probeSuffix(final String s) {
        // Holds 1 once the package's flag byte is non-zero, -1 after an exception, else 0; the
        // finally block turns it into the return value.
        int n = 0;
        InputStream connection = null;
        final Object[] array = new Object[1];
        try {
            // imageQuality 1 and 2 add the ".l" or ".s" suffix. Any other value opens nothing, so the
            // probe returns -1.
            if (Settings.imageQuality == 0) {
                connection = this.openConnection(s, null, array, null);
            } else if (Settings.imageQuality == 1) {
                connection = this.openConnection(s + ".l", null, array, null);
            } else if (Settings.imageQuality == 2) {
                connection = this.openConnection(s + ".s", null, array, null);
            }
            if (connection != null) {
                final DataInputStream dataInputStream = new DataInputStream(connection);
                // A package starts with a compact record count and a flag byte, followed by that
                // many records in compact-int form, each decoded, saved and delivered by
                // readRecord.
                final int compact = Codec.readCompact(dataInputStream);
                if (dataInputStream.readByte() != 0) {
                    n = 1;
                }
                for (int i = 0; i < compact; ++i) {
                    this.readRecord(dataInputStream, true);
                    // After a cancel the rest of the package is left unread; the probe still
                    // counts as a success.
                    if (this.done) {
                        break;
                    }
                }
            }
        } catch (Exception ex3) {
            n = -1;
        } finally {
            // An error partway through, once a connection was opened, returns -1 as well, so the
            // package is probed again.
            if (array[0] != null) {
                final UrlUtil urlUtil2 = (UrlUtil) array[0];
                try {
                    urlUtil2.close();
                } catch (Exception ex4) {
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException ex5) {
                }
                // Maps the state: flag set (n = 1) returns 0 so the caller treats this package as
                // last, no flag (n = 0) returns 1, an exception (n = -1) returns -1; with no
                // connection at all the result is -1.
                if (n != 0) {
                    return (n > 0) ? 0 : -1;
                }
                return 1;
            } else {
                return -1;
            }
        }
    }


    /**
     * Fetches each entry of list and reports it. With a failure list given, failed entries are
     * added to it and successes stay in list; with null, successes are removed from list. When b
     * is false a failure also cancels that id's listeners, and done is checked before each entry
     * and each listener.
     */
    private void processQueue(final ObjectList list, final ObjectList list2, final boolean b) {
        for (int n = this.dotted ? 1 : 0; n < list.size(); ++n) {
            if (this.done) {
                return;
            }
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final IdLabel idLabel = (IdLabel) list.get(n);
            final int id = IdLabel.getId(idLabel);
            final String label = IdLabel.getLabel(idLabel);
            // The type comes from the label's extension, e.g. "pic.gif" gives "image/gif".
            final String s = "image/" + label.substring(label.lastIndexOf(46) + 1);
            try {
                if (label.startsWith("res://")) {
                    Thread.sleep(4000L);
                    Image.decode(this.getClass().getResourceAsStream(label.substring(6)), s, true);
                } else if (label.startsWith("file://")) {
                } else if (label.startsWith("http://")) {
                    this.downloadImage(label, s, byteArrayOutputStream);
                } else {
                    // Labels with any other scheme are skipped and stay in the list.
                    continue;
                }
                if (this.done) {
                    return;
                }
                // Type codes match readRecord's decoding: png 1, jpg 2, gif 3, xmg 4; any other
                // extension is stored as 1.
                int n2 = 1;
                if (s.equalsIgnoreCase("image/png")) {
                    n2 = 1;
                } else if (s.equalsIgnoreCase("image/jpg")) {
                    n2 = 2;
                } else if (s.equalsIgnoreCase("image/gif")) {
                    n2 = 3;
                } else if (s.equalsIgnoreCase("image/xmg")) {
                    n2 = 4;
                }
                int saveRecord = 0;
                // saveRecord returns the new record id, or -1 when there is no store key or the
                // write failed.
                if (this.cacheEnabled) {
                    saveRecord = this.saveRecord(id, n2, byteArrayOutputStream.toByteArray());
                }
                if (saveRecord == 0) {
                    this.cacheEnabled = false;
                } else {
                    this.cacheEnabled = true;
                }
                for (int n3 = 0; n3 < this.listeners.size(); ++n3) {
                    if (this.done) {
                        return;
                    }
                    final ImageListener imageListener;
                    if ((imageListener = (ImageListener) this.listeners.get(n3)).getId() == id) {
                        // When the result was not stored under storeKey, the listener gets the id
                        // made relative to the current page by subtracting the record counts of
                        // the cacheKey stores for pages 1 to pageCount - 1, e.g. pageCount 3 with
                        // 4 and 6 records and id 12 gives 2.
                        if (saveRecord == 0 || saveRecord == -1) {
                            int n4 = 0;
                            if (this.pageCount > 1) {
                                for (int i = 1; i < this.pageCount; ++i) {
                                    n4 += countCacheRecords(this.cacheKey, i);
                                }
                                n4 = id - n4;
                            } else {
                                n4 = id;
                            }
                            imageListener.onLoaded(n4, this.cacheKey, this.pageCount, n2);
                            if (n3 == this.listeners.size() - 1) {
                                this.done = true;
                            }
                        } else {
                            // Otherwise the listener is pointed at the new record in the storeKey
                            // store.
                            imageListener.onLoaded(saveRecord, this.storeKey, this.pageCount, n2);
                        }
                    }
                }
                if (list2 == null) {
                    // The post-decrement steps the index back so the entry that shifts into this
                    // position is not skipped.
                    list.removeAt(n--);
                }
            } catch (Exception ex) {
                if (!b) {
                    this.cancelListeners(id);
                }
                if (list2 != null) {
                    list2.add(idLabel);
                }
            }
        }
    }


    /**
     * An external cache record holds an int id and an int type; the payload is not read. Listeners
     * with that id are pointed at the record; as in readRecord, the last listener ends the run.
     */
    private void replayRecord(final DataInputStream dataInputStream, final int recordId) throws IOException {
        final int n = dataInputStream.readInt();
        final int n2 = dataInputStream.readInt();
        for (int i = 0; i < this.listeners.size(); ++i) {
            if (this.done) {
                return;
            }
            final ImageListener imageListener;
            if ((imageListener = (ImageListener) this.listeners.get(i)).getId() != n) {
                continue;
            }
            imageListener.onLoaded(recordId, this.cacheKey, this.pageCount, n2);
            if (i == this.listeners.size() - 1) {
                this.done = true;
            }
        }
    }


    /**
     * Decodes one record: id, type code, payload length, then the payload. b true reads compact
     * ints from a package stream and may save the record; b false reads the fixed ints that
     * saveRecord writes, so cached records are never saved again.
     */
    private void readRecord(final DataInputStream dataInputStream, final boolean b) throws IOException {
        final int n = b ? Codec.readCompact(dataInputStream) : dataInputStream.readInt();
        final int n2 = b ? Codec.readCompact(dataInputStream) : dataInputStream.readInt();
        // Codes 1 to 4 map to image types; any other code marks a placeholder record.
        final String s = (n2 == 1) ? "image/png" : ((n2 == 2) ? "image/jpg" : ((n2 == 3) ? "image/gif" : ((n2 == 4) ? "image/xmg" : "dummy")));
        final int readCompact2 = b ? Codec.readCompact(dataInputStream) : dataInputStream.readInt();
        if (s.equals("dummy")) {
            Image image = ImageBlock.blankImage;
            // A placeholder delivers the shared blank image, scaled with its aspect ratio kept to
            // fit the screen less 10 pixels each way, e.g. a 240-wide screen allows 230, so a
            // 460x300 image becomes 230x150.
            final int width = AppManager.getWidth() - 10;
            if (image != null && image.getWidth() > width) {
                image = image.resize(width, image.getHeight() * width / image.getWidth()).setQuality(2).build();
            }
            final int height = AppManager.getHeight() - 10;
            // The second check fits the height too: an image still too large is scaled along its
            // longer side.
            if (image != null && (image.getWidth() > width || image.getHeight() > height)) {
                if (image.getWidth() >= image.getHeight()) {
                    image = image.resize(width, image.getHeight() * width / image.getWidth()).setQuality(2).build();
                } else {
                    image = image.resize(image.getWidth() * height / image.getHeight(), height).setQuality(2).build();
                }
            }

            IdLabel label;
            for (int i = 0; i < this.pending.size(); ++i) {
                if (IdLabel.getId(label = (IdLabel) this.pending.get(i)) == n) {
                    break;
                }
            }
            ImageListener imageListener;
            // Placeholders go straight to onImage and nothing is stored.
            for (int i = 0; i < this.listeners.size() && !this.done; ++i) {
                if ((imageListener = (ImageListener) this.listeners.get(i)).getId() == n) {
                    imageListener.onImage(image);
                }
            }
            return;
        }
        // A real payload is read in full and saved only from package streams while caching is on;
        // a save result of 0 or -1 turns caching off.
        if (readCompact2 > 0) {
            final byte[] array = readBytes(dataInputStream, readCompact2);
            int n4 = 0;
            if (b && this.cacheEnabled) {
                if ((n4 = this.saveRecord(n, n2, array)) != 0 && n4 != -1) {
                    this.cacheEnabled = true;
                } else {
                    this.cacheEnabled = false;
                }
            }
            for (int n5 = 0; n5 < this.listeners.size(); ++n5) {
                if (this.done) {
                    return;
                }
                final ImageListener imageListener2;
                if ((imageListener2 = (ImageListener) this.listeners.get(n5)).getId() == n) {
                    // Same page-relative index as in processQueue when the record was not stored.
                    if (n4 == 0 || n4 == -1) {
                        int n6 = 0;
                        if (this.pageCount > 1) {
                            for (int j = 1; j < this.pageCount; ++j) {
                                n6 += countCacheRecords(this.cacheKey, j);
                            }
                            n6 = n - n6;
                        } else {
                            n6 = n;
                        }
                        imageListener2.onLoaded(n6, this.cacheKey, this.pageCount, n2);
                        if (n5 == this.listeners.size() - 1) {
                            this.done = true;
                        }
                    } else {
                        imageListener2.onLoaded(n4, this.storeKey, this.pageCount, n2);
                    }
                }
            }
            return;
        }
        // A zero or negative length means no image, so that id's listeners are cancelled.
        this.cancelListeners(n);
    }


    /**
     * Reads exactly length bytes in chunks of at most 4096 and throws EOFException if the stream
     * ends first, e.g. 10000 bytes take at least three reads of up to 4096, 4096 and 1808. A
     * length of 0 yields an empty array.
     */
    private static byte[] readBytes(final DataInputStream dataInputStream, final int length) throws IOException {
        final byte[] buffer = new byte[Math.min(length, 4096)];
        final ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
        int remaining = length;
        while (remaining > 0) {
            final int read = dataInputStream.read(buffer, 0, Math.min(remaining, buffer.length));
            if (read < 0) {
                throw new EOFException();
            }
            out.write(buffer, 0, read);
            remaining -= read;
        }
        return out.toByteArray();
    }


    /**
     * Replays the cacheKey store for the current page to the listeners, fetching records by ids 1
     * to getNumRecords(). Any error is swallowed; a store that opened but did not finish the run
     * cancels every listener. Returns true whenever the store opened, so run then skips the
     * network; a missing store returns false.
     */
    private boolean loadCache() {
        if (this.cacheKey == null) {
            return false;
        }
        final String string = "image_" + this.cacheKey + "_" + this.pageCount + "_cache";
        RecordStore openRecordStore = null;
        try {
            final int numRecords =
                    (openRecordStore = RecordStore.openRecordStore(string, false)).getNumRecords();
            for (int i = 1; i <= numRecords; ++i) {
                final byte[] record = openRecordStore.getRecord(i);
                // Host-mode records carry their payload and go through readRecord with plain ints;
                // external-mode records are replayed by record id.
                if (!this.external) {
                    this.readRecord(new DataInputStream(new ByteArrayInputStream(record)), false);
                } else {
                    this.replayRecord(new DataInputStream(new ByteArrayInputStream(record)), i);
                }
                if (this.done) {
                    break;
                }
            }
        } catch (Throwable ex) {
        } finally {
            if (openRecordStore != null) {
                try {
                    openRecordStore.closeRecordStore();
                } catch (Exception ex3) {
                }
            }
            if (openRecordStore != null && !this.done) {
                this.cancelListeners(-1);
            }
        }
        if (openRecordStore != null) {
            return true;
        }
        return false;
    }


    /**
     * Appends one record to the storeKey store for the current page and returns its record id, or
     * -1 with no storeKey or on any failure, including a store that could not be opened. The first
     * call while recreateStore is set deletes and recreates the store, later ones open it without
     * creating. Layout: int id, int type, int length, then the bytes; a null array writes length
     * 0.
     */
    private int saveRecord(final int n, final int n2, final byte[] array) {
        if (this.storeKey == null) {
            return -1;
        }
        final String string = "image_" + this.storeKey + "_" + this.pageCount + "_cache";
        RecordStore openRecordStore = null;
        try {
            if (!this.recreateStore) {
                openRecordStore = RecordStore.openRecordStore(string, false);
            } else {
                try {
                    RecordStore.deleteRecordStore(string);
                } catch (Exception ex) {
                }
                try {
                    openRecordStore = RecordStore.openRecordStore(string, true);
                } catch (Exception ex2) {
                }
            }
            // Read before addRecord so it equals the id the new record receives.
            final int nextRecordID = openRecordStore.getNextRecordID();
            final ByteArrayOutputStream byteArrayOutputStream;
            final DataOutputStream dataOutputStream;
            (dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream())).writeInt(n);
            dataOutputStream.writeInt(n2);
            if (array == null) {
                dataOutputStream.writeInt(0);
            } else {
                dataOutputStream.writeInt(array.length);
                dataOutputStream.write(array, 0, array.length);
            }
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            openRecordStore.addRecord(byteArray, 0, byteArray.length);
            return nextRecordID;
        } catch (Exception ex3) {
            return -1;
        } finally {
            if (openRecordStore != null) {
                try {
                    openRecordStore.closeRecordStore();
                } catch (Exception ex4) {
                }
            }
            // Cleared even on failure, so only the first save of a load can delete the store.
            this.recreateStore = false;
        }
    }


    /**
     * Counts the records in the store for key s and page n, or returns 0 when it cannot be opened.
     */
    private static int countCacheRecords(final String s, final int n) {
        int numRecords = 0;
        final String string = "image_" + s + "_" + n + "_cache";
        RecordStore openRecordStore = null;
        try {
            numRecords = (openRecordStore = RecordStore.openRecordStore(string, false)).getNumRecords();
        } catch (Exception ex) {
        }
        if (openRecordStore != null) {
            try {
                openRecordStore.closeRecordStore();
            } catch (Exception ex) {
            }
        }
        return numRecords;
    }
}
