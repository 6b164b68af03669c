/*
 * Stand-in for the widgets page's feeds, answered from the data files in stubs/widgets/ (or
 * -Dstandin.widgets=<dir>), the request and today's date:
 *  - weather: serverHost/widgets/weather?code=<city code> -> the X_WEATHER_DATA record FetchTask stores,
 *    dated today or by the system property standin.date (yyyy-mm-dd) when set;
 *  - news: serverHost/widgets/news -> the X_NEWS_DATA record NewsFetcher stores;
 *  - downloads feed: serverHost/widgets/update -> the X_UPDATE_DATA record UpdateTask stores;
 *  - horoscope: feeds.example/Widgets/readXML.aspx?aid=<1..12> -> the XML AstroFetcher reads;
 *  - finance: caijing.3g.cn/widgets/caijingwidgets.aspx?st=<ids> -> the XML FinanceLoader reads,
 *    and caijing.3g.cn/widgets/chart.png?id=<id>, a PNG chart of that stock's last 20 days.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;

/**
 * Answers six feed paths on three hosts from tab-separated files under DATA, with values rotated
 * or shifted by today's day of year, so answers change daily but repeat within a day; a builder
 * that finds no matching record returns null, which is sent as 404, and a host or path it does not
 * know returns false so the next area is asked.
 */
public final class WidgetFeeds implements Area {
	static final File DATA = new File(System.getProperty("standin.widgets", "stubs/widgets"));

	public boolean serve(String host, String path, HttpExchange exchange) throws IOException {
		Map<String, String> query = StandIn.query(exchange);
		byte[] answer;
		String type = "application/octet-stream";
		if (host.equals(StandIn.SERVER_HOST) && path.equals("/widgets/weather")) {
			answer = weather(query.get("code"));
		} else if (host.equals(StandIn.SERVER_HOST) && path.equals("/widgets/news")) {
			answer = news();
		} else if (host.equals(StandIn.SERVER_HOST) && path.equals("/widgets/update")) {
			answer = update();
		} else if (host.equals("feeds.example") && path.equalsIgnoreCase("/Widgets/readXML.aspx")) {
			answer = astro(query.get("aid"));
			type = "text/xml; charset=utf-8";
		} else if (host.equals("caijing.3g.cn") && path.equals("/widgets/caijingwidgets.aspx")) {
			answer = finance(query.containsKey("st") ? query.get("st") : "");
			type = "text/xml; charset=utf-8";
		} else if (host.equals("caijing.3g.cn") && path.equals("/widgets/chart.png")) {
			answer = chart(query.get("id"));
			type = "image/png";
		} else {
			return false;
		}
		if (answer == null) {
			StandIn.send(exchange, 404, "text/plain", "unknown\n".getBytes("UTF-8"));
		} else {
			StandIn.send(exchange, 200, type, answer);
		}
		return true;
	}

	/** The data file's lines split at tabs, comments and blank lines left out. */
	private static List<String[]> read(String name) throws IOException {
		List<String[]> lines = new ArrayList<>();
		for (String line : Files.readAllLines(new File(DATA, name).toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				lines.add(line.split("\t"));
			}
		}
		return lines;
	}

	private static int today() {
		return LocalDate.now().getDayOfYear();
	}

	private static byte[] weather(String code) throws IOException {
		for (String[] city : read("weather.txt")) {
			if (city[0].equals(code)) {
				String[] week = city[2].split(";");
				LocalDate now = LocalDate.parse(System.getProperty("standin.date", LocalDate.now().toString()));
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeInt(now.getMonthValue() << 16 | now.getDayOfMonth());
				out.writeUTF(city[1]);
				out.writeInt(5);
				for (int i = 0; i < 5; i++) {
					// The five days rotate through the city's week by today(), the real day of
					// year, even when standin.date sets the date written above.
					String[] day = week[(today() + i) % week.length].split("/");
					out.writeInt(Integer.parseInt(day[0]));
					out.writeInt(Integer.parseInt(day[1]));
					out.writeInt(Integer.parseInt(day[2]));
					out.writeUTF(day[3]);
				}
				return bytes.toByteArray();
			}
		}
		return null;
	}

	private static byte[] news() throws IOException {
		List<String[]> lines = read("news.txt");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		String[] photo = { "", "", "", "" };
		for (String[] line : lines) {
			if (line[0].equals("photo")) {
				photo = line;
			}
		}
		out.writeUTF(photo[1]);
		out.writeUTF(photo[2]);
		out.writeUTF(photo[3]);
		for (String list : new String[] { "headline", "channel", "navigation" }) {
			List<String[]> items = new ArrayList<>();
			for (String[] line : lines) {
				if (line[0].equals(list) && items.size() < 15) {
					items.add(line);
				}
			}
			int first = list.equals("headline") && !items.isEmpty() ? today() % items.size() : 0;
			out.writeInt(items.size());
			for (int i = 0; i < items.size(); i++) {
				String[] item = items.get((first + i) % items.size());
				out.writeUTF(item[1]);
				out.writeUTF(item[2]);
			}
		}
		return bytes.toByteArray();
	}

