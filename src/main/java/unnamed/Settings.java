/*
 * Holds the browser's settings as static fields and keeps them, with every BookmarkEntry, in one
 * record of the store BROWSER_CFG. load and save walk the same fixed sequence, settings first,
 * then an entry count and the entries, so a value added to one must be added to the other at the
 * same place. Fields outside that sequence keep their defaults at each start. initDownloadPath
 * turns downloadLocation into a folder URL that exists on the device.
 */
package unnamed;

import com.pellanex.xbrowser.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * The browser's settings, kept with the bookmarks and history in the record store BROWSER_CFG.
 * Defaults are the settings screen's "restore defaults" values.
 */
public final class Settings {
    public static int backgroundIndex = 1;
    public static boolean nightMode = false;
    // the theme colour (0xRRGGBB, top byte ignored) BrowserTheme.applyTheme tints with at start
    public static int themeColor = 0x2579DA;
    public static int fontSize = 2;
    public static int linkHighlight = 2;
    // 0 colour, 1 standard, 2 optimal (the image package suffix), 3 no images
    public static int imageQuality = 2;
    public static boolean effectsEnabled = true;
    public static int backlightTime = 50;
    public static boolean imageCacheEnabled = true;
    // 0 silent, 1 vibrate, 2 sound
    public static int notificationMode = 0;
    /**
     * 0 phone folder, 1 memory card, 2 the folder the user typed, as initDownloadPath reads it.
     */
    public static int downloadLocation = 0;
    public static String downloadPath = null;
    // true sends pages through the page proxy
    public static boolean wapTransit = true;
    public static boolean shadowConnection = false;
    public static boolean extraOption = true;
    public static boolean pagination = true;
    public static boolean fillImageBackground = true;
    public static boolean warnMobile = true;
    public static int packedState = 0;
    public static int requestCount = 0;

    public static String serverHost = "server.example";
    public static String imageHost = "images.example";
    // set once the service has given this device a user id; pages load only then
    public static boolean registered = false;
    /**
     * -1 until registration; RegistrationTask starts from this value.
     */
    public static int userId = -1;
    public static int tjPlatform = 0;
    public static int tjAppId = 0;
    public static int tjWidth = 0;
    public static int tjAdId = 0;

    public static boolean homepageLoaded = false;
    public static boolean dirty = false;
    public static DownloadListener downloadListener = null;

    public static void load() {
        // Cleared first so a second load does not duplicate the entries or their counts.
        BookmarkEntry.clearAll();
        byte[] data = Utils.readRecord("BROWSER_CFG", false);
        // No record yet: the fields keep their defaults and only the default bookmarks are added.
        if (data == null) {
            BookmarkEntry.addDefaultBookmarks();
            return;
        }
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            backgroundIndex = dis.readInt();
            nightMode = dis.readBoolean();
            themeColor = dis.readInt();
            fontSize = dis.readInt();
            linkHighlight = dis.readInt();
            imageQuality = dis.readInt();
            effectsEnabled = dis.readBoolean();
            backlightTime = dis.readInt();
            imageCacheEnabled = dis.readBoolean();
            notificationMode = dis.readInt();
            downloadLocation = dis.readInt();
            downloadPath = dis.readUTF();
            // save stores a null path as an empty string; this turns it back to null.
            if (downloadPath.length() == 0) {
                downloadPath = null;
            }
            wapTransit = dis.readBoolean();
            shadowConnection = dis.readBoolean();
            extraOption = dis.readBoolean();
            warnMobile = dis.readBoolean();
            packedState = dis.readInt();
            requestCount = dis.readInt();
            registered = dis.readBoolean();
            userId = dis.readInt();
            tjPlatform = dis.readInt();
            tjAppId = dis.readInt();
            tjWidth = dis.readInt();
            // An entry with both flags counts in both totals.
            for (int n = dis.readInt(); n > 0; n--) {
                BookmarkEntry entry = BookmarkEntry.read(dis);
                BookmarkEntry.entries.add(entry);
                if ((entry.getFlags() & BookmarkEntry.FLAG_HISTORY) != 0) {
                    BookmarkEntry.historyCount++;
                }
                if ((entry.getFlags() & BookmarkEntry.FLAG_BOOKMARK) != 0) {
                    BookmarkEntry.bookmarkCount++;
                }
            }
        } catch (Exception e) {
            // A short or damaged record stops reading there: values and entries read so far stay,
            // the rest keep what they held.
            e.printStackTrace();
        }
    }

    public static void save() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(backgroundIndex);
            dos.writeBoolean(nightMode);
            dos.writeInt(themeColor);
            dos.writeInt(fontSize);
            dos.writeInt(linkHighlight);
            dos.writeInt(imageQuality);
            dos.writeBoolean(effectsEnabled);
            dos.writeInt(backlightTime);
            dos.writeBoolean(imageCacheEnabled);
            dos.writeInt(notificationMode);
            dos.writeInt(downloadLocation);
            dos.writeUTF(downloadPath == null ? "" : downloadPath);
            dos.writeBoolean(wapTransit);
            dos.writeBoolean(shadowConnection);
            dos.writeBoolean(extraOption);
            dos.writeBoolean(warnMobile);
            dos.writeInt(packedState);
            dos.writeInt(requestCount);
            dos.writeBoolean(registered);
            dos.writeInt(userId);
            dos.writeInt(tjPlatform);
            dos.writeInt(tjAppId);
            dos.writeInt(tjWidth);
            // Every entry is written after the count, history and bookmarks alike.
            dos.writeInt(BookmarkEntry.entries.size());
            for (int i = 0; i < BookmarkEntry.entries.size(); i++) {
                ((BookmarkEntry) BookmarkEntry.entries.get(i)).write(dos);
            }
            Utils.writeRecord("BROWSER_CFG", bos.toByteArray(), true);
        } catch (Exception e) {
            // Failures are only printed; the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * Sets downloadPath for downloadLocation (0 phone, 1 card, 2 the typed folder) and tells
     * whether that folder is there. When the phone's (or the typed) folder is absent, the first
     * root the platform lists is used; a missing card is reported.
     */
    public static boolean initDownloadPath() {
        // The card path for 1, the phone path for 0 and 2.
        String path = downloadLocation == 1 ? "file:///mmc/mmc1/" : "file:///ezxlocal/download/mystuff/";
        if (downloadLocation == 2 && downloadPath != null && downloadPath.startsWith("file:///") && downloadPath.length() <= 256) {
            path = downloadPath;
        }
        if (!isDirectory(path)) {
            Enumeration roots = FileSystemRegistry.listRoots();
            if (downloadLocation == 1 || !roots.hasMoreElements()) {
                return false;
            }
            path = "file:///" + roots.nextElement();
            if (!isDirectory(path)) {
                return false;
            }
        }
        // downloadPath changes only on success; on false it keeps its old value.
        downloadPath = path;
        return true;
    }

    /**
     * Any failure to open counts as not a directory; on success the connection is closed after the
     * check.
     */
    private static boolean isDirectory(String path) {
        try {
            FileConnection dir = (FileConnection) Connector.open(path, Connector.READ);
            boolean found = dir.exists() && dir.isDirectory();
            dir.close();
            return found;
        } catch (Exception e) {
            return false;
        }
    }
}
