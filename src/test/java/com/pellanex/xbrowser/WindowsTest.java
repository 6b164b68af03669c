package com.pellanex.xbrowser;

import static com.pellanex.xbrowser.Phone.*;

import org.junit.Test;

/** Job 12: several windows: #1 opens one, 3 switches, 1-2 or C closes; nine at most. */
public class WindowsTest {
	@Test
	public void openSwitchCloseAndTheLimit() throws Exception {
		start();
		screen(BrowserContext.class);
		see("ВЫ в Go браузере!");
		key(SOFT_RIGHT);
		PageTest.open("http://sport.example/");
		see("Футбол");
		key(POUND, '1');
		see("2/2");
		PageTest.open("http://weather.example/");
		see("Сегодня +18");
		key('3');
		see("Футбол");
		key('3');
		see("Сегодня +18");
		key('1', '2'); // the '1' menu's second item: "Закрыть это окно"
		see("Футбол");
		see("1/1");
		key(CLEAR); // the last window: the start page, with an empty window
		see("ВЫ в Go браузере!");

		key(SOFT_RIGHT);
		for (int i = 0; i < 8; i++) {
			key(POUND, '1');
		}
		see("9/9");
		key(POUND, '1');
		see("Память переполнена");
	}
}
