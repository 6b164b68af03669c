package com.pellanex.xbrowser;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Job 26: the first-use tips and the full help. "Не показывать" turns off only the tip it is
 * ticked on; "Раз за сессию" turns off every tip; full help always opens.
 */
public class HelpTest {
	@Test
	public void tipsTurnOffOneByOneOrAllAndHelpStillOpens() throws Exception {
		Phone.start();
		Phone.screen(BrowserContext.class);
		Phone.see("ВЫ в Go браузере!");
		// link "Помощь", "Не показывать" (ticked), "Раз за сессию", "Подтвердите" (pressed)
		Phone.key(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.key(Phone.POUND, '7');
		Phone.see("Основные сведения");
		Phone.key(Phone.SOFT_RIGHT);

		Phone.key(Phone.SOFT_LEFT, Phone.RIGHT, Phone.FIRE); // menu "Виджеты": its tip still shows
		Phone.see("примечания");
		Phone.key(Phone.SOFT_RIGHT, '0'); // tip closed; back to the start page: its tip stays off
		Phone.see("Дальше >>");
		assertFalse(Phone.text().contains("ВЫ в Go браузере!"));

		Phone.key(Phone.POUND, '6'); // the download manager and its tip
		Phone.see("Менеджер загрузок описание");
		// "Не показывать", "Раз за сессию" (ticked), "Подтвердите" (pressed)
		Phone.key(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE, '0');
		Phone.see("Дальше >>");
		Phone.key(Phone.SOFT_LEFT, Phone.RIGHT, Phone.FIRE); // the widgets page: no tip any more
		Phone.see("Пекин");
		assertFalse(Phone.text().contains("примечания"));
	}
}
