package com.pellanex.xbrowser;

import unnamed.ActionListener;
import unnamed.AppManager;
import unnamed.AppScreen;
import unnamed.HelpScreen;
import unnamed.HomepageData;
import unnamed.KeyCodes;
import unnamed.InputDialog;
import unnamed.BrowserSession;
import unnamed.Settings;
import unnamed.ShareTask;
import unnamed.TextBox;
import unnamed.Widget;

/**
 * The browser page. It shows one screen at a time: the start page (HomeScreen), the widgets page
 * (BrowserHomeScreen) or the page view (session, kept for the whole run). Keys go to that screen
 * first; the options menu ids go to its handleCommand first.
 */
public final class BrowserContext extends AppScreen implements ActionListener {
	/**
	 * The page view with its windows.
	 */
	BrowserScreen session;

	private BaseScreen current;

	/**
	 * The screen shown before the widgets page, for goBack.
	 */
	private BaseScreen previous;

	/**
	 * True from current.enter until current.leave.
	 */
	private boolean entered;

	/**
	 * Set by '#': the next digit is a shortcut.
	 */
	private boolean shortcut;

	private String lastUrl;

	/**
	 * The recommend dialog (the widgets page's command 29, options item 15).
	 */
	private InputDialog recommendDialog;

	public BrowserContext() {
		super(30);
		// XBrowser sets it again after the settings screen, where the theme may change.
		setBackground(BrowserTheme.pageBackground, 4098);
		session = new BrowserScreen(this);
	}

	protected void onShow() {
		// The start page and the widgets page cannot be entered twice, so they are built again.
		if (current == session) {
			show(session);
		} else if (current instanceof BrowserHomeScreen) {
			show(new BrowserHomeScreen(this, 5));
		} else {
			openStartPage();
		}
	}

	protected void onHide() {
		if (entered) {
			entered = false;
			current.leave();
		}
		XBrowser.self.CleanupPrevScreen();
	}

	private void show(BaseScreen screen) {
		if (entered) {
			current.leave();
		}
		if (current != screen) {
			previous = current;
		}
		current = screen;
		entered = true;
		screen.enter(true);
	}

	public void navigate(boolean showWindowList, String url, int mode) {
		// Drops the prompt's caption from the title bar.
		BrowserTheme.canvasBackground.refresh();
		if (current != session || !entered) {
			show(session);
		}
		if (showWindowList) {
			session.switchWindow();
		}
		if (url != null && url.length() > 0) {
			session.getWindow().load(url, null, mode, true, true);
		}
	}

	void openStartPage() {
		// HomeScreen reads the links in its constructor, so they are loaded before it is built.
		if (!Settings.homepageLoaded) {
			new HomepageData().load();
		}
		show(new HomeScreen(this));
	}

	void restoreLastPage() {
		navigate(false, lastUrl, 0);
	}

	void showWidgets() {
		show(new BrowserHomeScreen(this, 5));
	}

	void goBack() {
		if (previous == session) {
			show(session);
		} else {
			openStartPage();
		}
	}

	/**
	 * false while a screen changes its widgets (keys are dropped), true when it is done.
	 */
	void setUpdating(boolean updating) {
		setInputEnabled(updating);
		if (updating) {
			AppManager.markDirty(this);
		}
	}

	public boolean isCurrent(BrowserSession window) {
		return entered && current == session && session.getWindow() == window;
	}

	/**
	 * (false, url) means the page loaded, (false, null) that it failed.
	 */
	public void setLoading(boolean loading, String url) {
		if (loading) {
			BrowserTheme.canvasBackground.setUrl(url);
			BrowserTheme.canvasBackground.setState(1, 0);
		} else {
			BrowserTheme.canvasBackground.setState(0, 100);
			if (url != null) {
				lastUrl = url;
			}
		}
	}

	protected void handleKey(int keyCode) {
		// Soft-left closes the recommend dialog while it is showing. This check comes
		// before every other key.
		if(recommendDialog != null && recommendDialog.isShown()) {
			if(keyCode == KeyCodes.softLeft) {
				recommendDialog.close();
				return;
			}
		}
		if (shortcut && keyCode >= 48 && keyCode <= 57) {
			shortcut = false;
			runShortcut(keyCode - 48);
			return;
		}
		shortcut = false;
		if (current.handleKeyDown(keyCode)) {
			return;
		}
		if (keyCode == 35) {
			shortcut = true;
		} else if (keyCode == KeyCodes.softLeft) {
			BrowserTheme.menuPanel.setListener(this);
			BrowserTheme.menuPanel.show(this, false, false);
		} else if (keyCode == 49) {
			BrowserTheme.drawCentered(BrowserTheme.defaultStyle, 8193);
		}
	}

	protected void keyRepeated(int keyCode) {
		current.handleKeyRepeat(keyCode);
	}

	protected void keyReleased(int keyCode) {
		current.handleKeyUp(keyCode);
	}

