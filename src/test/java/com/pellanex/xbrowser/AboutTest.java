package com.pellanex.xbrowser;

import static com.pellanex.xbrowser.Phone.*;

import org.junit.Test;

import unnamed.Settings;

/** Job 25: "О программе" shows the product, its version and the user id; its link opens the portal. */
public class AboutTest {
	@Test
	public void showsTheProductAndOpensItsSite() throws Exception {
		start();
		screen(BrowserContext.class);
		see("ВЫ в Go браузере!");
		key(SOFT_RIGHT, SOFT_LEFT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
		screen(SettingsScreen.class);
		for (int i = 0; i < 15; i++) {
			key(DOWN);
		}
		key(FIRE); // "О программе"
		see("GO браузер\nВерсия 1.0\nСборка 1\nID " + Settings.userId + "\nhttp://www.portal.example/");
		key(DOWN, FIRE); // the link
		request("GET http://server.example/xmedia/page.php?u=" + Settings.userId + "&url=http%3a//www.portal.example/");
		screen(BrowserContext.class);
		see("Всё о городе.");
	}
}
