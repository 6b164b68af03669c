package com.pellanex.xbrowser;

import static com.pellanex.xbrowser.Phone.*;

import org.junit.Test;

/** Job 4: the site directory: a tab lists its sites, which open; the tab's panel of more sites too. */
public class SiteDirectoryTest {
	@Test
	public void tabsListSitesAndThePanelOpensMore() throws Exception {
		start();
		screen(BrowserContext.class);
		see("ВЫ в Go браузере!");
		key(SOFT_RIGHT, RIGHT); // the second tab
		see("Портал");
		key(DOWN, FIRE);
		request("url=http%3a//www.portal.example/");
		see("Всё о городе.");

		key('0');
		see("ВЫ в Go браузере!");
		key(SOFT_RIGHT, RIGHT, RIGHT, FIRE); // the third tab's panel
		see("Туризм");
		key(DOWN, FIRE); // below the heading "Отдых": "Игры"
		request("url=http%3a//games.example/%3fcid%3d504");
		see("Новые игры");
	}
}
