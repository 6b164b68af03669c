package com.pellanex.xbrowser;

import static com.pellanex.xbrowser.Phone.*;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 30: the news widget: headlines, photo and channel news fetched; a headline opened. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewsTest {
	@BeforeClass
	public static void open() throws Exception {
		start();
		screen(BrowserContext.class);
	}

	@Test
	public void a_refreshesAndOpensAHeadline() throws Exception {
		WeatherTest.openWidgets();
		key(RIGHT);
		see("<Пожалуйста, нажмите кнопку обновления>");
		key(STAR);
		String news = see("Весна пришла в город"); // the photo's caption
		request("GET http://news.example/photo.png");
		String headline = news.substring(news.indexOf("Новости\n") + 8).split("\n")[0];
		see("Новости канала");
		key(DOWN, FIRE); // the first headline
		request("GET http://news.example/story/");
		see(headline);
	}

	@Test
	public void b_theKeptNewsAreDatedToday() throws Exception {
		key('0');
		WeatherTest.openWidgets();
		key(RIGHT);
		see("Весна пришла в город");
		Calendar now = Calendar.getInstance();
		String date = "Последнее обновление:" + now.get(Calendar.YEAR) + "Год" + (now.get(Calendar.MONTH) + 1) + "На"
				+ now.get(Calendar.DAY_OF_MONTH) + "Япония\n";
		for (int up = 0; up < 10 && !text().contains("Последнее обновление:"); up++) {
			key(UP); // up the list to the "Обновление" label, which shows the date
		}
		see(date);
	}
}
