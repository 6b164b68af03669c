/*
 * Builds and runs a two-panel settings screen. The category panel holds five groups of setting
 * rows, and the items panel slides in to list the choices of one row. The constructor seeds every
 * row from the static Settings fields. onEvent handles selections from either panel: it applies a
 * chosen index to the row being edited, or runs an immediate action such as clearing history, page
 * cache, cookies or record stores. Leaving by the back key, the number keys, a menu command or the
 * about window goes through applyAndReload, which writes the rows back into Settings and waits for
 * the header's slide-out event before navigating to the screen picked by pendingAction or
 * chosenPath.
 */
package com.pellanex.xbrowser;

import javax.microedition.rms.RecordStore;

import unnamed.ActionListener;
import unnamed.AboutScreen;
import unnamed.BookmarkEntry;
import com.pellanex.xbrowser.ColorFactory;
import unnamed.AppScreen;
import unnamed.Graphics;
import unnamed.HelpScreen;
import unnamed.ItemList;
import unnamed.Notifier;
import unnamed.TextBox;
import unnamed.InputDialog;
import unnamed.Transition;
import unnamed.Widget;

/**
 * Serves as the listener for its own groups, the header, the command menu, the about window and
 * the folder dialog, and tells them apart in onEvent by widget and event code.
 */
public final class SettingsScreen extends AppScreen implements ActionListener
{

