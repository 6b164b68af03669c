/*
 * Keeps one shared list of download records, restored from and rewritten to a record store.
 * addTask creates a SliceDownloader for a record and starts it. The downloader then calls back
 * onProgress, onUpdate, onComplete or onError. Each callback finds the record by its downloader,
 * copies the numbers into it, and passes the change on to the download screen when one is set.
 * Removal stops and releases the downloader before the record is dropped, and can also delete the
 * file and its .cfg companion. Every change to the list ends in save().
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import com.pellanex.xbrowser.DownloadScreen;
import com.pellanex.xbrowser.Utils;

/**
 * The download manager. Keeps the list of downloads (UpdateInfo records: url, name = the key,
 * description = local file, totalLength, downloadedLength, percent), runs a
 * SliceDownloader for each started one and reports their progress to the download screen.
 * The list is kept in the record store DOWNLOAD_DATA.
 */
public final class DownloadListener {
    /** The download screen while it is shown. */
    public static DownloadScreen callback;

    private static DownloadListener instance;

    /**
     * New records go in at index 0, so the newest download comes first. Apart from load(), which
     * runs in the constructor, every user of this list runs synchronized on this object.
     */
    private final Vector items = new Vector();
    /**
     * This is shared by all downloaders, so the 500 ms limit on onUpdate refreshes applies across
     * all downloads together.
     */
    private long lastRefresh;

    /**
     * The first call loads the saved list; after reset() the next call builds a fresh instance and
     * loads the list again.
     */
    public static DownloadListener getInstance() {
        if (instance == null) {
            instance = new DownloadListener();
        }
        return instance;
    }

    private DownloadListener() {
        load();
        Settings.downloadListener = this;
    }

    public static void reset() {
        if (instance != null) {
            instance.stop();
        }
        instance = null;
        Settings.downloadListener = null;
    }

    public void setListener(DownloadScreen listener) {
        callback = listener;
    }

    public synchronized UpdateInfo getItem(int i) {
        // An index at or past the end of the list gives null.
        if (i >= items.size()) {
            return null;
        }
        return (UpdateInfo) items.elementAt(i);
    }

    /**
     * Adds a download (isNew) or starts a listed one again. exists[0] tells that the URL is
     * listed already. Returns the record, or null when it could not be started.
     */
    public synchronized UpdateInfo addTask(boolean[] exists, String url, String referer, String path, boolean silent, boolean isNew) {
        UpdateInfo info = null;
        // URLs are compared ignoring case, so two URLs that differ only in case count as the same
        // download.
        for (int i = 0; i < items.size(); ++i) {
            UpdateInfo u = (UpdateInfo) items.elementAt(i);
            if (u.url.equalsIgnoreCase(url)) {
                info = u;
                break;
            }
        }
        if (isNew) {
            if (info != null) {
                exists[0] = true;
                return null;
            }
            if (path == null) {
                String name = url.substring(url.lastIndexOf('/') + 1);
                path = getDirectory() + (name.length() == 0 ? "index.htm" : name);
            }
            info = new UpdateInfo();
            info.url = url;
            // name is the URL itself, and deleteFile looks records up by that value.
            info.name = url;
            info.description = path;
        } else if (info == null) {
            return null;
        }
        int[] err = new int[1];
        // One connection a download: MicroEmulator's FileConnection cuts the file where
        // openOutputStream(offset) starts, so slices are written one after another.
        SliceDownloader sd = new SliceDownloader(err, url, referer, path, silent, 1, 102400);
        // The constructor reports through err[0]. When err[0] stays 0, nothing is listed, saved or
        // started, and the caller gets null.
        if (err[0] == 0) {
            return null;
        }
        sd.setListener(this);
        info.downloader = sd;
        if (isNew) {
            items.insertElementAt(info, 0);
        }
        // The record takes the downloader's path and lengths and is saved before start(), so the
        // stored list already holds it when the download begins.
        update(info);
        save();
        sd.start();
        return info;
    }

    /** Removes the download whose name is key, with its files when deleteFiles. */
    public synchronized void deleteFile(String key, boolean deleteFiles) {
        // Only the first record whose name equals key is removed, and the list is saved even when
        // no record matched.
        for (int i = 0; i < items.size(); ++i) {
            UpdateInfo info = (UpdateInfo) items.elementAt(i);
            if (info.name.equals(key)) {
                remove(info, deleteFiles);
                break;
            }
        }
        save();
    }

    /** Removes every unfinished download. */
    public synchronized void cancelAll(boolean deleteFiles) {
        // The loop walks backwards so that a removal does not shift the next element to check:
        // with [A, B] both unfinished, B at index 1 goes first, then A.
        for (int i = items.size() - 1; i >= 0; --i) {
            UpdateInfo info = (UpdateInfo) items.elementAt(i);
            if (info.percent < 100) {
                remove(info, deleteFiles);
            }
        }
        save();
    }

    /** Removes every finished download. */
    public synchronized void clearFinished(boolean deleteFiles) {
        for (int i = items.size() - 1; i >= 0; --i) {
            UpdateInfo info = (UpdateInfo) items.elementAt(i);
            if (info.percent >= 100) {
                remove(info, deleteFiles);
            }
        }
        save();
    }

