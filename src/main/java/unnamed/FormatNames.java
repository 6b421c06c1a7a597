/*
 * Maps a stream's itag to a display label and a file extension, with fallbacks for itags not in
 * the table.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The label and file extension of each of the site's formats, by itag. */
public class FormatNames {
	/**
	 * Each value is a two-element array {label, extension}, filled once by the static block.
	 */
	private static final Map<Integer, String[]> NAMES = new HashMap<Integer, String[]>();
	static {
		name(5, "FLV 240p", "flv");
		name(17, "3GP 144p", "3gp");
		name(18, "MP4 360p", "mp4");
		name(22, "MP4 720p", "mp4");
		name(34, "FLV 360p", "flv");
		name(35, "FLV 480p", "flv");
		name(36, "3GP 240p", "3gp");
		name(43, "WebM 360p", "webm");
		name(140, "M4A audio 128k", "m4a");
		name(500, "Audio (MP3)", "mp3");
	}

	private static void name(int itag, String label, String extension) {
		NAMES.put(itag, new String[] { label, extension });
	}
	public static String getLabel(int itag, Context context) {
		String[] name = NAMES.get(itag);
		// An itag not in the table gets a generic label; for example, 999 gives "Format 999".
		return name != null ? name[0] : "Format " + itag;
	}
	public static String getExtension(int itag) {
		String[] name = NAMES.get(itag);
		// An itag not in the table is saved as an mp4 file.
		return name != null ? name[1] : "mp4";
	}
}
