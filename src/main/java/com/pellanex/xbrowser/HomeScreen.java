/*
 * Builds the home screen's widgets once in the constructor: a search panel, a menu panel filled
 * from HomepageData.links, a sites panel, a shortcut bar with a grid of five icon items, a bottom
 * bar, an address panel and a caption label. enter() saves the current Theme values and installs
 * its own, lays out and adds the widgets on first entry, and rebuilds the shared menu and command
 * styles with this screen as their listener; leave() reverses this. Focus moves between four
 * sections through setState, which also picks the activeHandler. Key handlers offer each key to
 * activeHandler first and only then run the screen's own section navigation. onEvent handles the
 * exit dialog's result, address-list picks and popup commands, and the static accessors let the
 * panels reach private fields.
 */
package com.pellanex.xbrowser;

import unnamed.ActionListener;
import unnamed.AppManager;
import unnamed.Popup;
import unnamed.Dialog;
import unnamed.HelpScreen;
import unnamed.HomepageData;
import unnamed.ItemList;
import unnamed.Image;
import unnamed.ImageItem;
import unnamed.KeyCodes;
import unnamed.KeyHandler;
import unnamed.Label;
import unnamed.LinkItem;
import unnamed.Notifier;
import unnamed.Settings;
import unnamed.SoftKeyBar;
import unnamed.Theme;
import unnamed.Widget;

/**
 * Start screen (homepage) of X-Browser.
 * The content of the screen is divided into 4 sections: search section,
 * main menu section, sites section, and shortcuts section.
 *
 * @see BrowserScreen
 */
public final class HomeScreen extends BaseScreen implements ActionListener {

	/**
	 * The caption label placed above the shortcuts.
	 */
	private Label captionLabel;
	
	/**
	 * The address field.
	 */
	private AddressPanel addressField;

	/**
	 * The search panel, a UI component placed on top of the screen.
	 */
	private SearchPanel searchPanel;
	
	/**
	 * The main menu panel.
	 */
	private MenuPanel menuPanel;

	/**
	 * The shortcuts section.
	 */
	private ItemList shortcutGrid;
	
	/**
	 * The sites section.
	 */
	private SitesPanel sitesPanel;
	
	/**
	 * The bar image the shortcuts are centered on.
	 */
	private ImageItem shortcutBar;
	
	/**
	 * The widget displayed at the bottom.
	 */
	private WeatherClockItem bottomBar;
	
	/**
	 * The confirm dialog shown for "Exit" command.
	 */
	private Dialog confirmDialog;
	
	/**
	 * The state identifier for search panel.
	 */
	private int stateSearch = 0;
	
	/**
	 * The state identifier for main menu panel.
	 */
	private int stateMenu = 1;
	
	/**
	 * The state identifier for sites section.
	 */
	private int stateSites = 2;
	
	/**
	 * The state identifier for shortcuts section.
	 */
	private int stateShortcuts = 3;

	/**
	 * The theme value saved when entering the homepage and restored
	 * when leaving it.
	 */
	private int savedTextColor;

	/**
	 * The theme value saved when entering the homepage and restored
	 * when leaving it.
	 */
	private int savedBackgroundColor;

	/**
	 * The theme value saved when entering the homepage and restored
	 * when leaving it.
	 */
	private int savedBorderWidth;

	/**
	 * Theme.showBorder as it was when enter() ran; leave() writes it back.
	 */
	private boolean savedShowBorder;

	/**
	 * Theme.showShadow as it was when enter() ran; leave() writes it back.
	 */
	private boolean savedShowShadow;
	
	/**
	 * The current UI state.
	 * It's the identifier of the logical section that is to be focused.
	 */
	private int currentState;

	/**
	 * The UI component which receives keypresses and handles them.
	 */
	private KeyHandler activeHandler = null;
	
