/*
 * Holds the browser's shared look in static fields: fonts, sliced skin images, menu and command
 * labels, and the menu, title bar and popup objects built from them. Callers must run
 * initResources first, because loadImages builds the menu, address bar, title bar and popups with
 * the fonts it creates. After that, applyTheme tints the stored untinted images with a theme
 * value, rebuilds the page background through drawBackground, and passes the new frames to the
 * menu panel and title bar. drawCentered places a popup in the middle of the active screen. All
 * state is static and shared by every caller.
 */
package com.pellanex.xbrowser;

import unnamed.AppManager;
import unnamed.AddressBar;
import unnamed.AppScreen;
import unnamed.Font;
import unnamed.FontVariant;
import unnamed.OptionsMenu;
import unnamed.Graphics;
import unnamed.Image;
import unnamed.KeyCodes;
import unnamed.Popup;
import unnamed.Settings;
import unnamed.SoftKeyBar;

/**
 * Only static members, so every screen that reads these fields sees the same images and fonts; a
 * theme change is visible everywhere at once.
 */
public final class BrowserTheme {

    // 视图资源主题（显示界面主题）
    public static AddressBar canvasBackground;
    public static TitleBar headerPainter;
    public static OptionsMenu menuPanel;
    public static Popup buttonStyle;
    public static Popup focusStyle;
    public static Popup defaultStyle;
    public static SoftKeyBar appState;
    /**
     * The anchorNSizeM fonts are built in initResources from two numbers that match the name. Only
     * some are public; the rest can be reached only through allAnchors.
     */
    public static Font anchor0Size16;

    public static Font anchor1Size16;
    private static Font anchor2Size16;
    private static Font anchor4Size16;
    private static Font anchor3Size16;
    private static Font anchor5Size16;
    private static Font anchor6Size16;
    private static Font anchor7Size16;
    public static Font anchor0Size0;
    public static Font anchor1Size0;
    private static Font anchor2Size0;
    private static Font anchor4Size0;
    private static Font anchor3Size0;
    private static Font anchor5Size0;
    private static Font anchor6Size0;
    private static Font anchor7Size0;
    public static Font anchor0Size8;
    public static Font defaultFont;
    public static Font anchor1Size8;
    private static Font anchor2Size8;
    private static Font anchor4Size8;
    private static Font anchor3Size8;
    private static Font anchor5Size8;
    private static Font anchor6Size8;
    private static Font anchor7Size8;
    /**
     * Indexed as group * 8 + anchor number, with groups in the order size 16, size 0, size 8. For
     * example, index 19 is 2 * 8 + 3, which is anchor3Size8.
     */
    public static Font[] allAnchors;
    /**
     * -1 means no theme has been applied yet, so the first applyTheme call with any other value
     * always goes ahead.
     */
    public static int themeIndex = -1;
    public static Image pageBackground;
    /**
     * Untinted source frames kept from loadImages; applyTheme reads these and writes the tinted
     * results into progressFrames, so the sources are never overwritten.
     */
    private static Image[] titlebarProgressFrames;
    private static Image[] titlebarTrackFrames;
    public static Image[] progressFrames;
    public static Image[] trackFrames;
    public static Image titlebarBg;
    public static Image titlebarImage;
    public static Image scrollTop;
    public static Image scrollMiddle;
    public static Image scrollBottom;
    public static Image imageFailIcon;
    public static Image formTick;
    public static Image radioOn;
    public static Image radioOff;
    public static Image checkOn;
    public static Image checkOff;
    public static Image[] buttonFrames;
    public static Image[] dropdownFrames;
    public static Image[] borderFrames;
    public static Image[] expandFrames;
    public static Image[] inputFrames;
    public static Image hourglassIcon;
    public static Image busyIcon;
    public static Image bookmarkIcon;
    public static Image historyIcon;
    public static Image pageIcon;
    public static Image searchIcon;
    public static Image[] menuIcons;
    public static Image[] subMenuIcons;
    /**
     * 21 rows. The first entry of each row is its title, and the two three-entry rows add two more
     * entries each. That makes four extra entries, the same count as subMenuIcons.
     */
    public static final String[][] menuItemLabels = {
        {"Назад (клавиши: 7)"}, 
        {"Закладки", "Добавить (клавиши: # 4)", "Менеджер (клавиши: # 2)"}, 
        {"Закрыть"}, 
        {"Вперед (клавиша: 9)"}, 
        {"История"}, 
        {"Домой (клавиша: 0)"}, 
        {"Обновить (клавиша: *)"}, 
        {"Настройки"}, 
        {"Окно", "Переключиться (клавиши:# 3)", "Новое (клавиши: # 1)"}, 
        {"Выйти"}, 
        {"Менеджер загрузок"}, 
        {"Виджеты"}, 
        {"Вернуться на главную"}, 
        {"Введите URL (клавиши: # 0)"}, 
        {"Помощь"}, 
        {"Рекомендовать друзьям"}, 
        {"Добавить"}, 
        {"Редактор"}, 
        {"Удалить"}, 
        {"Экспорт"}, 
        {"Импорт"}};
    private static Image menuItemBg;
    private static Image menuSubitemBg;
    public static Image menuItemFrame;
    public static Image menuSubitemFrame;
    /**
     * A flat list of 32 labels with no icons attached.
     */
    public static final String[] commandLabels = {
        "Назад Открыть", 
        "Закрыть это окно", 
        "Сохранить объект как", 
        "См. ссылку", 
        "Закладка", 
        "Введите URL", 
        "Новое окно", 
        "Менеждер закладок", 
        "Переключить окно", 
        "Расширенный поиск", 
        "Менеджер загрузок", 
        "Свойства страницы", 
        "Загрузить изображение", 
        "Страница навигации", 
        "Тяжелые картинки", 
        "Обновить страницу", 
        "Назад", 
        "Вперед", 
        "Верх", 
        "Нижняя сноска", 
        "Редактор", 
        "Удалить", 
        "Удалить все", 
        "Для получения дополнительной информации", 
        "Помощь", 
        "Размер шрифта", 
        "Большой", 
        "В", 
        "Маленький", 
        "Послать URL", 
        "URL страницы", 
        "Текущая связь"
    };
    private static Image infoPopupBg;
    public static Image infoPopupFrame;
    public static Image[] popupBorderFrames;
    private static Image[] labelFrames;
    public static Image[] labelBars;
    public static Image indicatorImage;
    public static Image clockDigitImage;

