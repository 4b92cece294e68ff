/*
 * Stand-in for the recitation server that RecitationDownloadService.url names, which cannot be
 * had here: an HTTP file server on 127.0.0.1 that hands out the files under a folder, and answers
 * 404 for a missing one. The service asks for <url>/<reciter>/<sss><aaa>.mp3, bismillah.mp3 and
 * audhubillah.mp3. Compiled with the tests; started by hand (after mvn test-compile) with
 *   java -cp target/test-classes recitationserver.RecitationServer <folder> [port]
 */
package recitationserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class RecitationServer {

	private final HttpServer server;

	public RecitationServer(final File folder, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getSchemeSpecificPart()).getCanonicalFile();
			if (file.isFile() && file.getPath().startsWith(folder.getCanonicalPath())) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}

	/** The address to put in RecitationDownloadService.url. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		RecitationServer server = new RecitationServer(new File(args[0]),
				args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Serving " + args[0] + " at " + server.getUrl());
	}
}
