package unnamed;

import com.pellanex.xbrowser.Utils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The downloads feed UpdateScreen lists, as UpdateTask stores it in X_UPDATE_DATA: int section
 * count, then per section UTF title, int n and n times UTF name, UTF url.
 */
public final class NewsFeed {
    public int count;
    public Section[] sections;

    public static final class Section {
        public String title;
        public int count;
        public String[] names;
        public String[] urls;
    }

    /**
     * The stored feed, or null when nothing is stored.
     */
    public static NewsFeed load() {
        byte[] bytes = Utils.readRecord("X_UPDATE_DATA", false);
        if (bytes == null) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            NewsFeed feed = new NewsFeed();
            feed.count = in.readInt();
            feed.sections = new Section[feed.count];
            for (int i = 0; i < feed.count; i++) {
                Section s = feed.sections[i] = new Section();
                s.title = in.readUTF();
                s.count = in.readInt();
                s.names = new String[s.count];
                s.urls = new String[s.count];
                for (int j = 0; j < s.count; j++) {
                    s.names[j] = in.readUTF();
                    s.urls[j] = in.readUTF();
                }
            }
            return feed;
        } catch (IOException e) {
            return null;
        }
    }
}
