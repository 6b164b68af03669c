/*
 * Drives the bookmark manager by key presses, with tests run in name order so each starts where
 * the previous one left the phone. The class setup starts the phone once and closes the start tip.
 * The menu helper opens the manager's soft-left menu at a row. Test a bookmarks a page and opens
 * it by its letter. Test b adds, edits, exports, deletes and re-imports a row. Test c hand-writes
 * c/bookmarks.dat for import. It overwrites the file exported in b.
 */
package com.pellanex.xbrowser;

import static com.pellanex.xbrowser.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 13: a page bookmarked (#3) and opened from the manager; the manager's menu (16-20). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BookmarksTest {
	@BeforeClass
	public static void open() throws Exception {
		start();
		screen(BrowserContext.class);
		see("ВЫ в Go браузере!");
		key(SOFT_RIGHT);
	}

	/**
	 * The index counts DOWN presses from the first item, so 3 reaches "Экспорт", the fourth.
	 */
	static void menu(int index) {
		key(SOFT_LEFT);
		for (int i = 0; i < index; i++) {
			key(DOWN);
		}
		key(FIRE);
	}

	@Test
	public void a_addsThePageAndOpensItByItsLetter() throws Exception {
		PageTest.open("http://music.example/");
		see("Музыка");
		key(POUND, '3');
		see("Добавлено в закладки");
		key(POUND, '2');
		screen(BookmarkScreen.class);
		see("Менеджер закладок"); // the tip
		key(SOFT_RIGHT);
		see("http://music.example/");
		key(RIGHT); // the letters, at the first row's "g"
		for (int i = 0; i < 6; i++) {
			key(DOWN);
		}
		key(FIRE, FIRE); // "m": its first row, opened
		screen(BrowserContext.class);
		see("Музыка");
	}

	@Test
	public void b_menuAddsEditsExportsDeletesAndImports() throws Exception {
		key(POUND, '2');
		screen(BookmarkScreen.class);
		see("Менеджер закладок");
		key(SOFT_RIGHT);
		menu(0); // "Добавить"
		key(FIRE);
		type("Мой сайт");
		key(DOWN, FIRE);
		type("sport.example");
		key(DOWN, FIRE); // "OK"
		see("Мой сайт");
		menu(1); // "Редактор" of the first row
		key(FIRE);
		type("Игры!");
		key(DOWN, DOWN, FIRE);
		see("Игры!");
		assertFalse(text().contains("Игрушки"));

		File file = new File(files, "c/bookmarks.dat");
		menu(3); // "Экспорт"
		see("Сохранено: file:///c/bookmarks.dat");
		// The export must hold data before the delete, or the later import could not bring "Игры!"
		// back.
		assertTrue(file.length() > 0);
		menu(2); // "Удалить": the first row
		waitFor("the row deleted", () -> !text().contains("Игры!"));
		menu(4); // "Импорт"
		see("Игры!");
		see("Мой сайт");
	}

	@Test
	public void c_afterTheLimitOfThirtyADeletedRowLeavesRoomForANewOne() throws Exception {
		File file = new File(files, "c/bookmarks.dat");
		// This hand-written file replaces the one b exported, so the import below reads only these
		// forty entries.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		// Forty entries, ten over the limit of thirty, so the import has to drop some.
		out.writeInt(40);
		for (int i = 1; i <= 40; i++) { // as BookmarkEntry.write: a bookmark without icon
			out.writeInt(1);
			out.writeLong(0);
			out.writeUTF("Сайт " + i);
			out.writeUTF("http://site" + i + ".example/");
			out.writeByte(0);
			out.writeUTF("");
			out.writeUTF("");
			out.writeUTF("");
			out.writeUTF("");
			out.writeInt(0);
		}
		out.close();
		menu(4); // "Импорт": 30 rows stay
		// CLEAR deletes the focused row: thirty imported minus one is 29, and the added row brings
		// it back to 30, the count the export's leading int must show.
		key(CLEAR);
		menu(0); // "Добавить"
		key(FIRE);
		type("Новый");
		key(DOWN, FIRE);
		type("news.example");
		key(DOWN, FIRE);
		see("Новый");
		menu(3); // "Экспорт"
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		assertEquals(30, in.readInt());
		in.close();
	}
}