	/**
	 * The rows are added in a fixed order inside each group, and saveSettingsFromItems and the
	 * restore branch of onEvent read them back by position. Adding or reordering a row means
	 * updating those index lookups too. When animated is true the category panel enters through a
	 * Transition; otherwise it is placed at y 0 directly.
	 */
	public SettingsScreen(boolean animated)
	{
		super(30);
		// Starts inactive; onShow activates the screen once the header, soft keys and
		// commands are in place.
		super.setInputEnabled(false);
		// -1 matches none of the navigation codes, so the header's end event falls through to the
		// default gotoBrowserScreen call unless a key or menu command sets a code first.
		pendingAction = -1;
		// One icon per category, in the same order as the five groups added below.
		categoryIcons = new unnamed.Image[5];
		categoryIcons[0] = unnamed.Image.load(iconPath + "icon_theme.png");
		categoryIcons[1] = unnamed.Image.load(iconPath + "icon_page.png");
		categoryIcons[2] = unnamed.Image.load(iconPath + "icon_browser.png");
		categoryIcons[3] = unnamed.Image.load(iconPath + "icon_network.png");
		categoryIcons[4] = unnamed.Image.load(iconPath + "icon_other.png");
		// Instance field initializers have already run after super(), so barWidth holds the
		// bar_top image width here. The panel is centred horizontally: with a 240 px screen and a
		// 200 px bar, x = (240 - 200) / 2 = 20.
		categoryPanel = new ItemList((unnamed.AppManager.getWidth() - barWidth) / 2, 0, barWidth, unnamed.AppManager.getHeight(), false, false, 1);
		categoryPanel.setListener(this);
		categoryPanel.setMargins(10, BrowserTheme.headerPainter.getHeight(), 4, BrowserTheme.headerPainter.getHeight(), 4);
		// Same x and width as the category panel, but it is shifted one screen width to the right
		// before it is added, so it starts off screen.
		itemsPanel = new ItemList((unnamed.AppManager.getWidth() - barWidth) / 2, 10, barWidth, unnamed.AppManager.getHeight(), false, false, 1);
		itemsPanel.setListener(this);
	
		SettingGroup settinggroup = new SettingGroup(this, categoryIcons[0], "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430 \u0422\u0435\u043c\u044b", -1, null);
		settinggroup.setListener(this);
		String backgroundChoices[] = new String[3];
		backgroundChoices[0] = "\u0421\u043d\u0435\u0436\u0438\u043d\u043a\u0438";
		backgroundChoices[1] = "\u0426\u0432\u0435\u0442\u044b";
		backgroundChoices[2] = "\u0412\u043e\u0434\u043e\u0432\u043e\u0440\u043e\u0442";
		// Null choices mean this row opens no sub-list; onEvent matches its title and opens the
		// theme screen instead.
		SettingGroup.addItem(settinggroup, "\u0426\u0432\u0435\u0442 \u0442\u0435\u043c\u044b", null, 0, settinggroup, false);
		// Row 1 of group 0. saveSettingsFromItems reads it into backgroundIndex, and a changed
		// choice here is the one case in onEvent that redraws the background at once.
		SettingGroup.addItem(settinggroup, "\u0424\u043e\u043d", backgroundChoices, unnamed.Settings.backgroundIndex, settinggroup, false);
		String nightModeChoices[] = new String[2];
		nightModeChoices[0] = "\u0412\u043a\u043b\u044e\u0447\u0438\u0442\u044c";
		nightModeChoices[1] = "\u0412\u044b\u043a\u043b\u044e\u0447\u0438\u0442\u044c";
		// Booleans are shown as index 0 for true and 1 for false. saveSettingsFromItems converts
		// them back with "== 0", and the same pairing is used for effects, image cache, WAP
		// transit and shadow connection.
		SettingGroup.addItem(settinggroup, "\u041d\u043e\u0447\u043d\u043e\u0439 \u0440\u0435\u0436\u0438\u043c", nightModeChoices, unnamed.Settings.nightMode ? 0 : 1, settinggroup, false);
		categoryPanel.add(settinggroup);
		settinggroup = new SettingGroup(this, categoryIcons[1], "\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0441\u0442\u0440\u0430\u043d\u0438\u0446\u044b", -1, null);
		settinggroup.setListener(this);
		String fontSizeChoices[] = new String[3];
		fontSizeChoices[0] = "\u0411\u043e\u043b\u044c\u0448\u043e\u0439";
		fontSizeChoices[1] = "\u0421\u0440\u0435\u0434\u043d\u0438\u0439";
		fontSizeChoices[2] = "\u041c\u0430\u043b\u0435\u043d\u044c\u043a\u0438\u0439";
		SettingGroup.addItem(settinggroup, "\u0420\u0430\u0437\u043c\u0435\u0440 \u0448\u0440\u0438\u0444\u0442\u0430", fontSizeChoices, unnamed.Settings.fontSize, settinggroup, false);
		String linkHighlightChoices[] = new String[3];
		linkHighlightChoices[0] = "\u0421\u0438\u043b\u044c\u043d\u043e";
		linkHighlightChoices[1] = "\u041e\u0431\u044b\u0447\u043d\u043e";
		linkHighlightChoices[2] = "\u041d\u0435 \u0432\u044b\u0434\u0435\u043b\u044f\u0442\u044c";
		SettingGroup.addItem(settinggroup, "\u0412\u044b\u0434\u0435\u043b\u044f\u0442\u044c \u0441\u0441\u044b\u043b\u043a\u0438", linkHighlightChoices, unnamed.Settings.linkHighlight, settinggroup, false);
		String imageQualityChoices[] = new String[4];
		imageQualityChoices[0] = "\u0426\u0432\u0435\u0442";
		imageQualityChoices[1] = "\u0421\u0442\u0430\u043d\u0434\u0430\u0440\u0442\u043d\u044b\u0439";
		imageQualityChoices[2] = "\u041e\u043f\u0442\u0438\u043c\u0430\u043b\u044c\u043d\u043e";
		imageQualityChoices[3] = "\u0411\u0435\u0437 \u043a\u0430\u0440\u0442\u0438\u043d\u043e\u043a";
		SettingGroup.addItem(settinggroup, "\u041a\u0430\u0447\u0435\u0441\u0442\u0432\u043e \u043a\u0430\u0440\u0442\u0438\u043d\u043e\u043a", imageQualityChoices, unnamed.Settings.imageQuality, settinggroup, false);
		categoryPanel.add(settinggroup);
		settinggroup = new SettingGroup(this, categoryIcons[2], "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0431\u0440\u0430\u0443\u0437\u0435\u0440\u0430", -1, null);
		settinggroup.setListener(this);
		String effectsChoices[] = new String[2];
		effectsChoices[0] = "\u0412\u043a\u043b\u044e\u0447\u0438\u0442\u044c";
		effectsChoices[1] = "\u0412\u044b\u043a\u043b\u044e\u0447\u0438\u0442\u044c";
		SettingGroup.addItem(settinggroup, "\u042d\u0444\u0444\u0435\u043a\u0442\u044b", effectsChoices, unnamed.Settings.effectsEnabled ? 0 : 1, settinggroup, false);
		// Unlike the other rows, this one holds a number from 0 to 600 in steps of 10 rather than
		// a choice index. It is saved through getValue and is excluded by title from the sub-list
		// branch of onEvent.
		SettingGroup.addRangeItem(settinggroup, "\u0412\u0440\u0435\u043c\u044f \u043f\u043e\u0434\u0441\u0432\u0435\u0442\u043a\u0438", unnamed.Settings.backlightTime, 0, 600, 10, "\u0421\u0435\u043a\u0443\u043d\u0434\u044b", settinggroup);
		String imageCacheChoices[] = new String[2];
		imageCacheChoices[0] = "\u0412\u043a\u043b\u044e\u0447\u0438\u0442\u044c";
		imageCacheChoices[1] = "\u0412\u044b\u043a\u043b\u044e\u0447\u0438\u0442\u044c";
		SettingGroup.addItem(settinggroup, "\u041a\u044d\u0448 \u043a\u0430\u0440\u0442\u0438\u043d\u043e\u043a", imageCacheChoices, unnamed.Settings.imageCacheEnabled ? 0 : 1, settinggroup, false);
		String notificationChoices[] = new String[3];
		notificationChoices[0] = "\u0411\u0435\u0441\u0448\u0443\u043c\u043d\u044b\u0439";
		notificationChoices[1] = "\u0412\u0438\u0431\u0440\u0430\u0446\u0438\u044f";
		notificationChoices[2] = "\u0413\u0440\u043e\u043c\u043a\u0438\u0439";
		SettingGroup.addItem(settinggroup, "\u041e\u043f\u043e\u0432\u0435\u0449\u0435\u043d\u0438\u0435", notificationChoices, unnamed.Settings.notificationMode, settinggroup, false);
		String downloadChoices[] = new String[3];
		downloadChoices[0] = "\u0422\u0435\u043b\u0435\u0444\u043e\u043d";
		downloadChoices[1] = "\u0424\u043b\u0435\u0448\u043a\u0430";
		downloadChoices[2] = "\u041e\u0431\u044b\u0447\u043d\u044b\u0439";
		// Row 4 of group 2. onEvent checks a new choice here: 0 and 1 must pass initDownloadPath,
		// and 2 opens a dialog for a typed folder.
		SettingGroup.addItem(settinggroup, "\u0417\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c", downloadChoices, unnamed.Settings.downloadLocation, settinggroup, false);
		categoryPanel.add(settinggroup);
		settinggroup = new SettingGroup(this, categoryIcons[3], "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0441\u0435\u0442\u0438", -1, null);
		settinggroup.setListener(this);
		String wapTransitChoices[] = new String[2];
		wapTransitChoices[0] = "\u041f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e";
		wapTransitChoices[1] = "\u041d\u0435 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0435\u0442\u0441\u044f";
		SettingGroup.addItem(settinggroup, "WAP \u0422\u0440\u0430\u043d\u0437\u0438\u0442", wapTransitChoices, unnamed.Settings.wapTransit ? 0 : 1, settinggroup, false);
		String shadowConnectionChoices[] = new String[2];
		shadowConnectionChoices[0] = "\u0412\u043a\u043b\u044e\u0447\u0438\u0442\u044c";
		shadowConnectionChoices[1] = "\u0412\u044b\u043a\u043b\u044e\u0447\u0438\u0442\u044c";
		SettingGroup.addItem(settinggroup, "\u0422\u0435\u043d\u0435\u0432\u043e\u0435 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435", shadowConnectionChoices, unnamed.Settings.shadowConnection ? 0 : 1, settinggroup, false);
		categoryPanel.add(settinggroup);
		settinggroup = new SettingGroup(this, categoryIcons[4], "\u0414\u0440\u0443\u0433\u043e\u0435", -1, null);
		settinggroup.setListener(this);
		// Non-null choices let this item open a sub-list. The labels shown there are built in
		// onEvent, and this length of 4 matches that list.
		String clearChoices[] = new String[4];
		clearChoices[0] = "";
		clearChoices[1] = "";
		clearChoices[2] = "";
		clearChoices[3] = "";
		// This is row 0 of group 4, which onEvent checks to run the four clearing actions instead
		// of storing a choice.
		SettingGroup.addItem(settinggroup, "\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c \u0438\u0441\u0442\u043e\u0440\u0438\u044e", clearChoices, 0, settinggroup, false);
		// Items with null choices act directly when selected in onEvent, where they are
		// matched by their title string.
		SettingGroup.addItem(settinggroup, "\u0412\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u043f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e", null, 0, settinggroup, false);
		SettingGroup.addItem(settinggroup, "\u041e \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0435", null, 0, settinggroup, false);
		categoryPanel.add(settinggroup);
		if(animated)
		{
			// The start point is the panel's x at screen height and the end point is the same x at
			// 0, so the panel rises in from below the screen.
			Transition transition = new Transition(1, 2, categoryPanel.x, unnamed.AppManager.getHeight(), categoryPanel.x, 0, 15, 0.0F, -unnamed.AppManager.getHeight() * 0.25F);
			transition.setTiming(2, 10L);
			categoryPanel.setAnimation(transition);
		} else
		{
			categoryPanel.y = 0;
		}
		addWidget(categoryPanel);
		// the items panel starts one screen width to the right
		itemsPanel.x += unnamed.AppManager.getWidth();
		addWidget(itemsPanel);
		// Focuses the first category so the arrow keys act on it; onShow then refreshes this same
		// group.
		categoryPanel.setSelectedIndex(0);
		activePanel = categoryPanel;
	}

