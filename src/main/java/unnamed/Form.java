package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * A scrolling page of text, links, images and form controls, laid out as they are added. Each
 * add takes (flow, gap): flow 16 starts a new line with gap pixels above it, flow 32 stays on
 * the line with gap pixels before the item, 0 forces nothing. An item that does not fit moves
 * to a new line, text wraps, and items on a line are bottom-aligned. Up and down move the focus
 * over links, images with an address and controls, scrolling when the next one is out of reach;
 * left and right scroll a page. The listener gets 259 with the link on FIRE, 16387 with an
 * ActionEvent when a submit button is pressed, 16388 (-1 up, 1 down) when focus tries to leave
 * the form, and whatever fireEvent passes on.
 */
public class Form extends ScrollContainer implements ActionListener, KeyHandler {
    /**
     * Inner margins left and right, top and bottom.
     */
    public int paddingX = 4;
    public int paddingY = 4;
    /**
     * Has no reader.
     */
    public int scrollMode;
    private boolean scrollbar;
    private int backgroundColor = -1;
    private int visibleHeight = -1;
    private int scrollStep = 3;
    private int contentHeight;
    private int cursorX;
    private int lineTop;
    private int lineHeight;
    private int lineStart;
    private int indent;
    private Range list;
    private int focusIndex = -1;
    private ObjectList scopes = new ObjectList();
    private ActionEvent scope;
    private ActionEvent defaultScope;
    private RadioGroup group;
    private Object lastItem;
    private String title;
    private String pageUrl;
    private String baseUrl;
    private String charset;
    private Image icon;

    public Form(int x, int y, int w, int h) {
        this(x, y, w, h, false);
    }

    /**
     * scrollbar true draws a scroll bar at the right edge while the content is taller than the
     * form.
     */
    public Form(int x, int y, int w, int h, boolean scrollbar) {
        super(1, x, y, w, h);
        this.scrollbar = scrollbar;
    }

    // ---- building

    public void addText(String text, Font font, int color, int flow, int gap, String link) {
        synchronized (MainCanvas.lock) {
            applyFlow(flow, gap);
            if (text.length() == 0) {
                putOnLine(new TextLine(0, "", font, color), false);
                return;
            }
            int pos = 0;
            while (pos < text.length()) {
                int end = fit(font, text, pos, width - paddingX - cursorX);
                if (end == pos) {
                    if (cursorX > paddingX + indent) {
                        newLine(0);
                        continue;
                    }
                    end = pos + 1;
                }
                String piece = text.substring(pos, end).trim();
                if (piece.length() > 0) {
                    if (text.charAt(pos) == ' ' && cursorX > paddingX + indent) {
                        cursorX += font.charWidth(' '); // the space between this text and the item before it
                    }
                    putOnLine(link != null ? (Widget) new LinkItem(piece, font, color, link) : new TextLine(0, piece, font, color), false);
                }
                pos = end;
                if (pos < text.length()) {
                    newLine(0);
                }
            }
        }
    }

    /**
     * The longest part of s from start that is at most width wide, cut after a space when
     * there is one.
     */
    private static int fit(Font font, String s, int start, int width) {
        int w = 0;
        int end = start;
        int space = -1;
        while (end < s.length() && (w += font.charWidth(s.charAt(end))) <= width) {
            if (s.charAt(end) <= ' ') {
                space = end + 1;
            }
            ++end;
        }
        if (end < s.length() && space > start) {
            end = space;
        }
        return end;
    }

    public ImageBlock addImage(Image image, int flow, int gap, int borderColor, String link) {
        return (ImageBlock) place(new ImageBlock(image, borderColor, link), flow, gap);
    }

    /**
     * A placeholder of w x h for an image that is loaded later.
     */
    public ImageBlock addImageBlock(String caption, int w, int h, int id, int flow, int gap, int borderColor, String link) {
        return (ImageBlock) place(new ImageBlock(w, h, borderColor, caption, id, link), flow, gap);
    }

