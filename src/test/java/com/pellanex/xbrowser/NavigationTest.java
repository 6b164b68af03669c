package com.pellanex.xbrowser;

import static com.pellanex.xbrowser.Phone.*;

import org.junit.Test;

/** Job 10: back (7), forward (9), reload (*) from the network, and the back key in the page view. */
public class NavigationTest {
	@Test
	public void backForwardReloadAndTheBackKey() throws Exception {
		start();
		screen(BrowserContext.class);
		see("ВЫ в Go браузере!");
		key(SOFT_RIGHT);
		PageTest.open("http://sport.example/");
		see("Футбол");
		key(DOWN, FIRE); // the link "Новости"
		see("Открылась новая линия метро");
		key('7');
		see("Футбол");
		key('9');
		see("Открылась новая линия метро");
		int loads = PageTest.count("url=http%3a//news.example/");
		key(STAR);
		waitFor("the page loaded again", () -> PageTest.count("url=http%3a//news.example/") > loads
				&& !((BrowserContext) screen()).session.getWindow().isLoading());
		see("Открылась новая линия метро");
		key(SOFT_RIGHT);
		see("Футбол");
		key(SOFT_RIGHT); // nothing further back: the start page
		see("ВЫ в Go браузере!");
	}
}
