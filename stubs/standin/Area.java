/*
 * Stand-in network: one area of it (a host, or some paths on a host). StandIn asks each area in
 * turn; the first that takes the request answers it.
 */
package standin;

import java.io.IOException;

import com.sun.net.httpserver.HttpExchange;

public interface Area {
	/**
	 * Answers the request and returns true when host and path are this area's; returns false,
	 * without touching the exchange, to pass it on. host is lower case without a port.
	 */
	boolean serve(String host, String path, HttpExchange exchange) throws IOException;
}
