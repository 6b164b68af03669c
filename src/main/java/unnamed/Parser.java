/*
 * Turns a markup string into items on a Form in one left-to-right pass. parse splits the input
 * into character runs and tags; runs collect in the text buffer, and flushText turns that buffer
 * into a text item when a block tag, form control or end tag arrives. startTag and endTag keep the
 * stack of open elements, so style, link and the inside checks for head, title, anchor and do
 * follow the current nesting. flow and gap are shared layout state: lineBreak sets flow to 16 and
 * builds up gap, next clears both after an item is added, and every add call passes them on.
 * Select, textarea, WML go and radio runs keep fields open between their start and end tags, and
 * title and redirect are read after parse returns.
 */
package unnamed;

import java.util.Stack;

import com.pellanex.xbrowser.BrowserTheme;
import com.pellanex.xbrowser.Utils;

/**
 * The markup parser of the direct route (HttpTask): reads an HTML, XHTML or WML page and fills
 * the page Form with its text, links, images and forms. It is tolerant: unknown tags are skipped
 * and an end tag closes every element opened after the matching start tag.
 *
 * The stack holds a ParseState per open element: label = tag name, style = text style (1 bold),
 * color = text colour; a new state starts with the style and colour of the one below it.
 */
public final class Parser {
    /**
     * The root state at index 0 is never popped, because endTag stops its search at depth 0 and
     * inside only looks at indices above 0.
     */
    private Stack stack = new Stack();

    private Form page;
    private ImageLoader loader;
    private String base;
    private Font font;
    private Font boldFont;
    /**
     * flow 16 means the next item starts a new line and 0 means it continues the current one;
     * starting at 16 puts the first item on a line of its own.
     */
    private int flow = 16;
    private int gap = 0;
    /**
     * Incremented before use, so the first image gets id 1; the same id goes to the block and to
     * the loader request.
     */
    private int imageId;
    private String redirect;
    private String title;

    // The open link, select, textarea, radio run and WML go of the text being read.
    private String link;
    private String selectName;
    /**
     * Non-null only between a select start and its end; while set, flushText adds nothing and the
     * buffered text becomes option labels.
     */
    private ObjectList options;
    /**
     * Index of the option marked selected; when several are marked, the last one wins.
     */
    private int selected;
    private String textName;
    private String radioName;
    private String goUrl;
    private String goMethod;
    /**
     * Non-null from a go start until its anchor or do ends; collects the postfield name and value
     * pairs.
     */
    private ObjectList postFields;
    private String goLabel;
    private StringBuffer text = new StringBuffer();
    /**
     * Carries whitespace across flushes, so words split by an inline tag such as "a <b>b</b>" keep
     * their space.
     */
    private boolean pendingSpace;

    /**
     * loader gets the page's images (null: images are not loaded); base is the page's directory
     * ("http://host/dir/"), relative links and image sources resolve against it.
     */
    public Parser(Form page, ImageLoader loader, String base) {
        this.page = page;
        this.loader = loader;
        this.base = base;
        // fontSize 0 and 1 pick the first two fonts; any other value picks the third.
        font = Settings.fontSize == 0 ? BrowserTheme.anchor0Size16 : Settings.fontSize == 1 ? BrowserTheme.anchor0Size0 : BrowserTheme.anchor0Size8;
        boldFont = Settings.fontSize == 0 ? BrowserTheme.anchor1Size16 : Settings.fontSize == 1 ? BrowserTheme.anchor1Size0 : BrowserTheme.anchor1Size8;
        // Night mode: a black page, every text colour inverted (Settings.nightMode).
        page.setBackgroundColor(Settings.nightMode ? 0 : 0xFFFFFF);
        // The root gets an empty label and the style and colour that later states inherit.
        ParseState root = new ParseState(this, null);
        root.label = "";
        stack.push(root);
    }

    static Stack getStack(Parser parser) {
        return parser.stack;
    }

    /** The page's title (title element or WML card title), or null. */
    public final String getTitle() {
        return title;
    }

    /** Where the page sends the browser at once (refresh 0, WML onenterforward), or null. */
    public final String getRedirect() {
        return redirect;
    }

