package com.pellanex.xbrowser;

import static com.pellanex.xbrowser.Phone.*;

import org.junit.Test;

/** Job 31: the downloads feed widget ("Загрузки"): its sections fetched, an item opened. */
public class DownloadsFeedTest {
	@Test
	public void refreshesAndOpensAnItem() throws Exception {
		start();
		screen(BrowserContext.class);
		WeatherTest.openWidgets();
		key(LEFT, LEFT); // weather, promo, downloads
		see("<Обновите>");
		key(FIRE); // on the empty list: refresh
		see("Файлы\nТекст readme.txt\nФото photo.jpg\nМелодия song.wav\nСайты\nФайлы для загрузки");
		key(UP, FIRE); // the last item
		request("GET http://files.example/");
		see("Files to download (stand-in web).");
	}
}