    /**
     * Must run before loadImages, because loadImages passes anchor0Size0, anchor0Size8 and
     * anchor1Size8 to the menu, bars and popups; before this they are null.
     */
    public static void initResources() {
        anchor0Size16 = new FontVariant(64, 0, 16);
        anchor1Size16 = new FontVariant(64, 1, 16);
        anchor2Size16 = new FontVariant(64, 2, 16);
        anchor4Size16 = new FontVariant(64, 4, 16);
        anchor3Size16 = new FontVariant(64, 3, 16);
        anchor5Size16 = new FontVariant(64, 5, 16);
        anchor6Size16 = new FontVariant(64, 6, 16);
        anchor7Size16 = new FontVariant(64, 7, 16);
        anchor0Size0 = new FontVariant(64, 0, 0);
        anchor1Size0 = new FontVariant(64, 1, 0);
        anchor2Size0 = new FontVariant(64, 2, 0);
        anchor4Size0 = new FontVariant(64, 4, 0);
        anchor3Size0 = new FontVariant(64, 3, 0);
        anchor5Size0 = new FontVariant(64, 5, 0);
        anchor6Size0 = new FontVariant(64, 6, 0);
        anchor7Size0 = new FontVariant(64, 7, 0);
        anchor0Size8 = new FontVariant(64, 0, 8);
        // defaultFont is the same object as anchor0Size8, not a separate font.
        defaultFont = anchor0Size8;
        anchor1Size8 = new FontVariant(64, 1, 8);
        anchor2Size8 = new FontVariant(64, 2, 8);
        anchor4Size8 = new FontVariant(64, 4, 8);
        anchor3Size8 = new FontVariant(64, 3, 8);
        anchor5Size8 = new FontVariant(64, 5, 8);
        anchor6Size8 = new FontVariant(64, 6, 8);
        anchor7Size8 = new FontVariant(64, 7, 8);
        allAnchors = new Font[24];
        // Fields are declared with 4 before 3, but the array is filled strictly by anchor number
        // within each group.
        allAnchors[0] = anchor0Size16;
        allAnchors[1] = anchor1Size16;
        allAnchors[2] = anchor2Size16;
        allAnchors[3] = anchor3Size16;
        allAnchors[4] = anchor4Size16;
        allAnchors[5] = anchor5Size16;
        allAnchors[6] = anchor6Size16;
        allAnchors[7] = anchor7Size16;
        allAnchors[8] = anchor0Size0;
        allAnchors[9] = anchor1Size0;
        allAnchors[10] = anchor2Size0;
        allAnchors[11] = anchor3Size0;
        allAnchors[12] = anchor4Size0;
        allAnchors[13] = anchor5Size0;
        allAnchors[14] = anchor6Size0;
        allAnchors[15] = anchor7Size0;
        allAnchors[16] = anchor0Size8;
        allAnchors[17] = anchor1Size8;
        allAnchors[18] = anchor2Size8;
        allAnchors[19] = anchor3Size8;
        allAnchors[20] = anchor4Size8;
        allAnchors[21] = anchor5Size8;
        allAnchors[22] = anchor6Size8;
        allAnchors[23] = anchor7Size8;
    }

