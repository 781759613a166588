package com.solrilia.newdemo.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The play screen's picture of the camera. Frames come from the capture thread, so each one is
 * handed to the UI thread and drawn scaled to the view.
 */
public class SurfaceView extends ImageView {
	public SurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
	}

	/**
	 * May be called from any thread. The bitmap is shown later on the UI thread, so the caller
	 * must not recycle or reuse it before then.
	 */
	public void SetBitmap(final Bitmap bitmap) {
		post(new Runnable() {
			@Override
			public void run() {
				setImageBitmap(bitmap);
			}
		});
	}
}
