/*
 * Static helpers over Context and Activity: looking up a resource id by name, requesting a screen
 * orientation, checking connectivity and testing for an empty string.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {
	public static int getResourceId(Context context, String type, String name) {
		// Looks the name up in the app's own package; Resources.getIdentifier returns 0 when no
		// such resource exists.
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}
	public static void setOrientation(Activity activity, int orientation) {
		activity.setRequestedOrientation(orientation);
	}
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Having no active network counts as offline; DownloadAlertsTest relies on this to get the
		// connection error.
		return info != null && info.isConnected();
	}
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