	private static byte[] update() throws IOException {
		List<List<String[]>> sections = new ArrayList<>();
		for (String[] line : read("update.txt")) {
			if (line[0].equals("section")) {
				sections.add(new ArrayList<>());
			}
			// update.txt must begin with a section line; an item line before it makes
			// sections.get(-1) throw, and dispatch answers that with 500.
			sections.get(sections.size() - 1).add(line);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(sections.size());
		for (List<String[]> section : sections) {
			out.writeUTF(section.get(0)[1]);
			out.writeInt(section.size() - 1);
			for (String[] item : section.subList(1, section.size())) {
				out.writeUTF(item[1]);
				out.writeUTF(item[2]);
			}
		}
		return bytes.toByteArray();
	}

	private static byte[] astro(String aid) throws IOException {
		for (String[] sign : read("astro.txt")) {
			if (sign[0].equals(aid)) {
				int n = Integer.parseInt(aid);
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<astro>");
				String[] tags = { "all", "love", "work", "money", "health" };
				for (int k = 0; k < tags.length; k++) {
					xml.append('<').append(tags[k]).append('>').append(1 + (n * 7 + today() * (k + 3)) % 5).append("</").append(tags[k]).append('>');
				}
				xml.append("<luckcolor>").append(escape(sign[1])).append("</luckcolor>");
				xml.append("<lucknum>").append(1 + (n * 13 + today()) % 9).append("</lucknum>");
				xml.append("<supeiastro>").append(escape(sign[2])).append("</supeiastro>");
				xml.append("<ring><a href=\"http://ring.example/?sign=").append(n).append("\">Мелодия дня №").append(1 + (n + today()) % 20).append("</a></ring>");
				xml.append("<content>").append(escape(sign[3])).append("</content></astro>\n");
				return xml.toString().getBytes(StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	/** The price of a stock on a day: its base moved by up to 3 % with the day. */
	private static double price(String[] stock, int day) {
		int h = Math.abs(stock[1].hashCode()) % 61;
		return Double.parseDouble(stock[3]) * (1000 + (day * 37 + h) % 61 - 30) / 1000;
	}

	private static String money(double value) {
		return String.format(java.util.Locale.ROOT, "%.2f", value);
	}

	private static byte[] finance(String st) throws IOException {
		List<String[]> lines = read("finance.txt");
		List<String[]> stocks = new ArrayList<>();
		for (String[] line : lines) {
			// Without st the first two stocks are taken; otherwise ids must match whole between
			// commas, so st "12,345" takes stock 345 but not 34.
			if (line[0].equals("stock") && (st.isEmpty() ? stocks.size() < 2 : ("," + st + ",").contains("," + line[1] + ","))) {
				stocks.add(line);
			}
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<r>");
		int news = 0;
		for (String[] line : lines) {
			if (line[0].equals("news") && news++ < 6) {
				xml.append("<NewsInfo><Url>").append(escape(line[1])).append("</Url><Title>").append(escape(line[2])).append("</Title></NewsInfo>");
			}
		}
		if (!stocks.isEmpty()) {
			xml.append("<PictureUrl>http://caijing.3g.cn/widgets/chart.png?id=").append(stocks.get(0)[1]).append("</PictureUrl>");
		}
		int day = today();
		for (String[] stock : stocks) {
			double now = price(stock, day), yesterday = price(stock, day - 1), open = (now + yesterday) / 2;
			xml.append("<StockInfo><StockId>").append(stock[1]).append("</StockId><StockName>").append(escape(stock[2]))
					.append("</StockName><NowPrice>").append(money(now)).append("</NowPrice><YesToday>").append(money(yesterday))
					.append("</YesToday><OpenPrice>").append(money(open)).append("</OpenPrice><MaxPrice>").append(money(Math.max(now, yesterday) * 1.005))
					.append("</MaxPrice><MinPrice>").append(money(Math.min(now, yesterday) * 0.995)).append("</MinPrice></StockInfo>");
		}
		xml.append("</r>\n");
		return xml.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] chart(String id) throws IOException {
		for (String[] stock : read("finance.txt")) {
			if (stock[0].equals("stock") && stock[1].equals(id)) {
				BufferedImage image = new BufferedImage(160, 80, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, 160, 80);
				double base = Double.parseDouble(stock[3]);
				g.setColor(Color.RED);
				for (int i = 1; i < 20; i++) {
					int d = today() - 19 + i;
					g.drawLine((i - 1) * 8, y(price(stock, d - 1), base), i * 8, y(price(stock, d), base));
				}
				g.dispose();
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				return png.toByteArray();
			}
		}
		return null;
	}

	/** Chart height of a price: base -3 % at the bottom, +3 % at the top. */
	private static int y(double price, double base) {
		return (int) (40 - (price / base - 1) * 1300);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
