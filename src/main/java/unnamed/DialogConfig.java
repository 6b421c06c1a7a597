/*
 * Holds process-wide static settings read by the format dialog: its layout id, its list item
 * layout id and whether a thumbnail preview is shown.
 */
package unnamed;

/** The app's settings for the format dialog. */
public class DialogConfig {
	/**
	 * SiteTest resets this to -1 before each test, and with -1 the dialog tests expect the
	 * built-in view.
	 */
	private static int dialogLayout = -1;
	private static int listItemLayout = 0;
	private static boolean previewEnabled = false;

	public static int getDialogLayout() {
		return dialogLayout;
	}
	public static void setDialogLayout(int layoutId) {
		dialogLayout = layoutId;
	}
	public static int getListItemLayout() {
		return listItemLayout;
	}
	public static void setListItemLayout(int layoutId) {
		listItemLayout = layoutId;
	}
	public static boolean isPreviewEnabled() {
		return previewEnabled;
	}
	public static void setPreviewEnabled(boolean enabled) {
		previewEnabled = enabled;
	}
}