	/**
	 * Deletes every record store whose name ends with "_cache". Each delete has its own try, so
	 * one store that fails does not stop the rest. The outer try covers listRecordStores, which
	 * returns null when no stores exist.
	 */
	public static void clearPageCache()
	{
		try
		{
			String names[] = javax.microedition.rms.RecordStore.listRecordStores();
			if(names != null)
			{
				for(int i = 0; i < names.length; i++)
					if(names[i].endsWith("_cache"))
						try
						{
							javax.microedition.rms.RecordStore.deleteRecordStore(names[i]);
						}
						catch(Exception exception) { }

			}
		}
		catch(Exception exception) { }
	}

	/**
	 * Shared exit path: stores the settings, empties both panels and slides the header out.
	 * Navigation happens only when the header reports the end of that slide (event 258 in
	 * onEvent), so callers must set pendingAction or chosenPath beforehand.
	 */
	private void applyAndReload() {
		// Input is blocked first so no key reaches the panels while they are emptied and the
		// header slides.
		setInputEnabled(false);
		// This must run before the panels are emptied, because it reads every row from
		// categoryPanel by position.
		saveSettingsFromItems();
		if (categoryPanel != null) {
			categoryPanel.removeAll();
		}
		if (itemsPanel != null) {
			itemsPanel.removeAll();
		}
		removeAllWidgets();
		BrowserTheme.appState.close();
		// The listener is registered just before the slide, so the slide's end event (258) reaches
		// onEvent and triggers the navigation. If the header is already animating, neither step
		// happens here.
		if (!BrowserTheme.headerPainter.isAnimating()) {
			BrowserTheme.headerPainter.setListener(this);
			BrowserTheme.headerPainter.slide(true);
		}
	}

	public final void onShow()
	{
		setBackground(BrowserTheme.pageBackground, 4098);
		BrowserTheme.headerPainter.setTitle("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438");
		BrowserTheme.headerPainter.show(this, false, false);
		// onEvent swaps between this button pair and one with selectIcon when the menu popup
		// reports events 257 and 16385.
		BrowserTheme.appState.setButtons(this, null, unnamed.SoftKeyBar.closeIcon);
		BrowserTheme.defaultStyle.clear();
		// Command ids match their commandLabels index; the menu reports the id as value in
		// onEvent.
		BrowserTheme.defaultStyle.addItem(5, BrowserTheme.commandLabels[5], -1, null, false);
		BrowserTheme.defaultStyle.addItem(6, BrowserTheme.commandLabels[6], -1, null, false);
		BrowserTheme.defaultStyle.addItem(7, BrowserTheme.commandLabels[7], -1, null, true);
		BrowserTheme.defaultStyle.addItem(8, BrowserTheme.commandLabels[8], -1, null, true);
		BrowserTheme.defaultStyle.addItem(4, BrowserTheme.commandLabels[4], -1, null, false);
		BrowserTheme.defaultStyle.addItem(9, BrowserTheme.commandLabels[9], -1, null, true);
		BrowserTheme.defaultStyle.addItem(1, BrowserTheme.commandLabels[1], -1, null, false);
		BrowserTheme.defaultStyle.addItem(10, BrowserTheme.commandLabels[10], -1, null, true);
		BrowserTheme.defaultStyle.addItem(24, BrowserTheme.commandLabels[24], -1, null, true);
		// Menu choices come back in the Popup branch of onEvent: ids 7 to 10 leave the screen
		// through applyAndReload, and 24 opens the help screen.
		BrowserTheme.defaultStyle.setListener(this);
		// The selected category took the keys in the constructor, before the page was prepared.
		((SettingGroup)categoryPanel.getItem(categoryPanel.getSelectedIndex())).refresh();
		setInputEnabled(true);
	}

	public final void onHide()
	{
		// Releases the menu, the soft keys and the header slide, and drops every panel and image
		// reference.
		BrowserTheme.defaultStyle.setListener(null);
		BrowserTheme.defaultStyle.close();
		BrowserTheme.appState.close();
		if(!BrowserTheme.headerPainter.isAnimating())
			BrowserTheme.headerPainter.slide(false);
		for(int i = 0; i < categoryPanel.getItemCount(); i++)
			categoryPanel.getItem(i);

		for(int j = 0; j < itemsPanel.getItemCount(); j++)
			itemsPanel.getItem(j);

		// After this, the static accessors return null, and any method that reaches categoryPanel
		// or itemsPanel would throw NullPointerException. Nothing else on this screen may run
		// after onHide.
		categoryPanel = null;
		itemsPanel = null;
		barSingleImage = null;
		barTopImage = null;
		barMiddleImage = null;
		barBottomImage = null;
		tickedIcon = null;
		tickedIconSmall = null;
		nextIcon = null;
		nextIconSmall = null;
		XBrowser.self.CleanupPrevScreen();
	}

