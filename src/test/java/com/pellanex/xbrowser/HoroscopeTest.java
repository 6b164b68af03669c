package com.pellanex.xbrowser;

import static com.pellanex.xbrowser.Phone.*;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import standin.StandIn;

/** Job 28: the horoscope widget, the next sign chosen, its horoscope fetched, shown and kept. */
public class HoroscopeTest {
	static final String[] SIGNS = { "Овен", "Телец", "Близнецы", "Рак", "Лев", "Дева", "Весы", "Скорпион", "Стрелец",
			"Козерог", "Водолей", "Рыбы" };

	@Test
	public void changesTheSignAndRefreshes() throws Exception {
		start();
		screen(BrowserContext.class);
		WeatherTest.openWidgets();
		key(LEFT, LEFT, LEFT); // weather, promo, downloads, horoscope
		see("Ваше созвездие");
		List<String> shown = Arrays.asList(text().split("\n"));
		int sign = 0;
		while (!shown.contains(SIGNS[sign])) {
			sign++; // today's sign
		}
		int next = (sign + 1) % 12;
		key(UP, RIGHT); // the sign selector; one sign on
		waitFor(SIGNS[next], () -> Arrays.asList(text().split("\n")).contains(SIGNS[next]));
		key(FIRE);
		waitFor("the horoscope of " + SIGNS[next],
				() -> StandIn.received.contains("GET http://feeds.example/Widgets/readXML.aspx?aid=" + (next + 1)));
		waitFor("the stored horoscope to replace the empty one", () -> !text().contains("Общий индекс:Неизвестно"));
		see("Общий индекс:" + WeatherTest.record("X_ASTRO_DATA").readUTF() + "\n"); // once all its lines are laid out

		key('0'); // leaving the page keeps the sign
		assertEquals(next, WeatherTest.record("X_ASTRO_CFG").readInt());
	}
}