    /**
     * Example: "a &amp; b<br/>c" appends "a & b" to the buffer; the br start flushes it and breaks
     * the line, its end finds no br on the stack and returns; "c" is flushed at the end.
     */
    public final void parse(String s) {
        int i = 0;
        int n = s.length();
        while (i < n) {
            // Text up to the next '<' is decoded as it is read; with no '<' left, the whole rest
            // is text.
            int lt = s.indexOf('<', i);
            if (lt < 0)
                lt = n;
            if (lt > i)
                text.append(decode(s.substring(i, lt)));
            if (lt >= n)
                break;
            // A comment with no "-->" swallows the rest of the input.
            if (s.startsWith("<!--", lt)) {
                int end = s.indexOf("-->", lt + 4);
                i = end < 0 ? n : end + 3;
                continue;
            }
            int gt = s.indexOf('>', lt);
            // A '<' with no '>' after it stops parsing; only the text already buffered is added.
            if (gt < 0)
                break;
            String tag = s.substring(lt + 1, gt);
            i = gt + 1;
            // Declarations such as a doctype and processing instructions such as an XML header are
            // skipped.
            if (tag.startsWith("!") || tag.startsWith("?"))
                continue;
            boolean end = tag.startsWith("/");
            boolean empty = tag.endsWith("/");
            if (end)
                tag = tag.substring(1);
            if (empty)
                tag = tag.substring(0, tag.length() - 1);
            // The name ends at the first whitespace or control character; for "a href=x" the name
            // is "a" and " href=x" goes on as attrs.
            int sp = 0;
            while (sp < tag.length() && tag.charAt(sp) > ' ')
                sp++;
            String name = tag.substring(0, sp).toLowerCase();
            // A script or style body is skipped up to the next "</script" or "</style" in any
            // case; that end tag is then read as a tag and hits this branch again, which just
            // skips it.
            if (name.equals("script") || name.equals("style")) {
                if (!end && !empty) {
                    int close = s.toLowerCase().indexOf("</" + name, i);
                    i = close < 0 ? n : close;
                }
                continue;
            }
            if (end)
                endTag(name);
            else {
                startTag(name, tag.substring(sp));
                // A self-closing tag is started and ended at once.
                if (empty)
                    endTag(name);
            }
        }
        // Adds whatever text follows the last tag.
        flushText();
    }

    private void startTag(String name, String attrs) {
        if (name.length() == 0)
            return;
        // Option and title keep their text in the buffer, so it becomes a label or the title
        // instead of page text.
        if (!name.equals("option") && !name.equals("title"))
            flushText();
        // br, img, hr, meta, input, postfield and go return before the push, so they never enter
        // the stack.
        ParseState state = new ParseState(this, null);
        state.label = name;
        if (name.equals("br")) {
            lineBreak(0);
            return;
        }
        if (name.equals("img")) {
            image(attr(attrs, "src"), attr(attrs, "alt"), number(attr(attrs, "width")), number(attr(attrs, "height")));
            return;
        }
        if (name.equals("hr")) {
            page.addSeparator(100, 1, 0xCCCCCC, 4);
            lineBreak(4);
            return;
        }
        if (name.equals("meta")) {
            String content = attr(attrs, "content");
            // number reads only leading digits: "0;url=/x" gives 0 and redirects to "/x", while
            // "5;url=/x" gives 5 and is ignored.
            if ("refresh".equalsIgnoreCase(attr(attrs, "http-equiv")) && null != content && number(content) == 0
                    && content.toLowerCase().indexOf("url=") >= 0)
                redirect = resolve(content.substring(content.toLowerCase().indexOf("url=") + 4).trim());
            return;
        }
        if (name.equals("input")) {
            input(attrs);
            return;
        }
        if (name.equals("postfield") && null != postFields) {
            postFields.add(new FormField(attr(attrs, "name"), attr(attrs, "value")));
            return;
        }
        if (name.equals("go")) {
            // A go inside onevent only sets redirect, and the first one found wins; any other go
            // opens a WML form that its anchor or do end completes.
            if (inside("onevent")) {
                if (null == redirect)
                    redirect = resolve(attr(attrs, "href"));
                return;
            }
            goUrl = resolve(attr(attrs, "href"));
            goMethod = null == attr(attrs, "method") ? "get" : attr(attrs, "method");
            postFields = new ObjectList();
            return;
        }
        // Paragraphs and headings add a gap of 4, the other block tags only break the line.
        if (name.equals("p") || name.equals("div") || name.equals("table") || name.equals("tr") || name.equals("ul")
                || name.equals("ol") || name.equals("center") || name.equals("h1") || name.equals("h2")
                || name.equals("h3") || name.equals("h4") || name.equals("h5") || name.equals("h6"))
            lineBreak(name.charAt(0) == 'h' || name.equals("p") ? 4 : 0);
        if (name.equals("li")) {
            lineBreak(2);
            text.append("\u2022 ");
        }
        // A cell starts with a space unless it begins a line.
        if (name.equals("td") || name.equals("th"))
            pendingSpace = flow != 16;
        // Two-letter names starting with 'h' are h1 to h6 here, since hr has already returned.
        if (name.equals("b") || name.equals("strong") || name.equals("th") || name.charAt(0) == 'h' && name.length() == 2)
            state.style |= 1;
        if (name.equals("card")) {
            if (null == title)
                title = attr(attrs, "title");
            if (null == redirect && null != attr(attrs, "onenterforward"))
                redirect = resolve(attr(attrs, "onenterforward"));
        }
        if (name.equals("a"))
            link = resolve(attr(attrs, "href"));
        if (name.equals("anchor") || name.equals("do"))
            goLabel = null == attr(attrs, "label") ? "" : attr(attrs, "label");
        if (name.equals("form")) {
            String action = attr(attrs, "action");
            // A form with no action sends to base, the page's directory.
            page.addAction(null == action ? base : resolve(action), null == attr(attrs, "method") ? "get" : attr(attrs, "method"));
        }
        if (name.equals("select")) {
            selectName = attr(attrs, "name");
            options = new ObjectList();
            selected = 0;
        }
        // Starting an option first closes the one before, so options without end tags still get
        // labels; selected is set to the index the new option is about to take.
        if (name.equals("option") && null != options) {
            endOption();
            if (null != attr(attrs, "selected"))
                selected = options.size();
            // A null name marks the option as still waiting for its label.
            options.add(new FormField(null, attr(attrs, "value")));
            text.setLength(0);
        }
        if (name.equals("textarea")) {
            textName = attr(attrs, "name");
            text.setLength(0);
        }
        stack.push(state);
    }