	/**
	 * The back key steps back one level at a time. It first closes an idle folder dialog, then
	 * returns from the items panel to the categories, and only then leaves the settings through
	 * applyAndReload.
	 */
	public final void handleKey(int keyCode)
	{
		int action = unnamed.KeyCodes.getGameAction(keyCode);
		if(keyCode == unnamed.KeyCodes.backKey)
		{
			// Resetting the mode to -1 means the dialog's close event is not treated as a
			// confirmed path, because the folderPicker branch of onEvent requires a mode above 0.
			folderPickerMode = -1;
			// While the dialog is still animating, the key falls through to the panel checks
			// below.
			if(folderPicker != null && !folderPicker.isAnimating())
			{
				folderPicker.close();
				return;
			}

			if(activePanel == itemsPanel)
			{
				switchPanel(false, "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438");
				return;
			}

			if(activePanel == categoryPanel)
			{
				try
				{
					applyAndReload();
				}
				catch(Exception exception)
				{
					exception.printStackTrace();
				}
				return;
			}
		} else
		{
			// keys '0' and '3' leave the settings and open another screen
			if(keyCode == 48 || keyCode == 51)
			{
				// The header branch of onEvent subtracts 10000: 10005 gives 5 and opens
				// gotoBrowserScreen(1, "", 0), while 10012 gives 12 and opens gotoBrowserScreen(3,
				// null, 0).
				if(keyCode == 48)
					pendingAction = 10005;
				else
					pendingAction = 10012;
				applyAndReload();
				return;
			}
			// moveSelection gets true for action 6 and false for action 1.
			if(action == 1 || action == 6)
			{
				if(activePanel != null)
					activePanel.moveSelection(action == 6);
			} else
			if(action == 2 && activePanel == itemsPanel)
				switchPanel(false, "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438");
			else
			if(keyCode == 35)
				BrowserTheme.drawCentered(BrowserTheme.defaultStyle, 8193);
			return;
		}
	}

	public final void keyRepeated(int keyCode)
	{
		// Only actions 1 and 6 are forwarded; handleKey derives the action again from
		// keyCode.
		int action = unnamed.KeyCodes.getGameAction(keyCode);
		if(action == 1 || action == 6)
			handleKey(keyCode);
	}

