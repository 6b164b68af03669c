package com.pellanex.xbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.Area;
import standin.PageProxy;
import standin.StandIn;
import unnamed.Form;
import unnamed.ImageBlock;
import unnamed.Settings;

/** Job 7: load and read a web page (proxy and direct route, images, page cache, registration gate). */
public class PageTest {
	static final int LOGO = 0x285AB4, PHOTO = 0xC97829, ICON = 0x1E963C;
	private static boolean inPageView;

	@BeforeClass
	public static void startAndCloseTheTip() throws Exception {
		Phone.start();
		Phone.screen(BrowserContext.class);
		Phone.see("ВЫ в Go браузере!");
		Phone.key(Phone.SOFT_RIGHT);
	}

	/** Types an address: the start page's entry bar the first time, then #0 in the page view. */
	static void open(String url) throws Exception {
		Phone.key(inPageView ? new int[] { Phone.POUND, '0' } : new int[] { Phone.UP, Phone.UP, Phone.FIRE });
		inPageView = true;
		Phone.type(url);
	}

	/** Whether some pixel of the screen has this colour. */
	static boolean shows(int rgb) {
		BufferedImage shot = Phone.shot();
		for (int y = 0; y < shot.getHeight(); y++) {
			for (int x = 0; x < shot.getWidth(); x++) {
				if ((shot.getRGB(x, y) & 0xFFFFFF) == rgb) {
					return true;
				}
			}
		}
		return false;
	}

	static int count(String part) {
		int n = 0;
		for (Object r : StandIn.received.toArray()) {
			n += ((String) r).contains(part) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void readsAPageWithItsImagesFollowsALinkAndComesBackFromTheCache() throws Exception {
		open("http://pages.example/index.html");
		Phone.request("GET http://server.example/xmedia/page.php?u=10001&url=http%3a//pages.example/index.html");
		String page = Phone.see("Тестовая страница");
		assertTrue(page.contains("Стенд: главная"));
		Phone.waitFor("a space before the bold text", () -> Phone.text(true).contains("страницы и жирный текст"));
		// The three pictures come as image packages; the icon shares the photo's line, below the screen.
		Phone.waitFor("the logo and the photo", () -> shows(LOGO) && shows(PHOTO));
		Phone.key(Phone.RIGHT);
		Phone.waitFor("the photo and the icon", () -> shows(PHOTO) && shows(ICON));
		Phone.key(Phone.LEFT);

		Phone.key(Phone.DOWN, Phone.DOWN, Phone.FIRE); // the logo, then the first link
		Phone.request("url=http%3a//pages.example/long.html&r=http%3a//pages.example/index.html");
		Phone.see("Абзац 1.");

		Phone.key(Phone.SOFT_RIGHT);
		Phone.see("Тестовая страница");
		assertEquals(1, count("page.php?u=10001&url=http%3a//pages.example/index.html"));
	}

	@Test
	public void anImagePackageCutShortIsFetchedAgain() throws Exception {
		java.lang.reflect.Field field = StandIn.class.getDeclaredField("AREAS");
		field.setAccessible(true);
		Area[] areas = (Area[]) field.get(null);
		int i = 0;
		while (!(areas[i] instanceof PageProxy)) {
			i++;
		}
		Area proxy = areas[i];
		boolean[] cut = { true };
		// The line drops after the first package's count (two images) and its last-package flag.
		areas[i] = (host, path, exchange) -> {
			if (!path.endsWith("/1.pkg.s") || !cut[0]) {
				return proxy.serve(host, path, exchange);
			}
			cut[0] = false;
			exchange.sendResponseHeaders(200, 100);
			exchange.getResponseBody().write(new byte[] { 2, 1 });
			exchange.close();
			return true;
		};
		try {
			open("http://pages.example/");
			Phone.see("Тестовая страница");
			Phone.waitFor("the logo and the photo", () -> shows(LOGO) && shows(PHOTO));
		} finally {
			areas[i] = proxy;
		}
	}

	@Test
	public void aPictureScrolledAwayWhileItResizesShowsWhenScrolledBack() throws Exception {
		open("http://pages.example/images.html");
		Phone.see("Картинка внизу");
		Form page = ((BrowserContext) Phone.screen()).session.getWindow().getPage();
		ImageBlock icon = (ImageBlock) page.getItem(page.getItemCount() - 2); // the picture, then "Конец."
		Phone.waitFor("the icon's 80 px placeholder", () -> icon.width == 80); // its package is on the way
		Phone.key(Phone.DOWN); // the icon comes into view and starts to take its size
		Phone.waitFor("the resize", () -> icon.width < 80);
		Phone.key(Phone.UP); // and leaves it before the resize is done
		Phone.waitFor("the width step to end off screen", () -> icon.width == 32);
		Phone.key(Phone.DOWN);
		Phone.waitFor("the icon", () -> shows(ICON));
	}

	@Test
	public void withoutWapTransitThePageIsReadDirectly() throws Exception {
		Settings.wapTransit = false;
		try {
			open("http://pages.example/card.wml");
			Phone.waitFor("one space before the bold WML, none after", () -> Phone.text(true).contains("Карточка WML.\n"));
			Phone.request("GET http://pages.example/card.wml");
			assertEquals(0, count("url=http%3a//pages.example/card.wml"));
		} finally {
			Settings.wapTransit = true;
		}
	}

	@Test
	public void anUnregisteredPhoneIsRefused() throws Exception {
		Settings.registered = false;
		try {
			open("http://pages.example/form.html");
			Phone.see("Активация неудачна");
			Thread.sleep(500);
			assertFalse(StandIn.received.toString().contains("form.html"));
		} finally {
			Settings.registered = true;
			Phone.key(Phone.SOFT_RIGHT);
		}
	}
}
