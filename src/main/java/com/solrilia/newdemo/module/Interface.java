/*
 * Binds the playback icon on the given activity so that a press finishes the current activity and
 * opens TypeList. During init it also decodes the triangle icon only to record its pixel height in
 * triangle_height.
 */
package com.solrilia.newdemo.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.solrilia.newdemo.activity.R;
import com.solrilia.newdemo.activity.TypeList;
import com.solrilia.newdemo.config.ConfigUtil;

public class Interface {
	private static final String ACTIVITY_SHOW_MENU_BAR = "com.cm215.menubar.operator.ACTIVITY_SHOW_MENU_BAR";	
	private static final String ACTIVITY_STOP_TIMER ="com.cm215.menubar.operator.ACTIVITY_STOP_TIMER";
	private Activity activity=null;
	private ImageView Play_CM215_PlayBack_Icon=null;
	public String Tag="Interface";
	private ConfigUtil config=null;
	private int triangle_height=0;
	private static final int Location_Menu=0;
	private static final int Resolution_Menu=1;
	private static final int Frame_Menu=2;
	private static final int Lights_Menu=3;
	private static final int Push_Menu=4;
	public Interface(Activity activity,ConfigUtil config){
		this.activity=activity;
		this.config=config;
		init();
	}
	private void SendBroad(String string) {
		Intent intent=new Intent(string);
		activity.sendBroadcast(intent);
	}
	private void init(){
		Play_CM215_PlayBack_Icon=(ImageView) activity.findViewById(R.id.play_cm215_right_playback);
		Play_CM215_PlayBack_Icon.setOnClickListener(new ClickListener());
		// The bitmap is needed only for its height, so it is recycled as soon as that is read.
		Bitmap bitmap = BitmapFactory.decodeResource(
				activity.getResources(), R.drawable.triangle_icon_h);
		triangle_height = bitmap.getHeight();
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
	}

	/**
	 * finish is called first so the current activity is not left on the back stack; the
	 * still-valid activity is then used to launch the target.
	 */
	private void startIntent(Class<?> cls) {
		activity.finish();
		Intent intent = new Intent();
		intent.setClass(activity.getApplicationContext(), cls);
		activity.startActivity(intent);
	}
	
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.play_cm215_right_playback:
				startIntent(TypeList.class);
				break;
			}
		}
	}
}
