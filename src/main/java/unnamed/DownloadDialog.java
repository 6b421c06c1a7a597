/*
 * Fetches a video's watch page, lists its stream formats and starts a download of the chosen one.
 * download() checks the activity, network, video id, server authorization and session in that
 * order, creates the download folder, reads the app theme, then runs LinkFetchTask. That task
 * shows a progress dialog, parses the page in the background through VideoPageParser, and on
 * completion either downloads a matching format at once or shows a picker. The picker comes from a
 * custom layout in DialogConfig, or from the layout built by showFormatDialog when no custom
 * layout is set or building it throws. Each choice ends in downloadWithFormat, which configures
 * the shared Downloader and runs its DownloadTask; the static themeId and the fields format,
 * dialog and progressDialog carry state between these steps.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import yt.sdk.access.YTSDK;
import yt.sdk.jar.player.PlayerActivity;

public class DownloadDialog {
	/**
	 * Created on first getInstance call and returned to every later caller.
	 */
	private static DownloadDialog instance;
	/**
	 * Appended directly to the external storage root's path string in download(), so it needs its
	 * own leading and trailing slashes.
	 */
	static String downloadPath = "/downloads/";
	/**
	 * Theme resource of the host application, read in download() and used by showFormatDialog's
	 * ContextThemeWrapper; reset to -1 when the package lookup throws.
	 */
	private static int themeId = -1;
	private AlertDialog dialog;
	/**
	 * Shown by LinkFetchTask.onPreExecute and dismissed first thing in onPostExecute.
	 */
	ProgressDialog progressDialog;
	/**
	 * Set by every download() call; onPostExecute reads it to decide whether to skip the picker
	 * for mp4 or mp3.
	 */
	YTSDK.DownloadFormat format = YTSDK.DownloadFormat.downloadmp4;

	private DownloadDialog() {
	}
	/**
	 * The activity argument is not used.
	 */
	public static DownloadDialog getInstance(Activity activity) {
		if (instance == null)
			instance = new DownloadDialog();
		return instance;
	}
	/**
	 * A null format, for example when onPostExecute found no entry labelled MP4, shows the failure
	 * alert and starts nothing.
	 */
	static void downloadWithFormat(Activity activity, VideoFormat format) {
		Logger.log(DownloadDialog.class, "clickOnDownloadFormat");
		if (format == null) {
			AlertHelper.showAlert(Utils.getResourceId(activity, "string", "yt_download_failed_title"),
					Utils.getResourceId(activity, "string", "yt_download_failed_msg"), activity);
			return;
		}
		// The Downloader singleton is reused across calls: its context is replaced by the latest
		// activity, while the two system services are looked up once and then cached.
		if (Downloader.instance == null)
			Downloader.instance = new Downloader();
		Downloader.instance.context = activity;
		Downloader downloader = Downloader.instance;
		if (downloader.downloadManager == null)
			downloader.downloadManager = (DownloadManager) downloader.context
					.getSystemService(Context.DOWNLOAD_SERVICE);
		if (downloader.notificationManager == null)
			downloader.notificationManager = (NotificationManager) downloader.context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		// The receiver is registered on the application context for both completion and
		// notification-click broadcasts; this runs on every call.
		IntentFilter filter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		downloader.context.getApplicationContext().registerReceiver(
				downloader.receiver, filter);
		// Task parameters are passed in the order download URL, stream URL, extension.
		downloader.new DownloadTask().execute(format.downloadUrl,
				format.streamUrl, format.extension);
		SdkSession.getInstance(activity).onDownloadStarted(activity);
	}
	/**
	 * Builds the picker in code, used when no custom layout is configured or the custom one fails.
	 */
	private void showFormatDialog(final Activity activity,
			final List<VideoFormat> vf, String videoId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
				activity, themeId));
		String dialog_title = activity.getResources().getString(
				Utils.getResourceId(activity, "string", "yt_download_dialog_title"));
		// A title of zero or one characters counts as missing and leaves the dialog without a
		// title.
		if (dialog_title != null && dialog_title.length() > 1) {
			builder.setTitle(dialog_title);
		} else {
			builder.setTitle(null);
		}
		RelativeLayout main_rl = new RelativeLayout(activity);
		main_rl.setPadding(15, 15, 15, 15);
		main_rl.setBackgroundResource(Utils.getResourceId(activity, "color",
				"yt_dialog_bg"));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The list is placed below the view with id 0x2329, which is the preview image added
		// later; without a preview nothing has that id and the list sits at the top.
		lp.addRule(RelativeLayout.BELOW, 0x2329);
		FormatAdapter adapter = new FormatAdapter(activity, vf);
		ListView list = new ListView(activity);
		list.setAdapter(adapter);

		list.setBackgroundResource(Utils.getResourceId(activity, "color",
				"yt_list_bg"));
		// Only the middle stop is set, so the ends stay 0 (fully transparent) and the divider
		// fades out toward both sides.
		int[] gradColor = new int[3];
		gradColor[1] = activity.getResources().getColor(
				Utils.getResourceId(activity, "color", "yt_list_divider"));
		Drawable divider = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				gradColor);
		list.setDivider(divider);
		list.setDividerHeight(2);
		list.setPadding(0, 10, 0, 10);
		main_rl.addView(list, lp);

		builder.setView(main_rl);
		// The dialog field is assigned from builder.show() at the end of this method, so by the
		// time of a click it holds this dialog; positions map straight into vf because the adapter
		// shows vf in order.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public final void onItemClick(AdapterView adapterview, View view,
					int i, long l) {
				if (dialog != null) {
					dialog.dismiss();
				}
				VideoFormat format = vf.get(i);
				DownloadDialog.downloadWithFormat(activity, format);
			}
		});

		// set the preview layout
		if (DialogConfig.isPreviewEnabled()) {
			// With a preview the thumbnail takes the place of the title.
			builder.setTitle(null);
			try {
				String thumbnailUrl = "http://i.ytimg.com/vi/" + videoId
						+ "/mqdefault.jpg";
				ImageView preview = new ImageView(activity);
				preview.setId(0x2329);
				preview.setPadding(0, 0, 0, 5);
				preview.setScaleType(ImageView.ScaleType.FIT_XY);
				ThumbnailLoader.getInstance(activity).load(thumbnailUrl, preview);
				preview.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Tapping the thumbnail switches to portrait and plays one of the formats
						// in PlayerActivity.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								Utils.setOrientation(activity,
										ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								Intent intent = new Intent(activity,
										PlayerActivity.class);

								// prefer format 18, then 17, else the first one
								VideoFormat selectedVf = null;
								// Example: itags [22, 17, 18] pick 18, [22, 17] pick 17, and [22]
								// falls back to the first entry, 22; vf is never empty here
								// because onPostExecute only opens the picker for a non-empty
								// list.
								for (int k = 0; k < vf.size(); k++) {
									VideoFormat f = vf.get(k);
									if (f.itag == 18) {
										selectedVf = f;
										break;
									}
								}
								if (selectedVf == null) {
									for (int k = 0; k < vf.size(); k++) {
										VideoFormat f = vf.get(k);
										if (f.itag == 17) {
											selectedVf = f;
											break;
										}
									}
								}
								if (selectedVf == null)
									selectedVf = vf.get(0);
								intent.putExtra("url", selectedVf.streamUrl);
								activity.startActivityForResult(intent,
										PLAYER_START_REQUEST_CODE);
							}
						});
					}
				});
				// Converts 150 dp to pixels with rounding: at density 2.0, 150 × 2.0 + 0.5 =
				// 300.5, truncated to 300.
				int height = (int) (150.0f * activity.getResources()
						.getDisplayMetrics().density + 0.5f);
				lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, height);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				main_rl.addView(preview, lp);

				// Play Arrow
				ImageView playArrow = new ImageView(activity);
				playArrow.setId(0x232A);
				int resource = Utils.getResourceId(activity, "drawable",
						"yt_play_trailer");
				playArrow.setImageResource(resource);
				lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				// A 35 dp top margin moves the arrow down over the thumbnail; at density 1.5 that
				// is 52.5 + 0.5 = 53 px.
				lp.topMargin = (int) (35.0f * activity.getResources()
						.getDisplayMetrics().density + 0.5f);
				main_rl.addView(playArrow, lp);

				// Play Text
				TextView tv = new TextView(activity);
				tv.setText(Utils.getResourceId(activity, "string",
						"yt_watch_preview"));
				tv.setTextColor(activity.getResources().getColor(
						Utils.getResourceId(activity, "color",
								"yt_watch_preview_text_color")));
				tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
				lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, height);
				// The text is anchored below the arrow through its id 0x232A.
				lp.addRule(RelativeLayout.BELOW, 0x232A);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				main_rl.addView(tv, lp);

			} catch (Exception e) {
			}
		}

		builder.setNegativeButton(
				Utils.getResourceId(activity, "string", "yt_button_cancel"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// show() returns the dialog; keeping it lets the item listener dismiss it.
		dialog = builder.show();
	}
	/**
	 * Any failed check returns without fetching anything; the orientation is switched to sensor
	 * landscape before the checks run.
	 */
	public final void download(Activity activity, String videoId, YTSDK.DownloadFormat format){
		this.format = format;
		Utils.setOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		if (activity == null) {
			Logger.log(DownloadDialog.class,
					"Error: Activity Cannot be NULL");
			return;
		}
		if (!Utils.isNetworkAvailable(activity)) {
			AlertHelper.showAlert(
					Utils.getResourceId(activity, "string",
							"yt_connection_error_title"), Utils.getResourceId(
							activity, "string",
							"yt_connection_error_msg"), activity);
			return;
		}
		// The same string id is used for both the alert title and its message.
		if (videoId == null) {
			AlertHelper.showAlert(Utils.getResourceId(activity, "string", "yt_videoID_null_msg"), 
					Utils.getResourceId(activity, "string", "yt_videoID_null_msg"),
					activity);
			return;
		}

		// check server authorization
		if (!ServerAuth.isAuthorized()) {
			AlertHelper.showAlert(Utils.getResourceId(activity, "string",
					"yt_server_auth_failed_title"), Utils.getResourceId(
					activity, "string",
					"yt_server_auth_failed_msg"), activity);
			SdkSession.getInstance(activity);
			// After an authorization failure the session is told, and no fetch starts.
			SdkSession.onAuthFailed(activity);
			return;
		}

		// When the session is not ready the call returns without any alert.
		if (!SdkSession.isReady(activity)) {
			return;
		}

		File sdCard = Environment.getExternalStorageDirectory();
		// The folder is created along with any missing parents before the page is fetched.
		File dir = new File(sdCard + downloadPath);
		if (!dir.exists())
			dir.mkdirs();

		// get theme id
		try {
			String pkgName = activity.getPackageName();
			PackageManager packmgr = activity.getPackageManager();
			// The theme comes from the application info in the package record; any exception from
			// this lookup resets themeId to -1.
			PackageInfo packInfo = packmgr.getPackageInfo(pkgName,
					PackageManager.GET_META_DATA);
			themeId = packInfo.applicationInfo.theme;
		} catch (Exception e) {
			e.printStackTrace();
			themeId = -1;
		}

		// Each call runs a new task, since an AsyncTask instance can execute only once.
		new LinkFetchTask(activity).execute(videoId);
	}
	/**
	 * Runs in three stages: progress dialog on the UI thread, page parsing in the background, then
	 * picking or downloading a format back on the UI thread.
	 */
	public final class LinkFetchTask extends AsyncTask<String, Integer, VideoInfo>{
		private Activity activity;
		private LinkFetchTask(Activity act) {
			this.activity = act;
		}
		@Override
		protected final VideoInfo doInBackground(String... data) {
			// download the video page and extract its stream formats
			String pageUrl = "https://www.youtube.com/watch?v=" + data[0];
			VideoPageParser parser = new VideoPageParser(activity);
			VideoInfo info = new VideoInfo();
			String page = new PageFetcher(parser.context).fetch(pageUrl);
			page.equals("e");
			Pattern.compile("rtmpe=yes|conn=rtmpe").matcher(page).find();
			Pattern.compile("restrictions:age").matcher(page).find();
			// Title cleanup example: "Cats &amp; Dogs - YouTube" loses the suffix, Html.fromHtml
			// turns it into "Cats & Dogs", and replacing each non-word character gives
			// "Cats___Dogs".
			String title = VideoPageParser.findFirst(page, "<title>(.*?)</title>");
			if (!Utils.isEmpty(title)) {
				parser.title = title.replaceAll("\\s*-\\s*YouTube", "");
				parser.title = Html.fromHtml(parser.title).toString();
				parser.title = parser.title.replaceAll("\\W", "_");
			}
			String playerJs = VideoPageParser.findFirst(page, "\"js\":\\s*\"([^\"]+)\"");
			if (!Utils.isEmpty(playerJs)) {
				parser.playerUrl = (playerJs.indexOf("//") != 0 ? "http:" + playerJs : playerJs)
						.replaceAll("\\\\", "");
			} else {
				parser.playerUrl = "e";
			}
			// Both lists are joined with a comma for loadStreams, but only the first is passed to
			// decodeStreams, and formats are filled in only when that returns "ok".
			String streamMap = VideoPageParser.findFirst(page,
					"url_encoded_fmt_stream_map\\\": \\\"(.*?)\\\"");
			String adaptiveFormats = VideoPageParser.findFirst(page,
					"adaptive_fmts\\\": \\\"(.*?)\\\"");
			parser.loadStreams(streamMap + "," + adaptiveFormats);
			if ("ok".equals(parser.decodeStreams(streamMap))) {
				info.formats = parser.getFormats();
			}
			// The id travels with the result so onPostExecute can build the thumbnail URL.
			info.videoId = data[0];
			return info;
		}
		@Override
		protected final void onPostExecute(VideoInfo videoInfo) {
			// The progress dialog is closed before any result branch runs.
			progressDialog.dismiss();
			final List<VideoFormat> vf = videoInfo.formats;
			// A null or empty list falls through to the failure alert at the end.
			if (vf != null && vf.size() != 0) {
				if (format == YTSDK.DownloadFormat.downloadmp4) {
					// Scans from the end, so the last entry whose label contains "MP4" wins:
					// labels ["MP4 360", "WebM", "MP4 720"] pick index 2.
					int index = vf.size()-1;
					VideoFormat actual = null;
					for(;index>=0;index--){
						VideoFormat temp = vf.get(index);
						if(temp.label.contains("MP4")){
							actual = temp;
							break;
						}
					}
					downloadWithFormat(activity,
							actual);
					return;
				}
				
				// The same backward scan again, taking the last entry whose itag is 17, 18, 34 or
				// 36.
				int i = vf.size()-1;
				VideoFormat actual = null;
				for(;i>=0;i--){
					VideoFormat temp = vf.get(i);
					if(temp.itag==17||temp.itag==18||temp.itag==34||temp.itag==36){
						actual = temp;
						break;
					}
				}
				
				// add an audio-only entry based on the found video format
				if(actual!=null){
					// The new entry shares the found entry's URLs, takes itag 500 for its label
					// and extension, and is appended to vf so the picker lists it too; when no
					// entry matched, none is added and the mp3 path gets null, which shows the
					// failure alert.
					VideoFormat audio = new VideoFormat();
					audio.itag = 500;
					audio.streamUrl = actual.streamUrl;
					audio.downloadUrl = actual.downloadUrl;
					audio.label = FormatNames.getLabel(audio.itag, activity);
					audio.extension = FormatNames.getExtension(audio.itag);
					vf.add(audio);
					actual = audio;
				}
									
				
				if (format == YTSDK.DownloadFormat.downloadmp3) {
					downloadWithFormat(activity,
							actual);
					return;
				}			
				
				String dialogType = "";
				// A negative layout id means no custom layout, which leads to showFormatDialog.
				if(DialogConfig.getDialogLayout()<0)
					dialogType = "";
				else 
					dialogType = "yt_list_dialog";
				
				String videoId = videoInfo.videoId;
				// check if custom layout present
				if (dialogType.equals("yt_list_dialog")) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						LayoutInflater inflater = activity.getLayoutInflater();
						// Any exception while building this dialog is caught below and falls back
						// to showFormatDialog.
						final ViewGroup layout = (ViewGroup) inflater
								.inflate(DialogConfig.getDialogLayout(), null);
						builder.setView(layout);

						RelativeLayout previewLayout = (RelativeLayout) layout
								.findViewById(Utils.getResourceId(activity, "id",
										"yt_previousLayout"));
						LinearLayout titleLayout = (LinearLayout) layout
								.findViewById(Utils.getResourceId(activity, "id",
										"yt_titleLayout"));
						// Preview mode hides the title row and wires the thumbnail like
						// showFormatDialog does.
						if (DialogConfig.isPreviewEnabled()) {
							previewLayout.setVisibility(View.VISIBLE);
							titleLayout.setVisibility(View.GONE);
							try {
								String thumbnailUrl = "http://i.ytimg.com/vi/"
										+ videoId + "/mqdefault.jpg";
								ImageView image = (ImageView) layout
										.findViewById(Utils.getResourceId(activity, "id",
												"yt_preview"));
								ThumbnailLoader.getInstance(activity).load(
										thumbnailUrl, image);
								image.setOnClickListener(new View.OnClickListener() {

									public void onClick(View v) {
										activity.runOnUiThread(new Runnable() {

											public void run() {
												Utils.setOrientation(
														activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
												Intent intent = new Intent(
														activity,
														PlayerActivity.class);

												// prefer format 18, then 17, else the first one
												VideoFormat selectedVf = null;
												for (int k = 0; k < vf.size(); k++) {
													VideoFormat f = vf
															.get(k);
													if (f.itag == 18) {
														selectedVf = f;
														break;
													}
												}
												if (selectedVf == null) {
													for (int k = 0; k < vf
															.size(); k++) {
														VideoFormat f = vf
																.get(k);
														if (f.itag == 17) {
															selectedVf = f;
															break;
														}
													}
												}
												if (selectedVf == null)
													selectedVf = vf.get(0);
												intent.putExtra(
														"url",
														selectedVf.streamUrl);
												activity.startActivityForResult(
														intent,
														PLAYER_START_REQUEST_CODE);
											}
										});
									}
								});
							} catch (Exception e) {
							}
						} else {
							previewLayout.setVisibility(View.GONE);
							titleLayout.setVisibility(View.VISIBLE);
							// add title to dialog
							try {
								TextView title = (TextView) layout
										.findViewById(Utils.getResourceId(activity,
												"id", "yt_title"));
								// The title is filled in only when the layout leaves it empty.
								if (title.getText() == null
										|| title.getText().length() == 0)
									title.setText(Utils.getResourceId(activity,
											"string",
											"yt_download_dialog_title"));
							} catch (Exception e) {
							}
						}
						ListView list = null;
						try {
							list = (ListView) layout.findViewById(Utils
									.getResourceId(activity, "id", "yt_list"));
						} catch (Exception e) {
						}
						// When the layout has no yt_list view, a new list is appended to the
						// layout's root.
						if (list == null) {
							list = new ListView(activity);
							layout.addView(list);
						}
						try {
							// Inflating the item layout once as a test; if it throws, the id is
							// reset to 0 so the built-in item layout is used below.
							if (DialogConfig.getListItemLayout() > 0)
								inflater.inflate(DialogConfig.getListItemLayout(), null);
						} catch (Exception e) {
							DialogConfig.setListItemLayout(0);
						}

						ArrayAdapter<String> adapter;
						if (DialogConfig.getListItemLayout() > 0) {
							adapter = new ArrayAdapter<String>(activity,
									DialogConfig.getListItemLayout());
						} else {
							adapter = new ArrayAdapter<String>(activity,
									android.R.layout.select_dialog_item);
						}

						// Labels are added in vf order, so list position pos maps to vf.get(pos).
						for (VideoFormat format : vf) {
							adapter.add(FormatNames.getLabel(
									format.itag, activity));
						}

						list.setAdapter(adapter);

						// create() rather than show(), so the listeners can refer to this dialog
						// before it is shown.
						final AlertDialog dialog = builder.create();
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(
									AdapterView<?> parent,
									View view, int pos, long id) {
								VideoFormat format = vf.get(pos);
								downloadWithFormat(activity, format);
								dialog.dismiss();
							}
						});

						Button cancel = null;
						try {
							// If the layout has no usable yt_cancel button, the exception from
							// using it is caught and the dialog gets its own negative button
							// instead.
							cancel = (Button) layout.findViewById(Utils.getResourceId(
									activity, "id", "yt_cancel"));
							// check text
							if (cancel.getText() == null
									|| cancel.getText().length() == 0)
								cancel.setText(Utils.getResourceId(activity, "string",
										"yt_button_cancel"));
						} catch (Exception e) {
							cancel = null;
						}
						if (cancel == null) {
							dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
									activity.getText(Utils.getResourceId(activity, "string",
											"yt_button_cancel")),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface v,
												int which) {
											v.dismiss();
										}
									});
						} else {
							cancel.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
						}
						dialog.show();
					} catch (Exception e) {
						showFormatDialog(activity, vf, videoId);
					}
				} else {
					showFormatDialog(activity, vf, videoId);
				}
			} else {
				AlertHelper.showAlert(
						Utils.getResourceId(activity, "string",
								"yt_download_failed_title"),
						Utils.getResourceId(activity, "string", "yt_download_failed_msg"),
						activity);
			}

		}
		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			// The dialog goes into the outer progressDialog field for onPostExecute; cancelling it
			// only closes the dialog and does not stop the task.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					progressDialog = ProgressDialog.show(
							activity,
							null,
							activity.getString(Utils.getResourceId(
									activity,
									"string",
									"yt_video_collection_dialog_message")));
					progressDialog.setCancelable(true);
				}
			});
		}
	}
	
	/**
	 * Request code for both PlayerActivity launches from the preview thumbnails.
	 */
	private static final int PLAYER_START_REQUEST_CODE = 2;
	
	/**
	 * Adapter for showFormatDialog's list; each row is a centered TextView labelled through
	 * FormatNames from the entry's itag.
	 */
	final class FormatAdapter extends BaseAdapter {
		private List<VideoFormat> items;
		private Activity activity;

		FormatAdapter(Activity activity, List<VideoFormat> list) {
			this.items = list;
			this.activity = activity;
		}

		public final int getCount() {
			// A null list shows zero rows.
			return items != null ? items.size() : 0;
		}

		public final Object getItem(int i) {
			return null;
		}

		public final long getItemId(int i) {
			return 0;
		}

		public final View getView(int i, View view, ViewGroup viewgroup) {
			// A new TextView is built on every call; the recycled view argument is ignored.
			TextView tv = new TextView(activity);
			tv.setText(FormatNames.getLabel(items.get(i).itag, activity));
			tv.setTextColor(activity.getResources().getColor(
					Utils.getResourceId(activity, "color", "yt_list_text_color")));
			tv.setTextSize(activity.getResources()
					.getInteger(Utils.getResourceId(activity, "integer",
							"yt_listview_text_size")));
			tv.setPadding(10, 10, 10, 10);
			tv.setGravity(Gravity.CENTER);
			return tv;
		}
	}
}
