/* Stands in for the update and recommended-apps server (ConfigServer.SERVER_URL): the JDK's HttpServer on 127.0.0.1 serving the static files of stubs/server/. */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LoopbackServer {
	/** The address the files name (the README's python server); rewritten to this server's own. */
	private static final String BY_HAND = "http://127.0.0.1:8000";
	private static final File ROOT = new File("stubs/server");

	private final HttpServer server;
	public final String url;

	/** Serves stubs/server/ on a free loopback port; url is its base, e.g. http://127.0.0.1:41234. */
	public LoopbackServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(ROOT, exchange.getRequestURI().getPath());
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				byte[] body = Files.readAllBytes(file.toPath());
				if (file.getName().endsWith(".txt")) {
					body = new String(body, StandardCharsets.UTF_8).replace(BY_HAND, url)
							.getBytes(StandardCharsets.UTF_8);
				}
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
