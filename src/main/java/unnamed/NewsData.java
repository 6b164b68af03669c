package unnamed;

import com.pellanex.xbrowser.Utils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The news NewsWidget shows, as NewsFetcher stores it in X_NEWS_DATA: UTF picture URL, UTF photo
 * link, UTF photo caption, then the headlines, channel news and navigation lists, each an int n
 * and n times UTF title, UTF link (at most 15).
 */
public final class NewsData {
    /** The news picture's URL, "" when there is none. */
    public String pictureUrl;
    /** Link and caption of the picture, null when there is none. */
    public String photoLink, photoCaption;
    public LinkList headlines = new LinkList(this);
    public LinkList channelNews = new LinkList(this);
    public LinkList navigation = new LinkList(this);

    /**
     * The stored news, or null when nothing is stored.
     */
    public static NewsData getCurrent() {
        byte[] bytes = Utils.readRecord("X_NEWS_DATA", false);
        if (bytes == null) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            NewsData news = new NewsData();
            news.pictureUrl = in.readUTF();
            news.photoLink = in.readUTF();
            news.photoCaption = in.readUTF();
            if (news.photoLink.length() == 0) {
                news.photoLink = null;
            }
            if (news.photoCaption.length() == 0) {
                news.photoCaption = null;
            }
            read(in, news.headlines);
            read(in, news.channelNews);
            read(in, news.navigation);
            return news;
        } catch (IOException e) {
            return null;
        }
    }

    private static void read(DataInputStream in, LinkList list) throws IOException {
        list.count = in.readInt();
        for (int i = 0; i < list.count; i++) {
            list.titles[i] = in.readUTF();
            list.links[i] = in.readUTF();
        }
    }
}
