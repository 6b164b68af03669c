/*
 * Stand-in for the search engines that SearchScreen names (search-one.example ... search-five.example,
 * wap.mail.ru). The browser appends the url-encoded query straight to "http://<engine>", so the
 * query is whatever follows the engine's name. Answers an HTML results page that lists the
 * stand-in web's pages (stubs/web/<host>/) whose text contains the query.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

public final class Search implements Area {
	static final String[] ENGINES = { "search-one.example", "search-two.example", "search-three.example",
			"search-four.example", "search-five.example", "wap.mail.ru" };

	public boolean serve(String host, String path, HttpExchange exchange) throws IOException {
		String page = results("http://" + host + (path.equals("/") ? "" : path));
		if (page == null) {
			return false;
		}
		StandIn.send(exchange, 200, "text/html; charset=utf-8", page.getBytes("UTF-8"));
		return true;
	}

	/** The results page for a search URL, or null when url is not one. */
	static String results(String url) throws IOException {
		if (!url.toLowerCase().startsWith("http://")) {
			return null;
		}
		String rest = url.substring(7);
		for (String engine : ENGINES) {
			if (rest.toLowerCase().startsWith(engine)) {
				String query = rest.substring(engine.length());
				try {
					query = URLDecoder.decode(query, "UTF-8");
				} catch (IllegalArgumentException e) {
					// kept as it came
				}
				return page(query.trim());
			}
		}
		return null;
	}

	private static String page(String query) throws IOException {
		List<String[]> found = new ArrayList<String[]>();
		File[] hosts = StaticWeb.ROOT.listFiles();
		for (int i = 0; query.length() > 0 && hosts != null && i < hosts.length; i++) {
			collect(hosts[i], "http://" + hosts[i].getName() + "/", query.toLowerCase(), found);
		}
		Collections.sort(found, (a, b) -> a[0].compareTo(b[0]));
		StringBuilder html = new StringBuilder("<html><head><title>Поиск: " + escape(query) + "</title></head><body>\n");
		html.append("<p>Найдено страниц: ").append(found.size()).append("</p>\n");
		for (String[] f : found) {
			html.append("<p><a href=\"").append(escape(f[0])).append("\">").append(escape(f[1])).append("</a><br/>")
					.append(escape(f[0])).append("</p>\n");
		}
		return html.append("</body></html>\n").toString();
	}

	private static void collect(File file, String url, String query, List<String[]> found) throws IOException {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				String name = files[i].getName();
				collect(files[i], url + (name.equals("index.html") ? "" : name + (files[i].isDirectory() ? "/" : "")), query, found);
			}
			return;
		}
		if (!file.getName().matches(".*\\.(html|htm|xhtml|wml)")) {
			return;
		}
		String page = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		String text = page.replaceAll("(?s)<script.*?</script>|<style.*?</style>|<[^>]*>", " ").replaceAll("\\s+", " ");
		if (text.toLowerCase().contains(query)) {
			Matcher m = Pattern.compile("(?is)<title>(.*?)</title>|<card[^>]*title=\"([^\"]*)\"").matcher(page);
			String title = m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)).trim() : url;
			found.add(new String[] { url, title });
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
