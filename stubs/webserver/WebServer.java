/*
 * Stand-in for the web servers the program names: the image host of From Http and the upload
 * handler (handleUploadImg.php) of Upload. Serves one folder on a local port:
 *   java -cp target/classes webserver.WebServer PORT FOLDER
 * GET gives the named file of the folder, POST stores the request body there under a new name.
 */
package webserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class WebServer {
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Serving " + args[1] + " on http://127.0.0.1:" + args[0] + "/");
	}

	/** Starts serving the folder on the loopback port; port 0 takes a free one. */
	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange, folder);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange, File folder) throws IOException {
		String method = exchange.getRequestMethod();
		if (method.equals("GET")) {
			File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
			if (!file.isFile()) {
				reply(exchange, 404, "text/plain", "Not found\n".getBytes("UTF-8"));
				return;
			}
			String name = file.getName().toLowerCase();
			String type = name.endsWith(".png") ? "image/png"
					: name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "text/plain";
			reply(exchange, 200, type, Files.readAllBytes(file.toPath()));
		} else if (method.equals("POST")) {
			File file = File.createTempFile("upload-", ".png", folder);
			try (InputStream in = exchange.getRequestBody()) {
				Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
			String line = "Stored " + file.getName() + " (" + file.length() + " bytes)\n";
			reply(exchange, 200, "text/plain", line.getBytes("UTF-8"));
		} else {
			reply(exchange, 405, "text/plain", "Method not allowed\n".getBytes("UTF-8"));
		}
	}

	private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
