/*
 * Pairs a video id with its list of formats.
 */
package unnamed;

import java.util.List;

public class VideoInfo {
	List<VideoFormat> formats;
	String videoId;
}