    /** Stops every download, keeping what it has for a later resume. */
    public synchronized void stop() {
        for (int i = 0; i < items.size(); ++i) {
            UpdateInfo info = (UpdateInfo) items.elementAt(i);
            // Records loaded from the store have no downloader until addTask starts them again, so
            // they are skipped here.
            if (info.downloader != null) {
                info.downloader.stop();
                info.downloader.release();
                update(info);
            }
        }
        save();
    }

    public synchronized int getActiveCount() {
        int n = 0;
        for (int i = 0; i < items.size(); ++i) {
            UpdateInfo info = (UpdateInfo) items.elementAt(i);
            // Only downloaders reporting status 0 are counted.
            if (info.downloader != null && info.downloader.getStatus() == 0) {
                n++;
            }
        }
        return n;
    }

    String getDirectory() {
        // The download path is set up on first use and reused after that.
        if (Settings.downloadPath == null) {
            Settings.initDownloadPath();
        }
        return Settings.downloadPath;
    }

    /**
     * A progress report saves the list and always refreshes the screen. onUpdate below only copies
     * the numbers and refreshes at most once every 500 ms, without saving.
     */
    synchronized void onProgress(SliceDownloader sd) {
        UpdateInfo info = find(sd);
        if (info != null) {
            update(info);
            save();
        }
        refresh(sd);
    }

    synchronized void onUpdate(SliceDownloader sd) {
        UpdateInfo info = find(sd);
        if (info != null) {
            update(info);
        }
        if (System.currentTimeMillis() - lastRefresh >= 500) {
            lastRefresh = System.currentTimeMillis();
            refresh(sd);
        }
    }

    synchronized void onComplete(SliceDownloader sd) {
        UpdateInfo info = find(sd);
        if (info != null) {
            update(info);
            // percent is forced to 100 after update(), so clearFinished and cancelAll treat the
            // record as finished even if the downloader reported less.
            info.percent = 100;
            save();
        }
        refresh(sd);
    }

    synchronized void onError(SliceDownloader sd, int error) {
        UpdateInfo info = find(sd);
        if (info != null) {
            update(info);
            save();
        }
        // callback is read once into a local, so the null check and the call see the same screen.
        DownloadScreen screen = callback;
        if (screen != null) {
            screen.onFileError(sd, error);
        }
    }

    private void refresh(SliceDownloader sd) {
        DownloadScreen screen = callback;
        if (screen != null) {
            screen.onDownloadChanged(sd);
        }
    }

    private UpdateInfo find(SliceDownloader sd) {
        for (int i = 0; i < items.size(); ++i) {
            UpdateInfo info = (UpdateInfo) items.elementAt(i);
            // Records are matched by identity, since each record holds the downloader that was
            // started for it.
            if (info.downloader == sd) {
                return info;
            }
        }
        return null;
    }

    private static void update(UpdateInfo info) {
        SliceDownloader sd = info.downloader;
        // When the downloader has a path, it replaces the recorded one, so a later deletion uses
        // that path.
        if (sd.getFilePath() != null) {
            info.description = sd.getFilePath();
        }
        info.totalLength = sd.getTotalLength();
        info.downloadedLength = sd.getDownloadedLength();
        info.percent = sd.getPercent();
    }

    private void remove(UpdateInfo info, boolean deleteFiles) {
        // The downloader is stopped and released before the record is dropped from the list.
        if (info.downloader != null) {
            info.downloader.stop();
            info.downloader.release();
            info.downloader = null;
        }
        items.removeElement(info);
        if (deleteFiles) {
            // Both the file and its companion path + ".cfg" are deleted.
            delete(info.description);
            delete(info.description + ".cfg");
        }
    }

    private static void delete(String path) {
        try {
            // Any failure to open, test or delete is ignored, so the removal still completes.
            FileConnection fc = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            if (fc.exists()) {
                fc.delete();
            }
            fc.close();
        } catch (Exception e) {
        }
    }

    private void load() {
        // A missing record leaves the list empty.
        byte[] data = Utils.readRecord("DOWNLOAD_DATA", false);
        if (data == null) {
            return;
        }
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            // Fields are read in the order save() writes them: a count, then for each record url,
            // name and description as UTF strings, two longs and an int. On a read failure, the
            // records read so far are kept.
            int n = dis.readInt();
            for (int i = 0; i < n; ++i) {
                UpdateInfo info = new UpdateInfo();
                info.url = dis.readUTF();
                info.name = dis.readUTF();
                info.description = dis.readUTF();
                info.totalLength = dis.readLong();
                info.downloadedLength = dis.readLong();
                info.percent = dis.readInt();
                items.addElement(info);
            }
        } catch (Exception e) {
        }
    }

    private void save() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(items.size());
            for (int i = 0; i < items.size(); ++i) {
                UpdateInfo info = (UpdateInfo) items.elementAt(i);
                dos.writeUTF(info.url);
                dos.writeUTF(info.name);
                dos.writeUTF(info.description);
                dos.writeLong(info.totalLength);
                dos.writeLong(info.downloadedLength);
                dos.writeInt(info.percent);
            }
            // The whole list is rewritten on each save. Downloaders are not stored, so after a
            // reload every record has no downloader.
            Utils.writeRecord("DOWNLOAD_DATA", bos.toByteArray(), true);
        } catch (Exception e) {
        }
    }
}
