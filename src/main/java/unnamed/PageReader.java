package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import com.pellanex.xbrowser.BrowserTheme;

/**
 * Reads one compact page stream into the page Form. The stream is what the page proxy answers
 * (Content-Type "application/x-compact-page") and what the page cache keeps. The proxy stand-in
 * (stubs/standin/PageProxy) writes the same layout.
 *
 * n = a compact int (Codec.readCompact), s = n byte count then that many UTF-8 bytes.
 * Header: s title, s page URL, s link base (relative links resolve against it), s charset
 * ("" none), s image path on the image host ("/pkg/<key>/", "" = no images), n icon byte count
 * then the icon bytes (0 = no icon).
 * Then records, each n kind and its fields, up to kind 0:
 *   1 text      s text, n style (1 bold), n colour (0xRRGGBB)
 *   2 link      s text, s href
 *   3 break     n gap (the next item starts a new line, gap px lower)
 *   4 image     n id, n width, n height, s extension (".png"), s alt text, s href ("" none)
 *   5 form      s action URL, s method ("get" / "post")
 *   6 form end
 *   7 input     s name, s value, n size in characters (0 any)
 *   8 hidden    s name, s value
 *   9 checkbox  s name, s caption, n checked (0/1)
 *  10 radio     s name, s value (also its caption), n checked (0/1)
 *  11 select    s name, n count, count x (s label, s value), n selected index
 *  12 submit    s name, s label
 *  13 timer     n delay in tenths of a second (0 = as soon as the page is read), s url
 *  14 rule      (a horizontal line)
 * Images are numbered 1, 2, ... in page order. Their bytes come as image packages from the image
 * host: "http://" + imageHost + image path + "1.pkg", "2.pkg", ... (ImageLoader); the original of
 * image id is at image path + "image/" + id + extension.
 *
 * With pagination the page is cut into parts of about PART_SIZE text characters at line
 * breaks outside forms; only part pageIndex is built, followed by links to the previous and next
 * parts and a page chooser.
 */
public final class PageReader {
    private static final int PART_SIZE = 1500;

    private DataInputStream in;
    private BrowserSession listener;
    private Form page;
    private ObjectList loaders;
    private BrowserSession session;
    private boolean paginate;
    private int pageIndex;
    private String baseUrl;
    private ObjectList pages = new ObjectList();
    private boolean closed;
    private boolean failed;

    private Font font;
    private Font boldFont;
    private int flow = 16;
    private int gap = 0;
    private String radioName;

    public PageReader(DataInputStream in, BrowserSession listener, Form page, ObjectList loaders, String cacheKey,
            String storeKey, BrowserSession session, boolean paginate, int pageIndex) {
        this.in = in;
        this.listener = listener;
        this.page = page;
        this.loaders = loaders;
        this.session = session;
        this.paginate = paginate;
        this.pageIndex = pageIndex;
        // Settings.fontSize: 0 big, 1 medium, 2 small.
        font = Settings.fontSize == 0 ? BrowserTheme.anchor0Size16 : Settings.fontSize == 1 ? BrowserTheme.anchor0Size0 : BrowserTheme.anchor0Size8;
        boldFont = Settings.fontSize == 0 ? BrowserTheme.anchor1Size16 : Settings.fontSize == 1 ? BrowserTheme.anchor1Size0 : BrowserTheme.anchor1Size8;
    }

