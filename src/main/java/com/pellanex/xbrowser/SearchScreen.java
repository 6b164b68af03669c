/*
 * Shows the advanced search form on a generated background: a text field, a radio group of search
 * engines and a search button. onShow builds the whole form and onHide empties and drops it.
 * Pressing SELECT or the button reaches onEvent, which builds a URL from the typed text and the
 * selected engine caption, stores it in pendingUrl with an engine type, and starts the header
 * slide through showScreen. When the header reports that the slide has ended, onEvent opens the
 * browser screen with the pending URL. Leaving with back or key 48 therefore opens the browser
 * with whatever was stored earlier, or with an empty URL.
 */
package com.pellanex.xbrowser;

import unnamed.ActionEvent;
import unnamed.ActionListener;
import unnamed.AppManager;
import unnamed.Button;
import unnamed.CheckItem;
import unnamed.AppScreen;
import unnamed.Form;
import unnamed.Graphics;
import unnamed.Image;
import unnamed.RadioGroup;
import unnamed.KeyCodes;
import unnamed.FormField;
import unnamed.Settings;
import unnamed.SoftKeyBar;
import unnamed.InputField;
import unnamed.Widget;

public final class SearchScreen extends AppScreen
		implements ActionListener {
	private Form menu;
	/**
	 * These engine types are passed to the browser screen. NOCHG stays until a search is built,
	 * the "yicha" caption sets PIC, and every other matched caption sets WEB.
	 */
	private final static int SCHTYPE_NOCHG = 0, SCHTYPE_WEB = 1,
			SCHTYPE_PIC = 2;
	/**
	 * Stays null until a search is built; the header callback turns null into an empty string.
	 */
	private String pendingUrl = null;
	private int pendingEngineType = SCHTYPE_NOCHG;

	public SearchScreen() {
		super(30);
		// Kept disabled until onShow has added every item; onShow re-enables it as its last
		// step.
		super.setInputEnabled(false);

		menu = new Form(0, 0, AppManager.getWidth(), AppManager.getHeight());
		menu.setBackgroundColor(-1);
		menu.setListener(this);
	}

	public final void onShow() {
		// The background is drawn into an off-screen image the size of the screen: a light grey
		// fill, then a decoration chosen by Settings.backgroundIndex, then a faded logo.
		Image bgImage = Image.create(AppManager.getWidth(), AppManager.getHeight());
		Graphics g = bgImage.getGraphics();
		g.setColor(0xEEEEEE);
		g.fillRect(0, 0, bgImage.getWidth(), bgImage.getHeight());
		
		Image deco = Image.load("/theme/bg_deco_" + Settings.backgroundIndex + ".png.xmg");
		int xx = 0;
		int yy = 0;
		// Indexes 0 and 1 have their own offsets; any other index draws the decoration with no
		// offset.
		if (Settings.backgroundIndex == 0) {
			xx = 15;
			yy = 8;
		} else if (Settings.backgroundIndex == 1) {
			xx = 20;
			yy = 12;
		}
		deco.draw(g, bgImage.getWidth()+xx, bgImage.getHeight()+yy, 40);
		
		Image logoImg = Image.load("/about/product_powered.png");
		// An alpha of 60 out of 255 keeps the logo faint. The logo is centred horizontally, 10 px
		// above the bottom edge.
		logoImg.setAlpha(60);
		logoImg.draw(g, bgImage.getWidth() / 2, bgImage.getHeight()-10, 33);

		setBackground(bgImage, 4098);

		menu.addAction("search engine", "");

		// the entry bar background is sliced into three parts, which are not used further
		Image entryBg = Image.load("/homepage/entrybar_bg.png");
		Image[] entryBgParts = new Image[3];
		int partWidth = entryBg.getWidth() / 3;
		entryBgParts[0] = Image.subImage(entryBg, 0, 0, partWidth, entryBg.getHeight(), 0);
		entryBgParts[1] = Image.subImage(entryBg, partWidth, 0, partWidth, entryBg.getHeight(), 0);
		entryBgParts[2] = Image.subImage(entryBg, partWidth + partWidth, 0, partWidth, entryBg.getHeight(), 0);

		InputField inputBox = menu.addTextField("inputbox", "", BrowserTheme.anchor0Size8,
				menu.getWidth(), 1, 256, 0,
				BrowserTheme.headerPainter.getHeight() + 4);
		inputBox.setHint("Введите для поиска");

		// onEvent takes the typed text from the event item whose value is an InputField.
		menu.registerItem("inputbox", inputBox);

		// The check items added between beginGroup and endGroup reach onEvent as a RadioGroup, and
		// onEvent reads the caption of its selected item.
		menu.beginGroup();

		// onEvent matches this caption, not the displayed text, to choose the URL. Keep the
		// captions and the comparisons in step.
		menu.addCheckItem("engine", "YYSearch", false, 16, 10);
		menu.registerItem("engine", menu.getLastItem());
		menu.addImage(Image
				.load("/page_thumb_icon/icon_yy.png"), 32, 10, -1, null);
		menu.addText("YY Поиск", BrowserTheme.anchor0Size8, 0,
				32, 6, null);

		menu.addCheckItem("engine", "YYSearch(MP3)", false, 16, 4);
		menu.registerItem("engine", menu.getLastItem());
		menu.addImage(Image
				.load("/page_thumb_icon/icon_yy.png"), 32, 10, -1, null);
		menu.addText("\t\r\nYY Поиск MP3", BrowserTheme.anchor0Size8, 0,
				32, 6, null);

		menu.addCheckItem("engine", "Google(WWW)", false, 16, 4);
		menu.registerItem("engine", menu.getLastItem());
		menu.addImage(Image.load("/page_thumb_icon/icon_google.png"), 32, 10,
				-1, null);
		menu.addText("Google", BrowserTheme.anchor0Size8, 0,
				32, 6, null);

		menu.addCheckItem("engine", "Baidu(WAP)", false, 16, 4);
		menu.registerItem("engine", menu.getLastItem());
		menu
				.addImage(Image.load("/page_thumb_icon/icon_baidu.png"), 32, 10,
						-1, null);
		menu.addText("google.ru ", BrowserTheme.anchor0Size8, 0,
				32, 6, null);

		menu.addCheckItem("engine", "Baidu(WWW)", false, 16, 4);
		menu.registerItem("engine", menu.getLastItem());
		menu
				.addImage(Image.load("/page_thumb_icon/icon_baidu.png"), 32, 10,
						-1, null);
		menu.addText("google.ru", BrowserTheme.anchor0Size8, 0,
				32, 6, null);

		menu.addCheckItem("engine", "yicha", false, 16, 4);
		menu.registerItem("engine", menu.getLastItem());
		menu.addImage(Image
				.load("/page_thumb_icon/icon_yicha.png"), 32, 10, -1, null);
		menu.addText("Простая проверка", BrowserTheme.anchor0Size8, 0,
				32, 6, null);

		menu.endGroup();

		Button searchButton = menu.addButton(1, "search", "Поиск", null,
				BrowserTheme.anchor0Size8, 0, 0, Integer.MAX_VALUE,
				16, 10);
		menu.registerItem("search", searchButton);

		addWidget(menu);

		BrowserTheme.headerPainter.setTitle("Расширенный поиск");
		BrowserTheme.headerPainter.show(this, false, false);

		BrowserTheme.appState.setButtons(this, SoftKeyBar.selectIcon, SoftKeyBar.closeIcon);

		super.setInputEnabled(true);
	}

	public final void onHide() {
		// Empties the form and releases it before the app cleans up the previous screen.
		menu.clear();
		menu = null;

		XBrowser.self.CleanupPrevScreen();
	}

	public final void handleKey(int key) {
		// The form handles each key first. Only keys it does not consume reach the back and SELECT
		// handling below.
		if (menu.onKeyPressed(key))
			return;

		// Back and key 48 leave without building a search, so pendingUrl and pendingEngineType
		// keep their earlier values.
		if (key == KeyCodes.backKey || key == 48) {
			showScreen();
		} else if (key == KeyCodes.selectKey) {
			Widget currentFocus = menu.getFocusedItem();
			if (currentFocus != null) {
				Object currentSelection = currentFocus;
				// A focused check item stands for its whole group, so SELECT on any engine row
				// asks the form for the group's selection rather than for that single item.
				if (currentFocus instanceof CheckItem) {
					currentSelection = ((CheckItem) currentFocus)
							.getGroup();
				}

				ActionEvent event = menu.getSelection(currentSelection);
				if (event != null) {
					// Routed through onEvent as if the form had fired it, so SELECT and the
					// search button share one path.
					onEvent(menu, 16387, event,
							1);
				}
			}
		}
	}

	public final void keyRepeated(int keyCode) {
		menu.onKeyRepeat(keyCode);
	}

	public final void keyReleased(int keyCode) {
		menu.onKeyReleased(keyCode);
	}

	public final void onEvent(Widget source, int id, Object p1, int p2) {
		if (source == menu) {
			switch (id) {
			case 16387: {
				ActionEvent event = (ActionEvent) p1;

				String searchUrl = "";
				String srchText = "";
				// Scans every item in the event: the InputField supplies the text and the
				// RadioGroup supplies the engine caption. If two items of the same kind appear,
				// the later one overwrites the earlier.
				for (int i = 0; i < event.items.size(); i++) {
					FormField match = (FormField) event.items
							.get(i);

					if (match.value instanceof InputField) {
						InputField inputField = (InputField) match.value;
						searchUrl = inputField.getText();
					} else if (match.value instanceof RadioGroup) {
						RadioGroup wrapper = (RadioGroup) match.value;
						CheckItem checkItem = wrapper
								.getSelected();
						srchText = checkItem.getCaption();
					}
				}

				// For each known caption, the text is URL-encoded as UTF-8 and appended to that
				// engine's prefix. For example, "a b" with "YYSearch" selected becomes the fourth
				// prefix followed by the encoded text. A caption that matches none of these leaves
				// the raw text as the URL and the engine type unchanged.
				if (srchText.equals("Google(WWW)")) {
					searchUrl = "http://search-one.example"
							+ Utils.urlEncode(searchUrl, "utf-8");
					pendingEngineType = SCHTYPE_WEB;
				} else if (srchText.equals("Baidu(WWW)")) {
					searchUrl = "http://search-two.example"
							+ Utils.urlEncode(searchUrl, "utf-8");
					pendingEngineType = SCHTYPE_WEB;
				} else if (srchText.equals("Baidu(WAP)")) {
					searchUrl = "http://search-three.example"
							+ Utils.urlEncode(searchUrl, "utf-8");
					pendingEngineType = SCHTYPE_WEB;
				}
				else if (srchText.equals("YYSearch")) {
					searchUrl = "http://search-four.example"
							+ Utils.urlEncode(searchUrl, "utf-8");
					pendingEngineType = SCHTYPE_WEB;
				} else if (srchText.equals("YYSearch(MP3)")) {
					searchUrl = "http://search-five.example"
							+ Utils.urlEncode(searchUrl, "utf-8");
					pendingEngineType = SCHTYPE_WEB;
				} else if (srchText.equals("yicha")) {
					searchUrl = "http://wap.mail.ru"
							+ Utils.urlEncode(searchUrl, "utf-8");
					pendingEngineType = SCHTYPE_PIC;
				}

				// showScreen only starts the header slide; the browser opens when the header
				// reports back through the branch below.
				pendingUrl = searchUrl;
				showScreen();
			}
				break;
			}
		} else if (source == BrowserTheme.headerPainter) {
			if (id == 258) {
				// Detaches from the header before leaving, so later header events no longer reach
				// this screen.
				BrowserTheme.headerPainter.setListener(null);

				XBrowser.self.gotoBrowserScreen(
						0,
						pendingUrl == null ? "" : pendingUrl,
						pendingEngineType);
			}
		}
	}

	private void showScreen() {
		// Input is disabled and soft keys are cleared for the duration of the header animation,
		// which then calls back into onEvent.
		setInputEnabled(false);
		BrowserTheme.appState.close();

		BrowserTheme.headerPainter.setListener(this);
		BrowserTheme.headerPainter.slide(true);
	}
}
