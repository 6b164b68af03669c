package com.pellanex.xbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Settings;

/**
 * Job 34: back on the start page asks "Выйти?"; "Нет" stays, "Да" saves the settings and the tip
 * flags, deletes the page caches and ends the program.
 */
public class ExitTest {
	@Test
	public void exitAsksThenSavesClearsCachesAndEnds() throws Exception {
		Phone.start();
		Phone.screen(BrowserContext.class);
		Phone.see("ВЫ в Go браузере!");
		Phone.key(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE); // tip: "Не показывать"
		RecordStore cache = RecordStore.openRecordStore("page_1_cache", true); // a page left in the cache
		cache.addRecord(new byte[] { 1 }, 0, 1);
		cache.closeRecordStore();
		assertFalse(stores().contains("BROWSER_CFG"));

		Phone.key(Phone.SOFT_RIGHT);
		Phone.see("Выйти?");
		Phone.key(Phone.FIRE); // "Нет" has the focus
		assertFalse(Phone.text().contains("Выйти?"));
		Phone.key(Phone.SOFT_RIGHT, Phone.LEFT);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Phone.FIRE); // "Да": no event thread after it
		Phone.waitFor("the program to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof XBrowser));

		assertFalse(stores().contains("page_1_cache"));
		RecordStore help = RecordStore.openRecordStore("HELP_CFG", false);
		assertEquals(Integer.MAX_VALUE ^ 1 << 30, new DataInputStream(new ByteArrayInputStream(help.getRecord(1))).readInt());
		Settings.registered = false;
		Settings.userId = -1;
		Settings.load();
		assertTrue(Settings.registered);
		assertEquals(10001, Settings.userId);
	}

	private static String stores() {
		String[] names = RecordStore.listRecordStores();
		return names == null ? "" : String.join(" ", names);
	}
}
