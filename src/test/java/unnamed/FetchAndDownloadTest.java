/*
 * End-to-end tests against the local video site. The fetch task parses the tinyclip01 watch page
 * and queues a download, and the queued URL serves the stub file's bytes. Fetching novideo, or
 * webmonly01 in either mode, ends in a Download failed alert with nothing queued. The receiver
 * posts a notification on completion and opens the downloads list on a click. The parser's rules
 * are also checked directly on a hand-made stream map.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;

import yt.sdk.access.YTSDK;

public class FetchAndDownloadTest extends SiteTest {
	@Test
	public void mp4DownloadsTheLastMp4Format() throws Exception {
		// MP4 mode is expected to pick itag 22, the later of the two MP4 entries, 18 and 22.
		fetch("tinyclip01", YTSDK.DownloadFormat.downloadmp4);
		assertEquals(1, downloads().getRequestCount());
		ShadowRequest request = shadowOf(downloads().getRequest(0));
		assertEquals("22", request.getUri().getQueryParameter("itag"));
		assertEquals("Tiny_test_clip___co", request.getTitle().toString());
		assertTrue(request.getDestination().getPath().endsWith("/downloads/Tiny_test_clip___co.mp4"));
		// Fetches the queued URL through the proxy; the site serves the media only when the
		// signature in the URL matches the one it listed.
		try (InputStream in = new URL(request.getUri().toString()).openStream()) {
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/videos/tinyclip01/22.mp4")), in.readAllBytes());
		}
	}
	@Test
	public void mp3DownloadsTheAudioEntry() throws Exception {
		fetch("tinyclip01", YTSDK.DownloadFormat.downloadmp3);
		ShadowRequest request = shadowOf(downloads().getRequest(0));
		// MP3 mode queues the itag-18 MP4 stream but gives the file an .mp3 extension.
		assertEquals("18", request.getUri().getQueryParameter("itag"));
		assertTrue(request.getDestination().getPath().endsWith("/downloads/Tiny_test_clip___co.mp3"));
	}
	@Test
	public void unknownVideoOrMissingFormatShowsDownloadFailed() throws Exception {
		fetch("novideo", YTSDK.DownloadFormat.downloadmp4);
		assertEquals("Download failed", shadowOf(alert()).getTitle().toString());
		for (YTSDK.DownloadFormat format : new YTSDK.DownloadFormat[] { YTSDK.DownloadFormat.downloadmp4,
				YTSDK.DownloadFormat.downloadmp3 }) {
			// Clears the recorded dialogs so alert() returns the one from this fetch.
			ShadowAlertDialog.reset();
			fetch("webmonly01", format);
			assertEquals("Download failed", shadowOf(alert()).getTitle().toString());
		}
		// Across all three failing fetches, no request is queued.
		assertEquals(0, downloads().getRequestCount());
	}
	@Test
	public void receiverNotifiesAndOpensTheDownloadsList() throws Exception {
		fetch("tinyclip01", YTSDK.DownloadFormat.downloadmp4);
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		// Broadcasts are delivered on the main looper, so the looper is run until idle before
		// checking.
		shadowMainLooper().idle();
		List<Notification> notifications = shadowOf(activity.getSystemService(NotificationManager.class))
				.getAllNotifications();
		assertEquals(1, notifications.size());
		assertEquals("Tiny_test_clip___co", shadowOf(notifications.get(0)).getContentTitle().toString());
		// A click broadcast carries no id; the receiver only opens the downloads list.
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
		shadowMainLooper().idle();
		// The receiver's startActivity is recorded on the application's shadow.
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS,
				shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
	}
	@Test
	public void parserRules() {
		VideoPageParser parser = new VideoPageParser(activity);
		parser.title = "A b";
		String muxed = "type=video%2Fmp4\\u0026itag=18\\u0026url=http%3A%2F%2Fh%2Fv%3Fq%3Dx+y\\u0026sig=S.1,"
				+ "itag=43\\u0026type=a,itag=17\\u0026url=http:\\/\\/h\\/w";
		// The extra itag-140 entry is loaded but does not appear in the muxed map, so no format is
		// made for it.
		parser.loadStreams(muxed + ",itag=140\\u0026url=http%3A%2F%2Fh%2Fa");
		assertEquals("ok", parser.decodeStreams(muxed));
		List<VideoFormat> formats = parser.getFormats();
		// That leaves two formats, itag 18 then itag 17, in the order of the muxed map.
		assertEquals(2, formats.size());
		// Fields are percent-decoded after + becomes a space, and sig is appended as
		// &signature=S.1.
		assertEquals("http://h/v?q=x y&signature=S.1", formats.get(0).streamUrl);
		// The title "A b" is encoded as A%20b.
		assertEquals("http://h/v?q=x y&signature=S.1&title=A%20b", formats.get(0).downloadUrl);
		assertEquals("MP4 360p", formats.get(0).label);
		assertEquals("http://h/w", formats.get(1).streamUrl);
		assertEquals("3gp", formats.get(1).extension);
		assertEquals("a", VideoPageParser.findFirst("x<title>a</title>", "<title>(.*?)</title>"));
		assertNull(VideoPageParser.findFirst("x", "<title>(.*?)</title>"));
		// A null map returns "e" before unescape runs.
		assertNotEquals("ok", new VideoPageParser(activity).decodeStreams(null));
	}
}