    public final void parse() throws IOException {
        try {
            String title = readString();
            String pageUrl = readString();
            String linkBase = readString();
            String charset = readString();
            baseUrl = readString();
            int iconSize = Codec.readCompact(in);
            Image icon = null;
            if (iconSize > 0) {
                byte[] bytes = new byte[iconSize];
                in.readFully(bytes);
                icon = Image.decode(new ByteArrayInputStream(bytes));
            }
            page.setTitle(title);
            page.setPageUrl(pageUrl);
            page.setBaseUrl(linkBase);
            page.setCharset(charset.length() > 0 ? charset : null);
            page.setIcon(icon);
            // Night mode: a black page, every text colour inverted (Settings.nightMode).
            page.setBackgroundColor(Settings.nightMode ? 0 : 0xFFFFFF);
            listener.onReaderEvent(this, 1, null);

            int part = 0;
            int size = 0;
            boolean inForm = false;
            pages.add(new Integer(0));
            int record = 0;
            for (int kind = Codec.readCompact(in); kind != 0 && !closed; kind = Codec.readCompact(in)) {
                record++;
                if (kind == 3 && paginate && !inForm && size >= PART_SIZE) {
                    part++;
                    size = 0;
                    pages.add(new Integer(record));
                }
                if (kind == 5)
                    inForm = true;
                else if (kind == 6)
                    inForm = false;
                size += readRecord(kind, !paginate || part == pageIndex);
            }
            if (closed)
                return;
            if (null != radioName)
                page.endGroup();
            if (paginate && pages.size() > 1)
                addPartLinks();
            // A loader no image was queued on is dropped, so the page counts as complete.
            if (null != loaders && loaders.size() > 0 && ((ImageLoader) loaders.get(0)).isEmpty())
                loaders.removeAt(0);
            listener.onReaderEvent(this, 2, null);
        } catch (OutOfMemoryError e) {
            failed = true;
            listener.onReaderEvent(this, 6, null);
        }
    }

    /**
     * Reads the fields of one record and, when shown, adds its items to the page. Returns the
     * record's share of the part size.
     */
    private int readRecord(int kind, boolean shown) throws IOException {
        if (kind != 10 && null != radioName) {
            radioName = null;
            page.endGroup();
        }
        switch (kind) {
        case 1: {
            String text = readString();
            int style = Codec.readCompact(in);
            int color = Codec.readCompact(in);
            if (shown)
                addText(text, (style & 1) != 0 ? boldFont : font, color, null);
            return text.length();
        }
        case 2: {
            String text = readString();
            String href = readString();
            if (shown)
                addText(text, font, 0x0000CC, href);
            return text.length();
        }
        case 3: {
            int lineGap = Codec.readCompact(in);
            if (shown) {
                if (flow == 16)
                    gap += lineGap;
                else
                    gap = lineGap;
                flow = 16;
            }
            return 0;
        }
        case 4: {
            int id = Codec.readCompact(in);
            int w = Codec.readCompact(in);
            int h = Codec.readCompact(in);
            String ext = readString();
            String alt = readString();
            String href = readString();
            if (shown) {
                ImageBlock block = page.addImageBlock(alt, w, h, id, flow, gap, -1, href.length() > 0 ? href : null);
                block.setExtension(ext);
                next();
                if (null != loaders && loaders.size() > 0 && baseUrl.length() > 0) {
                    ImageLoader loader = (ImageLoader) loaders.get(0);
                    // The first entry names the packages: base + "1.pkg", base + "2.pkg", ...
                    if (loader.isEmpty())
                        loader.enqueue(0, "http://" + session.imageHost + baseUrl + "1.pkg", null);
                    loader.enqueue(id, "http://" + session.imageHost + baseUrl + "image/" + id + ext, block);
                }
            }
            return 50;
        }
        case 5: {
            String action = readString();
            String method = readString();
            if (shown)
                page.addAction(action, method);
            return 0;
        }
        case 6:
            if (shown)
                page.layout();
            return 0;
        case 7: {
            String name = readString();
            String value = readString();
            int chars = Codec.readCompact(in);
            if (shown) {
                int w = page.getWidth() - 16;
                if (chars > 0)
                    w = Math.min(w, Math.max(60, chars * font.charWidth('0') + 8));
                InputField field = page.addTextField(name, value, font, w, 1, -1, 0, flow == 16 ? gap : 2);
                page.registerItem(name, field);
                next();
            }
            return value.length();
        }
        case 8: {
            String name = readString();
            String value = readString();
            if (shown)
                page.registerItem(name, value);
            return 0;
        }
        case 9: {
            String name = readString();
            String caption = readString();
            boolean checked = Codec.readCompact(in) != 0;
            if (shown) {
                ToggleButton toggle = page.addToggle(name, caption, checked, flow, gap);
                page.registerItem(name, toggle);
                next();
            }
            return caption.length();
        }
        case 10: {
            String name = readString();
            String value = readString();
            boolean checked = Codec.readCompact(in) != 0;
            if (shown) {
                if (null == radioName)
                    page.beginGroup();
                page.addCheckItem(name, value, checked, flow, gap);
                if (!name.equals(radioName))
                    page.registerItem(name, page.getLastItem());
                radioName = name;
                next();
            }
            return value.length();
        }
        case 11: {
            String name = readString();
            int count = Codec.readCompact(in);
            String[] labels = new String[count];
            String[] values = new String[count];
            for (int i = 0; i < count; i++) {
                labels[i] = readString();
                values[i] = readString();
            }
            int selected = Codec.readCompact(in);
            if (shown) {
                SelectItem select = page.addSelect(labels, values, selected, font, 0, flow, gap);
                page.registerItem(name, select);
                next();
            }
            return count;
        }
        case 12: {
            String name = readString();
            String label = readString();
            if (shown)
                addButton(name, label);
            return label.length();
        }
        case 13: {
            int delay = Codec.readCompact(in);
            String url = readString();
            if (shown) {
                Redirect redirect = new Redirect(url);
                if (delay == 0) {
                    session.setListener(0, redirect);
                } else {
                    session.setListener(2, redirect);
                    session.setDelay(delay);
                }
            }
            return 0;
        }
        case 14:
            if (shown) {
                page.addSeparator(100, 1, 0xCCCCCC, 4);
                flow = 16;
                gap = 4;
            }
            return 0;
        default:
            throw new IOException("record " + kind);
        }
    }