    /**
     * Example: with root, p, b, i open, "</b>" finds b at depth 2 and pops b and i, leaving root
     * and p.
     */
    private void endTag(String name) {
        if ((name.equals("option") || name.equals("select")) && null != options) {
            endOption();
        } else if (name.equals("title")) {
            if (null == title)
                title = text.toString().trim();
            text.setLength(0);
        } else if (name.equals("textarea") && null != textName) {
            // A textarea becomes a three-row field as wide as the page less 16.
            InputField field = page.addTextField(textName, text.toString(), font, page.getWidth() - 16, 3, -1, 0, gap);
            page.registerItem(textName, field);
            text.setLength(0);
            textName = null;
            next();
        } else
            flushText();
        int depth = stack.size() - 1;
        while (depth > 0 && !((ParseState) stack.elementAt(depth)).label.equals(name))
            depth--;
        // An end tag with no open match returns here, before the per-tag actions, so an unmatched
        // </a> leaves link unchanged.
        if (depth == 0)
            return;
        while (stack.size() > depth)
            stack.pop();
        if (name.equals("a"))
            link = null;
        else if (name.equals("select") && null != options) {
            String[] labels = new String[options.size()];
            String[] values = new String[options.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = ((FormField) options.get(i)).name;
                values[i] = (String) ((FormField) options.get(i)).value;
            }
            // A select with no options adds no item.
            if (labels.length > 0) {
                SelectItem select = page.addSelect(labels, values, selected, font, 0, flow, gap);
                page.registerItem(selectName, select);
                next();
            }
            options = null;
        } else if (name.equals("form"))
            page.layout();
        else if ((name.equals("anchor") || name.equals("do")) && null != goUrl && null != postFields) {
            // A WML go with its postfields is a form of its own, sent by a button with the anchor's text.
            page.addAction(goUrl, goMethod);
            for (int i = 0; i < postFields.size(); i++) {
                FormField field = (FormField) postFields.get(i);
                page.registerItem(field.name, field.value);
            }
            // The button gets an empty name and the label built from the anchor's or do's text.
            Button button = page.addButton(1, "", goLabel, null, font, 0, 0, page.getWidth() - 16, flow, flow == 16 ? gap : 4);
            page.registerItem("", button);
            page.layout();
            next();
            goUrl = null;
            postFields = null;
        } else if (name.equals("p") || name.equals("div") || name.equals("table") || name.equals("tr")
                || name.equals("ul") || name.equals("ol") || name.equals("center") || name.charAt(0) == 'h' && name.length() == 2)
            lineBreak(0);
    }