	/**
	 * Constructs the start screen.
	 */
	public HomeScreen(BrowserContext browser) {
		super(browser);

		searchPanel = new SearchPanel(this, null);
		menuPanel = new MenuPanel(this, null);
		
		// Links may not be loaded yet, in which case the menu starts with no links; titles and
		// urls are parallel arrays read up to links.count.
		if (HomepageData.links != null) {
			for (int i = 0; i < HomepageData.links.count; i++) {
				MenuPanel.addLink(menuPanel, HomepageData.links.titles[i], HomepageData.links.urls[i]);
			}
		}

		sitesPanel = new SitesPanel(this, null);
		
		Image shortcutBarImage =
			Image.load("/homepage/bar_shortcut.png");
		shortcutBar = new ImageItem(
			0,
			shortcutBarImage
			);

		Image shortcutImageWidgets =
			Image.load("/homepage/shortcut_widget.png");
		Image shortcutImageBookmarks =
			Image.load("/homepage/shortcut_bookmark.png");
		Image shortcutImageHistory =
			Image.load("/homepage/shortcut_history.png");
		Image shortcutImageDownload =
			Image.load("/homepage/shortcut_download.png");
		Image shortcutImageOptions =
			Image.load("/homepage/shortcut_settings.png");

		// The grid's height is the height of the widgets icon, and its width starts at the full
		// screen width until it is narrowed below.
		shortcutGrid = new ItemList(
			0,
			0,
			AppManager.getWidth(), shortcutImageWidgets.getHeight(),
			true, true,
			16
			);
		shortcutGrid.setWrap(false);
		shortcutGrid.setListener(this);
		shortcutGrid.setMargins(2, 0, 0, 0, 0);
		// The order of these adds fixes the indices that handleKeyDown maps on action 8: 0
		// widgets, 1 bookmarks, 2 history, 3 downloads, 4 settings.
		shortcutGrid.add(new IconMenuItem(this, shortcutImageWidgets, null));
		shortcutGrid.add(new IconMenuItem(this, shortcutImageBookmarks, null));
		shortcutGrid.add(new IconMenuItem(this, shortcutImageHistory, null));
		shortcutGrid.add(new IconMenuItem(this, shortcutImageDownload, null));
		shortcutGrid.add(new IconMenuItem(this, shortcutImageOptions, null));
		// The grid is narrowed to its content width so that enter() can center it on the bar; e.g.
		// a 200 px bar and 150 px of content put the grid 25 px in from the bar's left edge.
		shortcutGrid.setSize(shortcutGrid.getContentSize(), shortcutGrid.getHeight());
		
		System.gc(); // Get rid of temporary objects.
		
		bottomBar = new WeatherClockItem(this, null);

		// The panel is 30 px narrower than the screen and four fifths of the screen height: (h <<
		// 2) / 5 gives 256 for h = 320.
		addressField = new AddressPanel(this,
			AppManager.getWidth() - 30,
			(AppManager.getHeight() << 2) / 5,
			null);
		// Entries picked in the address list reach onEvent as event 259, with the URL in data.
		AddressPanel.getList(addressField).setListener(this);

		captionLabel = new Label(
            "",
            BrowserTheme.anchor1Size8,
			AppManager.getWidth()
            );
	}

	/* Methods overriding BaseScreen (package private) abstract methods. */

