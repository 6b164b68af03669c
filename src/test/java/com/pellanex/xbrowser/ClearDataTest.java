/*
 * Creates history, page and image caches and stored weather by visiting a page and a widget, then
 * runs the four clear commands from the settings in turn and checks what is gone and what stays.
 * historyCount scans BookmarkEntry rows and counts those flagged as history; stores gives the
 * record store names as one string for the checks.
 */
package com.pellanex.xbrowser;

import static com.pellanex.xbrowser.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.BookmarkEntry;

/** Job 23: history, page cache, cookies and personal data cleared from the settings. */
public class ClearDataTest {
	static int historyCount() {
		int n = 0;
		// The scan stops at the first null entry, so it counts only rows stored contiguously from
		// index 0.
		for (int i = 0; BookmarkEntry.getEntry(i) != null; i++) {
			n += (BookmarkEntry.getEntry(i).getFlags() & BookmarkEntry.FLAG_HISTORY) != 0 ? 1 : 0;
		}
		return n;
	}

	static String stores() {
		try {
			return Arrays.toString(RecordStore.listRecordStores());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void clearsHistoryCacheCookiesAndPersonalData() throws Exception {
		start();
		screen(BrowserContext.class);
		see("ВЫ в Go браузере!");
		key(SOFT_RIGHT, UP, UP, UP, FIRE);
		type("http://pages.example/index.html");
		see("Простой текст страницы");
		key('0');
		see("ВЫ в Go браузере!");
		key(SOFT_RIGHT, SOFT_LEFT, RIGHT, FIRE); // "Виджеты": the weather of a city
		see("примечания");
		key(SOFT_RIGHT, FIRE, DOWN, DOWN, FIRE);
		waitFor("the page, its images and the weather stored",
				() -> stores().contains("page_") && stores().contains("image_") && stores().contains("X_WEATHER_DATA"));
		assertEquals(1, historyCount());
		key('0');
		see("ВЫ в Go браузере!");
		key(SOFT_RIGHT, SOFT_LEFT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
		screen(SettingsScreen.class);
		for (int i = 0; i < 13; i++) {
			key(DOWN);
		}
		key(FIRE); // "Очистить историю"
		key(FIRE);
		see("История очищена");
		key(DOWN, FIRE);
		see("Очистка кеша");
		key(DOWN, FIRE);
		see("Cookies очищены");
		key(DOWN, FIRE);
		see("Личные данные очищены");
		assertEquals(0, historyCount());
		// No store named with "_cache" or "X_" may survive, yet BROWSER_CFG must: clearing keeps
		// the browser's configuration.
		assertFalse(stores(), stores().matches(".*(_cache|X_).*"));
		assertTrue(stores().contains("BROWSER_CFG"));
	}
}
