/*
 * Starts the phone from the splash screen, waits for its registration request and loading text,
 * then checks that a key press opens the browser with the device registered.
 */
package com.pellanex.xbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Settings;

public class StartTest {
	@Test
	public void startsRegistersAndOpensTheBrowser() throws Exception {
		Phone.start();
		Phone.screen(SplashScreen.class);
		Phone.request("GET http://server.example/xmedia/check.php?");
		Phone.see("Загрузка главной...");
		Phone.key(Phone.FIRE); // skips the 2 s wait
		assertTrue(Phone.screen() instanceof BrowserContext);
		assertTrue(Settings.registered);
		assertEquals(10001, Settings.userId);
	}
}