	final void enter(boolean firstEntry) {
		// Updating stays off while the theme and widgets change and is switched back on just
		// before the help screen is shown.
		browser.setUpdating(false);

		// The previous values must be saved before they are overwritten, because leave() restores
		// exactly these five fields.
		savedTextColor = Theme.textColor;
		savedBackgroundColor = Theme.backgroundColor;
		savedBorderWidth = Theme.borderWidth;
		savedShowBorder = Theme.showBorder;
		savedShowShadow = Theme.showShadow;
		Theme.textColor = 0xffffff;
		Theme.backgroundColor = 0;
		Theme.borderWidth = 2;
		Theme.showBorder = false;
		Theme.showShadow = false;

		// Widgets are placed relative to each other: the menu sits 4 px below the search panel,
		// the shortcut bar overlaps the sites panel's bottom by 2 px, the grid is centered on the
		// bar, the caption sits 8 px above the grid and the bottom bar sits 2 px above the
		// screen's bottom edge.
		if (firstEntry) {
			searchPanel.x = (AppManager.getWidth() -
				searchPanel.getWidth()) / 2;
			searchPanel.y = 11;

			menuPanel.x = 4;
			menuPanel.y = searchPanel.y +
				searchPanel.getHeight() + 4;
			browser.addWidget(menuPanel);

			sitesPanel.x = (AppManager.getWidth() -
				sitesPanel.getWidth()) / 2;
			sitesPanel.y = 68;
			browser.addWidget(sitesPanel);

			shortcutBar.x = (AppManager.getWidth() -
				shortcutBar.getWidth()) / 2;
			shortcutBar.y = sitesPanel.y +
				sitesPanel.getHeight() - 2;
			browser.addWidget(shortcutBar);

			shortcutGrid.x = shortcutBar.x +
				(shortcutBar.getWidth() - shortcutGrid.getWidth()) / 2;
			shortcutGrid.y = shortcutBar.y +
				(shortcutBar.getHeight() - shortcutGrid.getHeight()) / 2;
			browser.addWidget(shortcutGrid);

			captionLabel.y = shortcutGrid.y -
				captionLabel.getHeight() - 8;
			captionLabel.setVisible(false);
			browser.addWidget(captionLabel);

			bottomBar.x = (AppManager.getWidth() - bottomBar.getWidth()) / 2;
			bottomBar.y = AppManager.getHeight() -
				bottomBar.getHeight() - 2;

			browser.addWidget(bottomBar);

			browser.addWidget(searchPanel);

			// -1 matches no section, so setState deactivates nothing and activates the sites
			// section with editing true, because the old state is not stateShortcuts.
			activeHandler = null;
			currentState = -1;
			setState(stateSites);
		}

		BrowserTheme.canvasBackground.close();
		BrowserTheme.appState.setButtons(browser, SoftKeyBar.menuIcon, SoftKeyBar.closeIcon);

		// The shared options menu is rebuilt on every entry. Ids index menuItemLabels and
		// menuIcons, except id 103, which uses a literal label and icon 8. Item 13 is preselected,
		// and handleCommand reacts to id 13.
		BrowserTheme.menuPanel.clear();
		BrowserTheme.menuPanel.addItem(13,
			BrowserTheme.menuItemLabels[13][0],
			BrowserTheme.menuIcons[13]);
		BrowserTheme.menuPanel.addItem(11,
			BrowserTheme.menuItemLabels[11][0],
			BrowserTheme.menuIcons[11]);
		BrowserTheme.menuPanel.addItem(1,
			BrowserTheme.menuItemLabels[1][0],
			BrowserTheme.menuIcons[1]);
		BrowserTheme.menuPanel.addItem(4,
			BrowserTheme.menuItemLabels[4][0],
			BrowserTheme.menuIcons[4]);
		BrowserTheme.menuPanel.addItem(10,
			BrowserTheme.menuItemLabels[10][0],
			BrowserTheme.menuIcons[10]);
		BrowserTheme.menuPanel.addItem(7,
			BrowserTheme.menuItemLabels[7][0],
			BrowserTheme.menuIcons[7]);
		BrowserTheme.menuPanel.addItem(103,
			"Новое окно",
			BrowserTheme.menuIcons[8]);
		BrowserTheme.menuPanel.addItem(12,
			BrowserTheme.menuItemLabels[12][0],
			BrowserTheme.menuIcons[12]);
		BrowserTheme.menuPanel.addItem(9,
			BrowserTheme.menuItemLabels[9][0],
			BrowserTheme.menuIcons[9]);
		BrowserTheme.menuPanel.addItem(15,
			BrowserTheme.menuItemLabels[15][0],
			BrowserTheme.menuIcons[15]);
		BrowserTheme.menuPanel.addItem(14,
			BrowserTheme.menuItemLabels[14][0],
			BrowserTheme.menuIcons[14]);
		BrowserTheme.menuPanel.select(13);

		// Both command lists are rebuilt on every entry with this screen as their listener; the
		// param values onEvent tests for Popup events (0, 3, 5, 6, 7, 8, 9, 10, 24) are ids added
		// here, while ids 1 and 4 have no branch there.
		BrowserTheme.defaultStyle.clear();
		BrowserTheme.defaultStyle.addItem(5,
			BrowserTheme.commandLabels[5], -1,
			null, true);
		BrowserTheme.defaultStyle.addItem(6,
			BrowserTheme.commandLabels[6], -1,
			null, true);
		BrowserTheme.defaultStyle.addItem(7,
			BrowserTheme.commandLabels[7], -1,
			null, true);
		BrowserTheme.defaultStyle.addItem(4,
			BrowserTheme.commandLabels[4], -1,
			null, false);
		BrowserTheme.defaultStyle.addItem(9,
			BrowserTheme.commandLabels[9], -1,
			null, true);
		BrowserTheme.defaultStyle.addItem(1,
			BrowserTheme.commandLabels[1], -1,
			null, false);
		BrowserTheme.defaultStyle.addItem(10,
			BrowserTheme.commandLabels[10], -1,
			null, true);
		BrowserTheme.defaultStyle.addItem(24,
			BrowserTheme.commandLabels[24], -1,
			null, true);
		BrowserTheme.defaultStyle.setListener(this);

		BrowserTheme.buttonStyle.clear();
		BrowserTheme.buttonStyle.addItem(0,
			BrowserTheme.commandLabels[0], -1,
			null, true);
		BrowserTheme.buttonStyle.addItem(3,
			BrowserTheme.commandLabels[3], -1,
			null, true);
		BrowserTheme.buttonStyle.setListener(this);

		browser.setUpdating(true);

		HelpScreen.show(
			browser,
			2,
			1073741824
			);

		// The homepage data is loaded at most once per setting flag; if it was missing at
		// construction, the menu panel got no links then.
		if (!Settings.homepageLoaded) {
			new HomepageData().load();
		}
	}

