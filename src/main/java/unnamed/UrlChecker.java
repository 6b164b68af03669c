package unnamed;

/**
 * Tells whether typed text is a web address without the usual prefix: an optional "https://",
 * then a dotted host name or IP address, an optional ":port" and an optional path.
 */
public final class UrlChecker {
    public static boolean matches(String s) {
        if (s.toLowerCase().startsWith("https://"))
            s = s.substring(8);
        int end = s.length();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                end = i;
                break;
            }
        }
        String host = s.substring(0, end);
        int colon = host.indexOf(':');
        if (colon >= 0) {
            String port = host.substring(colon + 1);
            if (port.length() == 0)
                return false;
            for (int i = 0; i < port.length(); i++)
                if (!Character.isDigit(port.charAt(i)))
                    return false;
            host = host.substring(0, colon);
        }
        if (host.length() == 0 || host.indexOf('.') <= 0 || host.endsWith(".") || host.indexOf("..") >= 0)
            return false;
        for (int i = 0; i < host.length(); i++) {
            char c = host.charAt(i);
            if (!(Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c) || c == '-' || c == '.'))
                return false;
        }
        return true;
    }
}
