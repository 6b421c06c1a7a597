/*
 * Shows a modal alert whose title and message come from string resource ids, with an OK button
 * that only dismisses it.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

public class AlertHelper {
	public static void showAlert(int titleId, int messageId, Activity activity) {
		new AlertDialog.Builder(activity).setTitle(titleId).setMessage(messageId)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
