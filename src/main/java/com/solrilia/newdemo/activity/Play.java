/*
 * A fullscreen screen that stays awake and, on API 14 and later, dims the system bars. onCreate
 * builds the ConfigUtil, Wifi and Interface helpers. Wifi is started with runWifi on every resume
 * and stopped with exit on pause and stop. Pressing back stops Wifi, finishes this activity and
 * opens HomeActivity in a new task.
 */
package com.solrilia.newdemo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.solrilia.newdemo.config.ConfigUtil;
import com.solrilia.newdemo.device.Wifi;
import com.solrilia.newdemo.module.Interface;

import java.util.Timer;
import java.util.TimerTask;

public class Play extends Activity {
	private static final String ACTION_SERVICE_DESTORY = "com.myservice.send.ACTION_SERVICE_DESTORY";
	private static final String ACTIVITY_HIDE_MENU_BAR = "com.cm215.menubar.operator.ACTIVITY_HIDE_MENU_BAR";
	private static final String ACTIVITY_RESTART_TIMER = "com.cm215.menubar.operator.ACTIVITY_RESTART_TIMER";
	private static final String ACTIVITY_SHOW_MENU_BAR = "com.cm215.menubar.operator.ACTIVITY_SHOW_MENU_BAR";
	private static final String ACTIVITY_START_TIMER = "com.cm215.menubar.operator.ACTIVITY_START_TIMER";
	private static final String ACTIVITY_STOP_TIMER = "com.cm215.menubar.operator.ACTIVITY_STOP_TIMER";
	private ConfigUtil 	config = null;
	private Interface 	interfaces = null;
	protected String 	Tag = "Play";
	
	
	
	private RelativeLayout Play_CM215_Left_Layout = null;
	
	private Wifi 		wifi = null;
	private Timer			Menu_Show_Timer = null;
	private TimerTask		Menu_Show_TimeTask = null;
	private boolean		is_timer_start = false;
    
	@Override
	protected void onCreate(Bundle Icicle) {
		// Window features must be requested before setContentView below adds content, otherwise
		// the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the display from sleeping while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
       	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
       	// The lights-out flag exists only from API 14, so it is applied only there. If the version
       	// cannot be parsed, getAndroidSDKVersion returns 0 and the step is skipped.
       	if(getAndroidSDKVersion()>=android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
       		enterLightsOutMode(getWindow());
        super.onCreate(Icicle);
        setContentView(R.layout.play);
        // The config is created before Interface at the next steps because Interface is
        // constructed with it.
        config = new ConfigUtil(this);
    	init(); 
    	// Wifi must exist before onResume calls runWifi on it, and onResume always follows
    	// onCreate.
    	wifi = new Wifi(this);
       	interfaces = new Interface(this,config); 
    	Log.e(Tag,"play init");
    }
    
 	private void init(){	
	}
 	
 	@SuppressLint("NewApi")
	public static void enterLightsOutMode(Window window) {  
        // dim the system bars through the window attributes
        WindowManager.LayoutParams params = window.getAttributes();  
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;  
        window.setAttributes(params);  
    }  
	
	
 	/**
 	 * Parses the string form Build.VERSION.SDK, so "14" yields 14. A non-numeric value is caught
 	 * and leaves 0.
 	 */
 	public  int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(android.os.Build.VERSION.SDK);
            Log.e(Tag,"current version is "+ version);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return version;
    }
 	
	/**
	 * Wifi is stopped and this activity finished before the target starts. The intent is addressed
	 * through the application context and carries FLAG_ACTIVITY_NEW_TASK.
	 */
	private void startIntent(Class<?> cls) {
		wifi.exit();
		finish();
		Intent intent = new Intent(); //调用一个新的Activity   
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		intent.setClass(getApplicationContext(), cls); 
		startActivity(intent);
	}
	@Override
	public void onBackPressed() {
		// Default back handling already finishes this activity, and startIntent then opens
		// HomeActivity.
		super.onBackPressed();
		Log.e(Tag,"pull");
		
		startIntent(HomeActivity.class);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// onPause, which runs before this, also calls exit, so Wifi sees exit twice when the
		// activity stops.
		wifi.exit();
		Log.e(Tag,"onStop!");
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.e(Tag,"onResume");
		// Runs on every return to the foreground, pairing with the exit call in onPause.
		wifi.runWifi();
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.e(Tag,"onPause");
		wifi.exit();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(Tag,"onDestroy");
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
