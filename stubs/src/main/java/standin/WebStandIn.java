// Stand-in for the maker's web servers (http://cms.example/, http://schema.example/,
// http://utlf.example/, ...): serves the files of a folder laid out as <folder>/<host>/<path>.
// Programs reach it as their HTTP proxy (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=N), so the
// request line carries the full URL. A missing file gives 404.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WebStandIn {
	public static final int DEFAULT_PORT = 8089;

	// Serves folder on port (0: a free one) until stopped.
	public static HttpServer start(Path folder, int port) throws IOException {
		final Path root = folder.toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", ex -> {
			try {
				Path file = file(root, ex);
				if (file == null || !Files.isRegularFile(file)) {
					System.err.println("WebStandIn: 404 " + ex.getRequestURI());
					ex.sendResponseHeaders(404, -1);
					return;
				}
				byte[] body = Files.readAllBytes(file);
				String type = URLConnection.guessContentTypeFromName(file.toString());
				ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
				ex.sendResponseHeaders(200, body.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
			} finally {
				ex.close();
			}
		});
		server.start();
		return server;
	}

	// The file for the full URL of a proxy request; none outside the host's folder.
	private static Path file(Path root, HttpExchange ex) {
		URI uri = ex.getRequestURI();
		String host = uri.getHost();
		if (host == null) { return null; }
		Path file = root.resolve(host).resolve("." + uri.getPath()).normalize();
		return file.startsWith(root.resolve(host)) ? file : null;
	}

	// WebStandIn [FOLDER [PORT]]: defaults stubs/web and 8089
	public static void main(String[] args) throws IOException {
		Path folder = Paths.get(args.length > 0 ? args[0] : "stubs/web");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
		HttpServer server = start(folder, port);
		System.err.println("WebStandIn: serving " + folder.toAbsolutePath() + " on localhost:" + server.getAddress().getPort());
	}
}
