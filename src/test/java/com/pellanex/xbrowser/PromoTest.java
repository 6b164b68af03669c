package com.pellanex.xbrowser;

import static com.pellanex.xbrowser.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.Settings;

/** Job 32: the promo ("Топ") plays its animation, counted, and fire opens its page. */
public class PromoTest {
	@Test
	public void playsAndOpensItsPage() throws Exception {
		start();
		screen(BrowserContext.class);
		WeatherTest.openWidgets();
		key(LEFT); // weather, promo
		see("<Нажмите для проигрывания>");
		key(FIRE);
		assertEquals(1, Settings.packedState >> 8 & 0xFF); // times played
		key(FIRE);
		request("GET http://widgets.example/ge/");
		see("Лучшие сайты и программы недели.");
	}
}
