/*
 * Sends downloads to the system DownloadManager and reacts to its broadcasts. DownloadTask runs
 * off the UI thread and builds each request, taking the file name from the download URL's title
 * query parameter. The receiver answers a tap on a download notification by opening the system
 * downloads list. For any other broadcast it looks up the download's row and posts a completion
 * notification titled from that row. Both parts read the downloadManager field, and the receiver
 * also reads notificationManager, so these must be set before either runs.
 */
package unnamed;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

/** Hands the chosen format to the system's DownloadManager. */
public class Downloader {
	/**
	 * Shared static instance, which SiteTest clears before every test.
	 */
	static Downloader instance;
	Context context;
	DownloadManager downloadManager;
	NotificationManager notificationManager;
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
				ctx.startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return;
			}
			// Falls back to -1 when the broadcast carries no download id.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
			if (cursor.moveToFirst()) {
				Notification notification = new Notification.Builder(ctx)
						.setSmallIcon(android.R.drawable.stat_sys_download_done)
						.setContentTitle(cursor.getString(cursor
								.getColumnIndex(DownloadManager.COLUMN_TITLE)))
						.setContentText("Download complete").build();
				// The download id, narrowed to int, doubles as the notification id, so a second
				// completion of the same download replaces its notification.
				notificationManager.notify((int) id, notification);
			}
			cursor.close();
		}
	};

	/** Enqueues {downloadUrl, streamUrl, extension}, saved as downloads/title.extension. */
	class DownloadTask extends AsyncTask<String, Void, Long> {
		@Override
		protected Long doInBackground(String... data) {
			Uri uri = Uri.parse(data[0]);
			String title = uri.getQueryParameter("title");
			// The file lands under external storage plus DownloadDialog.downloadPath; for the
			// title Tiny_test_clip___co and extension mp4, the tests see a path ending in
			// /downloads/Tiny_test_clip___co.mp4.
			File file = new File(Environment.getExternalStorageDirectory()
					+ DownloadDialog.downloadPath, title + "." + data[2]);
			DownloadManager.Request request = new DownloadManager.Request(uri)
					.setTitle(title)
					.setDestinationUri(Uri.fromFile(file))
					.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			// Returns the id DownloadManager assigns to the queued request.
			return downloadManager.enqueue(request);
		}
	}
}
