package com.pellanex.xbrowser;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import unnamed.ActionListener;
import unnamed.AppManager;
import unnamed.BookmarkEntry;
import unnamed.AppScreen;
import unnamed.Graphics;
import unnamed.HelpScreen;
import unnamed.Image;
import unnamed.ImageUtil;
import unnamed.ItemList;
import unnamed.KeyCodes;
import unnamed.InputDialog;
import unnamed.Notifier;
import unnamed.Settings;
import unnamed.SoftKeyBar;
import unnamed.Widget;

/**
 * The bookmark manager: one BookmarkRow per bookmark and, down the right edge, the
 * letters a..z (GlyphSprite). Right moves into the letters, fire on a letter jumps to the first
 * row whose host starts with it; fire on a row opens it, C deletes it. Soft-left opens the menu
 * of the bookmarks: add, edit, delete, export, import (BrowserTheme.menuItemLabels 16-20).
 */
public class BookmarkScreen extends AppScreen implements ActionListener {
	/**
	 * BookmarkEntry.FLAG_BOOKMARK here, FLAG_HISTORY for the history list (HistoryScreen).
	 */
	private final int flag;
	private final String title;

	private Image letters;
	private Image highlight;
	private ItemList rows;
	private GlyphSprite[] glyphs = new GlyphSprite[26];

	/**
	 * The focused letter; -1 while the rows have the focus.
	 */
	private int letter = -1;

	/**
	 * The gotoBrowserScreen arguments used once the header has slid away.
	 */
	private int pendingMode;
	private String pendingUrl;

	/**
	 * The add / edit dialog (name, then address) and the bookmark it edits (null: a new one).
	 */
	private InputDialog dialog;
	private BookmarkEntry edited;

	public BookmarkScreen() {
		this(BookmarkEntry.FLAG_BOOKMARK, "Закладки");
	}

	BookmarkScreen(int flag, String title) {
		super(30);
		this.flag = flag;
		this.title = title;
	}

	protected void onShow() {
		setInputEnabled(false);
		setBackground(BrowserTheme.pageBackground, 4098);
		int top = BrowserTheme.headerPainter.getHeight();
		int width = AppManager.getWidth() - 22;

		// The letter strip is drawn here: 26 rows of 'a'..'z', white on grey.
		int rowHeight = (AppManager.getHeight() - top) / 26;
		letters = Image.create(16, rowHeight * 26);
		Graphics g = letters.getGraphics();
		g.setColor(0x606060);
		g.fillRect(0, 0, 16, rowHeight * 26);
		g.setColor(0xFFFFFF);
		for (int i = 0; i < 26; i++) {
			BrowserTheme.anchor0Size8.drawString(g, String.valueOf((char) ('a' + i)), 8,
				i * rowHeight + rowHeight / 2, 1 | 2);
		}
		highlight = ImageUtil.createBufferedImage(width,
			BrowserTheme.anchor0Size0.getHeight() + BrowserTheme.anchor0Size8.getHeight() + 12, 0, 50);

		rows = new ItemList(2, top, width, AppManager.getHeight() - top, false, false, 4);
		rows.setMargins(2, 2, 2, 2, 2);
		addWidget(rows);
		fill();
		for (int i = 0; i < 26; i++) {
			glyphs[i] = new GlyphSprite(this, (char) ('a' + i));
			glyphs[i].x = AppManager.getWidth() - 18;
			glyphs[i].y = top + i * rowHeight;
			addWidget(glyphs[i]);
		}

		BrowserTheme.headerPainter.setTitle(title);
		BrowserTheme.headerPainter.show(this, false, false);
		BrowserTheme.appState.setButtons(this, flag == BookmarkEntry.FLAG_BOOKMARK ? SoftKeyBar.menuIcon : null,
			SoftKeyBar.closeIcon);
		if (flag == BookmarkEntry.FLAG_BOOKMARK) {
			BrowserTheme.defaultStyle.clear();
			for (int id = 16; id <= 20; id++) {
				BrowserTheme.defaultStyle.addItem(id, BrowserTheme.menuItemLabels[id][0], -1, null, true);
			}
			BrowserTheme.defaultStyle.setListener(this);
			HelpScreen.show(this, 2, 536870912);
		}
		setInputEnabled(true);
	}

