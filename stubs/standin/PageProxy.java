/*
 * Stand-in for the service's page proxy and image host (the browser's proxy route, PageTask and
 * ImageLoader):
 * - http://server.example/xmedia/page.php?u=<user>&url=<page>[&r=<referer>][&fm=<method>&c=<charset>]
 *   (a form POSTs its url-encoded fields as the body) fetches the page from the stand-in web
 *   (through this server) and answers it as the compact page stream that unnamed.PageReader reads
 *   (Content-Type application/x-compact-page; the layout is written down in PageReader). An
 *   answer that is no page (an image, a file) comes back with its own Content-Type and no body.
 * - http://images.example/pkg/<key>/<n>.pkg[.l|.s] serves the page's images as image packages
 *   (compact count, byte last, count x {compact id, compact type 1 png|2 jpg|3 gif|4 xmg,
 *   compact length, bytes}), two images a package; <key> is the page URL in hex.
 *   http://images.example/pkg/<key>/image/<id><ext> serves one original image.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

public final class PageProxy implements Area {
	/** The image host, as Settings.imageHost names it. */
	public static final String IMAGE_HOST = "images.example";

	public boolean serve(String host, String path, HttpExchange exchange) throws IOException {
		if (host.equals(StandIn.SERVER_HOST) && path.equals("/xmedia/page.php")) {
			Map<String, String> q = StandIn.query(exchange);
			String url = q.get("url");
			if (url == null || q.get("u") == null) {
				StandIn.send(exchange, 400, "text/plain", "url and u wanted\n".getBytes("UTF-8"));
				return true;
			}
			String method = q.get("fm") == null ? "GET" : q.get("fm").toUpperCase();
			byte[] body = StandIn.body(exchange);
			if (method.equals("GET") && body.length > 0) {
				url = url + (url.contains("?") ? "&" : "?") + new String(body, "UTF-8");
			}
			if (method.equals("GET")) {
				body = null;
			}
			Page page = fetch(url, method, body, q.get("r"));
			if (page.status >= 400) {
				StandIn.send(exchange, page.status, "text/plain", "not found\n".getBytes("UTF-8"));
			} else if (!page.isPage()) {
				StandIn.send(exchange, 200, page.type, new byte[0]);
			} else {
				StandIn.send(exchange, 200, "application/x-compact-page", new Compact(page).stream());
			}
			return true;
		}
		Matcher m = Pattern.compile("/pkg/([0-9a-f]+)/(?:(\\d+)\\.pkg(?:\\.[ls])?|image/(\\d+)\\..*)").matcher(path);
		if (!host.equals(IMAGE_HOST) || !m.matches()) {
			return false;
		}
		Page page = fetch(new String(unhex(m.group(1)), "UTF-8"), "GET", null, null);
		List<String> images = page.isPage() ? new Compact(page).images : new ArrayList<String>();
		if (m.group(3) != null) {
			int id = Integer.parseInt(m.group(3));
			Page image = id >= 1 && id <= images.size() ? fetch(images.get(id - 1), "GET", null, null) : null;
			if (image == null || image.status >= 400) {
				StandIn.send(exchange, 404, "text/plain", "not found\n".getBytes("UTF-8"));
			} else {
				StandIn.send(exchange, 200, image.type, image.data);
			}
			return true;
		}
		int n = Integer.parseInt(m.group(2));
		int first = (n - 1) * 2;
		if (n < 1 || first > 0 && first >= images.size()) {
			StandIn.send(exchange, 404, "text/plain", "not found\n".getBytes("UTF-8"));
			return true;
		}
		int last = Math.min(first + 2, images.size());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Compact.writeInt(out, last - first);
		out.write(last >= images.size() ? 1 : 0);
		for (int i = first; i < last; i++) {
			Page image = fetch(images.get(i), "GET", null, null);
			byte[] data = image.status >= 400 ? new byte[0] : image.data;
			String name = images.get(i).toLowerCase();
			Compact.writeInt(out, i + 1);
			Compact.writeInt(out, name.contains(".jp") ? 2 : name.contains(".gif") ? 3 : name.contains(".xmg") ? 4 : 1);
			Compact.writeInt(out, data.length);
			out.write(data);
		}
		StandIn.send(exchange, 200, "application/octet-stream", out.toByteArray());
		return true;
	}

	/** One answer of the stand-in web. */
	static final class Page {
		int status;
		String type;
		byte[] data;
		String url;

		boolean isPage() {
			String t = type == null ? "" : type.toLowerCase();
			return t.contains("html") || t.contains("wml");
		}

		String text() {
			Matcher m = Pattern.compile("charset=([\\w-]+)").matcher(type == null ? "" : type);
			return new String(data, m.find() && Charset.isSupported(m.group(1)) ? Charset.forName(m.group(1)) : Charset.forName("UTF-8"));
		}
	}

	/** Fetches url from the stand-in web: search engine hosts directly, any other through this server. */
	static Page fetch(String url, String method, byte[] body, String referer) throws IOException {
		Page page = new Page();
		page.url = url;
		String results = Search.results(url);
		if (results != null) {
			page.status = 200;
			page.type = "text/html; charset=utf-8";
			page.data = results.getBytes("UTF-8");
			return page;
		}
		// A typed address may lack the scheme (http) and the path ("/"), as a web server takes them.
		HttpURLConnection c = (HttpURLConnection) new URL((url.contains("://") ? url : "http://" + url)
				.replaceFirst("^(\\w+://[^/?]+)(?=\\?|$)", "$1/")).openConnection();
		c.setRequestMethod(method);
		if (referer != null) {
			c.setRequestProperty("Referer", referer);
		}
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(body);
			out.close();
		}
		page.status = c.getResponseCode();
		page.type = c.getContentType();
		page.url = c.getURL().toString();
		InputStream in = page.status >= 400 ? c.getErrorStream() : c.getInputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int k; in != null && (k = in.read(buf)) > 0; ) {
			data.write(buf, 0, k);
		}
		page.data = data.toByteArray();
		c.disconnect();
		return page;
	}

	static String hex(String s) throws IOException {
		StringBuilder b = new StringBuilder();
		for (byte x : s.getBytes("UTF-8")) {
			b.append(String.format("%02x", x & 0xFF));
		}
		return b.toString();
	}

	static byte[] unhex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
