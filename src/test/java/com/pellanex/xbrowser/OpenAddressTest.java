package com.pellanex.xbrowser;

import static com.pellanex.xbrowser.Phone.*;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandIn;
import unnamed.Settings;

/** Job 5: an address typed in the entry bar or by #0 opens, with or without its "http://" and its path. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OpenAddressTest {
	@BeforeClass
	public static void open() throws Exception {
		start();
		screen(BrowserContext.class);
		see("ВЫ в Go браузере!");
		key(SOFT_RIGHT, UP, UP, FIRE); // the entry bar
	}

	@Test
	public void a_opensATypedAddress() throws Exception {
		type("sport.example");
		request("page.php?u=10001&url=sport.example");
		see("Футбол: сегодня три матча.");
	}

	@Test
	public void b_textThatIsNoAddressOpensNothing() throws Exception {
		// Only requests made after this point are checked, so the page opened by the earlier test
		// does not count.
		int before = StandIn.received.size();
		key(POUND, '0');
		type("два слова");
		// The pause gives any request time to arrive before the check.
		Thread.sleep(500);
		assertFalse(StandIn.received.subList(before, StandIn.received.size()).toString().contains("page.php"));
		// The page from the first test is still shown.
		see("Футбол: сегодня три матча.");
	}

	@Test
	public void c_theDirectRouteAddsTheScheme() throws Exception {
		Settings.wapTransit = false;
		key(POUND, '0');
		type("weather.example");
		request("GET http://weather.example/");
		see("Сегодня +18");
		Settings.wapTransit = true;
	}

	@Test
	public void d_aRedirectToAnAddressBesideThePageOpensIt() throws Exception {
		Settings.wapTransit = false;
		key(POUND, '0');
		type("http://pages.example/moved.html"); // answers 302, Location: index.html
		request("GET http://pages.example/index.html");
		see("Тестовая страница");
		Settings.wapTransit = true;
	}
}