	/**
	 * Dispatches on the sender. A SettingGroup with event 259 is a row selection, handled
	 * differently for each active panel. Event 258 from the header means its slide-out finished,
	 * and 258 from the about window means it closed. Popup events come from the command menu, and
	 * 258 from folderPicker means the path dialog closed.
	 */
	public final void onEvent(Widget widget, int event, Object source, int value)
	{
		if(widget instanceof SettingGroup && event == 259)
		{
			if(activePanel == itemsPanel)
			{
				// On the items panel, source is the picked sub-row and value is its index within
				// the choice list.
				SettingItem.select((SettingItem)source);
				SettingGroup categorygroup = (SettingGroup)categoryPanel.getItem(categoryPanel.getSelectedIndex());
				// The row being edited is the focused row of the selected category, because the
				// items panel was filled from that row.
				SettingItem settingitem = (SettingItem)categorygroup.getItem(SettingGroup.getFocusedIndex(categorygroup));
				// Kept so an unchanged choice skips the background redraw below.
				int previousIndex = SettingItem.getSelectedIndex(settingitem);
				SettingItem.applySelectedIndex(settingitem, value);
				// only a changed background choice falls through to the redraw below
				if(previousIndex == value || categoryPanel.getSelectedIndex() != 0 || SettingGroup.getFocusedIndex((SettingGroup)categoryPanel.getItem(0)) != 1)
				{
					// Clear row. Its sub-list is built non-selectable, and each index runs one
					// action: 0 strips FLAG_HISTORY from bookmark entries, 1 clears the page
					// cache, 2 clears cookies and 3 deletes stored data.
					if(categoryPanel.getSelectedIndex() == 4 && SettingGroup.getFocusedIndex((SettingGroup)categoryPanel.getItem(4)) == 0)
					{
						if(SettingItem.getSelectedIndex(settingitem) == 0)
						{
							int index = 0;
							BookmarkEntry bookmarkentry;
							// A true result from removeFlag undoes the increment, so the next call
							// reads the same index again. The loop ends at the first null entry.
							while((bookmarkentry = BookmarkEntry.getEntry(index++)) != null)
								if(BookmarkEntry.removeFlag(bookmarkentry, BookmarkEntry.FLAG_HISTORY))
									index--;

							Notifier.show("\u0418\u0441\u0442\u043e\u0440\u0438\u044f \u043e\u0447\u0438\u0449\u0435\u043d\u0430", 4000);
						} else
						if(SettingItem.getSelectedIndex(settingitem) == 1)
						{
							clearPageCache();
							Notifier.show("\u041e\u0447\u0438\u0441\u0442\u043a\u0430 \u043a\u0435\u0448\u0430", 4000);
						} else
						if(SettingItem.getSelectedIndex(settingitem) == 2)
						{
							unnamed.UrlUtil.clearCookies();
							Notifier.show("Cookies \u043e\u0447\u0438\u0449\u0435\u043d\u044b", 4000);
						} else
						if(SettingItem.getSelectedIndex(settingitem) == 3)
						{
							try
							{
								// Deletes only stores whose names start with "X_" and end with
								// "_CFG", "_DATA" or "_PIC". Each delete has its own try, so the
								// loop goes on past a store that fails.
								String names[] = javax.microedition.rms.RecordStore.listRecordStores();
								if(names != null)
								{
									for(int i = 0; i < names.length; i++)
										if(names[i].startsWith("X_") && (names[i].endsWith("_CFG") || names[i].endsWith("_DATA") || names[i].endsWith("_PIC")))
											try
											{
												javax.microedition.rms.RecordStore.deleteRecordStore(names[i]);
											}
											catch(Exception exception) { }

								}
							}
							catch(Exception exception) { }
							Notifier.show("\u041b\u0438\u0447\u043d\u044b\u0435 \u0434\u0430\u043d\u043d\u044b\u0435 \u043e\u0447\u0438\u0449\u0435\u043d\u044b", 4000);
						}
					} else
					if(categoryPanel.getSelectedIndex() == 2 && SettingGroup.getFocusedIndex((SettingGroup)categoryPanel.getItem(2)) == 4)
						if(value == 0)
						{
							int previousLocation = unnamed.Settings.downloadLocation;
							unnamed.Settings.downloadLocation = 0;
							if(unnamed.Settings.initDownloadPath())
							{
								Notifier.show("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0432: (\u0442\u0435\u043b\u0435\u0444\u043e\u043d /ezxlocal/download/mystuff/)", 4000);
							} else
							{
								Notifier.show("\u0422\u0435\u043b\u0435\u0444\u043e\u043d (/ezxlocal/download/mystuff/) \u043f\u0430\u043f\u043a\u0430 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u0430", 4000);
								unnamed.Settings.downloadLocation = previousLocation;
								// The row must be reverted as well, or saveSettingsFromItems would
								// copy the rejected index back into Settings on exit.
								SettingItem.applySelectedIndex(settingitem, unnamed.Settings.downloadLocation);
							}
						} else
						if(value == 1)
						{
							int previousLocation = unnamed.Settings.downloadLocation;
							unnamed.Settings.downloadLocation = 1;
							if(unnamed.Settings.initDownloadPath())
							{
								Notifier.show("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u043d\u0430 (\u0444\u043b\u0435\u0448\u043a\u0443 mmc/mmc1/) ", 4000);
							} else
							{
								Notifier.show("\u0424\u043b\u0435\u0448\u043a\u0430 (mmc/mmc1/)  \u043f\u0430\u043f\u043a\u0430 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u0430", 4000);
								unnamed.Settings.downloadLocation = previousLocation;
								SettingItem.applySelectedIndex(settingitem, unnamed.Settings.downloadLocation);
							}
						} else
						if(value == 2)
						{
							// An open dialog is detached before closing, so its close event does
							// not re-enter onEvent as a result for the new one.
							if(folderPicker != null)
							{
								folderPicker.setListener(null);
								folderPicker.close();
							}
							folderPicker = null;
							folderPicker = new InputDialog(unnamed.AppManager.getWidth() * 8 / 10, 150, "\u0412\u0432\u0435\u0434\u0438\u0442\u0435", BrowserTheme.anchor0Size8, unnamed.Settings.downloadPath == null || !unnamed.Settings.downloadPath.startsWith("file:///") ? "" : unnamed.Settings.downloadPath.substring(8), true, 8, 0xffffff);
							folderPicker.setListener(this);
							folderPicker.setBackground(0);
							// 8193 is the id used to fetch the text box, here and again when the
							// dialog closes.
							TextBox textfield = folderPicker.getItem(8193);
							textfield.setSize(folderPicker.getWidth() - 20, 70);
							textfield.x = 10;
							textfield.y = BrowserTheme.anchor0Size8.getHeight() + 18;
							textfield.setTextColor(0xffffff);
							int caretPosition = 0;
							textfield.setCaretPosition(caretPosition);
							textfield.setColors(0xf2f2f2, 0xa0a0a0);
							textfield.setBorderColor(0xa0a0a0);
							textfield.setTextColors(0x202020, 0x404040);
							textfield.setCursorColor(0xffffff);
							textfield.setHighlightColor(BrowserTheme.themeIndex, 0);
							textfield.setShadow(true, 0x303030, 0x303030);
							// The dialog is centred horizontally and placed 10 px below vertical
							// centre.
							int position[] = new int[3];
							position[0] = (unnamed.AppManager.getWidth() - folderPicker.getWidth()) / 2;
							position[1] = (unnamed.AppManager.getHeight() - folderPicker.getHeight()) / 2 + 10;
							position[2] = 4130;
							folderPicker.setAttribute(4098, position);
							folderPicker.show(this, false, false);
							// Mode 2 marks the dialog as download-folder entry; on close, the path
							// is stored only in this mode.
							folderPickerMode = 2;
						}
					return;
				}
				// Reached only when the background row changed; it stores the index and repaints
				// at once.
				unnamed.Settings.backgroundIndex = SettingItem.getSelectedIndex(settingitem);
				BrowserTheme.drawBackground();
			} else
			if(activePanel == categoryPanel)
			{
				SettingGroup categorygroup = (SettingGroup)categoryPanel.getItem(categoryPanel.getSelectedIndex());
				SettingItem settingitem = (SettingItem)categorygroup.getItem(SettingGroup.getFocusedIndex(categorygroup));
				// Theme row (group 0, row 0). This route leaves through gotoThemeScreen, not
				// applyAndReload, so the panels are not emptied here.
				if(SettingItem.getTitle(settingitem).equals("\u0426\u0432\u0435\u0442 \u0442\u0435\u043c\u044b"))
				{
					BrowserTheme.appState.close();
					// The old and new frames feed gotoThemeScreen. The new frame is drawn
					// offscreen from the theme background, the category panel and the header. The
					// settings are saved before the transition starts.
					unnamed.Image oldScreen = getSnapshot();
					unnamed.Image newScreen = unnamed.Image.create(unnamed.AppManager.getWidth(), unnamed.AppManager.getHeight());
					Graphics graphics = newScreen.getGraphics();
					unnamed.Image background = unnamed.Image.load("/theme/bg1.png.xmg");
					background.draw(graphics, 0, 0, 20);
					categoryPanel.paint(graphics, categoryPanel.x, categoryPanel.y);
					BrowserTheme.headerPainter.paint(graphics, BrowserTheme.headerPainter.x, BrowserTheme.headerPainter.y, BrowserTheme.titlebarBg);
					saveSettingsFromItems();
					XBrowser.self.gotoThemeScreen(oldScreen, newScreen);
				} else
				// The long restore title is cut with ".." to the bar width, so only its start is compared.
				if(SettingItem.getTitle(settingitem).startsWith("\u0412\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c"))
				{
					try
					{
						// Defaults are written both to Settings and to the rows, because
						// saveSettingsFromItems later copies the rows over Settings on exit.
						// extraOption has no row, so only Settings holds it.
						unnamed.Settings.fontSize = 2;
						unnamed.Settings.imageQuality = 2;
						unnamed.Settings.downloadLocation = 0;
						// The path follows at once, as when the phone is chosen in the list: leaving
						// the screen then finds the location unchanged.
						unnamed.Settings.initDownloadPath();
						unnamed.Settings.notificationMode = 0;
						unnamed.Settings.linkHighlight = 2;
						unnamed.Settings.wapTransit = true;
						unnamed.Settings.shadowConnection = false;
						unnamed.Settings.extraOption = true;
						unnamed.Settings.imageCacheEnabled = true;
						unnamed.Settings.effectsEnabled = true;
						unnamed.Settings.backlightTime = 50;
						SettingGroup group = (SettingGroup)categoryPanel.getItem(0);
						SettingItem backgroundItem = (SettingItem)group.getItem(1);
						// The background is repainted only when its index actually changes.
						if(unnamed.Settings.backgroundIndex != 1)
						{
							SettingItem.applySelectedIndex(backgroundItem, 1);
							unnamed.Settings.backgroundIndex = 1;
							BrowserTheme.drawBackground();
						}
						SettingItem item = (SettingItem)group.getItem(2);
						// The night mode row is set to index 1, which saveSettingsFromItems later
						// turns into nightMode false.
						SettingItem.applySelectedIndex(item, 1);
						group = (SettingGroup)categoryPanel.getItem(1);
						item = (SettingItem)group.getItem(0);
						SettingItem.applySelectedIndex(item, unnamed.Settings.fontSize);
						item = (SettingItem)group.getItem(1);
						SettingItem.applySelectedIndex(item, unnamed.Settings.linkHighlight);
						item = (SettingItem)group.getItem(2);
						SettingItem.applySelectedIndex(item, unnamed.Settings.imageQuality);
						group = (SettingGroup)categoryPanel.getItem(2);
						item = (SettingItem)group.getItem(0);
						SettingItem.applySelectedIndex(item, unnamed.Settings.effectsEnabled ? 0 : 1);
						item = (SettingItem)group.getItem(1);
						// The backlight row takes a number, so it uses applyValue instead of a
						// choice index.
						SettingItem.applyValue(item, unnamed.Settings.backlightTime);
						item = (SettingItem)group.getItem(2);
						SettingItem.applySelectedIndex(item, unnamed.Settings.imageCacheEnabled ? 0 : 1);
						item = (SettingItem)group.getItem(3);
						SettingItem.applySelectedIndex(item, 0);
						item = (SettingItem)group.getItem(4);
						SettingItem.applySelectedIndex(item, unnamed.Settings.downloadLocation);
						group = (SettingGroup)categoryPanel.getItem(3);
						item = (SettingItem)group.getItem(0);
						SettingItem.applySelectedIndex(item, unnamed.Settings.wapTransit ? 0 : 1);
						item = (SettingItem)group.getItem(1);
						SettingItem.applySelectedIndex(item, unnamed.Settings.shadowConnection ? 0 : 1);
					}
					catch(Exception exception)
					{
						exception.printStackTrace();
					}
					Notifier.show("\u041f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e", 4000);
				} else
				if(SettingItem.getTitle(settingitem).equals("\u041e \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0435"))
				{
					// When this window closes (event 258), a URL it returns leads to the browser
					// through chosenPath.
					aboutWindow = new AboutScreen();
					aboutWindow.setListener(this);
					aboutWindow.show(this, false, false);
				} else
				if(!SettingItem.getTitle(settingitem).equals("\u0412\u0440\u0435\u043c\u044f \u043f\u043e\u0434\u0441\u0432\u0435\u0442\u043a\u0438") && SettingItem.getChoices(settingitem) != null)
				{
					itemsPanel.removeAll();
					boolean selectable = true;
					String choices[] = null;
					if(SettingItem.getTitle(settingitem).equals("\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c \u0438\u0441\u0442\u043e\u0440\u0438\u044e"))
					{
						// The clear row's stored choices are blank placeholders. Here they are
						// replaced with four action labels and made non-selectable.
						selectable = false;
						String clearChoices[] = new String[4];
						clearChoices[0] = "\u0418\u0441\u0442\u043e\u0440\u0438\u044f";
						clearChoices[1] = "\u041a\u0435\u0448 \u0441\u0442\u0440\u0430\u043d\u0438\u0446";
						clearChoices[2] = "Cookies";
						clearChoices[3] = "\u041b\u0438\u0447\u043d\u044b\u0435 \u0434\u0430\u043d\u043d\u044b\u0435";
						choices = clearChoices;
					} else
					{
						choices = SettingItem.getChoices(settingitem);
					}
					try
					{
						// Choice lists use the items panel height, where category groups pass -1.
						SettingGroup choiceGroup = new SettingGroup(this, null, null, itemsPanel.getHeight(), null);
						choiceGroup.setListener(this);
						for(int index = 0; index < choices.length; index++)
						{
							SettingGroup.addItem(choiceGroup, choices[index], null, 0, choiceGroup, selectable);
							// download choices from the third on show the current folder
							if(categoryPanel.getSelectedIndex() == 2 && SettingGroup.getFocusedIndex((SettingGroup)categoryPanel.getItem(2)) == 4 && index >= 2)
							{
								SettingItem pathItem = (SettingItem)SettingGroup.getSubItems(choiceGroup).getItem(index);
								// A null, empty or over-256-character downloadPath is rebuilt with
								// initDownloadPath before its tail is shown as the subtitle.
								if(unnamed.Settings.downloadPath == null || unnamed.Settings.downloadPath.length() <= 0 || unnamed.Settings.downloadPath.length() > 256)
									unnamed.Settings.initDownloadPath();
								SettingItem.applySubtitle(pathItem, unnamed.Settings.downloadPath == null || !unnamed.Settings.downloadPath.startsWith("file:///") ? "" : unnamed.Settings.downloadPath.substring(8));
							}
						}

						// Focuses the row's current choice. getSubItems may be null, and then the
						// rows are taken from the group itself.
						choiceGroup.setFocusedIndex(SettingItem.getSelectedIndex(settingitem));
						if(SettingGroup.getSubItems(choiceGroup) != null)
							SettingItem.select((SettingItem)SettingGroup.getSubItems(choiceGroup).getItem(SettingGroup.getFocusedIndex(choiceGroup)));
						else
							SettingItem.select((SettingItem)choiceGroup.getItem(SettingGroup.getFocusedIndex(choiceGroup)));
						itemsPanel.add(choiceGroup);
						// The row title becomes the header title while the choices are shown.
						switchPanel(true, SettingItem.getTitle(settingitem));
					}
					catch(Exception exception)
					{
						exception.printStackTrace();
					}
				}
			}
		} else
		if(widget == BrowserTheme.headerPainter && event == 258)
		{
			// Detaching here keeps later header events from reaching this screen after navigation
			// starts.
			BrowserTheme.headerPainter.setListener(null);
			// values from 10000 on stand for the number keys that leave the settings
			if(pendingAction >= 10000)
			{
				if(pendingAction - 10000 == 5)
					XBrowser.self.gotoBrowserScreen(1, "", 0);
				else
				if(pendingAction - 10000 == 12)
					XBrowser.self.gotoBrowserScreen(3, null, 0);
				return;
			}
			if(pendingAction == 7)
			{
				XBrowser.self.gotoBookmarksScreen();
				return;
			}
			if(pendingAction == 8)
			{
				XBrowser.self.gotoBrowserScreen(4, null, 0);
				return;
			}
			if(pendingAction == 9)
			{
				XBrowser.self.gotoSearchScreen();
				return;
			}
			if(pendingAction == 10)
			{
				XBrowser.self.gotoDownloadScreen();
				return;
			}
			// Default exit when pendingAction matches no code: the browser opens with the about
			// window's URL, or "" when there is none.
			try
			{
				XBrowser.self.gotoBrowserScreen(0, chosenPath == null ? "" : chosenPath, 0);
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
			}
		} else
		if(widget == aboutWindow && event == 258)
		{
			// Without a URL, the window just closes and the screen stays.
			if(aboutWindow.getUrl() != null)
			{
				chosenPath = aboutWindow.getUrl();
				applyAndReload();
			}
			aboutWindow = null;
		} else
		if(widget instanceof unnamed.Popup)
		{
			if(event == 259)
			{
				// These ids line up with the header branch: 7 opens bookmarks, 8 opens the browser
				// in mode 4, 9 opens search and 10 opens downloads.
				if(value == 7 || value == 8 || value == 9 || value == 10)
				{
					pendingAction = value;
					applyAndReload();
					return;
				}
				if(value == 24)
				{
					HelpScreen.show(this, 1, 0);
					return;
				}
			} else
			if(event == 257)
			{
				BrowserTheme.appState.setButtons(this, unnamed.SoftKeyBar.selectIcon, unnamed.SoftKeyBar.closeIcon);
				return;
			}
			if(event == 16385)
			{
				BrowserTheme.appState.setButtons(this, null, unnamed.SoftKeyBar.closeIcon);
				return;
			}
		} else
		if(widget == folderPicker && event == 258)
		{
			// Only a confirmed close (selected value 1) from a live mode is applied; the back key
			// sets the mode to -1 beforehand.
			if(folderPickerMode > 0 && folderPicker.getSelectedValue() == 1)
			{
				TextBox textfield = folderPicker.getItem(8193);
				String path = textfield.getText();
				if(!path.endsWith("/"))
					path = new StringBuffer().append(path).append("/").toString();
				String displayPath;
				String fileUrl;
				if(!path.startsWith("file:///"))
				{
					fileUrl = new StringBuffer().append("file:///").append(path).toString();
					displayPath = path;
				} else
				{
					fileUrl = path;
					displayPath = path.substring(8);
				}
				if(folderPickerMode == 2)
				{
					// The folder must exist or be created before the path is kept; otherwise a
					// message is shown and downloadPath stays as it was.
					boolean created = Utils.ensureDirectories(fileUrl);
					if(created)
					{
						unnamed.Settings.downloadPath = fileUrl;
						// The items panel holds a single choice group, and its focused row is the
						// one that opened the dialog.
						SettingGroup choiceGroup = (SettingGroup)itemsPanel.getItem(0);
						if(SettingGroup.getSubItems(choiceGroup) != null)
							SettingItem.applySubtitle((SettingItem)SettingGroup.getSubItems(choiceGroup).getItem(SettingGroup.getFocusedIndex(choiceGroup)), displayPath);
						else
							SettingItem.applySubtitle((SettingItem)choiceGroup.getItem(SettingGroup.getFocusedIndex(choiceGroup)), displayPath);
					} else
					{
						Notifier.show("\u041d\u0435\u0442 \u043f\u0440\u0430\u0432 \u043d\u0430 \u0434\u043e\u0441\u0442\u0443\u043f \u0443 \u043f\u0443\u0442\u0438", 4000);
					}
				}
			}
			// Cleared on every close, confirmed or not, so the next choice of 2 builds a new
			// dialog.
			folderPicker = null;
		}
	}

