package com.pellanex.xbrowser;

import unnamed.ActionListener;
import unnamed.AppManager;
import unnamed.Form;
import unnamed.HelpScreen;
import unnamed.KeyCodes;
import unnamed.Notifier;
import unnamed.ObjectList;
import unnamed.BrowserSession;
import unnamed.SoftKeyBar;
import unnamed.Widget;

/**
 * The page view. Each window is a BrowserSession with its own Form and history; the current window's
 * Form is on the browser page while the view is shown.
 */
public final class BrowserScreen extends BaseScreen implements ActionListener {
	private ObjectList windows = new ObjectList();
	private int index;

	/**
	 * The Form on the browser page; null while the view is not shown.
	 */
	private Form page;

	private PageDialog dialog;
	private PageIndicator indicator;

	BrowserScreen(BrowserContext browser) {
		super(browser);
		windows.add(new BrowserSession(browser, this));
	}

	public BrowserSession getWindow() {
		return (BrowserSession) windows.get(index);
	}

	final void enter(boolean firstEntry) {
		browser.setUpdating(false);
		BrowserTheme.canvasBackground.show(browser, false, false);
		showWindow();
		BrowserTheme.appState.setButtons(browser, SoftKeyBar.menuIcon, SoftKeyBar.closeIcon);

		BrowserTheme.menuPanel.clear();
		int[] ids = {13, 0, 3, 6, 5, 1, 4, 8, 103, 2, 10, 11, 7, 15, 14, 9};
		for (int i = 0; i < ids.length; i++) {
			BrowserTheme.menuPanel.addItem(ids[i],
				ids[i] == 103 ? "Новое окно" : BrowserTheme.menuItemLabels[ids[i]][0],
				BrowserTheme.menuIcons[ids[i] == 103 ? 8 : ids[i]]);
		}
		BrowserTheme.menuPanel.select(13);

		// The order gives the number keys of the help text: 1-2 closes the window, 1-6 adds a
		// bookmark.
		BrowserTheme.defaultStyle.clear();
		int[] commands = {5, 1, 6, 8, 3, 4, 14, 12, 15, 11, 0, 7, 9, 10, 24};
		for (int i = 0; i < commands.length; i++) {
			BrowserTheme.defaultStyle.addItem(commands[i],
				BrowserTheme.commandLabels[commands[i]], -1, null, true);
		}
		BrowserTheme.defaultStyle.setListener(this);

		browser.setUpdating(true);
		if (windows.size() > 1) {
			showIndicator();
		}
	}

	final void leave() {
		browser.setUpdating(false);
		browser.removeWidget(page);
		page = null;
		BrowserTheme.canvasBackground.close();
		BrowserTheme.appState.close();
		if (dialog != null && dialog.isShown()) {
			dialog.close();
		}
		if (indicator != null) {
			PageIndicator.dismiss(indicator);
			indicator = null;
		}
		BrowserTheme.defaultStyle.setListener(null);
		BrowserTheme.defaultStyle.clear();
	}

	/**
	 * Options menu ids that act on the current window.
	 */
	final boolean handleCommand(int id) {
		if (id == 0) {
			getWindow().navigateHistory(-1, false);
		} else if (id == 3) {
			getWindow().navigateHistory(1, false);
		} else if (id == 6) {
			reload(0);
		} else if (id == 2) {
			closeWindow();
		} else if (id == 15 && Utils.isUrl(page.getPageUrl())) {
			browser.recommend(page.getTitle(), page.getPageUrl());
		} else {
			return false;
		}
		return true;
	}

	final boolean handleKeyDown(int keyCode) {
		if (keyCode == 48) {
			browser.openStartPage();
		} else if (keyCode == 51) {
			switchWindow();
		} else if (keyCode == 55) {
			handleCommand(0);
		} else if (keyCode == 57) {
			handleCommand(3);
		} else if (keyCode == 42) {
			handleCommand(6);
		} else if (keyCode == KeyCodes.cancelKey) {
			closeWindow();
		} else if (keyCode == KeyCodes.softLeft || keyCode == 35 || keyCode == 49) {
			// The options menu, shortcuts and the command menu are the browser's.
			return false;
		} else if (page.onKeyPressed(keyCode)) {
			return true;
		} else if (keyCode == KeyCodes.backKey) {
			// Back stops a load, else goes back, else to the start page.
			if (getWindow().isLoading()) {
				getWindow().stopLoading();
				browser.setLoading(false, null);
			} else if (getWindow().getHistoryEntry(-1, true) != null) {
				handleCommand(0);
			} else {
				browser.openStartPage();
			}
		} else {
			return false;
		}
		return true;
	}

	final boolean handleKeyRepeat(int keyCode) {
		return page.onKeyRepeat(keyCode);
	}

	final boolean handleKeyUp(int keyCode) {
		return page.onKeyReleased(keyCode);
	}

