/*
 * Stand-in for the SDK's authorization by its maker's server. That server is
 * not part of this project, so the check refuses every app; nothing passes it.
 */
package unnamed;

public class ServerAuth {
	public static boolean isAuthorized() {
		return false;
	}
}
