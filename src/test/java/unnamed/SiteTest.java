/*
 * Base class for the Robolectric tests. It starts the local video site once per JVM and routes all
 * HTTP and HTTPS traffic through it as a proxy. Before each test it resets shared SDK state and
 * builds a fresh activity. Its helpers run the link-fetch task directly and read back queued
 * downloads, resource ids and the latest alert.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;

import java.io.File;
import java.lang.reflect.Constructor;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import site.VideoSite;
import yt.sdk.access.YTSDK;

/** An activity of a host app, with the video site's stand-in reached as the JVM's proxy. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class SiteTest {
	/**
	 * Port of the proxy; it stays 0 until the site starts, so later test classes reuse the same
	 * site.
	 */
	static int site;
	Activity activity;

	@BeforeClass
	public static void startSite() throws Exception {
		if (site == 0)
			site = VideoSite.start(new File("stubs/videos"));
		// Lets HttpsURLConnection trust the site's certificate, which VideoSite generates when it
		// starts.
		HttpsURLConnection.setDefaultSSLSocketFactory(VideoSite.tls.getSocketFactory());
		for (String scheme : new String[] { "http", "https" }) {
			// Points both schemes at the local proxy, so every URL opened through java.net reaches
			// the site.
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(site));
		}
	}
	@Before
	public void setUp() {
		// Runs AsyncTasks on the calling thread, so doInBackground finishes inside execute.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Drops the shared Downloader so that no instance carries over from an earlier test.
		Downloader.instance = null;
		DialogConfig.setDialogLayout(-1);
		DialogConfig.setPreviewEnabled(false);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Starts LinkFetchTask as download() does once the licence check has passed. */
	void fetch(String videoId, YTSDK.DownloadFormat format) throws Exception {
		DownloadDialog downloadDialog = DownloadDialog.getInstance(activity);
		// Sets the mode directly, skipping the network and authorization checks in download().
		downloadDialog.format = format;
		Constructor<DownloadDialog.LinkFetchTask> task = DownloadDialog.LinkFetchTask.class
				.getDeclaredConstructor(DownloadDialog.class, Activity.class);
		task.setAccessible(true);
		task.newInstance(downloadDialog, activity).execute(videoId);
		// Runs posted UI work, such as onPostExecute and showing dialogs, before returning.
		shadowMainLooper().idle();
	}
	ShadowDownloadManager downloads() {
		return shadowOf(activity.getSystemService(DownloadManager.class));
	}
	int id(String type, String name) {
		// Returns 0 when the app has no resource by that name.
		return Utils.getResourceId(activity, type, name);
	}
	static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
