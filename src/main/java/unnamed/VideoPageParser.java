package unnamed;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads a watch page's stream maps into the video's formats. */
public class VideoPageParser {
	Context context;
	String title;
	String playerUrl;
	private final Map<String, Map<String, String>> streams = new HashMap<String, Map<String, String>>();
	private final List<VideoFormat> formats = new ArrayList<VideoFormat>();

	public VideoPageParser(Context context) {
		this.context = context;
	}
	/** The first group of the first match of regex in text, or null. */
	public static String findFirst(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.find() ? m.group(1) : null;
	}
	/** Reads every entry of the given stream maps (a JSON string, entries split by commas), by itag. */
	public void loadStreams(String maps) {
		for (String entry : unescape(maps).split(",")) {
			Map<String, String> fields = new HashMap<String, String>();
			for (String field : entry.split("&")) {
				int eq = field.indexOf('=');
				if (eq > 0)
					fields.put(field.substring(0, eq),
							Uri.decode(field.substring(eq + 1).replace('+', ' ')));
			}
			if (fields.containsKey("itag") && fields.containsKey("url"))
				streams.put(fields.get("itag"), fields);
		}
	}
	/** Makes the formats of the muxed stream map: "ok" when it made any. */
	public String decodeStreams(String streamMap) {
		if (Utils.isEmpty(streamMap))
			return "e";
		for (String entry : unescape(streamMap).split(",")) {
			Map<String, String> stream = streams.get(findFirst(entry, "(?:^|&)itag=(\\d+)"));
			if (stream == null)
				continue;
			VideoFormat format = new VideoFormat();
			format.itag = Integer.parseInt(stream.get("itag"));
			format.label = FormatNames.getLabel(format.itag, context);
			format.extension = FormatNames.getExtension(format.itag);
			format.streamUrl = stream.get("url")
					+ (stream.containsKey("sig") ? "&signature=" + stream.get("sig") : "");
			format.downloadUrl = format.streamUrl + "&title=" + Uri.encode(title);
			formats.add(format);
		}
		return formats.isEmpty() ? "e" : "ok";
	}
	public List<VideoFormat> getFormats() {
		return formats;
	}
	/** Undoes a JSON string's escapes (\\uXXXX, \\/ and the like). */
	private static String unescape(String json) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (c == '\\' && i + 1 < json.length()) {
				c = json.charAt(++i);
				if (c == 'u') {
					c = (char) Integer.parseInt(json.substring(i + 1, i + 5), 16);
					i += 4;
				}
			}
			out.append(c);
		}
		return out.toString();
	}
}
