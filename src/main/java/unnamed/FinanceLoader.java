/*
 * Runs on a background thread to fetch a finance feed, persist it, then fetch its picture for a
 * FinanceWidget. parseFeed walks the feed XML with KXmlParser into data, keeping at most 6 news
 * items and 2 stocks. On success the data is serialised into the record X_FINANCE_DATA and the
 * widget is told it was stored; otherwise it is told the feed failed. The picture URL is then read
 * in 500-byte chunks, decoded into an Image, saved to X_FINANCE_PIC and delivered through
 * onDataLoaded. Memory is checked before most steps; low memory aborts, mostly with a null image.
 */
package unnamed;

import com.pellanex.xbrowser.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Stack;

import org.kxml2.io.KXmlParser;

// Fetches finance/stock widget content: the feed (news + stocks) and the accompanying picture.
public final class FinanceLoader implements Runnable
{
    /**
     * Sent as the st query value of the feed request.
     */
    private String url = "";
    private FinanceData data = new FinanceData();
    private KXmlParser parser = new KXmlParser();
    private UrlUtil connection;
    private InputStream stream;
    /**
     * Names of open elements; the top is the element whose text is being read.
     */
    private Stack tagStack = new Stack();

    private FinanceWidget listener = null;

    /**
     * These flags are true between the start and end of a NewsInfo or StockInfo element; text
     * outside both is only checked for PictureUrl.
     */
    private boolean inNews = false;
    private boolean inStock = false;
    /**
     * Static, so the most recent picture's type is shared by all loaders; it stays image/gif until
     * a download sets it.
     */
    private static String contentType = "image/gif";

    public FinanceLoader(String feedUrl, FinanceWidget listener)
    {
        this.url = feedUrl; this.listener = listener;
    }

    /**
     * The argument is ignored; any call detaches the current listener, so the null-checked
     * callbacks stop firing.
     */
    public final void clearListener(FinanceWidget listener) {this.listener = null;}

    // Releases the connection, parser and stream.
    private void close()
    {
        // Release HTTP connection
        if(connection != null) {connection.close(); connection = null;}
        if(parser != null) {parser = null;}
        if(stream != null) {stream = null;}
    }

