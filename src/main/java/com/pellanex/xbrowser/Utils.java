/*
 * Static helpers used across the browser: back-key setup, URL detection, two percent-encoders and
 * relative-URL resolution, memory checks, drawing borders from arrays of edge and corner images,
 * sound and vibration playback, storage of a single record in a record store, stream reading, ID
 * generation and folder creation through the file connection API. The class holds no mutable
 * state; BACK_KEY is its only field. Several helpers catch exceptions and report failure by
 * returning null or false, by showing a Notifier message, or not at all.
 */
package com.pellanex.xbrowser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import unnamed.BackgroundPainter;
import unnamed.Graphics;
import unnamed.Image;
import unnamed.KeyCodes;
import unnamed.KeySetup;
import unnamed.Notifier;
import com.pellanex.xbrowser.RandomSource;
import unnamed.UrlChecker;

/**
 * Utilities
 */
public final class Utils {

  /**
   * On platform 4101 the platform's own back key code is used; on any other platform the fixed
   * code -8 is used.
   */
  public static final int BACK_KEY = KeyCodes.getPlatform() == 4101 ?
    KeyCodes.backKey : -8;

  public static void dispatchBackKey() {
    KeySetup.setCancelKey(BACK_KEY, false, 0, 0);
  }

  public static boolean isUrl(String string) {
    if (string == null || string.length() == 0) return false;

    final String lowerCaseString = string.toLowerCase();
    if (lowerCaseString.startsWith("http://")
      || lowerCaseString.startsWith("www") ||
      lowerCaseString.startsWith("/")
      || lowerCaseString.startsWith("./")
      || lowerCaseString.startsWith("../"))
      return true;

    return UrlChecker.matches(string);
  }

  public static boolean hasFreeMemory() {
    // Memory counts as low below 5000 free bytes, as reported by the runtime.
    return Runtime.getRuntime().freeMemory() >= 5000;
  }

  /**
   * Returns true whenever memory was low at the first check, even if the collection below frees
   * enough. The user is notified in that case, and if memory is still low afterwards the canvas
   * background is closed.
   */
  public static boolean checkMemory() {
    boolean insufficientMemory = false;
    if (!Utils.hasFreeMemory()) {
      insufficientMemory = true;
      Runtime.getRuntime().gc();
      final String errMsg =
        "Текущая память переполнена, закройте некоторые окна";
      Notifier.show(errMsg, 4000);

      if (!Utils.hasFreeMemory())
        BrowserTheme.canvasBackground.close();
    }

    return insufficientMemory;
  }

  /** borderFrames: corners and edges clockwise from the top-left corner */
  public static void drawFrame(Graphics g, int x, int y, int width,
    int height, boolean minimized,
    Image[] borderFrames, int paintFlags) {

    // The frame lies outside the content rectangle. Width grows by the widths of the top-left
    // corner (0) and the bottom-right corner (4), and height grows by their heights.
    final int adjustedWidth = width + borderFrames[0].getWidth()
      + borderFrames[4].getWidth();
    final int adjustedHeight = height + borderFrames[0].getHeight()
      + borderFrames[4].getHeight();

    final int translateX = x - borderFrames[0].getWidth();
    final int translateY = y - borderFrames[0].getHeight();
    // Drawing happens in frame-local coordinates: for x = 10 and a 6-pixel-wide corner, the origin
    // moves to 4. The reverse translate at the end keeps the caller's coordinates unchanged.
    g.translate(translateX, translateY);

    // Draw top border
    borderFrames[0].draw(g, 0, 0, 20);
    // The top edge tiles image 1 between the two top corners, 0 and 2.
    BackgroundPainter.paintTiled(g, borderFrames[0].getWidth(), 0,
      adjustedWidth - borderFrames[0].getWidth() -
      borderFrames[2].getWidth(),
      borderFrames[1].getHeight(), borderFrames[1]);
    borderFrames[2].draw(g,
      adjustedWidth - borderFrames[2].getWidth(), 0, 20);

    // Draw right border
    BackgroundPainter.paintTiled(g, adjustedWidth - borderFrames[3].getWidth(),
      borderFrames[2].getHeight(),
      borderFrames[3].getWidth(), adjustedHeight -
      borderFrames[2].getHeight() - borderFrames[4].getHeight(),
      borderFrames[3]);

    // Draw bottom border
    borderFrames[4].draw(g, adjustedWidth - borderFrames[4].getWidth(),
      adjustedHeight - borderFrames[4].getHeight(), 20);

    // The bottom edge tiles image 5 between the bottom-left corner (6) and the bottom-right corner
    // (4).
    BackgroundPainter.paintTiled(g, borderFrames[6].getWidth(),
      adjustedHeight - borderFrames[5].getHeight(), adjustedWidth -
      borderFrames[6].getWidth() - borderFrames[4].getWidth(),
      borderFrames[5].getHeight(), borderFrames[5]);

    borderFrames[6].draw(g, 0,
      adjustedHeight - borderFrames[6].getHeight(), 20);

    // Draw left border
    BackgroundPainter.paintTiled(g, 0, borderFrames[0].getHeight(),
      borderFrames[7].getWidth(), adjustedHeight -
      borderFrames[0].getHeight() - borderFrames[6].getHeight(),
      borderFrames[7]);

    g.translate(-translateX, -translateY);
  }

