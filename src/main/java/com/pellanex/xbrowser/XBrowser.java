/*
 * MIDlet entry point that owns every application screen and switches between them through
 * AppManager. Each goto method records the current screen as previousScreen before it creates and
 * shows the new one, and CleanupPrevScreen later nulls the field that matches previousScreen so
 * that screen can be collected. The browser screen is created once and is never cleared. Most goto
 * methods first check free memory; when it is low, they run garbage collection and show a notice
 * instead of switching. The static self field gives other classes the running instance.
 */
package com.pellanex.xbrowser;

import javax.microedition.midlet.MIDlet;

import unnamed.AppManager;
import unnamed.AppScreen;
import unnamed.DownloadListener;
import unnamed.HelpScreen;
import unnamed.Image;
import unnamed.Notifier;
import unnamed.Settings;
import unnamed.Storage;

public class XBrowser extends MIDlet {
	public static XBrowser self;
	private BrowserContext browserScreen;
	private SettingsScreen settingsScreen;
	private SplashScreen splashScreen;
	private BookmarkScreen bookmarksScreen;
	private HistoryScreen historyScreen;
	private DownloadScreen downloadScreen;
	private ThemeScreen themeScreen;
	private SearchScreen searchScreen;
	/**
	 * Guards startApp so the splash screen appears only on the first start, not when the MIDlet
	 * resumes after a pause.
	 */
	private boolean started = false;
	private AppScreen currentScreen;
	private AppScreen previousScreen;