    /**
     * Loads every skin image once, cuts the strips into pieces, stores untinted defaults in the
     * public fields, then builds the UI objects that need the fonts. Any reload replaces all of
     * them.
     */
    public static void loadImages() {
        int i;
        Image colorImage = null;
        Image progressOver = null;
        Image progressBg = null;
        Image scrollbar = null;
        Image indicator = null;
        Image clockDigit = null;
        titlebarBg = Image.load("/theme/titlebar_bg.png.xmg");
        imageFailIcon = Image.load("/page/imageblock_fail.png");
        // Loaded without storing the result, so nothing here can use this image.
        Image.load("/page/imageblock_corner.png");

progressOver = Image.load("/theme/titlebar_progress_over.png");

titlebarProgressFrames = new Image[3];
// Each strip is three equal columns cut by integer division. A 31-pixel-wide strip gives frameW 10
// and crops x 0, 10 and 20, so the last pixel column is never used.
int frameW = progressOver.getWidth() / 3;
titlebarProgressFrames[0] = Image.subImage(progressOver, 0, 0, frameW, progressOver.getHeight(), 0);
titlebarProgressFrames[1] = Image.subImage(progressOver, frameW, 0, frameW, progressOver.getHeight(), 0);
titlebarProgressFrames[2] = Image.subImage(progressOver, frameW * 2, 0, frameW, progressOver.getHeight(), 0);

colorImage = Image.load("/theme/titlebar_progress_bg.png");

titlebarTrackFrames = new Image[3];
int frameW2 = colorImage.getWidth() / 3;
titlebarTrackFrames[0] = Image.subImage(colorImage, 0, 0, frameW2, colorImage.getHeight(), 0);
titlebarTrackFrames[1] = Image.subImage(colorImage, frameW2, 0, frameW2, colorImage.getHeight(), 0);
titlebarTrackFrames[2] = Image.subImage(colorImage, frameW2 * 2, 0, frameW2, colorImage.getHeight(), 0);

scrollbar = Image.load("/theme/scrollbar.png");
int barW = scrollbar.getWidth();
scrollTop = Image.subImage(scrollbar, 0, 0, barW, barW, 0);
// The top and bottom caps are barW-sized squares and the middle is what lies between them. A 10x50
// strip gives a top at y 0, a 30-tall middle at y 10 and a bottom at y 40. The middle has positive
// height only when the strip is more than twice as tall as it is wide.
scrollMiddle = Image.subImage(scrollbar, 0, barW, barW, scrollbar.getHeight() - barW - barW, 0);
scrollBottom = Image.subImage(scrollbar, 0, scrollbar.getHeight() - barW, barW, barW, 0);

formTick = Image.load("/page/form_tick.png");
radioOn = Image.load("/page/form_radio_on.png.xmg");
radioOff = Image.load("/page/form_radio_off.png");
checkOn = Image.load("/page/form_check_on.png");
checkOff = Image.load("/page/form_check_off.png");

Image button = Image.load("/page/form_button.png");
buttonFrames = new Image[3];
int frameW3 = button.getWidth() / 3;
buttonFrames[0] = Image.subImage(button, 0, 0, frameW3, button.getHeight(), 0);
buttonFrames[1] = Image.subImage(button, frameW3, 0, frameW3, button.getHeight(), 0);
buttonFrames[2] = Image.subImage(button, frameW3 * 2, 0, frameW3, button.getHeight(), 0);

Image dropdown = Image.load("/page/form_dropdown.png");
dropdownFrames = new Image[3];
int frameW4 = dropdown.getWidth() / 3;
dropdownFrames[0] = Image.subImage(dropdown, 0, 0, frameW4, dropdown.getHeight(), 0);
dropdownFrames[1] = Image.subImage(dropdown, frameW4, 0, frameW4, dropdown.getHeight(), 0);
dropdownFrames[2] = Image.subImage(dropdown, frameW4 * 2, 0, frameW4, dropdown.getHeight(), 0);

progressBg = Image.load("/page/imageblock_border.png");
// The pieces below are cut from the setAlpha(150).build() result, not from the loaded file.
progressBg = progressBg.setAlpha(150).build();
// The corner is a square as tall as the strip, and the edge is the rest of the width. A 40x8 strip
// gives an 8x8 corner and a 32x8 edge.
int cornerSize = progressBg.getHeight();
borderFrames = new Image[8];
borderFrames[0] = Image.subImage(progressBg, 0, 0, cornerSize, cornerSize, 0);
borderFrames[1] = Image.subImage(progressBg, cornerSize, 0, progressBg.getWidth() - cornerSize, cornerSize, 0);
// Even slots are all taken from the corner crop and odd slots from the edge crop, each with a
// different final subImage argument.
borderFrames[2] = Image.subImage(borderFrames[0], 0, 0, cornerSize, cornerSize, 2);
borderFrames[4] = Image.subImage(borderFrames[0], 0, 0, cornerSize, cornerSize, 3);
borderFrames[6] = Image.subImage(borderFrames[0], 0, 0, cornerSize, cornerSize, 1);
borderFrames[3] = Image.subImage(borderFrames[1], 0, 0, borderFrames[1].getWidth(), borderFrames[1].getHeight(), 5);
borderFrames[5] = Image.subImage(borderFrames[1], 0, 0, borderFrames[1].getWidth(), borderFrames[1].getHeight(), 1);
borderFrames[7] = Image.subImage(borderFrames[1], 0, 0, borderFrames[1].getWidth(), borderFrames[1].getHeight(), 6);

Image expandBg = Image.load("/page/expandgroup_bg.png");
expandFrames = new Image[3];
int frameW5 = expandBg.getWidth() / 3;
expandFrames[0] = Image.subImage(expandBg, 0, 0, frameW5, expandBg.getHeight(), 0);
expandFrames[1] = Image.subImage(expandBg, frameW5, 0, frameW5, expandBg.getHeight(), 0);
expandFrames[2] = Image.subImage(expandBg, frameW5 * 2, 0, frameW5, expandBg.getHeight(), 0);

Image inputbox = Image.load("/page/form_inputbox.png.xmg");
inputFrames = new Image[3];
int frameW6 = inputbox.getWidth() / 3;
inputFrames[0] = Image.subImage(inputbox, 0, 0, frameW6, inputbox.getHeight(), 0);
inputFrames[1] = Image.subImage(inputbox, frameW6, 0, frameW6, inputbox.getHeight(), 0);
inputFrames[2] = Image.subImage(inputbox, frameW6 * 2, 0, frameW6, inputbox.getHeight(), 0);

bookmarkIcon = Image.load("/icon/general/bookmark.png");
hourglassIcon = Image.load("/icon/general/hourglass.png");
historyIcon = Image.load("/icon/general/history.png");

Image.load("/icon/general/save.png");
pageIcon = Image.load("/icon/general/page.png");
searchIcon = Image.load("/icon/general/search.png");

// The busy icon is tinted once here with a fixed value; applyTheme never rebuilds it.
ColorFactory hourglassColorer = new ColorFactory(1, 0xFFFFFF, 100);
hourglassColorer.setSource(hourglassIcon);
busyIcon = hourglassColorer.build();

        // If any load in this block throws, the trace is printed and loading goes on. menuIcons
        // then keeps nulls from the failed entry onward, and subMenuIcons stays unset if the
        // failure came before its array was made.
        try {

menuIcons = new Image[16];
menuIcons[0] = Image.load("/icon/menu/backward.png");
menuIcons[1] = Image.load("/icon/menu/bookmark.png");
menuIcons[2] = Image.load("/icon/menu/close.png");
menuIcons[3] = Image.load("/icon/menu/forward.png");
menuIcons[4] = Image.load("/icon/menu/history.png");
menuIcons[5] = Image.load("/icon/menu/home.png");
menuIcons[6] = Image.load("/icon/menu/refresh.png");
menuIcons[7] = Image.load("/icon/menu/setting.png");
menuIcons[8] = Image.load("/icon/menu/tab.png");
menuIcons[9] = Image.load("/icon/menu/exit.png");
menuIcons[10] = Image.load("/icon/menu/download.png");
menuIcons[11] = Image.load("/icon/menu/widget.png");
menuIcons[12] = Image.load("/icon/menu/lastpage.png");
menuIcons[13] = Image.load("/icon/menu/enterurl.png");
menuIcons[14] = Image.load("/icon/menu/help.png");
menuIcons[15] = Image.load("/icon/menu/refer.png");

subMenuIcons = new Image[4];
subMenuIcons[0] = Image.load("/icon/menu/sub_bookmark_add.png");
subMenuIcons[1] = Image.load("/icon/menu/sub_bookmark_view.png");
subMenuIcons[2] = Image.load("/icon/menu/sub_tab_view.png");
subMenuIcons[3] = Image.load("/icon/menu/sub_tab_add.png");

} catch (Exception e3) {
        e3.printStackTrace();
        }

// 加载菜单项背景图片
menuItemBg = Image.load("/theme/menu_item_bg.png.xmg");
menuSubitemBg = Image.load("/theme/menu_subitem_bg.png.xmg");

// 加载信息弹窗背景
infoPopupBg = Image.load("/theme/infopopup_bg.png");

// 加载边框图片
popupBorderFrames = new Image[8];
// progressOver is reused for the popup border strip; its earlier slices are already stored in
// titlebarProgressFrames.
progressOver = Image.load("/theme/border_white_3_shadow.png");
// Same corner/edge layout and same final arguments as borderFrames, but without the alpha step.
int cornerSize3 = progressOver.getHeight();
popupBorderFrames[0] = Image.subImage(progressOver, 0, 0, cornerSize3, cornerSize3, 0);
popupBorderFrames[1] = Image.subImage(progressOver, cornerSize3, 0, progressOver.getWidth() - cornerSize3, cornerSize3, 0);
popupBorderFrames[2] = Image.subImage(popupBorderFrames[0], 0, 0, cornerSize3, cornerSize3, 2);
popupBorderFrames[4] = Image.subImage(popupBorderFrames[0], 0, 0, cornerSize3, cornerSize3, 3);
popupBorderFrames[6] = Image.subImage(popupBorderFrames[0], 0, 0, cornerSize3, cornerSize3, 1);
popupBorderFrames[3] = Image.subImage(popupBorderFrames[1], 0, 0, popupBorderFrames[1].getWidth(), popupBorderFrames[1].getHeight(), 5);
popupBorderFrames[5] = Image.subImage(popupBorderFrames[1], 0, 0, popupBorderFrames[1].getWidth(), popupBorderFrames[1].getHeight(), 1);
popupBorderFrames[7] = Image.subImage(popupBorderFrames[1], 0, 0, popupBorderFrames[1].getWidth(), popupBorderFrames[1].getHeight(), 6);

// 加载文本背景
Image textBg = Image.load("/theme/label_bg.png.xmg");
labelFrames = new Image[3];
int frameW7 = textBg.getWidth() / 3;
labelFrames[0] = Image.subImage(textBg, 0, 0, frameW7, textBg.getHeight(), 0);
labelFrames[1] = Image.subImage(textBg, frameW7, 0, frameW7, textBg.getHeight(), 0);
labelFrames[2] = Image.subImage(textBg, frameW7 * 2, 0, frameW7, textBg.getHeight(), 0);

indicator = Image.load("/theme/indicator.png");
clockDigit = Image.load("/homepage/clock_digit.png");

// These start untinted; applyTheme later replaces clockDigitImage with a tinted copy.
indicatorImage = indicator;
clockDigitImage = clockDigit;

System.gc();

// Until applyTheme runs, the displayed images are the untinted originals themselves.
titlebarImage = titlebarBg;
menuItemFrame = menuItemBg;
menuSubitemFrame = menuSubitemBg;
// trackFrames shares its array with titlebarTrackFrames, which is safe because applyTheme never
// writes track frames.
trackFrames = titlebarTrackFrames;
 // progressFrames and labelBars are new arrays holding the same image references. This lets
 // applyTheme replace their entries in place without touching titlebarProgressFrames or
 // labelFrames.
 progressFrames = new Image[3];
 infoPopupFrame = infoPopupBg;
 labelBars = new Image[3];
for (i = 0; i < 3; i++) {
        progressFrames[i] = titlebarProgressFrames[i];
        labelBars[i] = labelFrames[i];
        }

// Built with fonts from initResources and the label frames from above; these objects hold the
// fonts from the moment they are created.
menuPanel = new OptionsMenu(0, AppManager.getHeight(), AppManager.getWidth(), 120, 180, 45, anchor0Size8, 0xFFFFFF, null, null, null);
canvasBackground = new AddressBar(anchor0Size8, anchor0Size8);
headerPainter = new TitleBar(anchor0Size0);
// Set on the Popup class before any of the three popups below are constructed.
Popup.defaultKeys = KeyCodes.softLeft;
// focusStyle and buttonStyle differ only in the second-to-last argument (6 vs 4). defaultStyle
// differs from buttonStyle in its first argument (0) and its first font (anchor1Size8).
focusStyle = new Popup(1, anchor0Size8, anchor0Size8, 0, 0, false, true, 0xFFFFFF, 0xB0B0B0, (byte) 100, 0xD0D0D0, (byte) 100, null, 8, 2, 2, 2, 6, 12632256);
buttonStyle = new Popup(1, anchor0Size8, anchor0Size8, 0, 0, false, true, 0xFFFFFF, 0xB0B0B0, (byte) 100, 0xD0D0D0, (byte) 100, null, 8, 2, 2, 2, 4, 12632256);
defaultStyle = new Popup(0, anchor1Size8, anchor0Size8, 0, 0, false, true, 0xFFFFFF, 0xB0B0B0, (byte) 100, 0xD0D0D0, (byte) 100, null, 8, 2, 2, 2, 4, 12632256);
appState = new SoftKeyBar();
}


/**
 * Needs loadImages to have run, since it reads the untinted sources and menuPanel and
 * headerPainter. It is synchronized so two callers cannot interleave the field updates.
 */
public static synchronized void applyTheme(int i) {
    // Re-applying the current theme does nothing, so no images are rebuilt or collected.
    if (themeIndex == i) {
        return;
    }
    // Set before drawBackground, because drawBackground reads themeIndex to tint the page
    // background.
    themeIndex = i;
    drawBackground();
    // One factory is reused for each image by swapping its source; each result comes from an
    // untinted image kept by loadImages.
    ColorFactory colorFactory = new ColorFactory(2, i, 100);
    colorFactory.setSource(titlebarBg);
    titlebarImage = colorFactory.build();
    colorFactory.setSource(menuItemBg);
    menuItemFrame = colorFactory.build();
    colorFactory.setSource(menuSubitemBg);
    menuSubitemFrame = colorFactory.build();
    colorFactory.setSource(infoPopupBg);
    infoPopupFrame = colorFactory.build();
    // Writes into the existing progressFrames and labelBars arrays, so any holder of those arrays,
    // such as the menu panel, sees the new entries.
    for (int i2 = 0; i2 < 3; i2++) {
        colorFactory.setSource(titlebarProgressFrames[i2]);
        progressFrames[i2] = colorFactory.build();
        colorFactory.setSource(labelFrames[i2]);
        labelBars[i2] = colorFactory.build();
    }
    // Uses first argument 1 instead of 2, and takes clockDigitImage as both its source and its
    // target.
    ColorFactory digitColorer = new ColorFactory(1, i, 100);
    digitColorer.setSource(clockDigitImage);
    clockDigitImage = digitColorer.build();
    System.gc();
    // Passes the newly built frames on; the menu and title bar hold their own references and would
    // keep showing the old images otherwise.
    menuPanel.applyFrames(menuItemFrame, menuSubitemFrame, labelBars);
    menuPanel.applyFrames(menuItemFrame, menuSubitemFrame, labelBars);
    headerPainter.setImage(titlebarImage);
}