    public void addSeparator(int widthPercent, int thickness, int color, int gap) {
        place(new Separator((width - 2 * paddingX) * widthPercent / 100, thickness, color), 16, gap);
    }

    /**
     * Begins a list: style 1 disc, 2 circle, 3 square, 4 numbers, 5 letters, 6 roman numerals,
     * counted from start, in color.
     */
    public void addHeading(int style, int start, int color) {
        list = new Range(style, start, color);
    }

    /**
     * A new list row: its bullet, then the row's items, indented past the bullet.
     */
    public void addRow() {
        indent = 8;
        place(new SignLabel(list), 16, 2);
        indent = cursorX + 4 - paddingX;
    }

    public void addSection() {
        list = null;
        indent = 0;
    }

    /**
     * Begins a submit scope: the fields registered until layout() are sent to url with method.
     */
    public void addAction(String url, String method) {
        scope = new ActionEvent();
        scope.url = url;
        scope.method = method;
        scope.items = new ObjectList();
        scopes.add(scope);
    }

    /**
     * Ends the submit scope.
     */
    public void layout() {
        scope = null;
    }

    /**
     * Adds a field to the current scope, or to the default one outside any scope.
     */
    public void registerItem(String name, Object value) {
        if (scope == null) {
            if (defaultScope == null) {
                addAction(null, null);
                defaultScope = scope;
            }
            scope = defaultScope;
        }
        scope.items.add(new FormField(name, value));
        if (scope == defaultScope) {
            scope = null;
        }
    }

    /**
     * A text input on a new line, at most as wide as the form's inside.
     */
    public InputField addTextField(String name, String text, Font font, int width, int rows, int maxChars, int constraints, int gap) {
        return (InputField) place(new InputField(name, text, font, Math.min(width, this.width - 2 * paddingX), rows, maxChars, constraints, null), 16, gap);
    }

    public void beginGroup() {
        group = null;
    }

    public void endGroup() {
        group = null;
    }

    /**
     * A radio item; items of the same name in a row share one RadioGroup.
     */
    public void addCheckItem(String name, String caption, boolean checked, int flow, int gap) {
        if (group == null || !RadioGroup.getName(group).equals(name)) {
            group = new RadioGroup(name);
        }
        place(new CheckItem(name, caption, checked, group), flow, gap);
        lastItem = group;
    }

    /**
     * The last control added; for a radio item its group.
     */
    public Object getLastItem() {
        return lastItem;
    }

    public ToggleButton addToggle(String name, String caption, boolean on, int flow, int gap) {
        return (ToggleButton) place(new ToggleButton(caption, on), flow, gap);
    }

    public Button addButton(int type, String name, String label, Image icon, Font font, int w, int h, int maxWidth, int flow, int gap) {
        return (Button) place(new Button(type, label, icon, font, w, h, maxWidth), flow, gap);
    }

    public SelectItem addSelect(String[] labels, String[] values, int selected, Font font, int width, int flow, int gap) {
        return (SelectItem) place(new SelectItem(labels, values, selected, font, width), flow, gap);
    }

    private Widget place(Widget w, int flow, int gap) {
        synchronized (MainCanvas.lock) {
            applyFlow(flow, gap);
            putOnLine(w, true);
        }
        lastItem = w;
        return w;
    }

    private void applyFlow(int flow, int gap) {
        if (items.size() == 0 && lineStart == 0 && lineHeight == 0) {
            lineTop = paddingY;
            cursorX = paddingX + indent;
        }
        if (flow == 16) {
            newLine(gap);
        } else if (flow == 32) {
            cursorX += gap;
        }
    }

    private void newLine(int gap) {
        lineTop += lineHeight + gap;
        lineHeight = 0;
        cursorX = paddingX + indent;
        lineStart = items.size();
    }

