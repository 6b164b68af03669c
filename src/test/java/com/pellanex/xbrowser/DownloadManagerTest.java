package com.pellanex.xbrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import standin.StandIn;
import unnamed.Form;
import unnamed.ImageBlock;

/**
 * Job 18: a page image saved while the network is down waits in the task list as failed; fire
 * starts it again, it moves to the finished list, '1' tells where it is, C deletes it with its
 * file, '0' leaves to the start page.
 */
public class DownloadManagerTest {
	@Test
	public void failedTaskRestartsFinishesAndIsDeletedWithItsFile() throws Exception {
		Phone.start();
		Phone.screen(BrowserContext.class);
		Phone.see("ВЫ в Go браузере!");
		Phone.key(Phone.SOFT_RIGHT, Phone.UP, Phone.UP, Phone.FIRE); // tip closed, search bar
		Phone.type("http://pages.example/");
		Form page = ((BrowserContext) Phone.screen()).session.getWindow().getPage();
		Phone.waitFor("the logo shown", () -> {
			for (int i = 0; i < page.getItemCount(); i++) {
				if (page.getItem(i) instanceof ImageBlock && ((ImageBlock) page.getItem(i)).getSourceUrl() != null) {
					return true;
				}
			}
			return false;
		});
		StandIn.stop();
		Phone.key(Phone.DOWN, Phone.FIRE); // the logo, an image without a link
		Phone.see("Было добавлено в закачки");
		Phone.key(Phone.POUND, '6');
		Phone.screen(DownloadScreen.class);
		Phone.see("Менеджер загрузок описание");
		Phone.key(Phone.SOFT_RIGHT); // the tip
		Phone.see("Не удалось");

		StandIn.start(0);
		Phone.key(Phone.FIRE);
		File saved = new File(Phone.files, "c/1.png");
		byte[] want = Files.readAllBytes(new File("stubs/web/pages.example/logo.png").toPath());
		Phone.waitFor("the image saved", () -> saved.length() == want.length && !new File(saved + ".cfg").exists());
		assertArrayEquals(want, Files.readAllBytes(saved.toPath()));

		Phone.key(Phone.RIGHT);
		Phone.see("< Назад"); // the finished list
		Phone.key('1', Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.see("Сохранить в:file:///c/1.png");
		Phone.key(Phone.CLEAR);
		Phone.see("Подтвердить удаление этой");
		Phone.key(Phone.UP, Phone.FIRE, Phone.DOWN, Phone.FIRE); // "also delete files", "Удалить"
		Phone.waitFor("the file deleted", () -> !saved.exists() && !Phone.text().contains("1.png"));
		Phone.key('0');
		Phone.screen(BrowserContext.class);
		assertFalse(Phone.text().contains("Скачано"));
	}
}