    /**
     * Rebuilds pageBackground from the base image plus the decoration chosen by
     * Settings.backgroundIndex, tinted with the current themeIndex.
     */
    public static void drawBackground() {

        // Reloads the base image on every call and draws it into a fresh image of the same size,
        // so the decoration is painted onto a copy.
        Image base = Image.load("/theme/bg1.png.xmg");
        Image bgImage = Image.create(base.getWidth(), base.getHeight());
        Graphics bgGraphics = bgImage.getGraphics();
        base.draw(bgGraphics, 0, 0, 20);

        // The file name is built from the setting; backgroundIndex 1 gives
        // "/theme/bg_deco_1.png.xmg".
        Image pattern = Image.load("/theme/bg_deco_" + Settings.backgroundIndex + ".png.xmg");
        int posX = 0;
        int posY = 0;
        // Only indexes 0 and 1 have offsets; any other index draws at offset 0, 0.
        if (Settings.backgroundIndex == 0) {
            posX = 15;
            posY = 8;

        } else if (Settings.backgroundIndex == 1) {

            posX = 20;
            posY = 12;
        }
        // The position is the offset plus the full image size. A 240x320 base with index 0 gives
        // (255, 328), drawn with anchor value 40.
        pattern.draw(bgGraphics, posX + bgImage.getWidth(), posY + bgImage.getHeight(),
                40);
        // Uses the current themeIndex, which is still -1 if no theme has been applied.
        ColorFactory colorFactory = new ColorFactory(2, themeIndex, 100);
        colorFactory.setSource(bgImage);
        pageBackground = colorFactory.build();
        System.gc();

        AppScreen activeScreen = AppManager.getScreen();
        // Skipped when there is no screen or the screen is the splash screen; such screens get the
        // new background only if something sets it later.
        if (activeScreen != null && !(activeScreen instanceof SplashScreen)) {

            activeScreen.setBackground(pageBackground, 4098);
        }
    }

    /**
     * Does nothing when no screen exists or the popup is already shown.
     */
    public static void drawCentered(Popup popup, int layer) {
        AppScreen screen = AppManager.getScreen();
        if (screen == null || popup.isShown()) {
            return;
        }
        // The position is reset before the popup's width and height are read for centering.
        popup.setPosition(0, 0, 8193);
        // For a 240x320 screen and a 200x100 popup, x is (240 - 200) / 2 = 20 and y is (320 - 100)
        // / 2 + 100 = 210.
        popup.setPosition((AppManager.getWidth() - popup.getWidth()) / 2,
                ((AppManager.getHeight() - popup.getHeight()) / 2) + popup.getHeight(),
                8193);
        // Shown on the screen fetched at the start, so a screen change after that check is not
        // seen.
        popup.show(screen, false, false);
    }
}
