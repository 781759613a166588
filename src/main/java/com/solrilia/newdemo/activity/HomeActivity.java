/*
 * Entry screen of the app: it opens full screen, dims the system bar on Android 4.0 and later, and
 * switches Wi-Fi on if it is off. It then waits for a tap on the login icon, which closes this
 * screen and opens Play in a new task. Pressing back here ends the whole process rather than just
 * the activity.
 */
package com.solrilia.newdemo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

//主界面Activity 
public class HomeActivity extends Activity {
	private ImageView Home_CM215Capture_Login_Icon;					//显示主位图
	private WifiManager m_manager = null;							//WiFi 管理
	
	private static final String ACTION_CONNECT_DEVICE = "com.myservice.send.ACTION_CONNECT_DEVICE";
	private static final String ACTION_EXIT_APP = "com.myservice.send.ACTION_EXIT_APP";
	
	private String Tag = "HomeActivity";


	//发送广播
	private void SendBroad(String Action){
		// Sends a broadcast that carries only the action string, with no extras, to the receivers
		// registered for it.
		Intent intent = new Intent(Action);
		sendBroadcast(intent);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final Window win = getWindow();		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A failed version parse yields 0, which skips lights-out mode.
		if (getAndroidSDKVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			enterLightsOutMode(getWindow()); //SDK 4.0 以上隐藏apk获取焦点时三个状态键出现;
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);//设置布局
		m_manager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is only turned on here; an already enabled radio is left as it is.
		if (m_manager.isWifiEnabled() == false) {
			m_manager.setWifiEnabled(true);			//使能wifi
		}
		init();
	}
	
	private void init(){
		Home_CM215Capture_Login_Icon = (ImageView) this.findViewById(R.id.home_cm215capture_login_icon);
		Home_CM215Capture_Login_Icon.setOnClickListener(new ClickListener());
	}
	
	private void startIntent(Class<?> c1){
		finish();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), c1);
		// setFlags replaces any earlier flags, so the Play intent carries only NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	private class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			// The listener dispatches by id; only the login icon is wired to it, and any other id
			// is ignored.
			switch (arg0.getId()) {
			case R.id.home_cm215capture_login_icon:				//进入播放界面
				HomeActivity.this.startIntent(Play.class);
				break;
			
			default:
				break;
			}
		}
	}
	//系统栏进入低亮度模式 用于SDK4.0以上版本
		@SuppressLint("NewApi")
		public static void enterLightsOutMode(Window window)
		{
			WindowManager.LayoutParams params = window.getAttributes();
			params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
			window.setAttributes(params);
		}
		//获取android sdk 版本号
		public int getAndroidSDKVersion()
	    {
	        int version = 0;
	        try {
	            version = Integer.valueOf(Build.VERSION.SDK);
	            Log.e(Tag, "current version is " +version);
	        } catch (NumberFormatException e) {
	            e.printStackTrace();
	        }
	        return version; 
	    }
		@Override
		public void onBackPressed() {
			super.onBackPressed();
			Log.e(Tag, "退出应用");
			finish();
			// After finish, the app's own process is killed so nothing keeps running once back is
			// pressed on this screen.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
		@Override
		protected void onResume() {
			super.onResume();
			
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
		}
		
	
}