	/**
	 * Lists the entries that carry the flag, the first one focused.
	 */
	private void fill() {
		rows.removeAll();
		// History is listed newest first, bookmarks in the order they were added.
		int n = 0;
		while (BookmarkEntry.getEntry(n) != null) {
			n++;
		}
		for (int i = 0; i < n; i++) {
			BookmarkEntry entry = BookmarkEntry.getEntry(flag == BookmarkEntry.FLAG_HISTORY ? n - 1 - i : i);
			if ((entry.getFlags() & flag) != 0) {
				String url = entry.getUrl() != null ? entry.getUrl() : entry.getAlias();
				rows.add(new BookmarkRow(this, entry.getIcon() != null ? entry.getIcon()
					: flag == BookmarkEntry.FLAG_HISTORY ? BrowserTheme.historyIcon : BrowserTheme.bookmarkIcon,
					entry.getName() != null ? entry.getName() : url, url == null ? "" : url, entry, null));
			}
		}
		if (rows.getItemCount() > 0) {
			rows.setSelectedIndex(0);
		}
	}

	protected void onHide() {
		rows = null;
		glyphs = null;
		letters = null;
		highlight = null;
		HelpScreen.dispose();
		BrowserTheme.defaultStyle.setListener(null);
		XBrowser.self.CleanupPrevScreen();
	}

	protected void handleKey(int keyCode) {
		int action = KeyCodes.getGameAction(keyCode);
		int count = rows.getItemCount();
		if (keyCode == KeyCodes.backKey) {
			leave(0, "");
		} else if (keyCode == 48) {
			leave(1, null);
		} else if (keyCode == KeyCodes.softLeft && flag == BookmarkEntry.FLAG_BOOKMARK) {
			BrowserTheme.drawCentered(BrowserTheme.defaultStyle, 8193);
		} else if (keyCode == KeyCodes.cancelKey && letter < 0 && count > 0) {
			// C takes the flag off the focused entry; an entry with no flag left is dropped.
			BookmarkRow row = (BookmarkRow) rows.getItem(rows.getSelectedIndex());
			BookmarkEntry.removeFlag(BookmarkRow.entryOf(row), flag);
			Settings.save();
			rows.remove(row);
		} else if (action == 5 && letter < 0) {
			letter = 0;
			if (count > 0) {
				char c = BookmarkRow.firstCharOf((BookmarkRow) rows.getItem(rows.getSelectedIndex()));
				letter = c >= 'a' && c <= 'z' ? c - 'a' : 0;
			}
			glyphs[letter].onShow();
		} else if (action == 2 && letter >= 0) {
			glyphs[letter].onHide();
			letter = -1;
		} else if ((action == 1 || action == 6) && letter >= 0) {
			glyphs[letter].onHide();
			letter = (letter + (action == 6 ? 1 : 25)) % 26;
			glyphs[letter].onShow();
		} else if ((action == 1 || action == 6) && count > 0) {
			rows.moveSelection(action == 6);
		} else if (action == 8 && letter >= 0) {
			for (int i = 0; i < count; i++) {
				if (BookmarkRow.firstCharOf((BookmarkRow) rows.getItem(i)) == 'a' + letter) {
					glyphs[letter].onHide();
					letter = -1;
					rows.setSelectedIndex(i);
					break;
				}
			}
		} else if (action == 8 && count > 0) {
			BookmarkEntry entry = BookmarkRow.entryOf((BookmarkRow) rows.getItem(rows.getSelectedIndex()));
			leave(0, entry.getUrl() != null ? entry.getUrl() : entry.getAlias());
		}
	}

	protected void keyRepeated(int keyCode) {
		handleKey(keyCode);
	}

