package com.pellanex.xbrowser;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Settings;

/** Job 8: fill and send web forms (GET and POST; a WML card's go with postfields). */
public class FormTest {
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

	@Test
	public void sendsAFormByGetAndATypedFieldByPost() throws Exception {
		open("http://pages.example/form.html");
		Phone.see("Отправить");
		// text, select, checkbox, two radios, then the submit button
		Phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.request("POST http://server.example/xmedia/page.php?u=10001&url=http%3a//pages.example/echo&fm=get");
		String echo = Phone.see("Метод: GET");
		for (String field : new String[] { "q = кот", "color = green", "news = 1", "size = M", "from = form", "go = Искать" }) {
			assertTrue(field, echo.contains(field));
		}

		open("http://pages.example/form.html");
		Phone.see("Отправить");
		Phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.type("пока всем & кот\nи пёс"); // a space, an '&' and a line break, sent as typed
		Phone.key(Phone.DOWN, Phone.FIRE);
		Phone.see("Метод: POST");
		Phone.see("msg = пока всем & кот и пёс");
	}

	@Test
	public void aWmlCardSendsTheTypedValueInItsPostfield() throws Exception {
		open("http://pages.example/card.wml");
		Phone.see("На главную");
		Phone.key(Phone.DOWN, Phone.FIRE);
		Phone.type("Борис");
		Phone.key(Phone.DOWN, Phone.FIRE); // "Отправить": go href="echo" with postfield name="$(name)"
		Phone.see("Метод: POST");
		Phone.see("name = Борис");
	}

	@Test
	public void aWindows1251PageSendsItsFormInThatCharset() throws Exception {
		Settings.wapTransit = false; // the direct route keeps the page's own charset
		try {
			open("http://pages.example/form-1251.html");
			Phone.see("Форма POST:");
			Phone.key(Phone.DOWN, Phone.FIRE);
			Phone.type("пока");
			Phone.key(Phone.DOWN, Phone.FIRE);
			Phone.see("msg = пока");
		} finally {
			Settings.wapTransit = true;
		}
	}
}