    public final void run()
    {try {
        // Load XML feed content from the server
        if(Utils.checkMemory()) {this.close(); return;}
        if(this.parseFeed(this.url))
        {
            if(Utils.checkMemory()) {this.close(); listener.onDataLoaded((Image) null); return;}
            // Write into storage; nothing is stored if memory runs low midway.
            try{
                if(data != null && !Utils.checkMemory()) {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(os);
// Record layout: an int news count, then url and title for each item, then the picture URL, an int
// stock count, and seven strings per stock. Null fields are written as empty strings, and any
// reader must follow this order.
save:
                    {
                    dos.writeInt(data.newsCount);
                    for(int i = 0; i < data.newsCount; i++)
                    {
                        if(Utils.checkMemory()) {break save;}
                        dos.writeUTF(data.news[i].url == null ? "" : data.news[i].url);
                        dos.writeUTF(data.news[i].title == null ? "" : data.news[i].title);
                    }
                    dos.writeUTF(data.pictureUrl == null ? "": data.pictureUrl);
                    dos.writeInt(data.stockCount);
                        for(int i = 0; i < data.stockCount; i++)
                            {
                            if(Utils.checkMemory()) {break save;}
                            dos.writeUTF(data.stocks[i].stockId == null ? "" : data.stocks[i].stockId);
                            dos.writeUTF(data.stocks[i].stockName == null ? "" : data.stocks[i].stockName);
                            dos.writeUTF(data.stocks[i].nowPrice == null ? "" : data.stocks[i].nowPrice);
                            dos.writeUTF(data.stocks[i].yesterdayPrice == null ? "" : data.stocks[i].yesterdayPrice);
                            dos.writeUTF(data.stocks[i].openPrice == null ? "" : data.stocks[i].openPrice);
                            dos.writeUTF(data.stocks[i].maxPrice == null ? "" : data.stocks[i].maxPrice);
                            dos.writeUTF(data.stocks[i].minPrice == null ? "" : data.stocks[i].minPrice);
                        }
                    Utils.writeRecord("X_FINANCE_DATA", os.toByteArray(), true);
                    }
                }
            }catch(Exception e) {e.printStackTrace();}
            // Sent after the store attempt even when writing was skipped or threw.
            if(listener != null) listener.onFeedStored();
        } else {
            if(listener != null) listener.onFeedFailed();
        }

        // Load image from the url
        if(null == data.pictureUrl) {listener.onDataLoaded((Image) null); return;}

        if(Utils.checkMemory()) {this.close(); listener.onDataLoaded((Image) null); return;}
        // This local connection and stream shadow the fields, so close() does not release them;
        // each exit closes the local connection itself.
        UrlUtil connection = new UrlUtil();
        InputStream stream = connection.open(data.pictureUrl, "Get", null, null, null, null); 
        Image image = null;
        if(null == stream) {connection.close(); listener.onDataLoaded((Image) null); return;}
        // The type is recorded before reading so that decode and getContentType see what the
        // server sent.
        contentType = connection.getContentType();
        int count = 0;
        byte[] buffer = new byte[500];
        if(Utils.checkMemory()) {
            connection.close();
            listener.onDataLoaded((Image) null);
            return;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        while(true)
        {
            if(Utils.checkMemory()) {connection.close(); this.close(); listener.onDataLoaded((Image) null); return;}
            // Read 500 bytes and then write it immediately
            try{
                // A read error ends the loop, and the bytes read so far are still decoded.
                count = stream.read(buffer, 0, 500);
            }catch(Exception e) { break;}
            // A count of 0 or less, including -1 at end of stream, stops reading.
            if(count > 0) {os.write(buffer, 0, count);} else { break;}
        }
        // Close the http connection
        connection.close();
        buffer = os.toByteArray();
        if(Utils.checkMemory()) {connection.close(); this.close(); listener.onDataLoaded((Image) null); return;} 
        os = null;
        // Decoding comes before storing, so a decode exception skips the record write and the
        // outer catch reports null.
        image = Image.decode(new ByteArrayInputStream(buffer), contentType, true);
        Utils.writeRecord("X_FINANCE_PIC", buffer, true);
        if(listener != null) listener.onDataLoaded(image);
        buffer = null; connection = null; stream = null;
        System.gc();
    }catch(Exception e) {e.printStackTrace(); if(listener != null) listener.onDataLoaded((Image) null);}}

    // Parses the finance feed XML into this.data; returns true if the whole feed was read.
    private boolean parseFeed(String url)
    {
        try
        {
            if(Utils.checkMemory()) {this.close(); return false;}
            // Load feed content from the server
            connection = new UrlUtil();
            // The request counter is incremented and clamped to 0..100000: 99999 becomes 100000,
            // which then stays there, and an overflowing value falls to 0.
            Settings.requestCount = Math.max(0, Math.min(Settings.requestCount + 1, 100000));
            // Only the st query value varies, taken from url as is.
            stream = connection.open("http://caijing.3g.cn/widgets/caijingwidgets.aspx?st=" + url, "Get", null, null, null, null);
            if(stream == null) {this.connection.close(); return false;}
            if(Utils.checkMemory()) {connection.close(); this.stream = null; listener.onDataLoaded((Image) null); return false;}
            // A null encoding lets the parser detect the encoding from the stream.
            parser.setInput(stream, null);
            // Event types: 1 end of document, 2 start tag, 3 end tag, 4 text
            int event = parser.getEventType();
            while(event != 1)
            {
                try
                {
                    if(Utils.checkMemory()) {connection.close(); listener.onDataLoaded((Image) null); return false;}
                    switch(event)
                    {
                        case 3:
                            // End tags pop what start tags pushed, which keeps the top in step
                            // with the current element.
                            String tagName = tagStack.pop().toString();
                            if(tagName.equalsIgnoreCase("NewsInfo") && inNews)
                            {
                                // The count advances when an item closes, so an open item's text
                                // goes into slot newsCount; the first NewsInfo fills news[0] and
                                // its end tag makes the count 1. After 6 items, text lands in no
                                // slot and the count no longer rises.
                                if(data.newsCount < 6) {data.newsCount++;}
                                inNews = false;
                            }else if(tagName.equalsIgnoreCase("StockInfo") && inStock)
                            {
                                // The same scheme applies to stocks, capped at 2.
                                if(data.stockCount < 2) {data.stockCount++;}
                                inStock = false;
                            }
                        break;
                        case 2:
                            tagStack.push(parser.getName());
                            if(parser.getName().equalsIgnoreCase("NewsInfo"))
                            {inNews = true;}
                            else if(parser.getName().equalsIgnoreCase("StockInfo"))
                            {inStock = true;}
                        break;
                        case 4:
                        {
                        String text = parser.getText();
                        if(Utils.checkMemory()) {connection.close(); return false;}
                        // Filter '\r' '\n' and collapse repeated spaces
                        if(null == text || text.length() <= 0) break;
                        StringBuffer sb = new StringBuffer();
                        char[] ch = text.toCharArray();
                        boolean lastchar = false;
                        for(int i = 0; i < ch.length; i++)
                        {
                            if (ch[i] == '\r' || ch[i] == '\n') { continue; }
                            // A space is kept only if the previous character was not a space, so
                            // "a  b" becomes "a b". Skipped newlines leave lastchar as it was, so
                            // space, newline, space also collapses to one space.
                            if (' ' != ch[i] || (' ' == ch[i] && !lastchar)) { sb.append(ch[i]); }
                            lastchar = (ch[i] == ' ');
                        }
                        text = sb.toString().trim();
                        // Parse data into finance bean
                        if(text != null && text.length() > 0)
                        {
                            // Under low memory this text is dropped and the connection closed, but
                            // the loop goes on.
                            if(Utils.checkMemory()) {connection.close();}
                            else
                            {
                            String tag = tagStack.peek().toString();
                            if(inNews)
                            {
                                if(tag.equalsIgnoreCase("Url"))
                                {if(data.newsCount < 6) {data.news[data.newsCount].url = text;}}
                                else if(tag.equalsIgnoreCase("Title"))
                                {if(data.newsCount < 6) {data.news[data.newsCount].title = text;}}
                            }else if(inStock)
                            {
                                if(tag.equalsIgnoreCase("StockId"))
                                {if(data.stockCount < 2) {data.stocks[data.stockCount].stockId = text;}}
                                else if(tag.equalsIgnoreCase("StockName"))
                                {if(data.stockCount < 2) {data.stocks[data.stockCount].stockName = text;}}
                                else if(tag.equalsIgnoreCase("NowPrice"))
                                {if(data.stockCount < 2) {data.stocks[data.stockCount].nowPrice = text;}}
                                else if(tag.equalsIgnoreCase("YesToday"))
                                {if(data.stockCount < 2) {data.stocks[data.stockCount].yesterdayPrice = text;}}
                                else if(tag.equalsIgnoreCase("OpenPrice"))
                                {if(data.stockCount < 2) {data.stocks[data.stockCount].openPrice = text;}}
                                else if(tag.equalsIgnoreCase("MaxPrice"))
                                {if(data.stockCount < 2) {data.stocks[data.stockCount].maxPrice = text;}}
                                else if(tag.equalsIgnoreCase("MinPrice"))
                                {if(data.stockCount < 2) {data.stocks[data.stockCount].minPrice = text;}}
                            }else
                            {
                                // A later PictureUrl overwrites an earlier one.
                                if(tag.equalsIgnoreCase("PictureUrl"))
                                {data.pictureUrl = text;}
                            }
                            }
                        }}
                        break;
                    }
                    event = parser.next();
                }catch(Exception e)
                {
                    String s = e.getMessage();
                    // An error whose message contains "&nbsp;" after its first character sets the
                    // event to -1. That matches no case, so the loop just calls next(). Any other
                    // error ends the parse with false.
                    if(s != null && s.indexOf("&nbsp;") > 0) {event = -1; continue;}
                    connection.close(); return false;
                }
            }
        }catch(Exception e) {connection.close(); return false;}
        // Reaching the end of the document counts as success even when no items were found.
        connection.close(); return true;
    }

    static String getContentType() {return contentType;}
}