	/**
	 * Target x values: centre is W/2 - w/2, off left is -W/2 - w/2, and off right is 3W/2 - w/2.
	 * With W = 240 and w = 200 these are 20, -220 and 260, which matches the items panel's start
	 * of 20 + 240. Each Transition gets a quarter of the distance still to travel.
	 */
	private void switchPanel(boolean forward, String title) {
		if (forward) {
			unnamed.Transition transition = new unnamed.Transition(1, 2, categoryPanel.x, categoryPanel.y, -unnamed.AppManager.getWidth() / 2 - categoryPanel.getWidth() / 2, categoryPanel.y, 10, -(unnamed.AppManager.getWidth() / 2 + categoryPanel.getWidth() / 2 - categoryPanel.x) * 0.25F, 0.0F);
			categoryPanel.setAnimation(transition);
			transition = new unnamed.Transition(1, 2, itemsPanel.x, itemsPanel.y, unnamed.AppManager.getWidth() / 2 - itemsPanel.getWidth() / 2, itemsPanel.y, 10, (unnamed.AppManager.getWidth() / 2 - itemsPanel.getWidth() / 2 - itemsPanel.x) * 0.25F, 0.0F);
			itemsPanel.setAnimation(transition);
			activePanel = itemsPanel;
			// Forward resets the items selection to its first row.
			itemsPanel.setSelectedIndex(0);
		} else {
			unnamed.Transition transition = new unnamed.Transition(1, 2, categoryPanel.x, categoryPanel.y, unnamed.AppManager.getWidth() / 2 - categoryPanel.getWidth() / 2, categoryPanel.y, 10, (unnamed.AppManager.getWidth() / 2 - categoryPanel.getWidth() / 2 - categoryPanel.x) * 0.25F, 0.0F);
			categoryPanel.setAnimation(transition);
			transition = new unnamed.Transition(1, 2, itemsPanel.x, itemsPanel.y, unnamed.AppManager.getWidth() * 3 / 2 - itemsPanel.getWidth() / 2, itemsPanel.y, 10, (unnamed.AppManager.getWidth() * 3 / 2 - itemsPanel.getWidth() / 2 - itemsPanel.x) * 0.25F, 0.0F);
			itemsPanel.setAnimation(transition);
			activePanel = categoryPanel;
			SettingGroup categorygroup = (SettingGroup)categoryPanel.getItem(categoryPanel.getSelectedIndex());
			// Going back refreshes the category group.
			categorygroup.refresh();
		}
		BrowserTheme.headerPainter.setTitle(title);
	}

