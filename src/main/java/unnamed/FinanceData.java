package unnamed;

import com.pellanex.xbrowser.Utils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The finance feed: up to 6 news (ArticleInfo: url, title), the chart picture's URL and up to 2
 * stock quotes. FinanceLoader fills the pre-built items while parsing and stores them as
 * X_FINANCE_DATA; load reads that record back for FinanceWidget.
 */
public final class FinanceData {
    public int newsCount;
    public ArticleInfo[] news = new ArticleInfo[6];
    public String pictureUrl;
    public int stockCount;
    public Stock[] stocks = { new Stock(), new Stock() };

    public FinanceData() {
        for (int i = 0; i < news.length; i++) {
            news[i] = new ArticleInfo(this);
        }
    }

    /** One quote, the prices as the feed writes them. */
    public static final class Stock {
        public String stockId, stockName, nowPrice, yesterdayPrice, openPrice, maxPrice, minPrice;
    }

    /**
     * Reads X_FINANCE_DATA: int news count, url and title per news, the picture URL, int stock
     * count, seven strings per stock. Null when nothing is stored.
     */
    public static FinanceData load() {
        byte[] bytes = Utils.readRecord("X_FINANCE_DATA", false);
        if (bytes == null) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            FinanceData data = new FinanceData();
            data.newsCount = in.readInt();
            for (int i = 0; i < data.newsCount; i++) {
                data.news[i].url = in.readUTF();
                data.news[i].title = in.readUTF();
            }
            data.pictureUrl = in.readUTF();
            data.stockCount = in.readInt();
            for (int i = 0; i < data.stockCount; i++) {
                Stock s = data.stocks[i];
                s.stockId = in.readUTF();
                s.stockName = in.readUTF();
                s.nowPrice = in.readUTF();
                s.yesterdayPrice = in.readUTF();
                s.openPrice = in.readUTF();
                s.maxPrice = in.readUTF();
                s.minPrice = in.readUTF();
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
