/*
 * Stand-in for the magazine feed server: a small HTTP server on 127.0.0.1:8080 that serves the
 * catalogue files kept beside it in stubs/feed/files (the language list, editions, each edition's
 * magazines, a cover, a PDF, an ePUB, chapter MP3s and the more-apps page). A file it does not
 * have answers 404. It is compiled with the tests, which start it themselves.
 */
package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FeedServer {
	private static final int PORT = 8080;
	private static final File FILES = new File("stubs/feed/files");
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(FILES, exchange.getRequestURI().getPath());
				if (file.isFile()) {
					byte[] body = Files.readAllBytes(file.toPath());
					exchange.sendResponseHeaders(200, body.length);
					OutputStream output = exchange.getResponseBody();
					output.write(body);
					output.close();
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			}
		});
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}
}
