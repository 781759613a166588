/*
 * Watches Wi-Fi for a device whose network name starts with "cvw" and shows the link state in an
 * ongoing status-bar notification. autoConnect starts a background thread that checks every 3
 * seconds. It picks the first matching scan result and, unless the current network already
 * matches, asks WifiAdmin to add it. stopConnect ends that loop and lets ConnectDev add a network
 * again. showNotification builds the notification once, and Update then repaints its RemoteViews.
 * All of them use id 10, so closeNotification cancels that same entry.
 */
package com.solrilia.newdemo.device;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.solrilia.newdemo.activity.Play;
import com.solrilia.newdemo.activity.R;
import com.solrilia.newdemo.module.WifiAdmin;

import java.util.List;

public class Connect {
	
	
	private Context context=null;
	private ConnectivityManager connectivityManager=null;
	private WifiManager wifiManager=null;
	private NotificationManager notificationManager=null;
	/**
	 * Indexed by a signal level from calculateSignalLevel with 5 levels, which gives 0 to 4, so
	 * the array's five icons cover every level.
	 */
	private int[] bitmapid={R.drawable.botones_wifi,R.drawable.botones_wifi1,
			R.drawable.botones_wifi2,R.drawable.botones_wifi3,R.drawable.botones_wifi4};
	private int strength=0;
	private Notification notification=null;
	private RemoteViews rv=null;
	
