package com.pellanex.xbrowser;

import static com.pellanex.xbrowser.Phone.*;

import org.junit.Test;

import standin.StandIn;
import unnamed.Settings;

/** Job 21's image cache: when it is off, a page shown again from the page cache fetches its images again. */
public class ImageCacheTest {
	static long requests(String part) {
		return java.util.Arrays.stream(StandIn.received.toArray()).filter(r -> ((String) r).contains(part)).count();
	}

	@Test
	public void imagesAreFetchedAgainWithoutTheCache() throws Exception {
		start();
		screen(BrowserContext.class);
		Settings.imageCacheEnabled = false;
		see("ВЫ в Go браузере!");
		key(SOFT_RIGHT, UP, UP, UP, FIRE);
		type("http://pages.example/index.html");
		see("Простой текст страницы");
		waitFor("the logo", () -> PageTest.shows(PageTest.LOGO)); // only a loaded image takes the focus
		key(DOWN, DOWN, FIRE); // past the logo to "Длинная страница"
		see("Абзац 1.");
		key('7');
		waitFor("the images fetched again", () -> requests("/2.pkg.s") == 2);
	}
}