  /**
   * Draws a straight border of the given total length: start cap from frame 0, tiled middle from
   * frame 1 and end cap from frame 2, laid out along x when horizontal and along y otherwise.
   */
  public static void drawBorder(Graphics g, int x, int y, int length,
    Image[] borderFrames, boolean horizontal) {
    borderFrames[0].draw(g, x, y, 20);
    if (horizontal) {
      BackgroundPainter.paintTiled(g, x + borderFrames[0].getWidth(), y,
        length - borderFrames[0].getWidth() -
        borderFrames[2].getWidth(), borderFrames[1].getHeight(),
        borderFrames[1]);
      borderFrames[2].draw(g, x + length - borderFrames[2].getWidth(), y,
        20);
    } else {
      BackgroundPainter.paintTiled(g, x, y + borderFrames[0].getHeight(),
        borderFrames[1].getWidth(), length - borderFrames[0].getHeight() -
        borderFrames[2].getHeight(), borderFrames[1]);

      borderFrames[2].draw(g, x, y + length - borderFrames[2].getHeight(),
        20);
    }
  }

  public static String urlEncode(String source, String charset) {
    String encoding = charset;
    // An empty charset falls back to utf-8, and an unsupported one falls back to the platform
    // default encoding.
    if (encoding.length() == 0) encoding = "utf-8";

    byte[] buf;
    try {
      buf = source.getBytes(encoding);
    } catch (UnsupportedEncodingException e) {
      buf = source.getBytes();
    }

    StringBuffer result = new StringBuffer(buf.length * 3);
    for (int i = 0; i < buf.length; i++) {
      byte b = buf[i];
      // Bytes are signed, so every non-ASCII byte is negative and falls through to
      // percent-encoding. '/' is kept, so path separators stay readable.
      if (((b >= 'A') && (b <= 'Z')) ||
        ((b >= 'a') && (b <= 'z')) ||
        ((b >= '0') && (b <= '9')) ||
        (b == '-') ||
        (b == '_') ||
        (b == '.') ||
        (b == '~') ||
        (b == '/')) {
        result.append((char) b);
        continue;
      }

      if (b == ' ') { // a space is written as '+'
        result.append('+');
        continue;
      }

      result.append('%');
      // OR-ing 0x100 forces three hex digits and substring(1) keeps the last two, so byte 0x0A
      // becomes "0a" rather than "a"; hex digits are lower case here.
      result.append(Integer.toHexString(((int) b & 0xff) | 0x100).substring(1));
    }

    return result.toString();
  }