	private String Tag="Connect";
	private Thread connectThread=null;
	/**
	 * The stop flag is volatile because callers set it on their own thread while the connect
	 * thread reads it on every pass.
	 */
	private volatile boolean isStop=false;
	private ActivityManager activityManager=null;
	/**
	 * Makes ConnectDev add a network at most once until stopConnect clears the flag.
	 */
	private boolean is_start_connect=false;
	public Connect(Context context) {
		this.context=context;
		connectivityManager=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiManager=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		notificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		activityManager=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	
	public void showNotification(){
		String tickerText="进入后台运行";
		notification=new Notification(R.drawable.icon72x72, tickerText, System.currentTimeMillis());
		// An ongoing notification cannot be swiped away, so it stays until closeNotification
		// cancels id 10.
		notification.flags=Notification.FLAG_ONGOING_EVENT;
		//	Expanded information
		Intent intent=new Intent(context, Play.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent=PendingIntent.getActivity(context, 0, intent, 0);
		notification.contentIntent=contentIntent;
		NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
		rv=new RemoteViews(context.getPackageName(), R.layout.notification);
		if(networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)){
			WifiInfo wifiInfo=wifiManager.getConnectionInfo();
			// getSSID gives a UTF-8 SSID in quotes, so the "cvw" prefix checks on curDevString drop
			// them first.
			String cur=wifiInfo.getSSID();
			// Gives a level from 0 to 4 that picks one of the five bitmapid icons.
			strength = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
			Log.e(Tag, cur);
			rv.setTextViewText(R.id.notification_top_textview, "设备："+cur);
			rv.setImageViewResource(R.id.notification_top_single_icon, this.bitmapid[strength]);
		}else{
			rv.setTextViewText(R.id.notification_top_textview, "未连接设备,请重试！");
			rv.setImageViewResource(R.id.notification_top_single_icon, this.bitmapid[0]);
		}
		rv.setImageViewResource(R.id.notification_top_icon, R.drawable.icon144x144);
		notification.contentView = rv;
		// Id 10 is the same id that Update reposts and closeNotification cancels.
		notificationManager.notify(10, notification);
	}
	/**
	 * @function close the notification
	 */
	public void closeNotification(){
		notificationManager.cancel(10);
	}
	
	public void autoConnect(){
		// Only one connect thread runs at a time; a call while it is alive does nothing.
		if(connectThread == null || !connectThread.isAlive()){
			// if the thread does not exist or has already exited; reset before it starts, so a
			// stopConnect that arrives before the thread runs still stops it
			isStop=false;
			connectThread=new Thread(){
				public void run() {
					// On each pass with a "cvw" network in range: if the active network is
					// connected and its SSID, without quotes, starts with "cvw", the thread ends.
					// If connected elsewhere or not connected, it calls ConnectDev. If connected
					// but the SSID is null, it does nothing this pass.
					while(!isStop){
						try {
							String dev=getDevString();
							if(dev!=null){
								if(is_device_connect() == 1){
									String curDev = curDevString();
									if (curDev != null) {
										if (curDev.replace("\"", "").toLowerCase().startsWith("cvw")) {
											// Sets the stop flag so the loop stays stopped; a
											// later autoConnect clears it again.
											isStop = true;
											return;
										} else {
											ConnectDev(dev);
										}
									}
								}else{
									ConnectDev(dev);
								}
							}
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
			};
			connectThread.start();
		}
	}
	/**
	 * @function stop connect 
	 */
	public void stopConnect(){
		// The thread sees this at its next loop check, up to about 3 seconds later because of the
		// sleep.
		isStop=true;
		// Clearing this lets the next ConnectDev add the network again.
		is_start_connect=false;
	}
	
	public int getStrength(){
		WifiInfo wifiInfo=wifiManager.getConnectionInfo();
		return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
	}
	/**
	 * The first call only builds the notification from the live state and ignores both arguments.
	 * Later calls patch the RemoteViews and post the notification again. strength must be in
	 * the range 0 to 4.
	 */
	public void Update(int strength, int type){
		if(notification == null){
			Log.e(Tag, "show notification");
			showNotification();
		}else{
			// Any other type changes nothing and just reposts the notification as it is.
			if(type == 1){
				//	when connected the device
				Log.e(Tag, "\u5df2\u7ecf\u8fde\u63a5\uff01");
				rv.setTextViewText(R.id.notification_top_textview, "\u8bbe\u5907\uff1a"+curDevString());
				rv.setImageViewResource(R.id.notification_top_single_icon, bitmapid[strength]);
			}else if(type == 2){
				// when disconnected from the device
				Log.e(Tag, "\u65ad\u5f00\u8fde\u63a5\uff01");
				rv.setTextViewText(R.id.notification_top_textview, "\u672a\u8fde\u63a5\u4efb\u4f55\u8bbe\u5907\uff01");
				rv.setImageViewResource(R.id.notification_top_single_icon, bitmapid[0]);
			}else if(type == 3){
				// while connecting to the device
				Log.e(Tag, "\u6b63\u5728\u8fde\u63a5\uff01");
				rv.setTextViewText(R.id.notification_top_textview, "\u8bbe\u5907\u8fde\u63a5\u4e2d,\u8bf7\u7a0d\u540e\uff01");
				rv.setImageViewResource(R.id.notification_top_single_icon, bitmapid[0]);
			}
			notificationManager.notify(10, notification);
		}
	}
	
	private void ConnectDev(String ssid){
		if(!is_start_connect){
			WifiAdmin wifiAdmin=new WifiAdmin(context);
			// Adds a network configuration that WifiAdmin builds for this SSID.
			wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(ssid, "", 1));
			is_start_connect=true;//	the flag to check the connect thread is work
			Log.e(Tag, ssid);
		}
	}
	/**
	 * 
	 * @return 1: connected,2: disconnect,3: connecting,0: other
	 */
	public int is_device_connect(){
		NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
		if(networkInfo != null){
			// Any other state, such as DISCONNECTING, SUSPENDED or UNKNOWN, falls through to 0, as
			// does a null active network.
			if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
				Log.e(Tag, "\u8fde\u63a5\u6210\u529f");
				return 1;
			} else if (networkInfo.getState().equals(
					NetworkInfo.State.DISCONNECTED)) {
				Log.e(Tag, "\u65ad\u5f00\u8fde\u63a5");
				return 2;
			} else if (networkInfo.getState().equals(
					NetworkInfo.State.CONNECTING)) {
				Log.e(Tag, "\u6b63\u5728\u8fde\u63a5");
				return 3;
			}
		}
		return 0;
	}
	
	private String curDevString(){
		String cur=null;
		WifiInfo wifiInfo=wifiManager.getConnectionInfo();
		// The SSID may be in quotes, so callers strip the quotes before comparing it.
		cur=wifiInfo.getSSID();
		return cur;
	}
	public boolean rightConnect(){
		
		String curString=curDevString();
		// For example, "\"CVW123\"" becomes "cvw123" and matches. A null SSID would throw here,
		// since no null check is made.
		return curString.replace("\"", "").toLowerCase().startsWith("cvw");
	}
	/**
	 * Returns true when the app's process is in the foreground, and false
	 * when the process list or package name is null.
	 */
	public boolean isForeground(){
		boolean res=false;
		List<RunningAppProcessInfo> appProcesses=activityManager.getRunningAppProcesses();
		String packageName=context.getPackageName();
		if(appProcesses == null || packageName==null){
			
		}else{
			for(RunningAppProcessInfo appProcess:appProcesses){
				if(appProcess.processName.equals(packageName) && 
						appProcess.importance==RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
					res=true;
					break;
				}
			}
		}
		return res;
	}
	private String getDevString(){
		String dev=null;
		List<ScanResult> scanResults=wifiManager.getScanResults();
		// Scan results are checked in list order, and the first SSID that starts with "cvw",
		// ignoring case, is returned. The method returns null when none matches.
		if(scanResults.size()>0){
			for(int i=0;i<scanResults.size();i++){
				ScanResult scanResult=scanResults.get(i);
				String ssid=scanResult.SSID;
				if(ssid.toLowerCase().startsWith("cvw")){
					//cv220w wifi device is connecting
					dev=ssid;
					break;
				}
			}
		}
		return dev;
	}
	//the interface get the push state  
	public int ReadPush(Context context){
		// This is the same file and key that ConfigUtil.WritePush commits to.
		SharedPreferences user=context.getSharedPreferences("cm215_push", Context.MODE_PRIVATE);
		int buf=user.getInt("cm215_push", 0);
		return buf;
	}
	
	//read the stop flag
	public int ReadExit(Context context){
		SharedPreferences user=context.getSharedPreferences("cm215_exit", Context.MODE_PRIVATE);
		// Returns 1 when the flag has never been stored.
		int buf=user.getInt("cm215_exit", 1);
		return buf;
	}

}