	final void leave() {
		// The theme is restored before the popups and widgets are taken down.
		browser.setUpdating(false);

		Theme.textColor = savedTextColor;
		Theme.backgroundColor = savedBackgroundColor;
		Theme.borderWidth = savedBorderWidth;
		Theme.showBorder = savedShowBorder;
		Theme.showShadow = savedShowShadow;
        
		BrowserTheme.appState.close();
		addressField.close();
		// The dialog exists only while an exit confirmation is pending, because onEvent clears the
		// reference once it is answered.
		if (confirmDialog != null) {
			confirmDialog.close();
		}

		browser.removeWidget(searchPanel);
		browser.removeWidget(menuPanel);
		browser.removeWidget(sitesPanel);
		browser.removeWidget(shortcutBar);
		browser.removeWidget(shortcutGrid);
		browser.removeWidget(captionLabel);
		browser.removeWidget(bottomBar);

		shortcutGrid.removeAll();
        
        searchPanel = null;
		menuPanel = null;
		sitesPanel = null;
		shortcutBar = null;
		shortcutGrid = null;
		bottomBar = null;
		addressField = null;
		confirmDialog = null;

		// The listeners are detached before the shared styles are cleared, so the shared popups
		// stop reporting to this screen.
		BrowserTheme.buttonStyle.setListener(null);
		BrowserTheme.defaultStyle.setListener(null);
		BrowserTheme.buttonStyle.clear();
		BrowserTheme.defaultStyle.clear();
		BrowserTheme.canvasBackground.clear();

		HelpScreen.dispose();
	}

	final boolean handleCommand(int id) {
		boolean processed = false;

		// Only id 13 is handled here, and it moves focus to the search section.
		if (id == 13) {
			setState(stateSearch);
			processed = true;
		}

		return processed;
	}

