/*
 * Plays a recording full screen with the screen kept on. It takes the "path" extra, turns a
 * thumbnail path into its video path, hands that to the VideoView and starts playback at once; the
 * back icon finishes the activity.
 */
package com.solrilia.newdemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

//播放录像
public class VideoPlayer extends Activity {
	private VideoView CM215_Video_SurfaceView = null;
	private ImageView CM215_VideoPlayer_Back = null;

	/**
	 * The "path" extra is a grid item: for a recording made by the app it is the thumbnail
	 * <stamp>.jpg beside <stamp>.avi, which is the file played.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer);
		String path = getIntent().getStringExtra("path");
		// The check ignores case, so a path ending in ".JPG" is mapped as well.
		if (path.toLowerCase().endsWith(".jpg")) {
			// Drops the four characters ".jpg" and appends ".avi", e.g. ".../20261212101010.jpg"
			// becomes ".../20261212101010.avi"; any other path is played as given.
			path = path.substring(0, path.length() - 4) + ".avi";
		}
		CM215_Video_SurfaceView = (VideoView) findViewById(R.id.cm215_video_surfaceview);
		CM215_VideoPlayer_Back = (ImageView) findViewById(R.id.cm215_videoplayer_back);
		CM215_VideoPlayer_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		CM215_Video_SurfaceView.setVideoPath(path);
		CM215_Video_SurfaceView.start();
	}
}
