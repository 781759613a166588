/*
 * Shows a menu screen with four icons: back to Play, settings, and the video and photo file lists.
 * Each click finishes this activity and starts the target with FLAG_ACTIVITY_REORDER_TO_FRONT. The
 * file list also receives the extra "filelist_type", which is 1 for video and 0 for photo.
 * onCreate sets fullscreen and, on API 14 or higher, low-profile mode, all before super.onCreate
 * and setContentView.
 */
package com.solrilia.newdemo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class TypeList extends Activity {
	//--------------------------
	private ImageView TypeList_CM215_Back_Icon=null; //返回箭头
	private ImageView TypeList_CM215_Video_Icon=null; //视频
	private ImageView TypeList_CM215_Photo_Icon=null; //拍照
	private ImageView TypeList_CM215_Setting_Icon=null; //设置
	//--------------------------
	public String Tag="TypeList";
	private static final int Type_Photo=0;
	private static final int Type_Video=1;
	private int Type=Type_Photo;
	//-----------------------

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //去除标题
			    
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    //API 14 及以上进入低调模式
		if (getAndroidSDKVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		    enterLightsOutMode(getWindow());
		}
	    	//------------------------  
	    	super.onCreate(savedInstanceState);   
	    	  setContentView(R.layout.typelist);
	    	  //-----------
	    	init();
	    	
	    }
	 
	 
	    private void init(){
	    TypeList_CM215_Back_Icon=(ImageView) findViewById(R.id.typelist_cm215_back_icon);
		 TypeList_CM215_Video_Icon=(ImageView) findViewById(R.id.typelist_cm215_video_icon);
		 TypeList_CM215_Photo_Icon=(ImageView) findViewById(R.id.typelist_cm215_photo_icon);
		 TypeList_CM215_Setting_Icon=(ImageView) findViewById(R.id.typelist_cm215_setting_icon);		 
		 
		 TypeList_CM215_Back_Icon.setOnClickListener(new ClickListener() );
		 TypeList_CM215_Video_Icon.setOnClickListener(new ClickListener() );
		 TypeList_CM215_Photo_Icon.setOnClickListener(new ClickListener());
		 TypeList_CM215_Setting_Icon.setOnClickListener(new ClickListener());
	    }
	    	private class ClickListener implements View.OnClickListener {
	    		@Override
				public void onClick(View arg0) {				
					// Each icon id maps to a single destination; a click on any other view does
					// nothing.
					switch(arg0.getId())
					{
					  case R.id.typelist_cm215_back_icon:
						  startIntent(Play.class);
						  break;
					  case R.id.typelist_cm215_setting_icon:
						  startIntent(SettingActivity.class);
						  break;
					  case R.id.typelist_cm215_video_icon:
						  Log.e(Tag, "video icon pressed!");
						  startFileList(FileList.class, Type_Video);
						  break;
					  case R.id.typelist_cm215_photo_icon:
						  Log.e(Tag, "photo icon pressed!");
						  startFileList(FileList.class, Type_Photo);
						  break;
					}
				}
	    	}
	    	

	    	@SuppressLint("NewApi")
	    	public static void enterLightsOutMode(Window window) {
	    	    WindowManager.LayoutParams params = window.getAttributes();
	    	    // This replaces the window's whole systemUiVisibility with the low-profile flag,
	    	    // which dims the system bars.
	    	    params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
	    	    window.setAttributes(params);
	    	}

	    	public int getAndroidSDKVersion() {
	    	    int version = 0;
	    	    try {
	    	        // Build.VERSION.SDK is a string, so a value that does not parse leaves version
	    	        // at 0.
	    	        version = Integer.valueOf(Build.VERSION.SDK);
	    	        Log.e(Tag,"current version is "+version);
	    	    } catch (NumberFormatException e) {
	    	        e.printStackTrace();
	    	    }
	    	    return version;
	    	}
	    	
	    	private void startIntent(Class<?> clazz) {
				finish();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), clazz);
				// With this flag, an activity that is already in the task is brought forward
				// instead of being created again.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				
				startActivity(intent);		
			}
				
	    	private void startFileList(Class<?> clazz,int type) {
				finish();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), clazz);
				Bundle bundle = new Bundle();
				// FileList reads this key to choose between video (1) and photo (0).
				bundle.putInt("filelist_type", type);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);		
			}

	 @Override
		public void onBackPressed() {
			// The default back handling runs first, and then Play is brought forward through
			// startIntent.
			super.onBackPressed();
			startIntent(Play.class);
		}
}
