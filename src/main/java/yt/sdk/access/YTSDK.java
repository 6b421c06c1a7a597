/*
 * Declares the modes a download call can take: MP4, MP3 or a dialog for choosing the format.
 */
package yt.sdk.access;

public class YTSDK {
	public enum DownloadFormat {
		downloadmp4, downloadmp3, showdialog
	}
}