	public XBrowser() {
		self = this;
		AppManager.init(this);
		// An exception in any of these steps skips the steps after it and is only printed, so
		// construction still completes.
		try {
			BrowserTheme.initResources();
			Utils.dispatchBackKey();
			Settings.load();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startApp() {
		if (!this.started) {
			this.gotoSplashScreen();
			this.started = true;
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	/**
	 * All cleanup happens here because destroyApp is empty. Settings and help flags are saved,
	 * storage is cleared, downloads are stopped if a listener exists, and then the MIDlet ends
	 * itself.
	 */
	final void shutdown() {
		Settings.save();
		HelpScreen.saveFlags();
		Storage.clear();
		Settings.dirty = false;
		if (Settings.downloadListener != null) {
			DownloadListener.getInstance().stop();
		}

		SettingsScreen.clearPageCache();
		this.notifyDestroyed();
	}

	public void gotoSplashScreen() {
		try {
			this.previousScreen = this.currentScreen;
			this.splashScreen = new SplashScreen();
			this.currentScreen = this.splashScreen;
			AppManager.setScreen(this.splashScreen);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void gotoBrowserScreen(int mode, String url, int option) {
		// On low memory, garbage is collected and a notice is shown for 4000 ms, and the current
		// screen stays in place.
		if(!Utils.hasFreeMemory()) {
			Runtime.getRuntime().gc();
			String message = "Текущая память";
			Notifier.show("Текущая память", 4000);
		} else {

			try {
				this.previousScreen = this.currentScreen;
				if (this.browserScreen == null) {
					this.browserScreen = new BrowserContext();
				}

				this.currentScreen = this.browserScreen;
				// The page background is set again only when returning from the settings screen.
				if (this.previousScreen == this.settingsScreen) {
					this.browserScreen.setBackground(BrowserTheme.pageBackground, 4097);
				}


				AppManager.setScreen(this.browserScreen);
				// Modes 3 and 4, or a non-empty url, lead to navigation, and only mode 4 passes
				// true. Otherwise mode 1 opens the start page, mode 2 restores the last page and
				// any other mode just shows the screen. A null url with any other mode throws, and
				// the exception is only printed.
				if (mode == 3 || mode == 4 || url.length() > 0) {
					this.browserScreen.navigate(mode == 4, url, option);
					return;
				}

				if (mode == 1) {
					this.browserScreen.openStartPage();
				} else if (mode == 2) {
					this.browserScreen.restoreLastPage();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	final void gotoSettingsScreen(boolean animated) {
		if(!Utils.hasFreeMemory()) {
			Runtime.getRuntime().gc();
			String message = "Текущая память";
			Notifier.show("Текущая память", 4000);
		} else {

			this.previousScreen = this.currentScreen;
			// Unlike the browser screen, a new settings screen is built on every visit.
			this.settingsScreen = new SettingsScreen(animated);
			this.currentScreen = this.settingsScreen;
			AppManager.setScreen(this.settingsScreen);

		}
	}

	final void gotoThemeScreen(Image startImage, Image endImage) {
		if(!Utils.hasFreeMemory()) {
			Runtime.getRuntime().gc();
			String message = "Текущая память";
			Notifier.show("Текущая память", 4000);
		} else {

			this.previousScreen = this.currentScreen;
			this.themeScreen = new ThemeScreen(startImage, endImage);
			this.currentScreen = this.themeScreen;
			AppManager.setScreen(this.themeScreen);

		}
	}

	final void gotoHistoryScreen() {
		try {
			if(!Utils.hasFreeMemory()) {
				Runtime.getRuntime().gc();
				String message = "Текущая память";
				Notifier.show("Текущая память", 4000);
			} else {
				this.previousScreen = this.currentScreen;
				this.historyScreen = new HistoryScreen();
				this.currentScreen = this.historyScreen;
				AppManager.setScreen(this.historyScreen);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	final void gotoBookmarksScreen() {
		try {
			if(!Utils.hasFreeMemory()) {
				Runtime.getRuntime().gc();
				String message = "Текущая память";
				Notifier.show("Текущая память", 4000);
			} else {
				this.previousScreen = this.currentScreen;
				this.bookmarksScreen = new BookmarkScreen();
				this.currentScreen = this.bookmarksScreen;
				AppManager.setScreen(this.bookmarksScreen);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * This method and gotoSearchScreen have no memory check, and any exception reaches the caller.
	 */
	final void gotoDownloadScreen() {
			previousScreen = currentScreen;
			downloadScreen = new DownloadScreen();
			currentScreen = downloadScreen;
			AppManager.setScreen(downloadScreen);

	}

	final void gotoSearchScreen() {
		this.previousScreen = this.currentScreen;
		this.searchScreen = new SearchScreen();
		this.currentScreen = this.searchScreen;
		AppManager.setScreen(this.searchScreen);
	}

	final BrowserContext getBrowserScreen() {
		return this.browserScreen;
	}

	/**
	 * Only the field that matches previousScreen is cleared. When previousScreen is the browser
	 * screen, no branch matches and the reference stays, though System.gc still runs.
	 */
	public void CleanupPrevScreen() {
		if (this.previousScreen != null) {
			if (this.previousScreen == this.splashScreen) {
				this.splashScreen = null;
				this.previousScreen = null;
			} else if (this.previousScreen == this.bookmarksScreen) {
				this.bookmarksScreen = null;
				this.previousScreen = null;
			} else if (this.previousScreen == this.historyScreen) {
				this.historyScreen = null;
				this.previousScreen = null;
			} else if (this.previousScreen == this.downloadScreen) {
				this.downloadScreen = null;
				this.previousScreen = null;
			} else if (this.previousScreen == this.themeScreen) {
				this.themeScreen = null;
				this.previousScreen = null;
			} else if (this.previousScreen == this.settingsScreen) {
				this.settingsScreen = null;
				this.previousScreen = null;
			} else if (this.previousScreen == this.searchScreen) {
				this.searchScreen = null;
				this.previousScreen = null;
			}

			System.gc();
		}
	}

	/**
	 * Returns false once CleanupPrevScreen has nulled the splash field.
	 */
	public boolean isSplashScreen(AppScreen screen) {
		if (this.splashScreen != null && this.splashScreen == screen) {
			return true;
		}

		return false;
	}

}
