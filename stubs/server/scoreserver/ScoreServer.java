// Stand-in for the game's score server (a game's server, not rebuilt here): a small HTTP server on
// this machine that keeps the scores it is sent, per game and per UTC day, and answers the lists.
//   GET /submit?game=G&name=N&score=S&country=C   -> "OK" (name kept as sent, URL-encoded)
//   GET /top?game=G&order=asc|desc&limit=L         -> today's scores, one "name\tscore\tcountry" a line
// Run alone: java scoreserver.ScoreServer [port]
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
	private final HttpServer server;
	private final Map<String, List<String[]>> scores = new HashMap<String, List<String[]>>();

	public ScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/submit", this::submit);
		server.createContext("/top", this::top);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) q.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return q;
	}

	private static String today(String game) {
		return game + "/" + LocalDate.now(ZoneOffset.UTC);
	}

	private void submit(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		try {
			Long.parseLong(q.get("score"));
		} catch (NumberFormatException e) {
			answer(ex, 400, "bad score");
			return;
		}
		if (q.get("game") == null || q.get("name") == null || q.get("name").isEmpty()) {
			answer(ex, 400, "missing field");
			return;
		}
		synchronized (scores) {
			scores.computeIfAbsent(today(q.get("game")), k -> new ArrayList<String[]>())
					.add(new String[] { q.get("name"), q.get("score"), q.getOrDefault("country", "") });
		}
		answer(ex, 200, "OK");
	}

	private void top(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		List<String[]> list;
		synchronized (scores) {
			list = new ArrayList<String[]>(scores.getOrDefault(today(q.get("game")), new ArrayList<String[]>()));
		}
		Comparator<String[]> byScore = Comparator.comparingLong(s -> Long.parseLong(s[1]));
		list.sort("desc".equals(q.get("order")) ? byScore.reversed() : byScore);
		int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : list.size();
		StringBuilder body = new StringBuilder();
		for (String[] s : list.subList(0, Math.min(limit, list.size()))) {
			body.append(s[0]).append('\t').append(s[1]).append('\t').append(s[2]).append('\n');
		}
		answer(ex, 200, body.toString());
	}

	private static void answer(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		ScoreServer s = new ScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
		System.out.println("Score server stand-in on http://localhost:" + s.getPort());
	}
}
