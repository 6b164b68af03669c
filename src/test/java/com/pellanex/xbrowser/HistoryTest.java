package com.pellanex.xbrowser;

import static com.pellanex.xbrowser.Phone.*;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 14: the history list, newest first: a row opens its page, C takes it off the list. */
public class HistoryTest {
	static void openHistory() {
		key(SOFT_LEFT);
		for (int i = 0; i < 6; i++) {
			key(RIGHT); // the page view's options: "История"
		}
		key(FIRE);
		screen(HistoryScreen.class);
	}

	@Test
	public void listsVisitedPagesNewestFirst() throws Exception {
		start();
		screen(BrowserContext.class);
		see("ВЫ в Go браузере!");
		key(SOFT_RIGHT);
		PageTest.open("http://sport.example/");
		see("Футбол");
		PageTest.open("http://weather.example/");
		see("Сегодня +18");
		openHistory();
		see("http://sport.example/");
		key(DOWN, FIRE); // the second newest
		screen(BrowserContext.class);
		see("Футбол");

		openHistory();
		key(CLEAR); // the newest: the weather
		assertFalse(text().contains("http://weather.example/"));
		key(SOFT_RIGHT);
		screen(BrowserContext.class);
		openHistory();
		see("http://sport.example/");
		assertFalse(text().contains("http://weather.example/"));
	}
}