	public void onEvent(Widget source, int event, Object data, int id) {
		if (source == BrowserTheme.menuPanel && event == 259) {
			runCommand(id);
		} else if(source == recommendDialog) {
			if(event == 258) {
				// Only selection 1 sends. Sending runs on its own thread so this handler returns
				// at once.
				if(recommendDialog.getSelectedValue() == 1) {
					String recipient = recommendDialog.getItem(8193).getText();
					String message = recommendDialog.getItem(3).getText();
					ShareTask task = new ShareTask(recipient, message);
					new Thread(task).start();
				}
				// The closed dialog is dropped.
				recommendDialog = null;
			}
		}
	}

	/**
	 * Asks for a recipient and sends the site (subtitle, url) to them through the service when
	 * OK is chosen (onEvent).
	 */
	void recommend(String subtitle, String url) {
		TextBox recipientField, messageField;
		// The dialog is 90% of the screen width, e.g. 324 on a 360-wide
		// screen.
		recommendDialog = new InputDialog(AppManager.getWidth() * 9 / 10, 216, "Рекомендовать друзьям", BrowserTheme.anchor1Size8, null, false, 8, 16777215);
		recommendDialog.setListener(this);
		recommendDialog.setBackground(0);
		recommendDialog.addOption(0, 4, BrowserTheme.anchor1Size8.getHeight() + 10, 50, "Получатель");
		recipientField = recommendDialog.getItem(8193);
		// The recipient field starts at x 60 and ends 10 short of the
		// dialog edge.
		recipientField.setSize(recommendDialog.getWidth() - 70, recipientField.getHeight());
		recipientField.x = 60;
		recipientField.y = BrowserTheme.anchor1Size8.getHeight() + 10;
		styleDialog(recipientField, false);
		StringBuffer messageBuilder = new StringBuffer();
		messageBuilder.append("Рекомендованный сайт");
		messageBuilder.append(subtitle);
		messageBuilder.append(url);
		messageBuilder.append("Покинуть браузер?");
		recommendDialog.addInput(3, 60, 100, true, messageBuilder.toString());
		messageField = recommendDialog.getItem(3);
		// The message field starts at x 4 and is 60 wider than the
		// recipient field, so it spans nearly the full dialog width.
		messageField.setSize(recipientField.getWidth() + 60, 100);
		messageField.x = 4;
		messageField.y = recipientField.y + recipientField.getHeight() + 8;
		styleDialog(messageField, true);
		// The two offsets centre the dialog on screen.
		recommendDialog.setAttribute(4098, new int[] {(AppManager.getWidth() - recommendDialog.getWidth()) / 2, (AppManager.getHeight() - recommendDialog.getHeight()) / 2, 4131});
		recommendDialog.show(this, false, false);
	}

	private static void styleDialog(TextBox item, boolean border) {
		// In hex these values are 0xF2F2F2 and 0xA0A0A0. The others used below are 0xFFFFFF,
		// 0x202020, 0x404040 and 0x303030.
		item.setColors(15921906, 10526880);
		item.setCursorColor(16777215);
		item.setBorderColor(10526880);
		item.setTextColors(2105376, 4210752);
		item.setTextColor(16777215);
		item.setHighlightColor(BrowserTheme.themeIndex, 0);
		if(border) {
			item.setShadow(true, 3158064, 3158064);
		}
	}

	/**
	 * Options menu ids (BrowserTheme.menuItemLabels); the shown screen handles its own first.
	 */
	private void runCommand(int id) {
		if (current.handleCommand(id)) {
			return;
		}
		if (id == 1) {
			XBrowser.self.gotoBookmarksScreen();
		} else if (id == 4) {
			XBrowser.self.gotoHistoryScreen();
		} else if (id == 5) {
			openStartPage();
		} else if (id == 7) {
			XBrowser.self.gotoSettingsScreen(true);
		} else if (id == 8) {
			navigate(true, null, 0);
		} else if (id == 9) {
			XBrowser.self.shutdown();
		} else if (id == 10) {
			XBrowser.self.gotoDownloadScreen();
		} else if (id == 11) {
			showWidgets();
		} else if (id == 12) {
			navigate(false, null, 0);
		} else if (id == 13) {
			BrowserTheme.canvasBackground.setText("Ввести URL");
			BrowserTheme.canvasBackground.showPrompt(false, null);
		} else if (id == 14) {
			HelpScreen.show(this, 1, 0);
		} else if (id == 15) {
			// The start page has no address of its own: it recommends the browser.
			recommend("GO браузер", unnamed.AboutScreen.SITE);
		} else if (id == 103) {
			session.clear();
			navigate(false, null, 0);
		}
	}

	/**
	 * '#' then a digit, as the help text lists them.
	 */
	private void runShortcut(int digit) {
		if (digit == 0) {
			runCommand(13);
		} else if (digit == 1) {
			runCommand(103);
		} else if (digit == 2) {
			runCommand(1);
		} else if (digit == 3 && current == session) {
			session.getWindow().addBookmark();
		} else if (digit == 4) {
			XBrowser.self.gotoSearchScreen();
		} else if (digit == 6) {
			runCommand(10);
		} else if (digit == 7) {
			runCommand(14);
		}
	}
}