	/**
	 * Copies every row into Settings by fixed position, converts 0/1 rows back to booleans and
	 * reads the backlight as a value, then calls Settings.save. A changed download location
	 * re-initializes the download path and listener only when a downloadListener exists and no
	 * download is running. With active downloads it shows a message instead.
	 */
	private void saveSettingsFromItems()
	{
		int previousLocation = unnamed.Settings.downloadLocation;
		SettingGroup categorygroup = (SettingGroup)categoryPanel.getItem(0);
		SettingItem settingitem = (SettingItem)categorygroup.getItem(1);
		unnamed.Settings.backgroundIndex = SettingItem.getSelectedIndex(settingitem);
		settingitem = (SettingItem)categorygroup.getItem(2);
		unnamed.Settings.nightMode = SettingItem.getSelectedIndex(settingitem) == 0;
		categorygroup = (SettingGroup)categoryPanel.getItem(1);
		settingitem = (SettingItem)categorygroup.getItem(0);
		unnamed.Settings.fontSize = SettingItem.getSelectedIndex(settingitem);
		settingitem = (SettingItem)categorygroup.getItem(1);
		unnamed.Settings.linkHighlight = SettingItem.getSelectedIndex(settingitem);
		settingitem = (SettingItem)categorygroup.getItem(2);
		unnamed.Settings.imageQuality = SettingItem.getSelectedIndex(settingitem);
		categorygroup = (SettingGroup)categoryPanel.getItem(2);
		settingitem = (SettingItem)categorygroup.getItem(0);
		unnamed.Settings.effectsEnabled = SettingItem.getSelectedIndex(settingitem) == 0;
		settingitem = (SettingItem)categorygroup.getItem(1);
		unnamed.Settings.backlightTime = SettingItem.getValue(settingitem);
		settingitem = (SettingItem)categorygroup.getItem(2);
		unnamed.Settings.imageCacheEnabled = SettingItem.getSelectedIndex(settingitem) == 0;
		settingitem = (SettingItem)categorygroup.getItem(3);
		unnamed.Settings.notificationMode = SettingItem.getSelectedIndex(settingitem);
		settingitem = (SettingItem)categorygroup.getItem(4);
		unnamed.Settings.downloadLocation = SettingItem.getSelectedIndex(settingitem);
		categorygroup = (SettingGroup)categoryPanel.getItem(3);
		settingitem = (SettingItem)categorygroup.getItem(0);
		unnamed.Settings.wapTransit = SettingItem.getSelectedIndex(settingitem) == 0;
		settingitem = (SettingItem)categorygroup.getItem(1);
		unnamed.Settings.shadowConnection = SettingItem.getSelectedIndex(settingitem) == 0;
		if(unnamed.Settings.downloadListener != null && previousLocation != unnamed.Settings.downloadLocation)
		{
			if(unnamed.DownloadListener.getInstance().getActiveCount() == 0)
			{
				unnamed.Settings.initDownloadPath();
				unnamed.DownloadListener.reset();
				unnamed.DownloadListener.getInstance().setListener(unnamed.DownloadListener.callback);
			} else
			{
				Notifier.show("\u0422\u0435\u043a\u0443\u0449\u0438\u0435 \u0437\u0430\u043a\u0430\u0447\u043a\u0438 \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0430\u0442 \u0441\u043a\u0430\u0447\u0438\u0432\u0430\u0442\u044c\u0441\u044f \u043f\u043e \u0441\u0442\u0430\u0440\u043e\u043c\u0443 \u043f\u0443\u0442\u0438, \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u044f \u043f\u0440\u0438\u043c\u0435\u043d\u044f\u0442\u0441\u044f \u043f\u0440\u0438 \u043f\u043e\u0441\u043b\u0435\u0434\u0443\u044e\u0449\u0438\u0445 \u0441\u043a\u0430\u0447\u0438\u0432\u0430\u043d\u0438\u044f\u0445", 4000);
			}
		}
		unnamed.Settings.save();
	}

