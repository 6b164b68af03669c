/*
 * Stand-in for the service's registration, serverHost/xmedia/check.php: gives each new device id
 * (parameter i) a new user id and a known device its stored one. The answer is the id in decimal,
 * as RegistrationTask reads it. Kept in memory for the run.
 */
package standin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

public final class Registration implements Area {
	private final Map<String, Integer> users = new HashMap<>();

	public boolean serve(String host, String path, HttpExchange exchange) throws IOException {
		if (!host.equals(StandIn.SERVER_HOST) || !path.equals("/xmedia/check.php")) {
			return false;
		}
		String device = StandIn.query(exchange).get("i");
		if (device == null || device.isEmpty()) {
			StandIn.send(exchange, 400, "text/plain", "no device id\n".getBytes("UTF-8"));
			return true;
		}
		int id;
		synchronized (users) {
			Integer known = users.get(device);
			id = known != null ? known : 10001 + users.size();
			users.put(device, id);
		}
		StandIn.send(exchange, 200, "text/plain", (id + "\n").getBytes("UTF-8"));
		return true;
	}
}