	/**
	 * Slides the header away; onEvent then opens the browser.
	 */
	private void leave(int mode, String url) {
		setInputEnabled(false);
		pendingMode = mode;
		pendingUrl = url;
		BrowserTheme.appState.close();
		BrowserTheme.headerPainter.setListener(this);
		BrowserTheme.headerPainter.slide(true);
	}

	public void onEvent(Widget source, int event, Object data, int extra) {
		if (source == BrowserTheme.headerPainter && event == 258) {
			BrowserTheme.headerPainter.setListener(null);
			XBrowser.self.gotoBrowserScreen(pendingMode, pendingUrl, 0);
		} else if (source == BrowserTheme.defaultStyle && event == 259) {
			runCommand(extra);
		} else if (source == dialog && event == 258 && dialog.getSelectedValue() == 1) {
			String name = dialog.getItem(8193).getText();
			String url = dialog.getItem(3).getText();
			if (!Utils.isUrl(url)) {
				return;
			}
			if (edited == null) {
				BookmarkEntry.addBookmark(name.length() == 0 ? null : name, url, null, null, null, null, null, 0);
			} else {
				edited.name = name.length() == 0 ? null : name;
				edited.url = url;
			}
			Settings.save();
			fill();
		}
	}

	/**
	 * The menu's ids: 16 add, 17 edit the focused bookmark, 18 delete it (as C), 19 export,
	 * 20 import.
	 */
	private void runCommand(int id) {
		int count = rows.getItemCount();
		if (id == 16 || id == 17 && count > 0) {
			edited = id == 16 ? null : BookmarkRow.entryOf((BookmarkRow) rows.getItem(rows.getSelectedIndex()));
			dialog = new InputDialog(AppManager.getWidth() * 9 / 10, 200, BrowserTheme.menuItemLabels[id][0],
				BrowserTheme.anchor0Size8, edited == null || edited.getName() == null ? "" : edited.getName(), false, 8, 0xFFFFFF);
			dialog.addInput(3, 8, 0, true, edited == null ? "http://" : edited.getUrl());
			dialog.setBackground(0);
			dialog.setListener(this);
			dialog.show(this, false, false);
		} else if (id == 18) {
			handleKey(KeyCodes.cancelKey);
		} else if (id == 19 || id == 20) {
			transfer(id == 19);
		}
	}

	/**
	 * Export writes the listed bookmarks to bookmarks.dat in the download folder (their count,
	 * then each by BookmarkEntry.write); import adds the bookmarks of that file.
	 */
	private void transfer(boolean export) {
		Settings.initDownloadPath();
		String path = Settings.downloadPath + "bookmarks.dat";
		try {
			FileConnection file = (FileConnection) Connector.open(path, Connector.READ_WRITE);
			if (export) {
				if (file.exists()) {
					file.truncate(0);
				} else {
					file.create();
				}
				DataOutputStream out = file.openDataOutputStream();
				out.writeInt(rows.getItemCount());
				for (int i = 0; i < rows.getItemCount(); i++) {
					BookmarkRow.entryOf((BookmarkRow) rows.getItem(i)).write(out);
				}
				out.close();
				Notifier.show("Сохранено: " + path, 4000);
			} else {
				DataInputStream in = file.openDataInputStream();
				for (int n = in.readInt(); n > 0; n--) {
					BookmarkEntry e = BookmarkEntry.read(in);
					BookmarkEntry.addBookmark(e.getName(), e.getUrl(), e.getIcon(), e.getAlias(), e.getCategory(),
						e.getMethod(), e.getCharset(), e.getSortOrder());
				}
				in.close();
				Settings.save();
				fill();
			}
			file.close();
		} catch (Exception e) {
			Notifier.show("Не удалось: " + path, 4000);
		}
	}

	static Image getLetters(BookmarkScreen screen) {
		return screen.letters;
	}

	static Image getHighlight(BookmarkScreen screen) {
		return screen.highlight;
	}

	static int getNormalColor(BookmarkScreen screen) {
		return 0x000000;
	}

	static int getFocusColor(BookmarkScreen screen) {
		return 0xFFFFFF;
	}
}
