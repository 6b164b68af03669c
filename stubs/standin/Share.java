/*
 * Stand-in for the service's recommendation relay, serverHost/xmedia/share.php: ShareTask posts
 * the recipient and the message as two UTF-8 lines; the relay records them (nothing is passed on)
 * in Share.sent as {user id, recipient, message}.
 */
package standin;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;

public final class Share implements Area {
	public static final List<String[]> sent = new Vector<>();

	public boolean serve(String host, String path, HttpExchange exchange) throws IOException {
		if (!host.equals(StandIn.SERVER_HOST) || !path.equals("/xmedia/share.php")) {
			return false;
		}
		String text = new String(StandIn.body(exchange), "UTF-8");
		int nl = text.indexOf('\n');
		String[] record = { StandIn.query(exchange).get("u"), nl < 0 ? text : text.substring(0, nl), nl < 0 ? "" : text.substring(nl + 1) };
		sent.add(record);
		System.out.println("Stand-in share: to " + record[1] + ": " + record[2]);
		StandIn.send(exchange, 200, "text/plain", "ok\n".getBytes("UTF-8"));
		return true;
	}
}
