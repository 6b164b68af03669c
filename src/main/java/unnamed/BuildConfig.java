package unnamed;

import com.pellanex.xbrowser.Utils;

import java.io.InputStream;

/**
 * The build's identity sent with registration, read from the key=value lines of the resource
 * /build.properties.
 */
public final class BuildConfig {
    public static String sourceId;
    public static String name;
    public static String app;
    public static String alias;
    public static String buildNumber;

    public void load() throws java.io.IOException {
        InputStream in = getClass().getResourceAsStream("/build.properties");
        String text = new String(Utils.readFully(in), "UTF-8");
        in.close();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            start = end + 1;
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            if (key.equals("sourceId")) {
                sourceId = value;
            } else if (key.equals("name")) {
                name = value;
            } else if (key.equals("app")) {
                app = value;
            } else if (key.equals("alias")) {
                alias = value;
            } else if (key.equals("buildNumber")) {
                buildNumber = value;
            }
        }
    }
}
