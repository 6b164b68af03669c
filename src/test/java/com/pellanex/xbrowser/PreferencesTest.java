package com.pellanex.xbrowser;

import static com.pellanex.xbrowser.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.nokia.mid.ui.DeviceControl;

import standin.StandIn;
import unnamed.Settings;

/** Job 21: page, browser and network preferences change what the browser does and are kept. */
public class PreferencesTest {
	@Test
	public void fontBacklightCacheAndWapTransit() throws Exception {
		start();
		screen(BrowserContext.class);
		see("ВЫ в Go браузере!");
		key(SOFT_RIGHT, SOFT_LEFT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
		screen(SettingsScreen.class);
		key(DOWN, DOWN, DOWN, FIRE, UP, UP, FIRE, LEFT); // "Размер шрифта": "Большой"
		key(DOWN, DOWN, DOWN, DOWN, RIGHT, RIGHT); // "Время подсветки" (edited while focused): 70
		key(DOWN, FIRE, DOWN, FIRE, LEFT); // "Кэш картинок": "Выключить"
		key(DOWN, DOWN, DOWN, FIRE, DOWN, FIRE, LEFT); // "WAP Транзит": "Не используется"
		see("Время подсветки\n70Секунды");
		key(SOFT_RIGHT);
		screen(BrowserContext.class);
		see("ВЫ в Go браузере!");
		key(SOFT_RIGHT);
		assertEquals(70000, DeviceControl.lastFlash); // a key keeps the lights on 70 s
		key(UP, UP, UP, FIRE);
		type("http://pages.example/index.html");
		request("GET http://pages.example/index.html");
		see("Простой текст страницы");
		assertFalse(StandIn.received.toString().contains("page.php")); // no WAP transit: straight to the site

		// What was chosen is read back by the next start.
		Settings.fontSize = Settings.backlightTime = 0;
		Settings.imageCacheEnabled = Settings.wapTransit = true;
		Settings.load();
		assertEquals(0, Settings.fontSize);
		assertEquals(70, Settings.backlightTime);
		assertFalse(Settings.imageCacheEnabled);
		assertFalse(Settings.wapTransit);
	}
}
