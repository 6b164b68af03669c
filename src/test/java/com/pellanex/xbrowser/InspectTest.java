package com.pellanex.xbrowser;

import static com.pellanex.xbrowser.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.Share;
import standin.StandIn;

/**
 * Job 15: the page's properties and a link's address ('1' menu); from the same menus an image's
 * original is saved (12) and the page recommended (options item 15).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InspectTest {
	@BeforeClass
	public static void open() throws Exception {
		start();
		screen(BrowserContext.class);
		see("ВЫ в Go браузере!");
		key(SOFT_RIGHT);
		PageTest.open("http://pages.example/");
		waitFor("the logo", () -> PageTest.shows(PageTest.LOGO)); // only a loaded image takes the focus
	}

	static void command(int index) {
		key('1');
		for (int i = 0; i < index; i++) {
			key(DOWN);
		}
		key(FIRE);
	}

	@Test
	public void a_pagePropertiesAndTheLinkAddress() throws Exception {
		command(9); // "Свойства страницы"
		see("Свойства страницы");
		see("Стенд: главная");
		see("http://pages.example/");
		key(SOFT_RIGHT); // closed
		key(DOWN, DOWN); // the logo, then "Длинная страница"
		command(4); // "См. ссылку"
		see("http://pages.example/long.html");
	}

	@Test
	public void b_command12SavesTheImage() throws Exception {
		key(UP); // the logo, which has no link
		command(7); // "Загрузить изображение"
		see("Было добавлено в закачки");
		request("GET http://images.example/pkg/");
		request("/image/1.png");
		command(10); // "Назад Открыть": the image has no link to open
		Thread.sleep(500);
		assertFalse(StandIn.received.toString().contains("imagedownloadable"));
	}

	@Test
	public void c_item15RecommendsThePage() throws Exception {
		key(SOFT_LEFT);
		for (int i = 0; i < 13; i++) {
			key(RIGHT);
		}
		see("Рекомендовать друзьям");
		key(FIRE, FIRE);
		type("friend@example.com");
		key(DOWN, DOWN, FIRE);
		waitFor("the recommendation", () -> !Share.sent.isEmpty());
		assertEquals("Рекомендованный сайтСтенд: главнаяhttp://pages.example/Покинуть браузер?", Share.sent.get(0)[2]);
	}
}
