/*
 * Plays the URL from the "url" intent extra in a VideoView with media controls. Playback starts as
 * soon as the activity is created.
 */
package yt.sdk.jar.player;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays the stream URL given as the extra "url". */
public class PlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView video = new VideoView(this);
		video.setMediaController(new MediaController(this));
		video.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		setContentView(video);
		video.start();
	}
}