    /** Gives the last option its label (the text read since it started) if it has none yet. */
    private void endOption() {
        // Only an unlabelled last option is changed; a missing value falls back to the label, so
        // "<option>Red" gets name and value "Red".
        if (options.size() > 0 && null == ((FormField) options.get(options.size() - 1)).name) {
            FormField option = (FormField) options.get(options.size() - 1);
            option.name = text.toString().trim();
            if (null == option.value)
                option.value = option.name;
        }
        text.setLength(0);
    }

    private void input(String attrs) {
        String type = attr(attrs, "type");
        type = null == type ? "text" : type.toLowerCase();
        String name = attr(attrs, "name");
        String value = attr(attrs, "value");
        // Any input that is not a radio closes an open radio run.
        if (!type.equals("radio") && null != radioName) {
            page.endGroup();
            radioName = null;
        }
        if (type.equals("hidden")) {
            page.registerItem(name, value);
        } else if (type.equals("checkbox")) {
            ToggleButton toggle = page.addToggle(name, "", null != attr(attrs, "checked"), flow, gap);
            page.registerItem(name, toggle);
            next();
        } else if (type.equals("radio")) {
            // The first radio of a run opens a group; a radio is registered only when its name
            // differs from the previous radio's.
            if (null == radioName)
                page.beginGroup();
            page.addCheckItem(name, null == value ? "" : value, null != attr(attrs, "checked"), flow, gap);
            if (!name.equals(radioName))
                page.registerItem(name, page.getLastItem());
            radioName = name;
            next();
        } else if (type.equals("submit") || type.equals("image") || type.equals("button")) {
            Button button = page.addButton(1, null == name ? "" : name, null == value ? "OK" : value, null, font, 0, 0,
                    page.getWidth() - 16, flow, flow == 16 ? gap : 4);
            page.registerItem(null == name ? "" : name, button);
            next();
        } else {
            int w = page.getWidth() - 16;
            int size = number(attr(attrs, "size"));
            // Example: size 10 with a '0' 6 wide gives 10 * 6 + 8 = 68, kept between 60 and the
            // page width less 16.
            if (size > 0)
                w = Math.min(w, Math.max(60, size * font.charWidth('0') + 8));
            InputField field = page.addTextField(name, null == value ? "" : value, font, w, 1, -1, 0, flow == 16 ? gap : 2);
            page.registerItem(name, field);
            next();
        }
    }

    private void image(String src, String alt, int w, int h) {
        if (null == src)
            return;
        src = resolve(src);
        imageId++;
        ImageBlock block = page.addImageBlock(alt, w, h, imageId, flow, gap, -1, link);
        block.setExtension(src);
        next();
        if (null != loader)
            loader.enqueue(imageId, src, block);
    }