	/**
	 * Commands of the '1' menu (ids are BrowserTheme.commandLabels indices).
	 */
	public final void onEvent(Widget source, int event, Object data, int id) {
		if (source != BrowserTheme.defaultStyle) {
			return;
		}
		if (event == 257) {
			BrowserTheme.appState.setButtons(browser, SoftKeyBar.selectIcon, SoftKeyBar.closeIcon);
		} else if (event == 16385) {
			BrowserTheme.appState.setButtons(browser, SoftKeyBar.menuIcon, SoftKeyBar.closeIcon);
		}
		if (event != 259) {
			return;
		}
		String link = page.getFocusedLink();
		// "" when nothing is focused; an image without a link has no address (12 saves it).
		link = link.length() == 0 || link.equals("||imagedownloadable||") ? null : link;
		if (id == 0 && link != null) {
			load(Utils.resolveUrl(link, page.getBaseUrl()), null);
		} else if (id == 1) {
			closeWindow();
		} else if (id == 3 && link != null && Utils.isUrl(link)) {
			Notifier.show(link, 5000);
		} else if (id == 4) {
			getWindow().addBookmark();
		} else if (id == 5) {
			BrowserTheme.canvasBackground.setText("Ввести URL");
			BrowserTheme.canvasBackground.showPrompt(false, null);
		} else if (id == 6) {
			clear();
		} else if (id == 7) {
			XBrowser.self.gotoBookmarksScreen();
		} else if (id == 8) {
			switchWindow();
		} else if (id == 9) {
			XBrowser.self.gotoSearchScreen();
		} else if (id == 10) {
			XBrowser.self.gotoDownloadScreen();
		} else if (id == 11) {
			PageDialog.buildPageInfo(getDialog(), page.getTitle(), page.getPageUrl(), page.getCharset());
			getDialog().show(browser, false, false);
		} else if (id == 12 && page.getSelectedImage() != null) {
			// As fire on an image without a link: its original is downloaded.
			page.fireEvent(259, "||imagedownloadable||", 0);
		} else if (id == 14) {
			getWindow().restartImageTasks();
		} else if (id == 15) {
			reload(0);
		} else if (id == 24) {
			HelpScreen.show(browser, 1, 0);
		}
	}

	/**
	 * mode 0: the page failed to load, with "Retry"; any other mode: a notice.
	 */
	public void showMessage(int mode, String url, String message, Object unused) {
		PageDialog.buildErrorOrConfirm(getDialog(), mode, url, message);
		if (!dialog.isShown()) {
			dialog.show(browser, false, false);
		}
	}

	private PageDialog getDialog() {
		if (dialog == null) {
			dialog = new PageDialog(this, AppManager.getWidth() - 20, AppManager.getHeight() * 3 / 4, null);
			dialog.setAttribute(4098, new int[] {10, AppManager.getHeight() / 8, 4131});
		}
		return dialog;
	}

	/**
	 * Reloads the current window's page (PageDialog's "Retry"); false: from the network, not the
	 * page cache.
	 */
	public void reload(int unused) {
		getWindow().navigateHistory(0, false);
	}

	/**
	 * n < 0 leaves the page view for the start page; otherwise the page view is shown.
	 */
	public void switchView(int n) {
		if (n < 0) {
			browser.openStartPage();
		} else {
			browser.navigate(false, null, 0);
		}
	}

	/**
	 * Opens a new empty window and makes it the current one.
	 */
	void clear() {
		if (addWindow() != null) {
			index = windows.size() - 1;
			if (page != null) {
				showWindow();
				showIndicator();
			}
		}
	}

	/**
	 * Opens url in a new window behind the current one.
	 */
	void load(String url, String referer) {
		BrowserSession window = addWindow();
		if (window != null) {
			window.load(url, referer, 0, true, true);
		}
	}

	private BrowserSession addWindow() {
		// The window number is drawn with single digits of the clock strip.
		if (windows.size() >= 9 || !Utils.hasFreeMemory()) {
			Notifier.show("Память переполнена, уменьшите количество окон", 4000);
			return null;
		}
		BrowserSession window = new BrowserSession(browser, this);
		windows.add(window);
		return window;
	}

	void switchWindow() {
		index = (index + 1) % windows.size();
		showWindow();
		SlidingPanel.layoutAndShow(new SlidingPanel(this, index, windows.size(), null, null));
	}

	private void closeWindow() {
		getWindow().stopLoading();
		windows.removeAt(index);
		if (windows.size() == 0) {
			// The last window is replaced by an empty one, shown on the start page.
			windows.add(new BrowserSession(browser, this));
			index = 0;
			browser.openStartPage();
			return;
		}
		index = Math.min(index, windows.size() - 1);
		showWindow();
		showIndicator();
	}

	/**
	 * Puts the current window's Form and title on the browser page.
	 */
	private void showWindow() {
		if (page != null) {
			browser.removeWidget(page);
		}
		page = getWindow().getPage();
		// The page starts under the title bar.
		page.y = BrowserTheme.canvasBackground.getHeight();
		page.setVisibleHeight(AppManager.getHeight() - page.y);
		browser.addWidget(page);
		BrowserTheme.canvasBackground.setTitle(page.getTitle());
		BrowserTheme.canvasBackground.setUrl(page.getPageUrl());
		BrowserTheme.canvasBackground.setState(getWindow().isLoading() ? 1 : 0, 100);
	}

	private void showIndicator() {
		if (indicator != null) {
			PageIndicator.dismiss(indicator);
		}
		indicator = new PageIndicator(this, index, windows.size(), null);
		indicator.show(browser, false, false);
	}
}
