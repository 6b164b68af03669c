/*
 * Stand-in network: one HTTP server on this machine that stands for every host the browser
 * names. The JVM's HTTP proxy setting points at it, so requests arrive with absolute URIs; it
 * hands each to the first Area that takes it. main starts it and then MicroEmulator with the
 * browser.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StandIn {
	/** The service host, as Settings.serverHost names it. */
	public static final String SERVER_HOST = "server.example";

	/** The areas, asked in this order. Add one line for a new area, before StaticWeb. */
	static final Area[] AREAS = {
		new Registration(),
		new Share(),
		new WidgetFeeds(),
		new PageProxy(),
		new Search(),
		new Echo(),
		new StaticWeb(),
	};

	private static HttpServer server;

	/** Every request received, as "METHOD absolute-URI" in order of arrival (tests read it). */
	public static final List<String> received = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Starts the server on port (0: a free one) unless it runs already, points the JVM's HTTP
	 * proxy at it and returns its port.
	 */
	public static synchronized int start(int port) throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", StandIn::dispatch);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		String bound = Integer.toString(server.getAddress().getPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", bound);
		return server.getAddress().getPort();
	}

	/** Stops the server: the network is then down for the browser. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Starts the stand-in network (port from -Dstandin.port, else free), then the emulator. */
	public static void main(String[] args) throws Exception {
		int port = start(Integer.getInteger("standin.port", 0));
		System.out.println("Stand-in network on 127.0.0.1:" + port);
		org.microemu.app.Main.main(args);
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			received.add(exchange.getRequestMethod() + " " + uri);
			String host = uri.getHost();
			if (host == null) {
				host = exchange.getRequestHeaders().getFirst("Host");
				host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			}
			String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
			for (Area area : AREAS) {
				if (area.serve(host.toLowerCase(), path, exchange)) {
					return;
				}
			}
			send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			exchange.close();
		}
	}

	/** The query parameters, decoded as UTF-8; a repeated name keeps its last value. */
	public static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return params;
	}

	public static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Sends status, Content-Type and body (no body to a HEAD request, but its Content-Length). */
	public static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		if (exchange.getRequestMethod().equalsIgnoreCase("HEAD")) {
			exchange.getResponseHeaders().set("Content-Length", Integer.toString(data.length));
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
