package com.pellanex.xbrowser;

import static com.pellanex.xbrowser.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.Share;

/** Job 16: a widget's link recommended to a friend ('1', "Послать URL"), sent through the service. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecommendTest {
	@BeforeClass
	public static void open() throws Exception {
		start();
		screen(BrowserContext.class);
		WeatherTest.openWidgets();
		key(RIGHT, STAR); // the news widget, refreshed
		see("Весна пришла в город");
	}

	@Test
	public void a_sendsTheFocusedNewsLink() throws Exception {
		key(DOWN, '1'); // the first headline; its menu
		see("Послать URL");
		key(DOWN, DOWN, DOWN, FIRE);
		see("Рекомендовать друзьям");
		key(FIRE);
		type("friend@example.com");
		key(DOWN, DOWN, FIRE); // the message, then "OK"
		waitFor("the recommendation", () -> !Share.sent.isEmpty());
		String[] sent = Share.sent.get(0);
		assertEquals("10001", sent[0]);
		assertEquals("friend@example.com", sent[1]);
		assertTrue(sent[2], sent[2].startsWith("Рекомендованный сайт") && sent[2].contains("http://news.example/story/"));
	}

	@Test
	public void b_exitSendsNothingAndSoftLeftStillLeaves() throws Exception {
		key('1', DOWN, DOWN, DOWN, FIRE);
		see("Рекомендовать друзьям");
		key(DOWN, DOWN, RIGHT, FIRE); // "Выход"
		key(SOFT_LEFT); // the closed dialog does not keep it: back to the start page
		see("ВЫ в Go браузере!");
		assertEquals(1, Share.sent.size());
	}
}
