/*
 * Plays a shutter sound loaded when the object is built. play stops the player and prepares it
 * again before starting, so each call plays the sound from the start.
 */
package com.solrilia.newdemo.device;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.solrilia.newdemo.activity.R;

public class Media {
	private MediaPlayer mp=null;
	private String Tag="Media";
	public Media(Context context){
		mp=MediaPlayer.create(context, R.drawable.shutter);
	}
	public void play(){
		try {
			if(mp!=null){
				mp.stop();
			}
			mp.prepare();
			mp.start();
			Log.e(Tag, "media play!");
		} catch (Exception e) {
			Log.e("","music error");
			e.printStackTrace();
		}
	}
}
