/*
 * Keeps one lazily made instance that downloads an image URL in an AsyncTask. The image is decoded
 * in the background and set on the given ImageView on the UI thread in onPostExecute.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/** Loads a video's thumbnail off the UI thread into an ImageView. */
public class ThumbnailLoader {
	private static ThumbnailLoader instance;

	/**
	 * Creates the shared instance on first use; the activity argument is not read.
	 */
	public static ThumbnailLoader getInstance(Activity activity) {
		if (instance == null)
			instance = new ThumbnailLoader();
		return instance;
	}
	public void load(String url, final ImageView view) {
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... urls) {
				// Any failure while opening or decoding is logged, and the task yields null.
				try (InputStream in = new URL(urls[0]).openStream()) {
					return BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					Logger.log(ThumbnailLoader.class, "thumbnail failed: " + e);
					return null;
				}
			}
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// On null the view keeps the image it already had.
				if (bitmap != null)
					view.setImageBitmap(bitmap);
			}
		}.execute(url);
	}
}
