package com.pellanex.xbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import java.io.File;

import org.junit.Test;

import unnamed.AppManager;
import unnamed.ItemList;

/**
 * Job 19: in the finished list fire plays or stops a music file (its icon shows which; this
 * machine has no sound device, so the player itself fails with the code's own notice) and opens
 * a picture full screen on black; any key closes it.
 */
public class OpenDownloadTest {
	@Test
	public void playsAndStopsMusicAndShowsAPicture() throws Exception {
		Phone.start();
		Phone.screen(BrowserContext.class);
		Phone.see("ВЫ в Go браузере!");
		Phone.key(Phone.SOFT_RIGHT, Phone.UP, Phone.UP, Phone.FIRE); // tip closed, search bar
		Phone.type("http://files.example/");
		Phone.see("song.wav");
		Phone.key(Phone.DOWN, Phone.DOWN, Phone.FIRE); // photo.jpg
		Phone.see("Было добавлено в закачки");
		Phone.key(Phone.DOWN, Phone.FIRE); // song.wav
		File song = new File(Phone.files, "c/song.wav"), photo = new File(Phone.files, "c/photo.jpg");
		Phone.waitFor("both saved", () -> song.length() == 1644 && photo.length() == 769
				&& !new File(song + ".cfg").exists() && !new File(photo + ".cfg").exists());
		Phone.key(Phone.POUND, '6');
		DownloadScreen manager = Phone.screen(DownloadScreen.class);
		Phone.see("Менеджер загрузок описание");
		Phone.key(Phone.SOFT_RIGHT, Phone.RIGHT); // tip closed, the finished list: song.wav, photo.jpg
		Phone.see("< Назад");

		DownloadItem music = (DownloadItem) ((ItemList) manager.getWidget(1)).getItem(0);
		Phone.key(Phone.FIRE);
		assertSame(DownloadScreen.getPauseIcon(manager), DownloadItem.getStateIcon(music));
		Phone.key(Phone.FIRE);
		assertSame(DownloadScreen.getStartIcon(manager), DownloadItem.getStateIcon(music));

		int w = AppManager.getWidth(), h = AppManager.getHeight();
		Phone.key(Phone.DOWN, Phone.FIRE);
		assertEquals(0, Phone.pixel(1, h - 2)); // the viewer's black
		assertNotEquals(0, Phone.pixel(w / 2, h / 2)); // the picture
		Phone.key('5');
		assertNotEquals(0, Phone.pixel(1, h - 2));
		assertSame(manager, Phone.screen());
		for (File fd : new File("/proc/self/fd").listFiles()) { // the files this process holds open
			assertNotEquals("the picture's file is let go", photo.getCanonicalPath(), fd.getCanonicalPath());
		}
	}
}