  /**
   * Unlike urlEncode, this keeps '%' and the URL syntax characters, so a built or partly encoded
   * URL passes through unchanged. It escapes the rest with upper-case hex (a space becomes "%20")
   * and returns null for null input or any exception.
   */
  public static String encodeUrlKeepSyntax(String source, String charset) {
    if (source == null) return null;

    try {
      if (charset.length() == 0)
        charset = "utf-8";

      byte[] buf;
      try {
        buf = source.getBytes(charset);
      } catch (UnsupportedEncodingException e) {
        buf = source.getBytes();
      }

      final StringBuffer result = new StringBuffer(buf.length * 3);
      for (int i = 0; i < buf.length; i++) {
        final byte b = buf[i];
        if (b >= 'A' && b <= 'Z'
          || b >= 'a' && b <= 'z'
          || b >= '0' && b <= '9'
          || b == '.' || b == '-'

          // Keepable symbols
          || b == '%' || b == '_' || b == '!' || b == '~' || b == '*'
          || b == '\'' || b == '(' || b == ')' || b == '=' || b == '#'
          || b == '?' || b == '/' || b == '$' || b == ','
          || b == '+' || b == ':' || b == ';' || b == '&' || b == '\\') {
          result.append((char) b);
        } else {
          result.append('%');
          result.append(Integer.toHexString(((int) b & 0xFF) | 0x100).substring(1).toUpperCase());
        }
      }

      return result.toString();
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * @param url - url to resolve
   * @param baseUrl - base url
   */
  public static String resolveUrl(String url, String baseUrl) {
    // Only http and https URLs count as absolute; any other string is resolved against the base.
    if (url.startsWith("http://") || url.startsWith("https://")) return url;

    if (baseUrl == null) return url;

    // A base ending in a file name resolves against its folder; a bare host gets its '/'.
    if (baseUrl.lastIndexOf('/') != baseUrl.length() - 1)
      baseUrl = baseUrl.lastIndexOf('/') > baseUrl.indexOf("//") + 1
        ? baseUrl.substring(0, baseUrl.lastIndexOf('/') + 1) : baseUrl + '/';

    if (url.startsWith("/")) {
      final String hostUrl;
      if (baseUrl.startsWith("http://")) { // http://a.b.c/d/e/f.html
        hostUrl = baseUrl.substring(0, baseUrl.indexOf('/', 7) + 1); // http://a.b.c/
      } else if (baseUrl.startsWith("https://")) {
        hostUrl = baseUrl.substring(0, baseUrl.indexOf('/', 8) + 1); // https://a.b.c/
      } else {
        hostUrl = baseUrl.substring(0, baseUrl.indexOf('/') + 1); // a.b.c/
      }
      return hostUrl + url.substring(1);
    }

    if (url.startsWith("./")) return baseUrl + url.substring(2);

    if (url.startsWith("../")) {
      final int lastSlashPos = baseUrl.lastIndexOf('/', baseUrl.length() - 2);
      if (lastSlashPos > baseUrl.indexOf("//") + 1) { // a slash of the path, not of the scheme
        baseUrl = baseUrl.substring(0, lastSlashPos + 1);
        return resolveUrl(url.substring(3), baseUrl);
      }

      // At the host root there is no folder left to climb, so this "../" is dropped and the
      // remainder is appended as is.
      return baseUrl + url.substring(3);
    }

    // Plain relative names, including bare file names, are appended to the folder base.
    return baseUrl + url;
  }

  public static void playSound(String soundRes, int effects) {
    try {
      if (soundRes != null) {
        // audio/mpeg is assumed unless the name ends in WAV or MID, compared case-insensitively.
        String type = "audio/mpeg";
        if (soundRes.toUpperCase().endsWith("WAV"))
          type = "audio/x-wav";
        else if (soundRes.toUpperCase().endsWith("MID"))
          type = "audio/midi";
        // The resource is looked up through the String class, so a name without a leading '/'
        // would resolve inside the java.lang package.
        final InputStream is = type
          .getClass().getResourceAsStream(soundRes);
        final Player p = Manager.createPlayer(is, type);
        // Player and stream are released when the sound has ended or failed.
        p.addPlayerListener(new PlayerListener() {
          public void playerUpdate(Player player, String event, Object data) {
            if (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.ERROR.equals(event)) {
              player.close();
              try {
                is.close();
              } catch (IOException e) {
              }
            }
          }
        });
        p.realize();
        final VolumeControl vc = (VolumeControl) p
          .getControl("VolumeControl");
        // Volume is raised to the top of the 0 to 100 range when the player offers a
        // VolumeControl.
        if (vc != null) vc.setLevel(100);
        p.start();
      }

      // Vibration runs on its own thread and starts even when soundRes is null; any exception in
      // this method is ignored.
      if (effects != 0) {
        final VibrateThread vibThread = new VibrateThread(effects);
        vibThread.start();
      }
    } catch (Exception e) {
    }
  }

  public static boolean isSimilarColor(int colorA, int colorB) {
    // Each channel has its own tolerance: red within 24, green within 16 and blue within 64. For
    // 0x102030 and 0x283050 the differences are 24, 16 and 32, so the two colors count as similar.
    return Math.abs(((colorA >> 16) & 0xff) - ((colorB >> 16) & 0xff)) <= 24
      && Math.abs(((colorA >> 8) & 0xff) - ((colorB >> 8) & 0xff)) <= 16
      && Math.abs((colorA & 0xff) - (colorB & 0xff)) <= 64;
  }

  public static byte[] readRecord(String name, boolean createIfNeeded) {
    byte[] ret = null;
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore(name, createIfNeeded);
      // Only record 1 is read. Null comes back when the store is missing, empty or fails to open,
      // and a store that was opened is closed again.
      ret = rs.getRecord(1);
    } catch (Exception e) {
    } finally {
      try {
        if (rs != null) rs.closeRecordStore();
      } catch (Exception e) {
      }
    }
    return ret;
  }

  public static void writeRecord(String name, byte[] data,
    boolean createIfNeeded) {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore(name, createIfNeeded);
      // An empty store gets its first record added; otherwise record 1 is overwritten, so repeated
      // writes keep replacing the record that readRecord reads. Failures are ignored.
      if (rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
      else rs.setRecord(1, data, 0, data.length);
    } catch (Exception e) {
    } finally {
      try {
        if (rs != null) rs.closeRecordStore();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Reads byte by byte until end of stream; the stream is left open for the caller to close.
   */
  public static byte[] readFully(InputStream is) throws IOException {
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    int x;
    while ((x = is.read()) != -1) baos.write(x);
    final byte[] out = baos.toByteArray();
    baos.close();
    return out;
  }

  public static String generateId() {
    long l = System.currentTimeMillis();
    String abs = "JS1" + l;
    // The ID is "JS1" followed by the current milliseconds, then b + 100 and a + 100000000, which
    // give the random parts a fixed width with a leading 1. For example, b = 5 and a = 42 give
    // "105" and "100000042".
    int a = Math.abs(RandomSource.random.nextInt()) % 99999999;
    int b = Math.abs(RandomSource.random.nextInt()) % 99;
    String test = abs + String.valueOf(b + 100)
      + String.valueOf(a + 100000000);
    return test;
  }

  public static boolean ensureDirectories(String _path) {
    try {
      String path = _path.replace('\\', '/');
      if (path.startsWith("file:///")) path = path.substring(8);
      if (!path.endsWith("/")) path += "/";
      int index = path.indexOf(":/");
      // A path without a drive-style ":/" root is rejected before any connection is opened.
      if (index < 0) return false;
      int prev = path.indexOf('/', index + 2);
      while (prev > 0) {
        String subPath = path.substring(0, prev);

        final FileConnection dir =
          (FileConnection) Connector.open("file:///" + subPath + "/", Connector.READ_WRITE);
        try {
          if (!dir.exists() || !dir.isDirectory()) dir.mkdir();
        } finally {
          dir.close();
        }

        prev = path.indexOf('/', prev + 1);
      }
    } catch (Exception e) {
      // Any exception shows this notice and returns false; folders created before the failure
      // remain.
      Notifier.show("Доступ к документам запрещен", 4000);
      return false;
    }
    return true;
  }

}
