package com.pellanex.xbrowser;

import unnamed.BookmarkEntry;

/**
 * The history list (the start page's "История" shortcut and menu item): the bookmark manager's
 * screen over the entries flagged as history, newest first.
 */
public final class HistoryScreen extends BookmarkScreen {
	public HistoryScreen() {
		super(BookmarkEntry.FLAG_HISTORY, "История");
	}
}
