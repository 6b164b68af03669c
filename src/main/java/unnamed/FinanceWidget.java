/*
 * Shows the finance card and drives its loads. onEnter starts the busy icon and a FinanceLoader
 * thread. onFeedStored rebuilds the list from the stored record, and onDataLoaded or onFeedFailed
 * end the load by setting spinnerFrame back to -1. Key presses move the focus between the refresh
 * label (state 0) and the list (state 1). The shared BrowserHomeScreen.addressField serves as the
 * card's "last update" line and is visible only while the label has focus.
 */
package unnamed;

import com.pellanex.xbrowser.BrowserHomeScreen;
import com.pellanex.xbrowser.BrowserTheme;
import com.pellanex.xbrowser.Utils;

import java.io.ByteArrayInputStream;
import java.util.Calendar;

/**
 * Finance card of the widgets page: finance news, the chart picture and two stock quotes, which
 * FinanceLoader fetches into X_FINANCE_DATA and X_FINANCE_PIC. Focus is on the refresh label
 * (state 0) or the list (state 1), as in NewsWidget.
 */
public final class FinanceWidget extends HomeWidget implements ActionListener {
    private Form list;
    private ImageBlock imageItem;
    private FinanceLoader loader;
    private int state;
    /** -1 while no load runs, otherwise the busy icon frame 0..11. */
    private int spinnerFrame;

    public FinanceWidget(int unused) {
        super(296);
        setSize(BrowserHomeScreen.frameImages[0].getWidth(), 296);
        icon = Image.load("/widget/icon/icon_finance.png");
        // The list sits below the 40-pixel header with a 10-pixel margin on each side, and its 241
        // pixels fit inside the 296-pixel card.
        list = new Form(10, 40, width - 20, 241, true);
        list.setListener(this);
        list.setBackgroundColor(0xFFFFFFFF);
        add(list);
        // The shared address field is borrowed as the update-date line; reloadList sets its text
        // and position.
        BrowserHomeScreen.addressField.setVisible(false);
        add(BrowserHomeScreen.addressField);
        state = 1;
        spinnerFrame = -1;
        setVisible(false);
    }

    public final void onEnter() {
        // The frame is set before the thread starts so that a reloadList during this load puts an
        // empty placeholder where the picture goes.
        spinnerFrame = 0;
        if (Utils.checkMemory()) {
            return;
        }
        // The feed takes the stock codes to quote; none gives the service's default two.
        loader = new FinanceLoader("", this);
        new Thread(loader).start();
    }

    public final void onExit() {
        if (screen != null) {
            screen.setKeyHandler(null);
        }
        if (loader != null) {
            loader.clearListener(null);
        }
    }

    public final boolean onKeyPressed(int keyCode) {
        int action = KeyCodes.getGameAction(keyCode);
        // These are the lcdui game actions UP (1) and DOWN (6).
        if (action == 1 || action == 6) {
            // From the label only action 6 returns to the list; in the list both go to it.
            if (state == 0) {
                if (action == 6) {
                    state = 1;
                    list.setInactive(false);
                }
            } else {
                list.onKeyPressed(keyCode);
            }
            // The update line is shown only while the label has focus.
            BrowserHomeScreen.addressField.setVisible(state == 0);
            return true;
        }
        // Game action 8 is FIRE.
        if (action == 8) {
            // Refreshes from the label or on an empty list; otherwise the list takes it.
            if (state == 0 || list.getItemCount() == 0) {
                onEnter();
                return true;
            }
            return list.onKeyPressed(keyCode);
        }
        // Back only hides the busy icon; the loader keeps running.
        if (keyCode == KeyCodes.backKey && spinnerFrame >= 0) {
            spinnerFrame = -1;
            return true;
        }
        return false;
    }

    public final boolean onKeyRepeat(int keyCode) {
        int action = KeyCodes.getGameAction(keyCode);
        // Repeats reach the list only while it has focus, and every repeat is consumed either way.
        if (state == 1 && (action == 1 || action == 6)) {
            list.onKeyRepeat(keyCode);
        }
        return true;
    }

    public final boolean onKeyReleased(int keyCode) {
        int action = KeyCodes.getGameAction(keyCode);
        if (action == 1 || action == 6) {
            if (state == 1) {
                list.onKeyReleased(keyCode);
            }
            return true;
        }
        return false;
    }

    public final void applyTheme() {
        // The list is rebuilt only when empty, so focus and scrolling are kept on later theme
        // passes.
        if (list.getItemCount() <= 0) {
            reloadList();
        }
        setVisible(true);
    }

    public final void restoreTheme() {
        BrowserHomeScreen.addressField.setVisible(false);
    }

    public final String getTitle() {
        // While the label has focus the title is "" and the subtitle null; otherwise they are the
        // focused item's address and link text.
        return state == 1 ? list.getFocusedLink() : "";
    }

    public final String getSubtitle() {
        return state == 1 ? list.getFocusedText() : null;
    }

    public final void onEvent(Widget source, int event, Object data, int extra) {
        if (source == list) {
            // Leaving the list upwards gives the focus to the refresh label.
            if (event == 16388) {
                if (extra < 0) {
                    state = 0;
                    list.setInactive(true);
                    BrowserHomeScreen.addressField.setVisible(true);
                }
            } else if (event == 259 && listener != null) {
                listener.onEvent(this, 259, data, extra);
            }
        }
    }

    /** The feed was stored. */
    public final void onFeedStored() {
        if (Utils.checkMemory()) {
            return;
        }
        reloadList();
    }

    /** The feed failed. */
    public final void onFeedFailed() {
        spinnerFrame = -1;
        if (imageItem != null) {
            imageItem.onCancel();
        }
        loader = null;
        repaint();
    }

