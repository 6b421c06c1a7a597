/*
 * Robolectric tests of the format dialog on the tinyclip01 page, in both the built-in form and the
 * app's own layout. Each checks the listed labels, and some check the thumbnail preview, which
 * opens PlayerActivity on the itag-18 stream. Picking a format queues the matching download and
 * closes the dialog, and the cancel view also closes it. A separate test checks that
 * PlayerActivity plays the URL it is given.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

import yt.sdk.access.YTSDK;
import yt.sdk.jar.player.PlayerActivity;

public class DialogsTest extends SiteTest {
	/**
	 * The dialog must list these four labels in this order; position 1 is itag 18 and position 2
	 * is itag 22.
	 */
	private static final String[] LABELS = { "3GP 144p", "MP4 360p", "MP4 720p", "Audio (MP3)" };

	private void assertLabels(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The count is checked first, so a list that is too long or too short fails before any
		// getView call.
		assertEquals(LABELS.length, adapter.getCount());
		for (int i = 0; i < LABELS.length; i++)
			assertEquals(LABELS[i], ((TextView) adapter.getView(i, null, list)).getText().toString());
	}
	/** A tap on the loaded thumbnail opens the player on the itag-18 stream. */
	private void assertPreviewPlays(ImageView preview) {
		assertNotNull(preview.getDrawable());
		preview.performClick();
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("18", Uri.parse(player.getStringExtra("url")).getQueryParameter("itag"));
	}
	private void assertPickDownloads(ListView list, int position, String itag) {
		// Passes a null view and id 0, so only the position decides which format is picked.
		list.performItemClick(null, position, 0);
		// Reads only the first queued request, so each test makes a single pick.
		assertEquals(itag, shadowOf(downloads().getRequest(0)).getUri().getQueryParameter("itag"));
	}
	@Test
	public void builtInDialogWithPreview() throws Exception {
		DialogConfig.setPreviewEnabled(true);
		fetch("tinyclip01", YTSDK.DownloadFormat.showdialog);
		View view = shadowOf(alert()).getView();
		// In the built-in form, the list is the first child of the dialog's custom view.
		ListView list = (ListView) ((ViewGroup) view).getChildAt(0);
		assertLabels(list);
		assertPreviewPlays((ImageView) view.findViewById(0x2329));
		assertPickDownloads(list, 1, "18");
		// Picking a format is expected to dismiss the dialog.
		assertFalse(alert().isShowing());
	}
	@Test
	public void appLayoutShowsTheTitleAndLabels() throws Exception {
		DialogConfig.setDialogLayout(id("layout", "yt_list_dialog"));
		fetch("tinyclip01", YTSDK.DownloadFormat.showdialog);
		AlertDialog dialog = alert();
		// With the app layout and preview off, yt_previousLayout is expected to be hidden.
		assertEquals(View.GONE, dialog.findViewById(id("id", "yt_previousLayout")).getVisibility());
		assertEquals("Download video", ((TextView) dialog.findViewById(id("id", "yt_title"))).getText().toString());
		ListView list = dialog.findViewById(id("id", "yt_list"));
		assertLabels(list);
		assertPickDownloads(list, 2, "22");
		assertFalse(dialog.isShowing());
	}
	@Test
	public void appLayoutWithPreviewAndCancel() throws Exception {
		DialogConfig.setDialogLayout(id("layout", "yt_list_dialog"));
		DialogConfig.setPreviewEnabled(true);
		fetch("tinyclip01", YTSDK.DownloadFormat.showdialog);
		AlertDialog dialog = alert();
		// With preview on, yt_titleLayout is hidden instead.
		assertEquals(View.GONE, dialog.findViewById(id("id", "yt_titleLayout")).getVisibility());
		assertPreviewPlays(dialog.findViewById(id("id", "yt_preview")));
		// The layout's cancel view closes the dialog.
		dialog.findViewById(id("id", "yt_cancel")).performClick();
		assertFalse(dialog.isShowing());
	}
	@Test
	public void playerPlaysTheGivenUrl() {
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
				new Intent().putExtra("url", "http://host/video.mp4")).setup().get();
		// The activity's content view holds only the VideoView that onCreate set.
		VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://host/video.mp4", shadowOf(video).getVideoURIString());
		// START shows that onCreate called start().
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}
}
