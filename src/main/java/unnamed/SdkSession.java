package unnamed;

import android.app.Activity;

/** The SDK's one session in the host app; it ends when the app is refused. */
public class SdkSession {
	private static SdkSession instance;
	private boolean ended;

	public static SdkSession getInstance(Activity activity) {
		if (instance == null)
			instance = new SdkSession();
		return instance;
	}
	public void onDownloadStarted(Activity activity) {
		Logger.log(SdkSession.class, "download started by " + activity.getPackageName());
	}
	public static void onAuthFailed(Activity activity) {
		getInstance(activity).ended = true;
		Logger.log(SdkSession.class, "server authorization failed: session ended");
	}
	public static boolean isReady(Activity activity) {
		return !getInstance(activity).ended;
	}
}
