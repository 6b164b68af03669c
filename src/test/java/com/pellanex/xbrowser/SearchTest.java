package com.pellanex.xbrowser;

import org.junit.Test;

/** Job 6: advanced search (#4) with a chosen engine. */
public class SearchTest {
	@Test
	public void searchesWithTheChosenEngine() throws Exception {
		Phone.start();
		Phone.screen(BrowserContext.class);
		Phone.see("ВЫ в Go браузере!");
		Phone.key(Phone.SOFT_RIGHT, Phone.POUND, '4');
		Phone.screen(SearchScreen.class);
		Phone.see("Введите для поиска");
		Phone.key(Phone.DOWN, Phone.FIRE);
		Phone.type("Абзац");
		Phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // the third engine, Google
		Phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // "Поиск"
		Phone.screen(BrowserContext.class);
		// The query follows the engine's address; the results page comes through the page proxy.
		Phone.request("page.php?u=10001&url=http%3a//search-one.example%25d0%2590%25d0%25b1%25d0%25b7%25d0%25b0%25d1%2586");
		Phone.see("Поиск: Абзац");
		Phone.see("Стенд: длинная страница");
	}
}