    /** The picture, or null when it could not be fetched. */
    public final void onDataLoaded(Image image) {
        if (imageItem != null) {
            imageItem.onImage(image == null ? null : fit(image));
        }
        spinnerFrame = -1;
        loader = null;
        repaint();
    }

    protected final boolean animate() {
        if (spinnerFrame >= 0) {
            // Cycles 0..11 and wraps, e.g. 11 becomes 0; returns true only while a load is shown.
            spinnerFrame = (spinnerFrame + 1) % 12;
            return true;
        }
        return false;
    }

    protected final void paint(Graphics g) {
        Utils.drawBorder(g, 0, 0, height, BrowserHomeScreen.frameImages, false);
        g.setColor(0xFFFFFF);
        icon.draw(g, 16, 21, 6);
        BrowserTheme.anchor0Size8.drawString(g, "Финансы", 40, 21, 6);
        int labelWidth = BrowserTheme.anchor0Size8.stringWidth("Обновление");
        if (spinnerFrame >= 0) {
            Image busy = BrowserTheme.busyIcon;
            // The busy icon is a strip of square frames, each as wide as the strip is high; with a
            // height of 16, frame 3 starts at x 48. The frame is centred over the middle of the
            // label it replaces.
            busy.drawRegion(g, spinnerFrame * busy.getHeight(), 0, busy.getHeight(), busy.getHeight(), 0, width - 16 - labelWidth / 2, 21, 3);
        } else {
            // The label is drawn bright while it has focus and dim otherwise.
            g.setColor(state == 0 ? BrowserHomeScreen.backgroundColor : BrowserHomeScreen.dimColor);
            BrowserTheme.anchor0Size8.drawString(g, "Обновление", width - 16, 21, 10);
        }
        if (list.getItemCount() <= 0) {
            // The empty-list hint is drawn bright while the list has focus.
            g.setColor(state == 1 ? BrowserHomeScreen.backgroundColor : BrowserHomeScreen.dimColor);
            BrowserTheme.anchor0Size0.drawString(g, "<Обновите>", width / 2, list.y + list.getHeight() / 2, 3);
        }
        Theme.textColor = 0xFFFFFF;
        Theme.backgroundColor = 0;
        paintChildren(g);
    }

    /**
     * Fits the picture into the list, keeping its aspect ratio.
     */
    private Image fit(Image image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int maxW = list.getWidth() - 10;
        int maxH = list.getHeight() - 10;
        if (w <= maxW && h <= maxH) {
            return image;
        }
        // Cross-multiplying compares the aspect ratios w/h and maxW/maxH without division. For a
        // 400x200 image with maxW 200 and maxH 231, 92400 > 40000, so the width limits it and the
        // result is 200x100.
        if (w * maxH > maxW * h) {
            return image.resize(maxW, maxW * h / w).setQuality(2).build();
        }
        return image.resize(w * maxH / h, maxH).setQuality(2).build();
    }

    /**
     * Lists the stored feed: news, the picture (an empty block while a load runs), the quotes and
     * the update date.
     */
    private void reloadList() {
        // Dropping the old block means a later onDataLoaded cannot feed an item the list no longer
        // holds.
        imageItem = null;
        list.clear();
        // If no feed is stored, this text stays and the list stays empty, so paint shows the hint.
        BrowserHomeScreen.addressField.setText("Последнее обновление: не обновлено");
        FinanceData data = FinanceData.load();
        if (data != null) {
            list.addText("Новости", BrowserTheme.anchor0Size16, BrowserHomeScreen.focusColor, 16, 0, null);
            for (int i = 0; i < data.newsCount; i++) {
                list.addText(data.news[i].title, BrowserTheme.anchor0Size8, 0xFFFFFF, 16, 6, data.news[i].url);
            }
            // During a load, the block waits for onDataLoaded. Otherwise the stored picture is
            // decoded now, and failImage stands in when it is missing or cannot be decoded.
            if (spinnerFrame != -1) {
                imageItem = list.addImageBlock(null, 0, 0, 0, 16, 10, 0xF0F0F0, null);
                imageItem.onStart();
            } else {
                byte[] picture = Utils.readRecord("X_FINANCE_PIC", false);
                Image image = picture == null ? null : Image.decode(new ByteArrayInputStream(picture), FinanceLoader.getContentType(), true);
                list.addImage(image == null ? ImageBlock.failImage : fit(image), 16, 10, 0xF0F0F0, null);
            }
            list.addText("Котировки", BrowserTheme.anchor0Size16, BrowserHomeScreen.focusColor, 16, 10, null);
            for (int i = 0; i < data.stockCount; i++) {
                FinanceData.Stock s = data.stocks[i];
                list.addText(s.stockName + " (" + s.stockId + ")", BrowserTheme.anchor0Size8, 0xFFFFFF, 16, 6, null);
                list.addText("Цена: " + s.nowPrice + "  Закрытие: " + s.yesterdayPrice, BrowserTheme.anchor0Size8, 0xFFFFFF, 16, 2, null);
                list.addText("Открытие: " + s.openPrice + "  Макс: " + s.maxPrice + "  Мин: " + s.minPrice, BrowserTheme.anchor0Size8, 0xFFFFFF, 16, 2, null);
            }
            Calendar now = Calendar.getInstance();
            // The date is taken when the list is built, not when the feed was fetched.
            BrowserHomeScreen.addressField.setText("Последнее обновление: " + now.get(Calendar.DAY_OF_MONTH) + "." + (now.get(Calendar.MONTH) + 1) + "." + now.get(Calendar.YEAR));
        }
        BrowserHomeScreen.addressField.x = width - 12 - BrowserHomeScreen.addressField.getWidth();
        BrowserHomeScreen.addressField.y = 32;
        repaint();
    }
}
