/*
 * Stand-in for every other web host: serves the files in stubs/web/<host>/ (a directory gives its
 * index.html). Answers HEAD and byte Range requests (206, Content-Range, Accept-Ranges). A file
 * may come with <file>.headers, "Name: value" lines added to its answer (for example
 * Content-Disposition); "Accept-Ranges: none" there turns ranges off, "Transfer-Encoding: chunked"
 * sends the file chunked without a length, a "Location" line makes the answer a redirect (302).
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

public final class StaticWeb implements Area {
	/** The stand-in web's root, -Dstandin.web or stubs/web under the working directory. */
	public static final File ROOT = new File(System.getProperty("standin.web", "stubs/web"));

	public boolean serve(String host, String path, HttpExchange exchange) throws IOException {
		File file = new File(new File(ROOT, host), path);
		if (file.isDirectory()) {
			file = new File(file, "index.html");
		}
		if (!file.isFile() || (host + path).contains("..")) {
			StandIn.send(exchange, 404, "text/plain", "not found\n".getBytes("UTF-8"));
			return true;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		Headers answer = exchange.getResponseHeaders();
		answer.set("Content-Type", type(file.getName()));
		answer.set("Accept-Ranges", "bytes");
		boolean chunked = false;
		File extra = new File(file.getPath() + ".headers");
		if (extra.isFile()) {
			for (String line : Files.readAllLines(extra.toPath())) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					String name = line.substring(0, colon).trim();
					if (name.equalsIgnoreCase("Transfer-Encoding")) {
						chunked = true;
					} else {
						answer.set(name, line.substring(colon + 1).trim());
					}
				}
			}
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		int status = answer.containsKey("Location") ? 302 : 200;
		if (range != null && range.startsWith("bytes=") && !range.contains(",") && "bytes".equals(answer.getFirst("Accept-Ranges"))) {
			String[] ends = range.substring(6).trim().split("-", -1);
			long n = data.length;
			long first = ends[0].isEmpty() ? n - Long.parseLong(ends[1]) : Long.parseLong(ends[0]);
			long last = ends[0].isEmpty() || ends[1].isEmpty() ? n - 1 : Math.min(Long.parseLong(ends[1]), n - 1);
			if (first < 0 || first > last) {
				answer.set("Content-Range", "bytes */" + n);
				StandIn.send(exchange, 416, null, new byte[0]);
				return true;
			}
			answer.set("Content-Range", "bytes " + first + "-" + last + "/" + n);
			data = Arrays.copyOfRange(data, (int) first, (int) last + 1);
			status = 206;
		}
		if (chunked) {
			boolean head = exchange.getRequestMethod().equalsIgnoreCase("HEAD");
			exchange.sendResponseHeaders(status, head ? -1 : 0);
			if (!head) {
				OutputStream out = exchange.getResponseBody();
				out.write(data);
				out.close();
			}
			return true;
		}
		StandIn.send(exchange, status, null, data);
		return true;
	}

	private static String type(String name) {
		String n = name.toLowerCase();
		String[][] types = {
			{ ".html", "text/html; charset=utf-8" }, { ".htm", "text/html; charset=utf-8" },
			{ ".xhtml", "application/xhtml+xml; charset=utf-8" }, { ".wml", "text/vnd.wap.wml; charset=utf-8" },
			{ ".txt", "text/plain; charset=utf-8" }, { ".xml", "text/xml; charset=utf-8" },
			{ ".png", "image/png" }, { ".gif", "image/gif" }, { ".jpg", "image/jpeg" }, { ".jpeg", "image/jpeg" },
			{ ".mp3", "audio/mpeg" }, { ".jar", "application/java-archive" }, { ".jad", "text/vnd.sun.j2me.app-descriptor" },
		};
		for (String[] t : types) {
			if (n.endsWith(t[0])) {
				return t[1];
			}
		}
		return "application/octet-stream";
	}
}
