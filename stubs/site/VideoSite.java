/*
 * Stand-in for the video site, which can't be reached here. It is an HTTP proxy: point a JVM's
 * http(s).proxyHost/http(s).proxyPort at it and the SDK's own URLs reach it. HTTPS is tunnelled to
 * a server with a certificate for www.youtube.com made at start, trusted through VideoSite.tls.
 * It serves a folder of test videos, one folder per video id holding title.txt,
 * the thumbnail mqdefault.jpg and media files named <itag>.<extension>:
 *   /watch?v=<id>                      the watch page with both stream maps, over HTTPS only
 *   /videoplayback?id=&itag=&signature the media of a stream it listed, signed as listed
 *   /vi/<id>/mqdefault.jpg             the thumbnail
 * and 404 for anything else.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class VideoSite {
	public static SSLContext tls;

	/** Starts the proxy on a free port and returns that port. */
	public static int start(File folder) throws Exception {
		File store = File.createTempFile("site", ".p12");
		store.delete();
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC",
				"-dname", "CN=www.youtube.com", "-keystore", store.getPath(),
				"-storepass", "stand-in").inheritIO().start().waitFor();
		KeyStore keys = KeyStore.getInstance(store, "stand-in".toCharArray());
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
		keyManagers.init(keys, "stand-in".toCharArray());
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
		trustManagers.init(keys);
		tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls));
		for (HttpServer server : new HttpServer[] { plain, secure }) {
			server.createContext("/", exchange -> {
				byte[] body = answer(folder, exchange);
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					if (body != null)
						out.write(body);
				}
			});
			server.start();
		}
		ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			while (true)
				try {
					Socket client = proxy.accept();
					new Thread(() -> tunnel(client, plain.getAddress().getPort(), secure.getAddress().getPort())).start();
				} catch (IOException e) {
					return;
				}
		}).start();
		return proxy.getLocalPort();
	}

	/** Passes a CONNECT request's connection on to the HTTPS server, any other one to the HTTP server. */
	static void tunnel(Socket client, int plain, int secure) {
		try (client) {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			for (int last = 0, b; last != 0x0d0a0d0a; last = last << 8 | b, head.write(b))
				if ((b = in.read()) < 0)
					return;
			boolean connect = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
			try (Socket server = new Socket(InetAddress.getByName("127.0.0.1"), connect ? secure : plain)) {
				if (connect)
					client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
				else
					server.getOutputStream().write(head.toByteArray());
				new Thread(() -> {
					try {
						in.transferTo(server.getOutputStream());
						server.shutdownOutput();
					} catch (IOException e) {
					}
				}).start();
				server.getInputStream().transferTo(client.getOutputStream());
			}
		} catch (IOException e) {
		}
	}

	static byte[] answer(File folder, HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		Map<String, String> query = new HashMap<>();
		for (String field : String.valueOf(uri.getRawQuery()).split("&")) {
			String[] pair = field.split("=", 2);
			query.put(pair[0], URLDecoder.decode(pair.length > 1 ? pair[1] : "", StandardCharsets.UTF_8));
		}
		if (uri.getPath().equals("/watch") && exchange instanceof HttpsExchange)
			return page(new File(folder, String.valueOf(query.get("v"))), exchange.getRequestHeaders().getFirst("Host"));
		if (uri.getPath().matches("/vi/[^/]+/mqdefault\\.jpg"))
			return read(new File(folder, uri.getPath().substring(4)));
		File video = new File(folder, String.valueOf(query.get("id")));
		String itag = query.get("itag");
		if (uri.getPath().equals("/videoplayback") && signature(video, itag).equals(query.get("signature")))
			for (File media : files(video))
				if (media.getName().startsWith(itag + "."))
					return read(media);
		return null;
	}

	/** The watch page: the title, the player script and the muxed (itag < 100) and adaptive stream maps. */
	static byte[] page(File video, String host) throws IOException {
		byte[] title = read(new File(video, "title.txt"));
		if (title == null)
			return null;
		StringBuilder muxed = new StringBuilder(), adaptive = new StringBuilder();
		for (File media : files(video)) {
			String itag = media.getName().split("\\.")[0];
			String url = "https://" + host + "/videoplayback?id=" + video.getName() + "&itag=" + itag;
			StringBuilder map = Integer.parseInt(itag) < 100 ? muxed : adaptive;
			map.append(map.length() > 0 ? "," : "").append("itag=").append(itag)
					.append("\\u0026url=").append(URLEncoder.encode(url, StandardCharsets.UTF_8))
					.append("\\u0026sig=").append(signature(video, itag));
		}
		String name = new String(title, StandardCharsets.UTF_8).trim().replace("&", "&amp;").replace("<", "&lt;");
		return ("<html><head><title>" + name + " - YouTube</title></head><body><script>var ytplayer = {"
				+ "\"assets\": {\"js\": \"\\/\\/s.ytimg.com\\/yts\\/jsbin\\/player.js\"}, \"args\": {"
				+ "\"url_encoded_fmt_stream_map\": \"" + muxed + "\", \"adaptive_fmts\": \"" + adaptive
				+ "\"}};</script></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/** The media files of a video, by itag. */
	static File[] files(File video) {
		File[] files = video.listFiles((dir, name) -> name.matches("\\d+\\..+"));
		files = files == null ? new File[0] : files;
		Arrays.sort(files, Comparator.comparingInt(f -> Integer.parseInt(f.getName().split("\\.")[0])));
		return files;
	}

	static String signature(File video, String itag) {
		return Integer.toHexString((video.getName() + "/" + itag).hashCode());
	}

	static byte[] read(File file) throws IOException {
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}
}
