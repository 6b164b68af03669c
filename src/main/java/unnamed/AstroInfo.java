package unnamed;

import com.pellanex.xbrowser.Utils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * One sign's horoscope: AstroFetcher fills it from the feed and stores it as X_ASTRO_DATA (eleven
 * UTF strings in field order, "" for none); getCurrent reads it back for AstroScreen.
 */
public final class AstroInfo {
    public String overall, love, work, money, health, luckyColor, luckyNumber, matchSign, ringLink, ringText, content;

    /**
     * The stored horoscope, with "" turned back into null; null when nothing is stored.
     */
    public static AstroInfo getCurrent() {
        byte[] bytes = Utils.readRecord("X_ASTRO_DATA", false);
        if (bytes == null) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            AstroInfo info = new AstroInfo();
            info.overall = read(in);
            info.love = read(in);
            info.work = read(in);
            info.money = read(in);
            info.health = read(in);
            info.luckyColor = read(in);
            info.luckyNumber = read(in);
            info.matchSign = read(in);
            info.ringLink = read(in);
            info.ringText = read(in);
            info.content = read(in);
            return info;
        } catch (IOException e) {
            return null;
        }
    }

    private static String read(DataInputStream in) throws IOException {
        String s = in.readUTF();
        return s.length() == 0 ? null : s;
    }
}
