/*
 * Stand-in for the video site, which can't be reached here. It is an HTTP proxy:
 * point a JVM's http.proxyHost/http.proxyPort at it and the SDK's own URLs reach it.
 * It serves a folder of test videos, one folder per video id holding title.txt,
 * the thumbnail mqdefault.jpg and media files named <itag>.<extension>:
 *   /watch?v=<id>                      the watch page with both stream maps
 *   /videoplayback?id=&itag=&signature the media of a stream it listed, signed as listed
 *   /vi/<id>/mqdefault.jpg             the thumbnail
 * and 404 for anything else. Run: java stubs/site/VideoSite.java [port] [folder]
 */
package site;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class VideoSite {
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port, new File(args.length > 1 ? args[1] : "stubs/videos"));
		System.out.println("video site stand-in: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
	}

	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			byte[] body = answer(folder, exchange.getRequestURI());
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null)
					out.write(body);
			}
		});
		server.start();
		return server;
	}

	static byte[] answer(File folder, URI uri) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String field : String.valueOf(uri.getRawQuery()).split("&")) {
			String[] pair = field.split("=", 2);
			query.put(pair[0], URLDecoder.decode(pair.length > 1 ? pair[1] : "", StandardCharsets.UTF_8));
		}
		if (uri.getPath().equals("/watch"))
			return page(new File(folder, String.valueOf(query.get("v"))), uri.getHost());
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
			String url = "http://" + host + "/videoplayback?id=" + video.getName() + "&itag=" + itag;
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