	final boolean handleKeyDown(int virtualKey) {
        
		// The focused panel gets the first chance at every key; only keys it does not consume
		// reach the screen's own handling.
		if (activeHandler != null &&
			activeHandler.onKeyPressed(virtualKey)) {
			return true;
		}
        
		boolean processed = false;

		int action = KeyCodes.getGameAction(virtualKey);

		// The back key opens the exit confirmation, and its answer returns through onEvent as
		// event 258.
		if (virtualKey == KeyCodes.backKey) {
			confirmDialog = Dialog.create(
				"Выйти?",
				1,
				"Да",
				2,
				"Нет",
				2,
				this,
                null,
				false);
		} else if (action == 1 ||
			action == 6) {
			// Actions 1 and 6 step through the sections in the order search, menu, sites,
			// shortcuts. Action 6 moves one step forward and action 1 one step back, and both stop
			// at the ends, e.g. action 1 in search stays in search.
			if (currentState == stateSearch) {
				setState(action == 6 ?
					stateMenu : stateSearch);
			} else if (currentState == stateMenu) {
				setState(action == 6 ?
					stateSites : stateSearch);
			} else if (currentState == stateSites) {
				setState(action == 6 ?
					stateShortcuts : stateMenu);
			} else if (currentState == stateShortcuts) {
				setState(action == 6 ?
					stateShortcuts : stateSites);
			}

			processed = true;
		} else if (action == 2 ||
			action == 5) {
			// Actions 2 and 5 move the grid selection only while the shortcuts section is focused,
			// passing true for action 5; in other sections they are consumed with no effect.
			if (currentState == stateShortcuts) {
				shortcutGrid.moveSelection(action == 5);
			}

			processed = true;
		} else if (action == 8) {
			if (currentState == stateShortcuts) {
				// Open what the selected shortcut stands for.
				int selectedIndex = shortcutGrid.getSelectedIndex();
				if (selectedIndex == 0) {
					browser.showWidgets();
				} else if (selectedIndex == 1) {
					XBrowser.self.gotoBookmarksScreen();
				} else if (selectedIndex == 2) {
					XBrowser.self.gotoHistoryScreen();
				} else if (selectedIndex == 3) {
					XBrowser.self.gotoDownloadScreen();
				} else if (selectedIndex == 4) {
					XBrowser.self.gotoSettingsScreen(true);
				}
			}
		} else if (virtualKey == 51) {
			// Virtual key 51 calls navigate with no URL.
			browser.navigate(false, null, 0);
			processed = true;
		}

		return processed;
	}

	final boolean handleKeyUp(int virtualKey) {
		// The screen handles no key releases itself, so a release counts only if the focused panel
		// consumes it.
		if (activeHandler != null &&
			activeHandler.onKeyReleased(virtualKey)) {
			return true;
		}

		return false;
	}

	final boolean handleKeyRepeat(int virtualKey) {
		boolean processed = false;

		// After the focused panel, the only repeat handled is grid movement in the shortcuts
		// section, and it reuses handleKeyDown so that holding the key keeps moving the selection.
		if (activeHandler != null &&
			activeHandler.onKeyRepeat(virtualKey)) {
			return true;
		}

		int action = KeyCodes.getGameAction(virtualKey);

		if (currentState == stateShortcuts &&
			(action == 2 || action == 5)) {
			processed = handleKeyDown(virtualKey);
		}

		return processed;
	}

	/** Methods implementing ActionListener interface. */