	/**
	 * Holds the five groups in constructor order; indexes 0 to 4 are used directly throughout
	 * onEvent and saveSettingsFromItems.
	 */
	private ItemList categoryPanel;
	private ItemList itemsPanel;
	private static int maxValue = Integer.MAX_VALUE;
	private AboutScreen aboutWindow;
	private unnamed.Image barSingleImage = unnamed.Image.load(iconPath + "bar_single.png");
	private unnamed.Image barTopImage = unnamed.Image.load(iconPath + "bar_top.png");
	private unnamed.Image barMiddleImage = unnamed.Image.load(iconPath + "bar_middle.png");
	private unnamed.Image barBottomImage = unnamed.Image.load(iconPath + "bar_bottom.png");
	private unnamed.Image tickedIcon = unnamed.Image.load(iconPath + "icon_ticked.png");
	private unnamed.Image tickedIconSmall = new unnamed.Image(tickedIcon).scale(80).build();
	private unnamed.Image nextIcon = unnamed.Image.load(iconPath + "icon_next.png");
	private unnamed.Image nextIconSmall = new unnamed.Image(nextIcon).scale(80).build();
	/**
	 * Relies on barTopImage being declared and loaded above, since field initializers run in
	 * declaration order.
	 */
	private int barWidth = barTopImage.getWidth();
	/**
	 * Mixes BrowserTheme.themeIndex, made opaque with 0xff000000, with white.
	 */
	private int highlightColor = ColorFactory.mix(1, 0xff000000 | BrowserTheme.themeIndex, 0xffffff, 62);
	private unnamed.Image categoryIcons[];
	/**
	 * Either categoryPanel or itemsPanel; it decides where the arrow keys go and what the back key
	 * and selection events do.
	 */
	private ItemList activePanel;
	/**
	 * Set only from the about window's URL; the default exit uses it.
	 */
	private String chosenPath;
	/**
	 * -1 for none, 7 to 10 from the command menu, and 10005 or 10012 from the number keys. The
	 * header's end event reads it.
	 */
	private int pendingAction;
	private InputDialog folderPicker;
	/**
	 * -1 after the back key and 2 while the download folder dialog is open; only values above 0
	 * let a dialog result be applied.
	 */
	private int folderPickerMode;
	/**
	 * A compile-time constant, so it is usable by the field initializers above even though it is
	 * declared last.
	 */
	private static final String iconPath = "/settings/";

	/**
	 * Static accessors for the shared images and sizes. They return the fields as they are, which
	 * are null after onHide.
	 */
	static unnamed.Image getNextIcon(SettingsScreen screen)
	{
		return screen.nextIcon;
	}

	static unnamed.Image getNextIconSmall(SettingsScreen screen)
	{
		return screen.nextIconSmall;
	}

	static unnamed.Image getTickedIcon(SettingsScreen screen)
	{
		return screen.tickedIcon;
	}

	static unnamed.Image getTickedIconSmall(SettingsScreen screen)
	{
		return screen.tickedIconSmall;
	}

	static int getBarWidth(SettingsScreen screen)
	{
		return screen.barWidth;
	}

	static unnamed.Image getBarSingleImage(SettingsScreen screen)
	{
		return screen.barSingleImage;
	}

	static unnamed.Image getBarTopImage(SettingsScreen screen)
	{
		return screen.barTopImage;
	}

	static unnamed.Image getBarMiddleImage(SettingsScreen screen)
	{
		return screen.barMiddleImage;
	}

	static unnamed.Image getBarBottomImage(SettingsScreen screen)
	{
		return screen.barBottomImage;
	}

	static int getHighlightColor(SettingsScreen screen)
	{
		return screen.highlightColor;
	}

	/**
	 * Returns a static value shared by all instances, unlike the other accessors, which read one
	 * screen's fields.
	 */
	static int getMaxValue()
	{
		return maxValue;
	}
}