    private void addText(String text, Font f, int color, String link) {
        page.addText(text, f, color ^ (Settings.nightMode ? 0xFFFFFF : 0), flow, gap, link);
        next();
    }

    private void addButton(String name, String label) {
        Button button = page.addButton(1, name, label, null, font, 0, 0, page.getWidth() - 16, flow, flow == 16 ? gap : 4);
        page.registerItem(name, button);
        next();
    }

    /** After an item the next one goes on the same line. */
    private void next() {
        flow = 0;
        gap = 0;
    }

    /**
     * Links to the previous and next parts and a chooser of all parts, below the shown part.
     */
    private void addPartLinks() {
        page.addSeparator(100, 1, 0xCCCCCC, 6);
        flow = 16;
        gap = 4;
        if (pageIndex > 0) {
            addText("« Пред.", font, 0x0000CC, "#@[pagination-prev]@#");
            flow = 32;
            gap = 8;
        }
        if (pageIndex < pages.size() - 1)
            addText("След. »", font, 0x0000CC, "#@[pagination-next]@#");
        String[] labels = new String[pages.size()];
        String[] values = new String[pages.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = (i + 1) + "/" + labels.length;
            values[i] = Integer.toString(i);
        }
        page.addAction(page.getPageUrl(), "#@[pagination-goto]@#");
        flow = 16;
        gap = 4;
        SelectItem select = page.addSelect(labels, values, pageIndex, font, 0, flow, gap);
        page.registerItem("page", select);
        flow = 32;
        gap = 4;
        addButton("go", "Перейти");
        page.layout();
    }

    private String readString() throws IOException {
        byte[] bytes = new byte[Codec.readCompact(in)];
        in.readFully(bytes);
        return new String(bytes, "UTF-8");
    }

    public final void close() {
        closed = true;
    }

    public final boolean isAborted() {
        return closed || failed;
    }

    public final boolean isCancelled() {
        return closed;
    }

    /** The page's image path on the image host, e.g. "/pkg/abc/". */
    public final String getBaseUrl() {
        return baseUrl;
    }

    /** The start record of each part; one entry when the page is not cut. */
    public final ObjectList getPages() {
        return pages;
    }

    /**
     * A page's timer: opens its url through the page, without a history entry, when the session
     * runs it.
     */
    private final class Redirect implements LoadListener {
        private String url;

        Redirect(String url) {
            this.url = url;
        }

        public final void onLoaded(Object source, int code) {
            synchronized (MainCanvas.lock) {
                page.fireEvent(16389, url, 0);
            }
        }
    }
}
