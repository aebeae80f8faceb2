/*
 * Plays the URL passed in the extra FILE_URI_PATH, and closes with a message when that extra is
 * missing or empty. Playback starts in onPrepared once the media is ready. onPause records the
 * position and onResume seeks back to it, so _position is the state the lifecycle callbacks and
 * the prepare listener share.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

/**
 * Plays a session recording: the stream or file URL of the extra "fileUrlKey" in a VideoView with
 * the standard media controls. Playback starts when the video is ready.
 */
public class ADDViewVideoActivity extends Activity {

	public static final String FILE_URI_PATH = "fileUrlKey";

	private VideoView _videoView;
	/**
	 * Milliseconds into the video; 0 means play from the start, so neither onPrepared nor onResume
	 * seeks.
	 */
	private int _position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra(FILE_URI_PATH);
		if (url == null || url.length() == 0) {
			Toast.makeText(this, "Error: could not load the video.", Toast.LENGTH_LONG).show();
			finish();
			// Returning here keeps the views from being built for an activity that is already
			// finishing.
			return;
		}

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(0xFF000000);
		_videoView = new VideoView(this);
		// Full width and content height, centred in a black frame, so the video keeps its
		// proportions.
		root.addView(_videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(root);

		MediaController controller = new MediaController(this);
		controller.setAnchorView(_videoView);
		_videoView.setMediaController(controller);
		_videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				if (_position > 0)
					_videoView.seekTo(_position);
				_videoView.start();
			}
		});
		_videoView.setVideoURI(Uri.parse(url));
		_videoView.requestFocus();
	}

	@Override
	protected void onPause() {
		if (_videoView != null) {
			_position = _videoView.getCurrentPosition();
			_videoView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (_videoView != null && _position > 0) {
			_videoView.seekTo(_position);
			_videoView.start();
		}
	}
}