    /**
     * Puts w at the cursor, on a new line when it does not fit (wrap true), and bottom-aligns
     * the line.
     */
    private void putOnLine(Widget w, boolean wrap) {
        if (wrap && cursorX > paddingX + indent && cursorX + w.width > width - paddingX) {
            newLine(0);
        }
        if (w.height > lineHeight) {
            for (int i = lineStart; i < items.size(); ++i) {
                ((Widget) items.get(i)).y += w.height - lineHeight;
            }
            lineHeight = w.height;
        }
        w.x = cursorX;
        w.y = lineTop + lineHeight - w.height;
        cursorX += w.width;
        w.setListener(this);
        add(w);
        contentHeight = lineTop + lineHeight + paddingY;
    }

    /**
     * Removes all content and page data; nothing is focused and the form is at its top.
     */
    public void clear() {
        synchronized (MainCanvas.lock) {
            removeAll();
            contentHeight = 0;
            lineTop = 0;
            lineHeight = 0;
            lineStart = 0;
            indent = 0;
            list = null;
            focusIndex = -1;
            scrollY = 0;
            scopes.clear();
            scope = null;
            defaultScope = null;
            group = null;
            lastItem = null;
            title = null;
            pageUrl = null;
            baseUrl = null;
            charset = null;
            icon = null;
        }
    }

