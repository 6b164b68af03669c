package unnamed;

public final class TextUtil
{
    /** s if it fits in maxWidth, else its longest prefix that fits together with suffix, plus suffix. */
    public static String truncate(Font font, String s, int maxWidth, String suffix)
    {
        if (font.stringWidth(s) <= maxWidth)
            return s;
        int n = s.length();
        while (n > 0 && font.substringWidth(s, 0, n) + font.stringWidth(suffix) > maxWidth)
            n--;
        return s.substring(0, n) + suffix;
    }

    /**
     * Lines of s that fit in width: entry 0 is {line count, widest line}, then {start, length} a
     * line. Breaks at '\n' and spaces, and inside words wider than width. maxLines -1 is no limit.
     */
    public static ObjectList wrap(Font font, String s, int width, int maxLines)
    {
        ObjectList lines = new ObjectList();
        int[] header = new int[2];
        lines.add(header);
        int start = 0;
        while (start < s.length() && (maxLines < 0 || header[0] < maxLines)) {
            int end = start, lastSpace = -1;
            while (end < s.length() && s.charAt(end) != '\n') {
                if (s.charAt(end) == ' ')
                    lastSpace = end;
                if (end > start && font.substringWidth(s, start, end - start + 1) > width)
                    break;
                end++;
            }
            int next = end;
            if (end < s.length() && s.charAt(end) != '\n' && lastSpace > start) {
                end = lastSpace;
                next = lastSpace + 1;
            } else if (end < s.length() && s.charAt(end) == '\n') {
                next = end + 1;
            }
            lines.add(new int[] {start, end - start});
            header[0]++;
            header[1] = Math.max(header[1], font.substringWidth(s, start, end - start));
            start = next;
        }
        return lines;
    }
}
