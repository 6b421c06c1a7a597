/*
 * Writes debug log lines tagged with the simple name of the given class.
 */
package unnamed;

import android.util.Log;

public class Logger {
	public static void log(Class<?> cls, String message) {
		Log.d(cls.getSimpleName(), message);
	}
}