    // ---- page data

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setPageUrl(String url) {
        pageUrl = url;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * null means the caller's default.
     */
    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getCharset() {
        return charset;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    public Image getIcon() {
        return icon;
    }

    // ---- queries and state

    public int getContentHeight() {
        return contentHeight;
    }

    /**
     * The height of the part that shows the content (the form's height until set).
     */
    public void setVisibleHeight(int height) {
        visibleHeight = height;
    }

    public int getViewportHeight() {
        return visibleHeight >= 0 ? visibleHeight : height;
    }

    /**
     * One scroll step is the visible height divided by n (3 until set).
     */
    public void setScrollStep(int n) {
        scrollStep = n;
    }

    /**
     * -1 (or 0xFFFFFFFF) leaves the form transparent.
     */
    public void setBackgroundColor(int rgb) {
        backgroundColor = rgb;
        repaint();
    }

    /**
     * Focuses the item at index, -1 for none.
     */
    public void setSelectedIndex(int index) {
        if (focusIndex >= 0 && focusIndex < items.size()) {
            hover(getItem(focusIndex), false);
        }
        focusIndex = index;
        if (index >= 0) {
            hover(getItem(index), true);
        }
        repaint();
    }

    public Widget getFocusedItem() {
        return focusIndex >= 0 ? getItem(focusIndex) : null;
    }

    public ImageBlock getSelectedImage() {
        Widget w = getFocusedItem();
        return w instanceof ImageBlock ? (ImageBlock) w : null;
    }

    /**
     * The focused link's text, "" when no link is focused.
     */
    public String getFocusedText() {
        Widget w = getFocusedItem();
        return w instanceof LinkItem ? ((LinkItem) w).getText() : "";
    }

    /**
     * The focused item's address (a link, or an image's source), "" when there is none.
     */
    public String getFocusedLink() {
        String link = getLink(getFocusedItem());
        return link == null ? "" : link;
    }

    /**
     * true takes the focus off the form (the focused item keeps its place); false shows it
     * again. Returns whether an item is focused now.
     */
    public boolean setInactive(boolean inactive) {
        if (focusIndex >= 0) {
            hover(getItem(focusIndex), !inactive);
        }
        repaint();
        return !inactive && focusIndex >= 0;
    }

    /**
     * Nothing focused, back at the top.
     */
    public void reset() {
        setSelectedIndex(-1);
        scrollY = 0;
    }

    public int getScrollOffset() {
        return scrollY;
    }

    public int getFocusIndex() {
        return focusIndex;
    }

    /**
     * Goes back to a scroll offset and focused index saved with getScrollOffset and
     * getFocusIndex.
     */
    public void restorePosition(int scroll, int focus) {
        scrollY = Math.max(0, Math.min(scroll, contentHeight - getViewportHeight()));
        setSelectedIndex(focus >= 0 && focus < items.size() && isFocusable(getItem(focus)) ? focus : -1);
    }

    /**
     * The first field of that name in any submit scope.
     */
    public FormField findItem(String name) {
        for (int i = 0; i < scopes.size(); ++i) {
            ObjectList fields = ((ActionEvent) scopes.get(i)).items;
            for (int j = 0; j < fields.size(); ++j) {
                if (name.equals(((FormField) fields.get(j)).name)) {
                    return (FormField) fields.get(j);
                }
            }
        }
        return null;
    }

    /**
     * The submit event of the scope that holds this control (or radio group), or null.
     */
    public ActionEvent getSelection(Object control) {
        for (int i = 0; i < scopes.size(); ++i) {
            ActionEvent s = (ActionEvent) scopes.get(i);
            for (int j = 0; j < s.items.size(); ++j) {
                if (((FormField) s.items.get(j)).value == control) {
                    ActionEvent event = new ActionEvent();
                    event.url = s.url;
                    event.method = s.method;
                    event.items = s.items;
                    event.useReferer = s.useReferer;
                    event.submitter = s.items.get(j);
                    return event;
                }
            }
        }
        return null;
    }

    /**
     * Sends an event to the listener as coming from this form.
     */
    public void fireEvent(int event, Object data, int extra) {
        if (listener != null) {
            listener.onEvent(this, event, data, extra);
        }
    }

    /**
     * Children's notices: an image that changed its height (12289) moves what lies below it.
     */
    public void onEvent(Widget source, int event, Object data, int extra) {
        if (event == 12289 && indexOf(source) >= 0) {
            // No lock here: image loaders call this while holding the image block. The items
            // sharing the block's line (same bottom before the change) are bottom-aligned again
            // on the line's new height; what lies below moves by the line's change.
            int bottom = source.y + source.height - extra;
            int first = indexOf(source), last = first;
            while (first > 0 && bottomOf(first - 1) == bottom) {
                --first;
            }
            while (last + 1 < items.size() && bottomOf(last + 1) == bottom) {
                ++last;
            }
            int top = bottom, tallest = 0;
            for (int i = first; i <= last; ++i) {
                top = Math.min(top, getItem(i).y);
                tallest = Math.max(tallest, getItem(i).height);
            }
            int change = top + tallest - bottom;
            for (int i = first; i < items.size(); ++i) {
                Widget w = getItem(i);
                w.y = i <= last ? top + tallest - w.height : w.y + change;
            }
            contentHeight += change;
            if (last >= lineStart) {
                lineHeight = tallest;
            } else {
                lineTop += change;
            }
        }
        repaint();
    }

    private int bottomOf(int index) {
        return getItem(index).y + getItem(index).height;
    }

    // ---- focus and keys

    private static boolean isFocusable(Widget w) {
        return w.isVisible() && (w instanceof FormItem || getLink(w) != null);
    }

    private static String getLink(Widget w) {
        if (w instanceof LinkItem) {
            return ((LinkItem) w).getLink();
        }
        if (w instanceof ImageBlock) {
            return ((ImageBlock) w).getSourceUrl();
        }
        return null;
    }

    private static void hover(Widget w, boolean on) {
        if (w instanceof FormItem) {
            ((FormItem) w).setHovered(on);
        } else if (w instanceof LinkItem) {
            ((LinkItem) w).setHovered(on);
        } else if (w instanceof ImageBlock) {
            ((ImageBlock) w).setHighlighted(on);
        }
    }

    private void scrollTo(int y) {
        scrollY = Math.max(0, Math.min(y, contentHeight - getViewportHeight()));
        Widget w = getFocusedItem();
        if (w != null && (w.y + w.height <= scrollY || w.y >= scrollY + getViewportHeight())) {
            setSelectedIndex(-1);
        }
        repaint();
    }

    /**
     * Focus to the next focusable item that is in reach of one scroll step, else a scroll step;
     * at the end 16388.
     */
    private void move(boolean down) {
        int view = getViewportHeight();
        int step = view / scrollStep;
        if (down) {
            for (int i = focusIndex + 1; i < items.size(); ++i) {
                Widget w = getItem(i);
                if (isFocusable(w) && (focusIndex >= 0 || w.y >= scrollY)) {
                    if (w.y < scrollY + view + step) {
                        setSelectedIndex(i);
                        if (w.y + w.height > scrollY + view) {
                            scrollTo(Math.min(w.y, w.y + w.height - view));
                        }
                        return;
                    }
                    break;
                }
            }
            if (scrollY + view < contentHeight) {
                scrollTo(scrollY + step);
            } else {
                fireEvent(16388, null, 1);
            }
        } else {
            for (int i = focusIndex >= 0 ? focusIndex - 1 : items.size() - 1; i >= 0; --i) {
                Widget w = getItem(i);
                if (isFocusable(w) && (focusIndex >= 0 || w.y + w.height <= scrollY + view)) {
                    if (w.y + w.height > scrollY - step) {
                        setSelectedIndex(i);
                        if (w.y < scrollY) {
                            scrollTo(w.y);
                        }
                        return;
                    }
                    break;
                }
            }
            if (scrollY > 0) {
                scrollTo(scrollY - step);
            } else {
                fireEvent(16388, null, -1);
            }
        }
    }

    public boolean onKeyPressed(int keyCode) {
        Widget focused = getFocusedItem();
        if (focused instanceof KeyHandler && ((KeyHandler) focused).onKeyPressed(keyCode)) {
            repaint();
            return true;
        }
        int action = KeyCodes.getGameAction(keyCode);
        if (action == Canvas.UP || action == Canvas.DOWN) {
            move(action == Canvas.DOWN);
            return true;
        }
        if (action == Canvas.LEFT || action == Canvas.RIGHT) {
            if (contentHeight <= getViewportHeight()) {
                return false;
            }
            scrollTo(scrollY + (action == Canvas.RIGHT ? getViewportHeight() : -getViewportHeight()));
            return true;
        }
        if (action == Canvas.FIRE && focused != null) {
            if (focused instanceof Button) {
                if (((Button) focused).getType() == 1) {
                    ActionEvent event = getSelection(focused);
                    if (event == null) {
                        event = new ActionEvent();
                        event.items = new ObjectList();
                    }
                    fireEvent(16387, event, 1);
                }
            } else if (getLink(focused) != null) {
                fireEvent(259, getLink(focused), 0);
            }
            return true;
        }
        return false;
    }

    public boolean onKeyRepeat(int keyCode) {
        Widget focused = getFocusedItem();
        if (focused instanceof KeyHandler && ((KeyHandler) focused).onKeyRepeat(keyCode)) {
            return true;
        }
        int action = KeyCodes.getGameAction(keyCode);
        if (action == Canvas.UP || action == Canvas.DOWN) {
            move(action == Canvas.DOWN);
            return true;
        }
        return false;
    }

    public boolean onKeyReleased(int keyCode) {
        Widget focused = getFocusedItem();
        return focused instanceof KeyHandler && ((KeyHandler) focused).onKeyReleased(keyCode);
    }

    // ---- painting

    protected void paint(Graphics g) {
        int view = getViewportHeight();
        if (backgroundColor != -1) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, width, height);
        }
        g.clipRect(0, 0, width, view);
        g.translate(0, -scrollY);
        for (int i = 0; i < items.size(); ++i) {
            Widget w = (Widget) items.get(i);
            if (w.y < scrollY + view && w.y + w.height > scrollY) {
                paintChild(g, w);
            }
        }
        g.translate(0, scrollY);
        if (scrollbar && contentHeight > view) {
            g.setColor(0x808080);
            g.fillRect(width - 3, scrollY * view / contentHeight, 3, Math.max(4, view * view / contentHeight));
        }
    }
}
