package com.pellanex.xbrowser;

import static com.pellanex.xbrowser.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import unnamed.Settings;

/** Job 24: "Восстановить параметры по умолчанию" puts every setting back, shown and kept. */
public class RestoreDefaultsTest {
	@Test
	public void restoresTheDefaults() throws Exception {
		start();
		screen(BrowserContext.class);
		see("ВЫ в Go браузере!");
		key(SOFT_RIGHT, SOFT_LEFT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
		screen(SettingsScreen.class);
		key(DOWN, FIRE, UP, FIRE, LEFT); // "Фон": "Снежинки"
		key(DOWN, FIRE, UP, FIRE, LEFT); // "Ночной режим": "Включить"
		key(DOWN, FIRE, UP, UP, FIRE, LEFT); // "Размер шрифта": "Большой"
		see("Фон\nСнежинки\nНочной режим\nВключить");
		for (int i = 0; i < 11; i++) {
			key(DOWN);
		}
		key(FIRE); // "Восстановить параметры по умолчанию"
		see("Фон\nЦветы\nНочной режим\nВыключить");
		see("Размер шрифта\nМаленький");
		key(SOFT_RIGHT);
		screen(BrowserContext.class);

		Settings.fontSize = Settings.backgroundIndex = 0;
		Settings.nightMode = true;
		Settings.load();
		assertEquals(2, Settings.fontSize);
		assertEquals(1, Settings.backgroundIndex);
		assertFalse(Settings.nightMode);
	}
}
