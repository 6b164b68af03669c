/*
 * Builds and runs the browser's start page: a horizontal list of five home widgets plus an ad
 * panel, with a page indicator below it, and sets up its soft-key menus. The constructor loads
 * shared frame artwork and derived colors into static fields and creates the widgets. enter saves
 * the global Theme values, forces a white fullscreen look and adds the list and indicator to the
 * browser. leave calls onExit on the home widgets, restores the saved Theme values and releases
 * widgets and static images, so enter must come before leave. Key handlers and onEvent turn
 * selections, menu choices and widget callbacks into navigation.
 */
package com.pellanex.xbrowser;

import unnamed.ActionListener;
import unnamed.PlayPromptPanel;
import unnamed.AppManager;
import unnamed.AstroScreen;
import unnamed.Widget;
import unnamed.TextBox;
import unnamed.FinanceWidget;
import unnamed.HelpScreen;
import unnamed.HomeWidget;
import unnamed.Image;
import unnamed.ImageCache;
import unnamed.KeyCodes;
import unnamed.PromoSplash;
import unnamed.InputDialog;
import unnamed.NewsWidget;
import unnamed.Notifier;
import unnamed.PageIndicator;
import unnamed.Settings;
import unnamed.ShareTask;
import unnamed.SoftKeyBar;
import unnamed.Label;
import unnamed.Theme;
import unnamed.UpdateScreen;
import unnamed.WeatherWidget;
import unnamed.ItemList;

public final class BrowserHomeScreen extends BaseScreen implements ActionListener {
    /**
     * Three equal horizontal bands cut from the frame sprite sheet; static, so every instance
     * shares them, and leave sets the field to null.
     */
    public static Image[] frameImages;
    public static Image backgroundImage;
    public static Label addressField;
    public static int backgroundColor = 0xFFFFFF;
    /**
     * dimColor and focusColor both mix the opaque theme color with white and differ only in the
     * last argument to mix (70 versus 80).
     */
    public static int dimColor;
    public static int focusColor;
    private ImageCache imageCache = null;
    /**
     * Theme values captured in enter and written back in leave.
     */
    private static int savedBackground;
    private static int savedTextColor;
    private static int savedFontSize;
    private static boolean savedFullscreen;
    private static boolean savedSoftkeys;
    private static boolean savedScrollbar;
    private PromoSplash promo = null;
    private int pendingState = 0;
    /**
     * Picks what the left soft key does in handleKeyDown: 12 navigates, 5 goes back, and any other
     * value does nothing but still reports the key as handled.
     */
    private int screenType;
    private WeatherWidget weather;
    private AstroScreen horoscope;
    private FinanceWidget finance;
    private UpdateScreen downloads;
    private NewsWidget news;
    private ItemList mainMenu;
    private PageIndicator statusBar;

