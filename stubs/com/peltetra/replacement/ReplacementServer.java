/*
 * Small working replacement, on 127.0.0.1, for the photo server JPhotoServer posts to and for the
 * update server that serves app.v80 and notifyapi9plus.html. The app reaches it through the
 * "photoServerUrl" and "updateServer" preferences.
 *
 * POST /jphoto/doodlespeak/postimg with a form field jpg= or png= (Base64 image): the image is
 * kept in the folder and the answer is file=<name>&success=true, or error=...&success=false when it
 * is not an image.
 * GET /<name>: the file of that name in the folder.
 *
 * Start by hand: java -cp target/classes com.peltetra.replacement.ReplacementServer [port] [folder]
 */
package com.peltetra.replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

public class ReplacementServer {
	private final HttpServer mServer;
	private final File mFolder;

	public ReplacementServer(int port, final File folder) throws IOException {
		mFolder = folder;
		folder.mkdirs();
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/jphoto/doodlespeak/postimg", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				answer(exchange, 200, postImage(body).getBytes(StandardCharsets.UTF_8));
			}
		});
		mServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(mFolder, new File(exchange.getRequestURI().getPath()).getName());
				if (file.isFile()) {
					exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
					answer(exchange, 200, Files.readAllBytes(file.toPath()));
				} else
					answer(exchange, 404, new byte[0]);
			}
		});
		mServer.start();
	}

	/** The port it listens on, useful when started on port 0. */
	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	private String postImage(String body) throws IOException {
		String answer = "error=no image&success=false";
		for (String field : body.split("&")) {
			int eq = field.indexOf('=');
			String name = eq < 0 ? field : field.substring(0, eq);
			if (eq > 0 && (name.equals("jpg") || name.equals("png"))) {
				byte[] image;
				try {
					image = Base64.getDecoder().decode(URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
				} catch (IllegalArgumentException e) {
					return answer;
				}
				if (ImageIO.read(new ByteArrayInputStream(image)) == null)
					return answer;
				File kept = new File(mFolder, "posted-" + System.nanoTime() + "." + name);
				Files.write(kept.toPath(), image);
				return "file=" + kept.getName() + "&success=true";
			}
		}
		return answer;
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File folder = new File(args.length > 1 ? args[1] : "server");
		ReplacementServer server = new ReplacementServer(port, folder);
		System.out.println("Replacement server on http://127.0.0.1:" + server.getPort() + "/ serving " + folder.getAbsolutePath());
	}
}