	public final void onEvent(Widget eventSource,
		int event, Object data, int param) {
		// A result of 1 shuts the application down; any other result only drops the dialog
		// reference, so leave() does not close it a second time.
		if (eventSource == confirmDialog &&
			event == 258) {
			// The first button confirms the exit.
			if (confirmDialog.getResult() ==
				1) {
				XBrowser.self.shutdown();
			}
			confirmDialog = null;
		} else if (eventSource == AddressPanel.getList(addressField) &&
			event == 259) {
			// The third navigate argument follows the sites panel's tab: 2 for tab 0 and 1
			// otherwise, the same rule SitesPanel.onEvent uses.
			String url = (String) data;
			browser.navigate(false, url,
				SitesPanel.getSelectedIndex(sitesPanel) == 0 ?
					2 : 1);
		} else if (eventSource instanceof Popup) {
			// For popup event 259, param carries the chosen command id, and each handled id
			// returns at once.
			if (event == 259) {
				if (param == 5) {
					setState(stateSearch);
					return;
				}
				if (param == 9) {
					XBrowser.self.gotoSearchScreen();
					return;
				}
				if (param == 7) {
					XBrowser.self.gotoBookmarksScreen();
					return;
				}
				if (param == 10) {
					XBrowser.self.gotoDownloadScreen();
					return;
				}
				if (param == 8) {
					browser.navigate(true, null, 0);
					return;
				}
				// The session is cleared before navigating.
				if (param == 6) {
					browser.session.clear();
					browser.navigate(false, null, 0);
					return;
				}
				// Ids 0 and 3 act on a link: in the menu section the selected menu link's second
				// element is used; otherwise the focused item of the address list is used if that
				// panel is shown, else the focused item of the sites list, and only LinkItems
				// whose link passes Utils.isUrl are used. Id 0 loads the URL and id 3 shows it
				// through Notifier.
				if (param == 0 ||
					param == 3) {
					if (currentState == stateMenu) {
						String[] link = menuPanel.getSelectedLink();
						if (param == 0) {
							browser.session.load(link[1], null);
						} else if (param == 3) {
							Notifier.show(link[1],
								5000);
						}
					} else {
						Widget target =
							!addressField.isShown() ?
								SitesPanel.getSiteList(sitesPanel).getFocusedItem() :
								AddressPanel.getList(addressField).getFocusedItem();
						if (target != null &&
							target instanceof LinkItem) {
							String url = ((LinkItem) target).getLink();
							if (Utils.isUrl(url)) {
								if (param == 0) {
									browser.session.load(url, null);
								} else if (param == 3) {
									Notifier.show(url,
										5000);
								}
							}
						}
					}
					return;
				}
				if (param == 24) {
					HelpScreen.show(
						browser,
						1,
						0
						);
					return;
				}
			} else if (event == 257) {
				// Event 257 puts the select icon on the soft key bar, and event 16385 restores the
				// menu icon set in enter().
				BrowserTheme.appState.setButtons(
					browser, SoftKeyBar.selectIcon,
					SoftKeyBar.closeIcon);
			} else if (event == 16385) {
				BrowserTheme.appState.setButtons(
					browser, SoftKeyBar.menuIcon,
					SoftKeyBar.closeIcon);
			}
		}
	}

	/** End of methods implementing ActionListener interface. */

	private void setState(int eventType) {
		// The old section is deactivated first, then the new one is activated and becomes
		// activeHandler. The shortcuts section has no handler, so its keys go straight to the
		// screen's own branches. Leaving shortcuts hides the selected icon's extra state. The
		// sites panel enters editing only when focus comes from a section other than shortcuts.
		int oldState = currentState;
		currentState = eventType;
		activeHandler = null;
		if (oldState == stateSearch) {
			SearchPanel.setActive(searchPanel, false);
		} else if (oldState == stateMenu) {
			MenuPanel.setActive(menuPanel, false);
		} else if (oldState == stateSites) {
			SitesPanel.setActive(sitesPanel, false, false);
		} else if (oldState == stateShortcuts &&
			shortcutGrid.getSelectedIndex() >= 0) {
			((IconMenuItem)shortcutGrid.getItem(
				shortcutGrid.getSelectedIndex())).onHide();
		}
		
		if (eventType == stateSearch) {
			SearchPanel.setActive(searchPanel, true);
			activeHandler = searchPanel;
		} else if (eventType == stateMenu) {
			MenuPanel.setActive(menuPanel, true);
			activeHandler = menuPanel;
		} else if (eventType == stateSites) {
			SitesPanel.setActive(sitesPanel, true, oldState != stateShortcuts);
			activeHandler = sitesPanel;
		} else if (eventType == stateShortcuts) {
			if (shortcutGrid.getSelectedIndex() >= 0) {
				((IconMenuItem)shortcutGrid.getItem(
					shortcutGrid.getSelectedIndex())).onShow();
			} else {
				// If no icon is selected yet, selection starts at the first shortcut.
				shortcutGrid.setSelectedIndex(0);
			}
		}
	}

	/**
	 * These package accessors let the panels reach the screen's private widgets and switch its
	 * focus, as SitesPanel does when it moves focus to the shortcuts section.
	 */
	static Label getCaptionLabel(HomeScreen screen) {
		return screen.captionLabel;
	}

	static ItemList getShortcutGrid(HomeScreen screen) {
		return screen.shortcutGrid;
	}

	static AddressPanel getAddressPanel(HomeScreen screen) {
		return screen.addressField;
	}

	static int getShortcutsState(HomeScreen screen) {
		return screen.stateShortcuts;
	}

	static void changeState(HomeScreen screen, int state) {
		screen.setState(state);
	}
	
}
