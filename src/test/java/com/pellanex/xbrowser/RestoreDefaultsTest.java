/*
 * Two tests run in name order on the shared browser. The first changes background, night mode and
 * font size, then picks the restore entry and checks the screen. It then overwrites the Settings
 * fields and reloads them, to show the defaults were saved as well. The second sets up memory
 * folders, chooses another download place from the download choices, then restores the defaults
 * and checks the download path.
 */
package com.pellanex.xbrowser;

import static com.pellanex.xbrowser.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Settings;

/** Job 24: "Восстановить параметры по умолчанию" puts every setting back, shown and kept. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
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
		// Eleven presses move the focus from "Размер шрифта" down to the restore entry.
		for (int i = 0; i < 11; i++) {
			key(DOWN);
		}
		key(FIRE); // "Восстановить параметры по умолчанию"
		see("Фон\nЦветы\nНочной режим\nВыключить");
		see("Размер шрифта\nМаленький");
		key(SOFT_RIGHT);
		screen(BrowserContext.class);

		// These values differ from the defaults asserted below (font 2, background 1, night mode
		// off), so the checks pass only if load() reads back what was saved.
		Settings.fontSize = Settings.backgroundIndex = 0;
		Settings.nightMode = true;
		Settings.load();
		assertEquals(2, Settings.fontSize);
		assertEquals(1, Settings.backgroundIndex);
		assertFalse(Settings.nightMode);
	}

	@Test
	public void restoresTheDownloadFolder() throws Exception {
		start();
		// These folders are made under the emulated file root before the choices open; the path
		// restored at the end is the second one.
		new File(files, "mmc/mmc1").mkdirs();
		new File(files, "ezxlocal/download/mystuff").mkdirs();
		screen(BrowserContext.class);
		see("ВЫ в Go браузере!");
		key(SOFT_RIGHT); // the start page's tip
		DownloadFolderTest.openDownloadChoices();
		key(DOWN, FIRE); // "Флешка"
		see("Сохранить на");
		key(LEFT, DOWN, DOWN, DOWN, DOWN, FIRE); // "Восстановить параметры по умолчанию"
		see("По умолчанию");
		key(SOFT_RIGHT);
		screen(BrowserContext.class);
		assertEquals("file:///ezxlocal/download/mystuff/", Settings.downloadPath);
	}
}
