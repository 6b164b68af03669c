package com.pellanex.xbrowser;

import static com.pellanex.xbrowser.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.Share;

/** Job 3: the start page hub: its menu links and shortcuts lead on; options item 15 recommends the browser. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartPageTest {
	@BeforeClass
	public static void open() throws Exception {
		start();
		screen(BrowserContext.class);
		see("ВЫ в Go браузере!");
		key(SOFT_RIGHT);
	}

	@Test
	public void a_menuLinkAndShortcutLeadOn() throws Exception {
		key(UP, RIGHT, FIRE); // from the sites' tabs up to the menu links: "Погода"
		request("url=http%3a//weather.example/");
		see("Сегодня +18");
		key('0');
		see("ВЫ в Go браузере!");
		key(SOFT_RIGHT);
		for (int i = 0; i < 20; i++) {
			key(DOWN); // down through the sites to the shortcuts
		}
		key(RIGHT, RIGHT);
		see("История");
		key(FIRE);
		screen(HistoryScreen.class);
		see("http://weather.example/");
		key(SOFT_RIGHT);
		screen(BrowserContext.class);
		see("ВЫ в Go браузере!");
		key(SOFT_RIGHT);
	}

	@Test
	public void b_item15RecommendsTheBrowser() throws Exception {
		key(SOFT_LEFT);
		for (int i = 0; i < 9; i++) {
			key(RIGHT);
		}
		see("Рекомендовать друзьям");
		key(FIRE, FIRE);
		type("friend@example.com");
		key(DOWN, DOWN, FIRE); // the message, then "OK"
		waitFor("the recommendation", () -> !Share.sent.isEmpty());
		assertEquals("friend@example.com", Share.sent.get(0)[1]);
		assertEquals("Рекомендованный сайтGO браузерhttp://www.portal.example/Покинуть браузер?", Share.sent.get(0)[2]);
	}
}
