package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the game's server, which cannot be had here: a loopback HTTP server that keeps
 * what it is sent and answers from that. PUT stores a file at its path; POST appends a JSON object
 * (gzip-encoded or not) to the array at its path and answers {"count":n}; GET answers the file
 * stored at the path, else that array, ordered by a numeric field, highest first, when the query
 * is sort=field. Run it with {@code java server.StandInServer [port]} (default 8765, the net
 * addin's default address), or build one in a test with port 0 and point the "net.server"
 * system property at {@link #getAddress()}.
 */
public final class StandInServer {

	private final HttpServer http;

	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private final Map<String, List<String>> posts = new HashMap<String, List<String>>();

	public StandInServer(int port) throws IOException {
		this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		this.http.createContext("/", this::handle);
		this.http.start();
	}

	public String getAddress() {
		return "http://127.0.0.1:" + this.http.getAddress().getPort() + "/";
	}

	public void stop() {
		this.http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		byte[] answer;
		synchronized (this) {
			switch (exchange.getRequestMethod()) {
			case "PUT":
				this.files.put(path, readBody(exchange));
				answer = new byte[0];
				break;
			case "POST":
				List<String> list = this.posts.computeIfAbsent(path, k -> new ArrayList<String>());
				list.add(new String(readBody(exchange), StandardCharsets.UTF_8));
				answer = ("{\"count\":" + list.size() + "}").getBytes(StandardCharsets.UTF_8);
				break;
			case "GET":
				answer = this.files.get(path);
				if (answer == null) {
					answer = this.array(path, exchange.getRequestURI().getQuery());
				}
				break;
			default:
				exchange.sendResponseHeaders(405, -1);
				exchange.close();
				return;
			}
		}
		exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private byte[] array(String path, String query) {
		List<String> list = new ArrayList<String>(this.posts.getOrDefault(path, new ArrayList<String>()));
		if (query != null && query.startsWith("sort=")) {
			Pattern field = Pattern.compile("\"" + Pattern.quote(query.substring(5))
					+ "\"\\s*:\\s*\"?(-?[0-9.]+)");
			list.sort(Comparator.comparingDouble((String entry) -> {
				Matcher m = field.matcher(entry);
				return m.find() ? Double.parseDouble(m.group(1)) : Double.NEGATIVE_INFINITY;
			}).reversed());
		}
		return ("[" + String.join(",", list) + "]").getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		try (InputStream body = in) {
			return body.readAllBytes();
		}
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Stand-in server at " + server.getAddress());
	}
}
