package com.pellanex.xbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.StandIn;

/** Job 9: a long page comes in parts; next link and the part chooser move between them. */
public class PaginationTest {
	private static final int D = Phone.DOWN;

	@Test
	public void movesThroughThePartsOfALongPage() throws Exception {
		Phone.start();
		Phone.screen(BrowserContext.class);
		Phone.see("ВЫ в Go браузере!");
		Phone.key(Phone.SOFT_RIGHT, Phone.UP, Phone.UP, Phone.FIRE);
		Phone.type("http://pages.example/long.html");
		Phone.see("Абзац 1.");
		Phone.key(D, D, D, D, D, D, D, D, D, D, D, D); // to the end of the part
		Phone.see("1/4");
		Phone.key(Phone.UP, Phone.UP, Phone.FIRE); // "След. »"
		Phone.see("Абзац 11.");
		Phone.key(D, D, D, D, D, D, D, D, D, D, D, D);
		Phone.see("2/4");
		Phone.key(Phone.UP, Phone.FIRE); // the part chooser
		Phone.key(D, D, D, Phone.FIRE, D, Phone.FIRE); // "4/4", "Перейти"
		String last = Phone.see("На главную");
		assertTrue(last.contains("4/4"));
		assertFalse(last.contains("След. »"));
		int asked = 0;
		for (Object r : StandIn.received.toArray()) {
			asked += ((String) r).contains("page.php?u=10001&url=http%3a//pages.example/long.html") ? 1 : 0;
		}
		assertEquals("the parts come from the page read once", 1, asked);
	}
}
