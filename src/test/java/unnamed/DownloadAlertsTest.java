/*
 * Tests the alerts raised by DownloadDialog.download before any page is fetched: no network, a
 * null video id, and the authorization check. ServerAuth refuses every app, so the check shows its
 * alert and ends the SdkSession. The no-network and authorization cases also confirm that nothing
 * is queued.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import org.junit.Test;

import yt.sdk.access.YTSDK;

public class DownloadAlertsTest extends SiteTest {
	private void download(String videoId) {
		DownloadDialog.getInstance(activity).download(activity, videoId, YTSDK.DownloadFormat.downloadmp4);
	}
	@Test
	public void noNetworkShowsTheConnectionError() {
		// The shadow reports no active network, so Utils.isNetworkAvailable returns false.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		download("tinyclip01");
		assertEquals("Connection error", shadowOf(alert()).getTitle().toString());
		assertEquals(0, downloads().getRequestCount());
	}
	@Test
	public void nullVideoIdShowsItsAlert() {
		download(null);
		assertEquals("No video ID was given.", shadowOf(alert()).getMessage().toString());
	}
	@Test
	public void licenceServerRefusesAndEndsTheSession() {
		// With a network and a valid id, the call reaches ServerAuth, which always refuses.
		download("tinyclip01");
		assertEquals("Authorization failed", shadowOf(alert()).getTitle().toString());
		assertFalse(SdkSession.isReady(activity));
		assertEquals(0, downloads().getRequestCount());
	}
}
