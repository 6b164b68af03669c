package com.pellanex.xbrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Settings;

/**
 * Job 22: Settings, "Настройки браузера", "Загрузить": a typed folder is made and downloads land
 * there; the memory card is taken only when its folder is there. Utils.ensureDirectories wants a
 * drive root such as "e:/", so this phone gets one (a folder "e:" beside "c").
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DownloadFolderTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		new File(Phone.files, "e:").mkdir();
		Phone.screen(BrowserContext.class);
		Phone.see("ВЫ в Go браузере!");
		Phone.key(Phone.SOFT_RIGHT);
	}

	/** From the browser: menu, "Настройки", the choices of "Загрузить". */
	static void openDownloadChoices() {
		Phone.key(Phone.SOFT_LEFT);
		for (int i = 0; i < 16 && !Phone.text().contains("Настройки"); i++) {
			Phone.key(Phone.RIGHT);
		}
		Phone.key(Phone.FIRE);
		Phone.screen(SettingsScreen.class);
		for (int i = 0; i < 10; i++) { // the 11th item: theme 3, page 3, browser 5th
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.FIRE);
		Phone.see("Флешка");
	}

	@Test
	public void a_downloadsGoToTheTypedFolder() throws Exception {
		openDownloadChoices();
		Phone.key(Phone.DOWN, Phone.DOWN, Phone.FIRE); // "Обычный"
		Phone.see("Введите");
		Phone.key(Phone.FIRE);
		Phone.type("e:/dl");
		Phone.key(Phone.DOWN, Phone.FIRE); // OK
		Phone.see("e:/dl/");
		Phone.key(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT); // categories, leave
		Phone.screen(BrowserContext.class);
		Phone.see("ВЫ в Go браузере!");
		Phone.key(Phone.SOFT_RIGHT, Phone.UP, Phone.UP, Phone.FIRE);
		Phone.type("http://files.example/readme.txt");
		File saved = new File(Phone.files, "e:/dl/readme.txt");
		byte[] want = Files.readAllBytes(new File("stubs/web/files.example/readme.txt").toPath());
		Phone.waitFor("readme.txt in e:/dl/", () -> saved.length() == want.length && !new File(saved + ".cfg").exists());
		assertArrayEquals(want, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void b_theCardIsTakenOnlyWhenItIsThere() throws Exception {
		openDownloadChoices();
		Phone.key(Phone.UP, Phone.FIRE); // "Флешка" (from "Обычный")
		Phone.see("недоступна");
		assertEquals("file:///e:/dl/", Settings.downloadPath);
		new File(Phone.files, "mmc/mmc1").mkdirs();
		Phone.key(Phone.FIRE);
		Phone.see("Сохранить на");
		assertEquals("file:///mmc/mmc1/", Settings.downloadPath);
	}

	@Test
	public void c_upOnTheOnlyFieldKeepsItFocused() throws Exception {
		Phone.key(Phone.DOWN, Phone.FIRE); // "Обычный" (from "Флешка")
		Phone.see("Введите");
		Phone.key(Phone.UP, Phone.FIRE);
		Phone.type("e:/up");
		Phone.key(Phone.DOWN, Phone.FIRE); // OK
		Phone.see("e:/up/");
	}
}
