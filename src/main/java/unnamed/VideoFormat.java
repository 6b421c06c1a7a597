/*
 * Holds one downloadable stream, filled in by VideoPageParser.decodeStreams.
 */
package unnamed;

public class VideoFormat {
	String downloadUrl;
	String streamUrl;
	String extension;
	String label;
	int itag;
}
