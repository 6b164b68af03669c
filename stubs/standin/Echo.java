/*
 * Stand-in for the receiving end of the stand-in web's forms: http://pages.example/echo answers
 * an HTML page showing the request's method and every field it received (query and url-encoded
 * body), so a page can show what a form sent. http://pages.example/echo-1251 does the same for
 * forms of windows-1251 pages, decoding the fields in that charset.
 */
package standin;

import java.io.IOException;
import java.net.URLDecoder;

import com.sun.net.httpserver.HttpExchange;

public final class Echo implements Area {
	public boolean serve(String host, String path, HttpExchange exchange) throws IOException {
		if (!host.equals("pages.example") || !path.equals("/echo") && !path.equals("/echo-1251")) {
			return false;
		}
		String charset = path.equals("/echo-1251") ? "windows-1251" : "UTF-8";
		String method = exchange.getRequestMethod().toUpperCase();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(StandIn.body(exchange), "UTF-8");
		StringBuilder html = new StringBuilder("<html><head><title>Форма получена</title></head><body>\n");
		html.append("<p>Метод: ").append(method).append("</p>\n");
		String fields = (query == null ? "" : query) + (body.isEmpty() ? "" : "&" + body);
		for (String pair : fields.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset);
			html.append("<p>").append(escape(name)).append(" = ").append(escape(value)).append("</p>\n");
		}
		StandIn.send(exchange, 200, "text/html; charset=utf-8", html.append("</body></html>\n").toString().getBytes("UTF-8"));
		return true;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
