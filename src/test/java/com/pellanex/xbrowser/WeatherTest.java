package com.pellanex.xbrowser;

import static com.pellanex.xbrowser.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandIn;

/** Job 27: the weather widget, a city picked from the list, its forecast fetched, shown and kept. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WeatherTest {
	/** From the start page (its tip shown) to the widgets page by the options menu, both tips closed. */
	static void openWidgets() {
		see("ВЫ в Go браузере!");
		key(SOFT_RIGHT, SOFT_LEFT, RIGHT, FIRE); // the tip closed; menu "Виджеты"
		see("примечания");
		key(SOFT_RIGHT);
	}

	/** The first record of a record store, to read. */
	static DataInputStream record(String store) throws Exception {
		return new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore(store, false).getRecord(1)));
	}

	static long requests(String part) {
		return java.util.Arrays.stream(StandIn.received.toArray()).filter(r -> ((String) r).contains(part)).count();
	}

	@BeforeClass
	public static void open() throws Exception {
		start();
		screen(BrowserContext.class);
	}

	@Test
	public void a_picksACityAndSeesItsForecast() throws Exception {
		openWidgets();
		see("Пекин");
		key(FIRE, DOWN, DOWN, FIRE); // the city picker: Пекин, Шанхай, Москва
		request("GET http://server.example/widgets/weather?code=495");
		waitFor("the forecast", () -> text().contains("°/"));
		DataInputStream forecast = record("X_WEATHER_DATA");
		forecast.readInt();
		assertEquals("Москва", forecast.readUTF());
		forecast.readInt();
		int hi = forecast.readInt(), lo = forecast.readInt();
		forecast.readInt();
		String today = text();
		assertTrue(today, today.contains("Москва") && today.contains(forecast.readUTF() + "\n" + hi + "°/" + lo + "°"));

		key('0'); // leaving the page keeps the city
		DataInputStream city = record("X_WEATHER_CFG");
		assertEquals("Москва", city.readUTF());
		assertEquals("495", city.readUTF());
	}

	@Test
	public void b_thePickerOpensAgainOnTheKeptCity() throws Exception {
		openWidgets();
		see("Москва");
		key(FIRE, FIRE); // the picker, its ticked city
		waitFor("a second fetch for Москва", () -> requests("code=495") == 2);
		assertEquals(0, requests("code=010"));
	}

	@Test
	public void c_aForecastOfTheFirstIsDatedTheFirst() throws Exception {
		System.setProperty("standin.date", "2030-03-01");
		key(UP, FIRE); // "Обновление"
		see("3На1День");
		see("Год3На1Япония"); // the last-update line
		System.clearProperty("standin.date");
	}

	@Test
	public void d_aFailedRefreshKeepsTheForecast() throws Exception {
		String before = text();
		StandIn.stop();
		key(UP, FIRE); // "Обновление"
		see("Обновление"); // the busy icon gives way to the label again
		assertTrue(text().contains(before.substring(before.indexOf("Москва"))));
	}
}
