package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * The phone's key codes and its platform. Platforms: 4100 Nokia, 4102 Sony Ericsson, 4103 a
 * phone that reports "IMEI", 0 any other (4101 is not detected).
 */
public final class KeyCodes {
    /** Left soft key: opens the menus. */
    public static int softLeft = -6;
    /** Right soft key: back and cancel. */
    public static int backKey = -7;
    /** Left soft key where it stands under the select icon (SearchScreen, the promo). */
    public static int selectKey = -6;
    /** Closes a window or deletes; set from Utils.BACK_KEY at start. */
    public static int cancelKey = -8;
    /** Ends T9 input. */
    public static int t9CloseKey = -7;
    /** T9 letter mode (qwerty phones) rather than digit mode. */
    public static boolean letterMode;
    private static int platform;

    public static void init(MIDlet midlet) {
        String name = System.getProperty("microedition.platform");
        if (System.getProperty("com.nokia.mid.imei") != null
                || (name != null && name.startsWith("Nokia"))) {
            platform = 4100;
        } else if (System.getProperty("com.sonyericsson.imei") != null
                || (name != null && name.startsWith("SonyEricsson"))) {
            platform = 4102;
        } else if (System.getProperty("IMEI") != null) {
            platform = 4103;
        }
    }

    public static int getPlatform() {
        return platform;
    }

    /**
     * The MIDP game action of a key: UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8, else 0. Digits and
     * other characters are never actions.
     */
    public static int getGameAction(int keyCode) {
        if (keyCode >= 0) {
            return 0;
        }
        try {
            return ((Canvas) AppManager.getCanvas()).getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
