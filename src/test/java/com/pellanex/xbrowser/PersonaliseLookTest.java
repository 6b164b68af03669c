package com.pellanex.xbrowser;

import static com.pellanex.xbrowser.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import unnamed.Settings;

/** Job 20: theme colour from a palette, background and night mode, seen at once and kept. */
public class PersonaliseLookTest {
	@Test
	public void themeBackgroundAndNightMode() throws Exception {
		start();
		screen(BrowserContext.class);
		see("ВЫ в Go браузере!");
		key(SOFT_RIGHT, SOFT_LEFT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
		see("Настройки");
		key(FIRE);
		screen(SettingsScreen.class);
		key(FIRE); // "Цвет темы"
		ThemeScreen theme = screen(ThemeScreen.class);
		waitFor("the palettes", () -> ThemeScreen.getPalette1Picker(theme).isVisible());
		key(LEFT, DOWN, SOFT_RIGHT); // palette 1, its second colour; back applies it
		screen(SettingsScreen.class);
		waitFor("the title bar in the new colour", () -> pixel(2, 2) == 0xFF5A32);
		key(DOWN, FIRE, DOWN, FIRE, LEFT); // "Фон": "Водоворот"
		key(DOWN, FIRE, UP, FIRE, LEFT); // "Ночной режим": "Включить"
		assertTrue(text().contains("Фон\nВодоворот\nНочной режим\nВключить"));
		key(SOFT_RIGHT);
		screen(BrowserContext.class);
		see("ВЫ в Go браузере!");
		key(SOFT_RIGHT, UP, UP, UP, FIRE);
		type("http://pages.example/index.html");
		see("Простой текст страницы");
		waitFor("a black page", () -> pixel(2, 300) == 0);

		// What was chosen is read back by the next start.
		Settings.themeColor = Settings.backgroundIndex = 0;
		Settings.nightMode = false;
		Settings.load();
		assertEquals(0xFF5A32, Settings.themeColor & 0xFFFFFF);
		assertEquals(2, Settings.backgroundIndex);
		assertTrue(Settings.nightMode);
	}
}
