package com.pellanex.xbrowser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** Job 11: a wtai:// link asks the phone to call its number (MIDlet.platformRequest "tel:"). */
public class PhoneLinkTest {
	@Test
	public void aWtaiLinkCallsItsNumber() throws Exception {
		// The headless emulator reports each platformRequest as an info message.
		List<String> asked = new CopyOnWriteArrayList<>();
		Message.addListener((level, title, text, error) -> asked.add(text));
		Phone.start();
		Phone.screen(BrowserContext.class);
		Phone.see("ВЫ в Go браузере!");
		Phone.key(Phone.SOFT_RIGHT, Phone.UP, Phone.UP, Phone.FIRE);
		Phone.type("http://pages.example/index.html");
		Phone.waitFor("the logo", () -> PageTest.shows(PageTest.LOGO)); // the logo takes the focus first
		Phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN); // "Позвонить 5551234"
		Phone.see("Позвонить 5551234");
		Phone.key(Phone.FIRE);
		Phone.waitFor("a call to 5551234", () -> asked.toString().contains("tel:5551234"));
	}
}