    public BrowserHomeScreen(BrowserContext context, int type) {
        super(context);

        Image spriteSheet;
        // The sheet is split into thirds by integer division: a height of 90 gives bands at y 0,
        // 30 and 60, each 30 tall, and rows left over when the height is not divisible by three
        // are dropped.
        if((spriteSheet = Image.load("/widget/frame.png")) != null) {
            frameImages = new Image[3];
            int partHeight = spriteSheet.getHeight() / 3;
            frameImages[0] = Image.subImage(spriteSheet, 0, 0, spriteSheet.getWidth(), partHeight, 0);
            frameImages[1] = Image.subImage(spriteSheet, 0, partHeight, spriteSheet.getWidth(), partHeight, 0);
            frameImages[2] = Image.subImage(spriteSheet, 0, partHeight + partHeight, spriteSheet.getWidth(), partHeight, 0);
        }

        ColorFactory builder = new ColorFactory(1, 0xFFFFFF, 100);
        builder.setSource(BrowserTheme.searchIcon);
        backgroundImage = builder.build();
        // OR-ing with 0xFF000000 sets the alpha byte, so the theme color is fully opaque before
        // mixing.
        dimColor = ColorFactory.mix(1, 0xFF000000 | BrowserTheme.themeIndex, 0xFFFFFF, 70);
        focusColor = ColorFactory.mix(1, 0xFF000000 | BrowserTheme.themeIndex, 0xFFFFFF, 80);

        // Provisional values; enter overwrites them with the current Theme values before changing
        // Theme.
        savedBackground = Theme.backgroundColor;
        savedTextColor = Theme.textColor;
        savedFullscreen = true;
        savedSoftkeys = Theme.softkeys;

        // frameWidth sets the label width, the ad panel width and the list's side margins, so all
        // three line up.
        int frameWidth = frameImages[0].getWidth();
        addressField = new Label("", BrowserTheme.anchor0Size8, frameWidth);
        addressField.setVisible(false);
        this.screenType = type;

        // Every widget is 296 pixels tall; an exception is printed and swallowed, so the fields
        // after the failing call stay null.
        try {
            weather = new WeatherWidget(296);
            horoscope = new AstroScreen(296);
            horoscope.setListener(this);
            finance = new FinanceWidget(296);
            finance.setListener(this);
            downloads = new UpdateScreen(296);
            downloads.setListener(this);
            news = new NewsWidget(296);
            news.setListener(this);

            PlayPromptPanel ad = new PlayPromptPanel(frameWidth, 296, "/ad.png");

            // The y position centers the 296-pixel items vertically and lifts them by 14: a screen
            // height of 640 gives (640 - 296) / 2 - 14 = 158; the list height 316 is 296 plus 20.
            mainMenu = new ItemList(0, (AppManager.getHeight() - 296) / 2 - 14, AppManager.getWidth(), 316, true, false, 2);
            mainMenu.setListener(this);
            // The four equal values are half the space left beside a frame: a screen width of 360
            // with a 300-pixel frame gives 30 on each side.
            mainMenu.setMargins(30, (AppManager.getWidth() - frameWidth) / 2, (AppManager.getWidth() - frameWidth) / 2,
                    (AppManager.getWidth() - frameWidth) / 2, (AppManager.getWidth() - frameWidth) / 2);
            mainMenu.setWrap(true);
            // The add order fixes the indices: weather 0, news 1, finance 2, horoscope 3,
            // downloads 4, ad 5. handleKeyDown and onEvent read an index above 4 as the ad, and
            // the last two indices as promo triggers.
            mainMenu.add(weather);
            mainMenu.add(news);
            mainMenu.add(finance);
            mainMenu.add(horoscope);
            mainMenu.add(downloads);
            mainMenu.add(ad);

            // The first argument, 6, matches the six items added to mainMenu.
            statusBar = new PageIndicator(6, true, 2, BrowserTheme.indicatorImage, true);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    final void enter(boolean isActive) {
        // Screen updates stay off while the theme and widgets change and are switched back on at
        // the end of enter.
        browser.setUpdating(false);

        // The current Theme values are stored before being overwritten so that leave can put them
        // back.
        savedBackground = Theme.backgroundColor;
        savedTextColor = Theme.textColor;
        savedFontSize = Theme.fontSize;
        savedFullscreen = Theme.fullscreen;
        savedSoftkeys = Theme.softkeys;
        savedScrollbar = Theme.scrollbar;
        Theme.backgroundColor = 0xFFFFFF;
        Theme.textColor = 0x0;
        Theme.fontSize = 2;
        Theme.fullscreen = true;
        Theme.softkeys = true;
        Theme.scrollbar = false;

        // The widgets are added to the browser only when isActive is true; the menus and selection
        // are reset either way.
        if(isActive) {
            // Centers the indicator horizontally and places it 2 pixels above the bottom edge.
            statusBar.x = (AppManager.getWidth() - statusBar.getWidth()) / 2;
            statusBar.y = AppManager.getHeight() - statusBar.getHeight() - 2;
            browser.addWidget(statusBar);
            browser.addWidget(mainMenu);
        }

        setupMenus();
        // Each entry starts on the first widget.
        mainMenu.setSelectedIndex(0);
        browser.setUpdating(true);

        HelpScreen.show(browser, 2, 67108864);
    }

    final void leave() {
        browser.setKeyHandler(null);
        browser.setUpdating(false);

        // onExit reaches only the items that are HomeWidget instances.
        for(int i = 0; i < mainMenu.getItemCount(); i++) {
            Widget widget;
            if((widget = mainMenu.getItem(i)) instanceof HomeWidget) {
                ((HomeWidget)widget).onExit();
            }
        }

        weather = null;
        horoscope = null;
        // Writes back the values that enter saved.
        Theme.backgroundColor = savedBackground;
        Theme.textColor = savedTextColor;
        Theme.fontSize = savedFontSize;
        Theme.fullscreen = savedFullscreen;
        Theme.softkeys = savedSoftkeys;
        Theme.scrollbar = savedScrollbar;
        // The shared static artwork is released; a new instance's constructor loads it again.
        frameImages = null;
        backgroundImage = null;
        addressField = null;
        BrowserTheme.appState.close();

        if((Object) browser.getKeyHandler() == this) {
            browser.setKeyHandler(null);
        }

        // Closes the promo splash if it is still open when the screen is left.
        if(promo != null) {
            promo.close();
            promo = null;
        }

        // The widgets are taken off the browser before the list is emptied. With mainMenu and
        // statusBar set to null, this instance can no longer handle keys or events.
        browser.removeWidget(statusBar);
        browser.removeWidget(mainMenu);
        mainMenu.removeAll();
        mainMenu = null;
        statusBar = null;
        // The listener is detached before close, so defaultStyle no longer reports back to this
        // screen.
        BrowserTheme.defaultStyle.setListener(null);
        BrowserTheme.defaultStyle.close();
        BrowserTheme.canvasBackground.refresh();
        HelpScreen.dispose();
    }

    /**
     * The ids given to defaultStyle are the extra values that onEvent dispatches on for
     * event 259.
     */
    private void setupMenus() {
        BrowserTheme.appState.setButtons(browser, SoftKeyBar.menuIcon, SoftKeyBar.closeIcon);

        // menuPanel is rebuilt from scratch on each entry; each id indexes the label and icon
        // arrays, except 103, which has a literal label and uses icon 8.
        BrowserTheme.menuPanel.clear();
        BrowserTheme.menuPanel.addItem(13, BrowserTheme.menuItemLabels[13][0], BrowserTheme.menuIcons[13]);
        BrowserTheme.menuPanel.addItem(6, BrowserTheme.menuItemLabels[6][0], BrowserTheme.menuIcons[6]);
        BrowserTheme.menuPanel.addItem(5, BrowserTheme.menuItemLabels[5][0], BrowserTheme.menuIcons[5]);
        BrowserTheme.menuPanel.addItem(1, BrowserTheme.menuItemLabels[1][0], BrowserTheme.menuIcons[1]);
        BrowserTheme.menuPanel.addItem(4, BrowserTheme.menuItemLabels[4][0], BrowserTheme.menuIcons[4]);
        BrowserTheme.menuPanel.addItem(10, BrowserTheme.menuItemLabels[10][0], BrowserTheme.menuIcons[10]);
        BrowserTheme.menuPanel.addItem(7, BrowserTheme.menuItemLabels[7][0], BrowserTheme.menuIcons[7]);
        BrowserTheme.menuPanel.addItem(103, "Новое окно", BrowserTheme.menuIcons[8]);
        BrowserTheme.menuPanel.addItem(12, BrowserTheme.menuItemLabels[12][0], BrowserTheme.menuIcons[12]);
        BrowserTheme.menuPanel.addItem(9, BrowserTheme.menuItemLabels[9][0], BrowserTheme.menuIcons[9]);
        BrowserTheme.menuPanel.addItem(14, BrowserTheme.menuItemLabels[14][0], BrowserTheme.menuIcons[14]);
        BrowserTheme.menuPanel.select(6);

        // Of these ids, onEvent acts on 5 (URL prompt), 9 (search), 7 (bookmarks), 10 (downloads),
        // 8 (navigate with true), 6 (clear session and navigate) and 24 (help); 4 and 1 have no
        // branch there.
        BrowserTheme.defaultStyle.clear();
        BrowserTheme.defaultStyle.addItem(5, BrowserTheme.commandLabels[5], -1, null, true);
        BrowserTheme.defaultStyle.addItem(6, BrowserTheme.commandLabels[6], -1, null, true);
        BrowserTheme.defaultStyle.addItem(7, BrowserTheme.commandLabels[7], -1, null, true);
        BrowserTheme.defaultStyle.addItem(8, BrowserTheme.commandLabels[8], -1, null, true);
        BrowserTheme.defaultStyle.addItem(4, BrowserTheme.commandLabels[4], -1, null, false);
        BrowserTheme.defaultStyle.addItem(9, BrowserTheme.commandLabels[9], -1, null, true);
        BrowserTheme.defaultStyle.addItem(1, BrowserTheme.commandLabels[1], -1, null, false);
        BrowserTheme.defaultStyle.addItem(10, BrowserTheme.commandLabels[10], -1, null, true);
        BrowserTheme.defaultStyle.addItem(24, BrowserTheme.commandLabels[24], -1, null, true);
        BrowserTheme.defaultStyle.setListener(this);

        // The title text is set and the hint emptied before clear is called.
        BrowserTheme.canvasBackground.setFlags(false, false);
        BrowserTheme.canvasBackground.setText("GO браузер");
        BrowserTheme.canvasBackground.setHint("");
        BrowserTheme.canvasBackground.clear();
    }

    final boolean handleCommand(int id) {
        boolean handled = false;
        // Only id 6 is recognized: it calls onEnter on the selected item if it is a HomeWidget,
        // and returns true even when it is not.
        if(id == 6) {
            int index = mainMenu.getSelectedIndex();
            Widget widget;
            if((widget = mainMenu.getItem(index)) instanceof HomeWidget) {
                ((HomeWidget)widget).onEnter();
            }
            handled = true;
        }
        return handled;
    }

    final boolean handleKeyDown(int keyCode) {
        boolean handled = false;
        // The game action is computed once and used by the movement and select branches below.
        int action = KeyCodes.getGameAction(keyCode);

        if(keyCode == KeyCodes.softLeft) {
            if(screenType == 12) {
                browser.navigate(false, null, 0);
            } else if(screenType == 5) {
                browser.goBack();
            }
            handled = true;
        } else if(keyCode == 48) {
            try {
                browser.goBack();
            } catch(Exception e) {
                e.printStackTrace();
            }
            handled = true;
        } else if(keyCode == 51) {
            try {
                browser.navigate(false, null, 0);
            } catch(Exception e) {
                e.printStackTrace();
            }
            handled = true;
        } else if(action == 2 || action == 5) {
            mainMenu.moveSelection(action == 5);
            handled = true;
        } else if(action == 8) {
            // With six items this matches indices 4 and 5. A collection runs first; if memory is
            // still short, a notice is shown and the key is reported unhandled.
            if(mainMenu.getSelectedIndex() == mainMenu.getItemCount() - 1 || mainMenu.getSelectedIndex() == mainMenu.getItemCount() - 2) {
                Runtime.getRuntime().gc();
                if(!Utils.hasFreeMemory()) {
                    Notifier.show("Слишком долго находится в памяти", 4000);
                    return false;
                }

                try {
                    promo = new PromoSplash();
                    promo.setListener(this);
                    promo.show(browser, false, false);
                    // counter kept in bits 8..15 of the packed state, capped at 255
                    int workingTime = Math.max(0, Math.min((Settings.packedState >> 8 & 255) + 1, 255));
                    // -65281 is ~0xFF00, which clears bits 8..15 before the new count is OR-ed in:
                    // 0x0305 becomes 0x0405, and a count of 255 stays 255.
                    Settings.packedState = Settings.packedState & -65281 | workingTime << 8;
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            handled = true;
        } else if(keyCode == 42) {
            handleCommand(6);
            handled = true;
        } else if(keyCode == 49) {
            // The context menu is rebuilt on each press: the listener is detached and the items
            // cleared first, then the listener is attached again before drawing.
            BrowserTheme.buttonStyle.setListener(null);
            BrowserTheme.buttonStyle.clear();
            HomeWidget screen = (HomeWidget) mainMenu.getItem(mainMenu.getSelectedIndex());
            if(screen != null) {
                // Index 5, the ad, gets only the id-15 item; onEvent ignores id 15 there because
                // it opens only indices 0 to 4.
                if(mainMenu.getSelectedIndex() > 4) {
                    BrowserTheme.buttonStyle.addItem(15, "Плей", -1, null, true);
                } else {
                    BrowserTheme.buttonStyle.addItem(15, BrowserTheme.commandLabels[15], -1, null, true);
                    // The open (0), show (3) and recommend (29) items appear only when the widget
                    // has a non-empty title, which onEvent uses as the URL.
                    if(screen.getTitle().length() > 0) {
                        BrowserTheme.buttonStyle.addItem(0, BrowserTheme.commandLabels[0], -1, null, true);
                        BrowserTheme.buttonStyle.addItem(3, BrowserTheme.commandLabels[3], -1, null, true);
                        BrowserTheme.buttonStyle.addItem(29, BrowserTheme.commandLabels[29], -1, null, true);
                    }
                }
            }
            BrowserTheme.buttonStyle.setListener(this);
            BrowserTheme.drawCentered(BrowserTheme.buttonStyle, 8193);
            handled = true;
        }
        return handled;
    }

    /**
     * Held keys repeat only the left and right movement.
     */
    final boolean handleKeyRepeat(int keyCode) {
        boolean handled = false;
        int action;
        if((action = KeyCodes.getGameAction(keyCode)) == 2 || action == 5) {
            mainMenu.moveSelection(action == 5);
            handled = true;
        }
        return handled;
    }

    /**
     * Key releases are never consumed.
     */
    final boolean handleKeyUp(int keyCode) {
        return false;
    }

    /**
     * Branches on the source first and then the event code; for event 259 the data is the URL
     * String to open.
     */
    public final void onEvent(Widget source, int event, Object data, int extra) {
        if(source instanceof HomeWidget) {
            if(event == 259) {
                browser.navigate(false, (String)data, 0);
            }
        } else if(source == mainMenu) {
            // The indicator follows the list only for event 261 with extra -1.
            if(event == 261 && extra == -1) {
                statusBar.setSelected(mainMenu.getSelectedIndex());
            }
        } else if(source == null) {
            // With no source, event 258 drops the image cache and requests a collection.
            if(event == 258) {
                imageCache = null;
                System.gc();
            } else if(event == 259) {
                browser.navigate(false, (String)data, 0);
            }
        } else if(source == promo) {
            // Event 258 from the promo clears the reference so the splash can be collected.
            if(event == 258) {
                promo = null;
                Runtime.getRuntime().gc();
            } else if(event == 259) {
                browser.navigate(false, (String)data, 0);
            }
        } else if(source == BrowserTheme.defaultStyle || source == BrowserTheme.buttonStyle) {
            if(event == 259) {
                // extra is the id of the chosen item in defaultStyle or buttonStyle.
                if(extra == 5) {
                    BrowserTheme.canvasBackground.setText("Ввести URL");
                    BrowserTheme.canvasBackground.showPrompt(false, null);
                } else if(extra == 9) {
                    XBrowser.self.gotoSearchScreen();
                } else if(extra == 7) {
                    XBrowser.self.gotoBookmarksScreen();
                } else if(extra == 10) {
                    XBrowser.self.gotoDownloadScreen();
                } else if(extra == 8) {
                    browser.navigate(true, null, 0);
                } else if(extra == 6) {
                    browser.session.clear();
                    browser.navigate(false, null, 0);
                } else if(extra == 24) {
                    HelpScreen.show(browser, 1, 0);
                } else if(extra == 15) {
                    if(mainMenu.getSelectedIndex() <= 4) {
                        handleCommand(6);
                    }
                } else if(extra == 0 || extra == 3 || extra == 29) {
                    // The selected widget's title is taken as the URL.
                    HomeWidget screen = (HomeWidget) mainMenu.getItem(mainMenu.getSelectedIndex());
                    if(screen != null) {
                        String url;
                        // The marker title shows a notice; it then goes through the same isUrl
                        // check before any action.
                        if((url = screen.getTitle()).equals("||imagedownloadable||")) {
                            Notifier.show("Этот сайт не содержит соединения, вы можете выбрать [Скачать изображение], чтобы сохранить оригинальный размер изображения", 4000);
                        }

                        // Id 0 loads the URL in the session, 3 shows it as a 5-second notice, and
                        // 29 recommends it together with the widget's subtitle.
                        if(Utils.isUrl(url)) {
                            if(extra == 0) {
                                browser.session.load(url, null);
                            } else if(extra == 3) {
                                Notifier.show(url, 5000);
                            } else if(extra == 29) {
                                browser.recommend(screen.getSubtitle(), url);
                            }
                        }
                    }
                }
            } else if(event == 257) {
                // Events 257 and 16385 switch the left soft-key icon between select and menu.
                BrowserTheme.appState.setButtons(browser, SoftKeyBar.selectIcon, SoftKeyBar.closeIcon);
            } else if(event == 16385) {
                BrowserTheme.appState.setButtons(browser, SoftKeyBar.menuIcon, SoftKeyBar.closeIcon);
            }
        }
    }

}