    /** Adds the text read so far (whitespace runs become one space) in the current style. */
    private void flushText() {
        // Inside a select or textarea the text stays buffered for the option or field.
        if (null != options || null != textName)
            return;
        String s = text.toString();
        text.setLength(0);
        StringBuffer out = new StringBuffer();
        // Whitespace runs become one pending space; at a line start (flow 16) leading whitespace
        // is dropped, so "  hi  there " gives "hi there" with pendingSpace left true.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c <= ' ') {
                pendingSpace = flow != 16 || out.length() > 0;
            } else {
                if (pendingSpace)
                    out.append(' ');
                pendingSpace = false;
                out.append(c);
            }
        }
        // Text inside head or title is dropped; inside an anchor or do it extends the button label
        // instead.
        if (out.length() == 0 || inside("head") || inside("title"))
            return;
        if (inside("anchor") || inside("do")) {
            goLabel = goLabel + out.toString();
            return;
        }
        ParseState state = (ParseState) stack.peek();
        // Links are drawn in 0x0000CC; night mode XORs the colour with white, so black 0x000000
        // becomes 0xFFFFFF.
        page.addText(out.toString(), (state.style & 1) != 0 ? boldFont : font, (null != link ? 0x0000CC : state.color) ^ (Settings.nightMode ? 0xFFFFFF : 0), flow, gap,
                link);
        next();
    }

    /**
     * Breaks in a row add up their gaps, so p then h1 gives a gap of 8; once an item has been
     * added, the gap starts again from lineGap.
     */
    private void lineBreak(int lineGap) {
        pendingSpace = false;
        if (flow == 16)
            gap += lineGap;
        else
            gap = lineGap;
        flow = 16;
    }

    private void next() {
        flow = 0;
        gap = 0;
    }

    /**
     * Searches from the top of the stack down to index 1, skipping the root.
     */
    private boolean inside(String name) {
        for (int i = stack.size() - 1; i > 0; i--)
            if (((ParseState) stack.elementAt(i)).label.equals(name))
                return true;
        return false;
    }

    /**
     * wtai and mailto addresses are returned unchanged; all others, relative ones included,
     * resolve against base.
     */
    private String resolve(String url) {
        if (null == url || url.startsWith("wtai:") || url.startsWith("mailto:"))
            return url;
        return Utils.resolveUrl(url, base);
    }

    /** The value of attribute name (quoted or not, references decoded; a bare name gives itself), or null. */
    private static String attr(String attrs, String name) {
        int n = attrs.length();
        int i = 0;
        while (i < n) {
            while (i < n && attrs.charAt(i) <= ' ')
                i++;
            int start = i;
            while (i < n && attrs.charAt(i) > ' ' && attrs.charAt(i) != '=')
                i++;
            String key = attrs.substring(start, i).toLowerCase();
            String value = key;
            while (i < n && attrs.charAt(i) <= ' ')
                i++;
            if (i < n && attrs.charAt(i) == '=') {
                i++;
                while (i < n && attrs.charAt(i) <= ' ')
                    i++;
                int end;
                if (i < n && (attrs.charAt(i) == '"' || attrs.charAt(i) == '\'')) {
                    end = attrs.indexOf(attrs.charAt(i), i + 1);
                    if (end < 0)
                        end = n;
                    value = attrs.substring(i + 1, end);
                    i = end + 1;
                } else {
                    end = i;
                    while (end < n && attrs.charAt(end) > ' ')
                        end++;
                    value = attrs.substring(i, end);
                    i = end;
                }
            }
            if (key.equals(name))
                return decode(value);
            // Moves on by one when nothing was consumed, so the loop always advances.
            if (i == start)
                i++;
        }
        return null;
    }

    /**
     * Reads leading digits only: "120px" gives 120, and null or text starting with a non-digit
     * gives 0.
     */
    private static int number(String s) {
        int value = 0;
        for (int i = 0; null != s && i < s.length() && Character.isDigit(s.charAt(i)); i++)
            value = value * 10 + s.charAt(i) - '0';
        return value;
    }

    /** Replaces the character references &amp; &lt; &gt; &quot; &apos; &nbsp; &#n; &#xn;. */
    private static String decode(String s) {
        if (s.indexOf('&') < 0)
            return s;
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int semi = s.indexOf(';', i);
            // An '&' with no ';' within 8 characters is kept as it is.
            if (c != '&' || semi < 0 || semi - i > 8) {
                out.append(c);
                continue;
            }
            String ref = s.substring(i + 1, semi);
            char r = 0;
            if (ref.equals("amp"))
                r = '&';
            else if (ref.equals("lt"))
                r = '<';
            else if (ref.equals("gt"))
                r = '>';
            else if (ref.equals("quot"))
                r = '"';
            else if (ref.equals("apos"))
                r = '\'';
            else if (ref.equals("nbsp"))
                r = ' ';
            else if (ref.startsWith("#x") || ref.startsWith("#X")) {
                try {
                    // A hex reference such as "&#x41;" gives 'A'; a number that cannot be parsed
                    // leaves r at 0, and the '&' is kept.
                    r = (char) Integer.parseInt(ref.substring(2), 16);
                } catch (Exception e) {
                }
            } else if (ref.startsWith("#")) {
                try {
                    r = (char) Integer.parseInt(ref.substring(1));
                } catch (Exception e) {
                }
            }
            // Unknown names and references that give 0 are copied literally, starting with the
            // '&'.
            if (r == 0) {
                out.append(c);
                continue;
            }
            out.append(r);
            // Continues after the ';', so the whole reference is consumed.
            i = semi;
        }
        return out.toString();
    }
}
