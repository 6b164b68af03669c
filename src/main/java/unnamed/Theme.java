package unnamed;

/**
 * The paint style that lists and forms read while painting. Screens save, set and restore it
 * around their own painting.
 */
public final class Theme {
    public static int backgroundColor;
    public static int textColor;
    public static int foregroundColor;
    public static int fillMode;
    public static int borderWidth;
    public static int fontSize;
    public static int color;
    public static int offset;
    public static boolean themeFlag;
    public static boolean dirty;
    public static boolean showBorder;
    public static boolean showShadow;
    public static boolean showFocus;
    public static boolean scrollbar;
    public static boolean softkeys;
    public static boolean fullscreen;
    public static boolean enabled;
    public static boolean transparent;
}
