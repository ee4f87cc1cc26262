/*
 * Local stand-in for the CogServ HTTP server (Cogitant queries over HTTP), for development and tests;
 * not the real product.
 * Start: java -cp target/classes cogitant.server.CogServServer [-port 8080] [-address 127.0.0.1]
 * Paths, under any base path:
 *   GET  .../login?pw=user:password   opens a session; the sign-in is a plain stand-in that accepts
 *                                      anyone: <session id="S" encodedUrl="login/S"/>
 *   POST .../cogitant/S?what=cogitantcs a <cogitantquery> document; answers the <cogitantanswer> document
 *   GET  .../cogitant/S?what=logout    closes the session
 *   GET  .../monitor/S                 a page describing the session's environments
 */
package cogitant.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CogServServer {

	private final Map<String, CogitantSession> sessions = new ConcurrentHashMap<>();
	private final AtomicInteger sessionCount = new AtomicInteger();

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(CogitantSession.option(args, "-port", "8080"));
		InetAddress address = InetAddress.getByName(CogitantSession.option(args, "-address", "127.0.0.1"));
		HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
		CogServServer cogserv = new CogServServer();
		server.createContext("/", cogserv::handle);
		server.start();
		System.out.println("CogServ stand-in listening on http://" + address.getHostAddress() + ":" + server.getAddress().getPort() + "/");
	}

	void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String what = exchange.getRequestURI().getQuery();
			String last = path.substring(path.lastIndexOf('/') + 1);
			String parent = path.substring(0, Math.max(path.lastIndexOf('/'), 0));
			parent = parent.substring(parent.lastIndexOf('/') + 1);
			CogitantSession session = sessions.get(last);
			if (last.equals("login")) {
				String id = "s" + sessionCount.incrementAndGet();
				sessions.put(id, new CogitantSession());
				reply(exchange, 200, "text/xml", "<session id=\"" + id + "\" encodedUrl=\"login/" + id + "\"/>");
			} else if (session == null || !(parent.equals("cogitant") || parent.equals("monitor"))) {
				reply(exchange, 404, "text/plain", "no such session or page: " + path);
			} else if (parent.equals("monitor")) {
				StringBuilder page = new StringBuilder("<html><body><h1>Session " + last + "</h1><pre>\n");
				for (String line : session.describe()) page.append(CogitantSession.escape(line)).append('\n');
				reply(exchange, 200, "text/html", page.append("</pre></body></html>\n").toString());
			} else if ("what=logout".equals(what)) {
				sessions.remove(last);
				reply(exchange, 200, "text/xml", "<cogitantanswer>\n<logout/>\n</cogitantanswer>\n");
			} else if ("what=cogitantcs".equals(what)) {
				String query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				reply(exchange, 200, "text/xml", String.join("\n", session.answer(query)) + "\n");
			} else {
				reply(exchange, 400, "text/plain", "unknown request: " + what);
			}
		} finally {
			exchange.close();
		}
	}

	private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + ";charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
