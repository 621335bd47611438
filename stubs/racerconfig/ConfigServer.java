// Stand-in for the racing game's config server (a game server that can't be had). It listens on
// loopback only, at the port that the string racer_config_url names, and answers GET
// /racer/config/<game id> with that game id's entry of its own table (404 for an unknown id).
package racerconfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ConfigServer {

	public static final int PORT = 18730;
	public static final String PATH = "/racer/config/";

	/** Game id to answer: "0" is the official release. */
	private static final Map<String, String> table = new HashMap<String, String>();
	static {
		table.put("10086", "0");
	}

	/**
	 * Each Robolectric sandbox loads its own copy of this class, so the one server of the JVM is
	 * kept in the system properties, and it answers from the table of the sandbox that started it
	 * last.
	 */
	public static synchronized void start() throws IOException {
		HttpServer server = (HttpServer) System.getProperties().get(ConfigServer.class.getName());
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
			server.start();
			System.getProperties().put(ConfigServer.class.getName(), server);
		} else {
			server.removeContext(PATH);
		}
		server.createContext(PATH, ConfigServer::handle);
	}

	public static synchronized void setAnswer(String gameId, String answer) {
		table.put(gameId, answer);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String id = exchange.getRequestURI().getPath().substring(PATH.length());
		String answer;
		synchronized (ConfigServer.class) {
			answer = table.get(id);
		}
		byte[] body = (answer == null ? "unknown game" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}
}
