package com.pellanex.xbrowser;

import static com.pellanex.xbrowser.Phone.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 29: the finance widget: news, two stock quotes and the chart fetched; a news link opened. */
public class FinanceTest {
	@Test
	public void refreshesAndOpensANews() throws Exception {
		start();
		screen(BrowserContext.class);
		WeatherTest.openWidgets();
		key(RIGHT, RIGHT); // weather, news, finance
		see("<Обновите>");
		key(STAR);
		see("Биржи Азии открылись ростом");
		see("Шанхайский индекс (000001)\nЦена: ");
		request("GET http://caijing.3g.cn/widgets/chart.png?id=000001");
		waitFor("the chart stored", () -> Arrays.asList(RecordStore.listRecordStores()).contains("X_FINANCE_PIC"));
		key(DOWN, FIRE); // the first news
		request("GET http://caijing.3g.cn/news/?id=1");
		see("Финансовые новости");
	}
}
