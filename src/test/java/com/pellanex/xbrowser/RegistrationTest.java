package com.pellanex.xbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import standin.StandIn;
import unnamed.Settings;

/**
 * Job 2, failure path: the service refuses the device (an empty IMEI gives no device id), the
 * splash offers a retry, Cancel opens the browser unregistered, and pages are then refused.
 */
public class RegistrationTest {
	@Test
	public void refusedRegistrationRetriesThenCancelLeavesPagesRefused() throws Exception {
		System.setProperty("IMEI", ""); // a phone that reports an empty IMEI
		Phone.start();
		Phone.request("check.php?");
		Phone.see("Превышен тайм-аут сети,\nпопытаться повторно?"); // two lines on the screen
		Phone.key(Phone.FIRE); // "Повторить" has the focus
		Phone.waitFor("a second request", () -> count("check.php?") == 2);
		Phone.see("Повторить");
		Phone.key(Phone.RIGHT, Phone.FIRE); // "Отмена"
		Phone.see("Загружаем домашнюю страницу");
		Phone.screen(BrowserContext.class);
		assertFalse(Settings.registered);
		assertEquals(-1, Settings.userId);

		Phone.see("Localize.example");
		Phone.key(Phone.SOFT_RIGHT, Phone.POUND, '0', Phone.FIRE);
		Phone.type("http://pages.example/");
		Phone.see("Активация неудачна");
		assertEquals(0, count("pages.example"));
	}

	private static int count(String part) {
		int n = 0;
		for (Object r : StandIn.received.toArray()) {
			n += ((String) r).contains(part) ? 1 : 0;
		}
		return n;
	}
}
