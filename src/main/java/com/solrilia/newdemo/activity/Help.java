/*
 * Shows a full-screen help page whose top banner spans the full screen width and one eighth of its
 * height. On Android 4.0 and later the system bar is dimmed first. The back icon and the back key
 * both close this page and bring HomeActivity forward.
 */
package com.solrilia.newdemo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

//帮助界面
public class Help extends Activity{
	
	private ImageView Help_CM215_Top_Bj = null;
	private ImageView Help_CM215_Back_Icon = null;
	private int width = 0;
	private int height = 0;
	private String Tag = "Help";
	
	protected void onCreate(Bundle savedInstanceState) {
		final Window win = getWindow();		
		// Window features and flags are set before super.onCreate and setContentView, because a
		// title feature must be requested before content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (getAndroidSDKVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			enterLightsOutMode(getWindow()); //SDK 4.0 以上隐藏apk获取焦点时三个状态键出现;
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);//设置布局
		DisplayMetrics dmMetrics = getResources().getDisplayMetrics();
		width = dmMetrics.widthPixels;
		height = dmMetrics.heightPixels;
		init();
	}
	
	private void init(){
		Help_CM215_Top_Bj = (ImageView) findViewById(R.id.help_cm215_top_bj);
		Help_CM215_Back_Icon = (ImageView) findViewById(R.id.help_cm215_back_icon);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.width  = width;
		// For example, an 800 px tall screen gives a 100 px banner, and integer division drops any
		// remainder.
		lp.height = height/8;
		Help_CM215_Top_Bj.setLayoutParams(lp);
		Help_CM215_Back_Icon.setOnClickListener(new ClickListener());
	}
	
	
	/**
	 * Finishes this page, and REORDER_TO_FRONT then reuses a running HomeActivity if there is one.
	 */
	private void startIntent(Class<?> c1){
		finish();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), c1);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	
	public class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			Help.this.startIntent(HomeActivity.class);
		}
		
	}
	
	//系统栏进入低亮度模式 用于SDK4.0以上版本
			@SuppressLint("NewApi")
			public static void enterLightsOutMode(Window window)
			{
				WindowManager.LayoutParams params = window.getAttributes();
				// LOW_PROFILE dims the status and navigation bars rather than hiding them.
				params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
				window.setAttributes(params);
			}
			//获取android sdk 版本号
			public int getAndroidSDKVersion()
		    {
		        int version = 0;
		        try {
		            // Build.VERSION.SDK is a string; if it does not parse, 0 is returned and the
		            // version check in onCreate skips lights-out mode.
		            version = Integer.valueOf(Build.VERSION.SDK);
		            Log.e(Tag, "current version is " +version);
		        } catch (NumberFormatException e) {
		            e.printStackTrace();
		        }
		        return version; 
		    }
			@Override
			public void onBackPressed() {
				// super already finishes the page, and HomeActivity is then brought forward as
				// with the back icon.
				super.onBackPressed();
				Help.this.startIntent(HomeActivity.class);
			}
	
}
