/*
 * Streams camera frames from the native libraries onto a SurfaceView and drives photo capture and
 * video recording from two on-screen icons. After construction, runWifi starts a background thread
 * that polls GetImage and decodes each non-empty frame into a Bitmap. On the UI side, clicks set
 * flags such as has_photo_capture and has_record_start, and the capture thread reads them on the
 * next frame to save a JPG or pass the frame to native recording. A Timer posts through the
 * Handler so the record indicator blinks and the elapsed time updates on the Handler's thread.
 * exit stops the loop, ends any recording and closes the socket.
 */
package com.solrilia.newdemo.device;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrilia.newdemo.activity.R;
import com.solrilia.newdemo.config.PathConfig;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class Wifi {
	static {
		// Both libraries are loaded when the class is first initialised, before any native method
		// below can be called.
		System.loadLibrary("openal");
		System.loadLibrary("socket");
	}
	private native void Hello();

	/**
	 * The capture loop treats an empty array as "no frame yet"; only a non-empty result is decoded
	 * with BitmapFactory.
	 */
	private native byte[] GetImage();
	
	private native byte[] GetSound();
	
	private native void RecData(byte[] data,int len);
	private native int GetIndex();
	
	private native void StartRec(String path);
	private native void SetVideoParam(int width,int height,int fps);
	private native void SetAudioParam(int channels,int sample_rate,int bits_per_sample);
	private native void SetImaFileName(String filename);
	private native void WriteData(byte[] data);
	private native void Stop();
	
	private native void VoiceStartRec(String path,int channels,int sample_rate,int bits_per_sample);
	private native void VoiceInsertData(byte[] data,int len);
	private native void VoiceStopRec();
	
	private native void InsertData(byte[] data,int len);
	
	private native void HttpStart();
	private native void HttpStop();
	
	private Activity activity=null;
	private ImageView Play_CM215_Record_Img=null;
	private TextView Play_CM215_Record_Time=null;
	private ImageView Play_CM215_Capture_Icon=null;
	private ImageView Play_CM215_CamRecord_Icon=null;
	private String deviceIP = "192.168.10.123";
	public DatagramSocket socket = null;
	private InetAddress Inetaddress = null;
	private Thread videoCaptureThread;
	/**
	 * exit writes this from the UI thread and the capture thread reads it on every pass; volatile
	 * makes the loop see the change.
	 */
	private volatile boolean isStop=false;
	private SurfaceView m_surfaceView=null;
	private PathConfig pathConfig=null; //设置文件路径
	private boolean has_record_start=false; //是否开始录像
	/**
	 * True means no capture is pending. A capture click sets it false, and the capture thread
	 * saves the next frame and sets it back to true.
	 */
	private boolean has_photo_capture=true;//是否可以拍照
	private Media media = null;
	private boolean has_wifi_connect=false;//wifi是否连接成功
	private boolean has_video_pressed=false;//录像是否开始按下
	private boolean has_video_photo_capture=false;//Wifi上采集到图片
	/**
	 * This is the last wall-clock second that setTime saw, so setTime can tell when a new second
	 * has begun.
	 */
	private int second=0;//秒
	private Timer Record_Timer=null;
	private TimerTask Record_TimerTask=null;
	private static final String ACTIVITY_UPDATE_TIME = "com.cm215.menubar.operator.ACTIVITY_UPDATE_TIME";
	private boolean pic_show=false;
	private static final int Change_Visible=5;
	private static final int Set_Time=4;
	protected static final String Tag = "Wifi";
	/**
	 * Elapsed recording seconds, which start from zero in initTime.
	 */
	private int record_time=0;
	/**
	 * The views looked up in init must exist in the activity's current layout. No native or
	 * network work starts until runWifi.
	 */
	public Wifi(Activity activity){
		this.activity=activity;
		init();
		pathConfig=new PathConfig();
		hideRecord();
	}
	/**
	 * isStop is reset so the loop can run again after an earlier exit. The socket is created
	 * before the thread starts.
	 */
	public void runWifi(){
		HttpStart();
		if(media == null)
			media = new Media(activity);
	    isStop=false;
	    CreateSocket(46890);
	    startWifi();
	}
	/**
	 * The task runs at once and then every 500 ms on the Timer's thread. Each run flips the
	 * indicator, so it is visible for 500 ms and hidden for 500 ms.
	 */
	public void StartRecordTimer(){
		Record_Timer= new Timer();  
		Record_TimerTask = new TimerTask() {  
	          @Override  
	          public void run() {  
	        	  
	        	  sendMessage(Change_Visible); 
	          }  
	      };
	      Record_Timer.schedule(Record_TimerTask,0,500);
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs Wifi, and it
	 * dispatches on arg1 rather than what.
	 */
	Handler handler= new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  //使用arg1
            super.handleMessage(msg);  
            switch(msg.arg1){  
            case Set_Time:
            	  setTime();
            	  break ;
            case Change_Visible:
            	  changeState(pic_show);
            	  break;
            };
        }  
   }; 
	private void sendMessage(int what){
		Message message=Message.obtain(); //从消息池获取消息
		message.arg1=what; 
        handler.sendMessage(message);   
	}
	/**
	 * This is called once per recorded frame, so it runs many times a second. record_time grows by
	 * one only when the seconds field differs from the stored one. Example: 3725 gives
	 * 3725/3600=1, 3725%3600/60=2 and 3725%60=5, which is "01:02:05".
	 */
	private void setTime(){
		int time_h=0;
		int time_m=0;
		int time_s=0;
		Time t=new Time();
		t.setToNow();
		int s=t.second;          
		if(second!=s){
			second=s;
			record_time++;
			time_h=record_time/3600;
			time_m=record_time%3600/60;
			time_s=record_time%60;
			String curTime=String.format("%02d:%02d:%02d", time_h,time_m,time_s);
			Play_CM215_Record_Time.setText(curTime);
		}
        	
	}
	/**
	 * Nulling the timer lets StartRecordTimer build a fresh one, and a second call does nothing.
	 */
	public void StopTimer(){
		if(Record_Timer!=null){
			Record_Timer.cancel();
			Record_Timer=null;
		}
	}
	/**
	 * Both icons share one listener class that branches on the view id.
	 */
	private void init(){
		Play_CM215_Record_Img=(ImageView) activity.findViewById(R.id.play_cm215_record_img);
		Play_CM215_Record_Time=(TextView) activity.findViewById(R.id.play_cm215_record_time);
		m_surfaceView=(SurfaceView) activity.findViewById(R.id.play_cm215_surfaceview);
		Play_CM215_Capture_Icon=(ImageView) activity.findViewById(R.id.play_cm215_right_captrue_icon);
		Play_CM215_CamRecord_Icon=(ImageView) activity.findViewById(R.id.play_cm215_right_camrecord_icon);
		Play_CM215_Capture_Icon.setOnClickListener(new ClickListener());
		Play_CM215_CamRecord_Icon.setOnClickListener(new ClickListener());
	}
	/**
	 * second is seeded with the current second, so the first increment comes only when the clock
	 * ticks over.
	 */
	private void initTime(){
		record_time=0;
		Time time = new Time();
		time.setToNow();
		second=time.second;
	}
	private void clearTime(){
		second=0;
	}
	private void showRecord(){
		Play_CM215_Record_Img.setVisibility(View.VISIBLE);
		Play_CM215_Record_Time.setVisibility(View.VISIBLE);
		pic_show=true;
	}
	private void hideRecord(){
		Play_CM215_Record_Img.setVisibility(View.GONE);
		Play_CM215_Record_Time.setVisibility(View.GONE);
		pic_show=false;
	}
	/**
	 * The toggle reads the field pic_show. Only the record image blinks; the time text keeps its
	 * visibility.
	 */
	private void changeState(boolean is_pic_show){
		if(pic_show){
			pic_show=false;
			Play_CM215_Record_Img.setVisibility(View.GONE);
		}else{
			pic_show=true;
			Play_CM215_Record_Img.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * An existing socket is reused. A creation failure is logged and swallowed, and the address
	 * lookup still runs.
	 */
	private void CreateSocket(int port){
		try {
			if (null == socket) {
				socket = new DatagramSocket(port);
			}
			Log.e("", "senddata socket create success!");
		} catch (SocketException se) {
			Log.e("", "senddata socket create failed!");
			se.printStackTrace();
		}
		try {
			Inetaddress = InetAddress.getByName(deviceIP);
			Log.e("", "Inetaddress create success!");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}
	private void startWifi() {
		// A new thread is created only if none is alive, so repeated runWifi calls do not start a
		// second polling loop.
		if (videoCaptureThread == null || !videoCaptureThread.isAlive()) {
			videoCaptureThread = new Thread() {
				@Override
				public void run() {
					while (!isStop) {
						byte[] data = GetImage();
						// The first non-empty frame sets has_wifi_connect, and the click handlers
						// use that flag to decide whether capture or recording can start.
						if (data.length > 0) {
							has_wifi_connect=true;
							Bitmap bitmap= BitmapFactory.decodeByteArray(data, 0, data.length);
							m_surfaceView.SetBitmap(bitmap);
							if(!has_photo_capture){
								//第一次图像显示后保存
								pathConfig.CreateJPG(bitmap,0);
								has_photo_capture=true;
							}
							// Once per recording, the first frame is saved as a JPG with index 1.
							// After that, every frame goes raw to InsertData and posts a time
							// update.
							if(has_record_start){
								if(!has_video_photo_capture){
									has_video_photo_capture=true;
									pathConfig.CreateJPG(bitmap,1);
								}
								sendMessage(Set_Time);
								InsertData(data, data.length);
							}
						}
					}
				}
			};
			videoCaptureThread.start();
		}
	}

	public void exit(){
		// The loop ends after its current iteration, and has_wifi_connect is cleared so later
		// clicks do not start capture.
		isStop=true;
		has_wifi_connect=false;
		// A recording ends here as the record button ends it. Native recording is stopped only if
		// it was started, so Stop is not called without a matching StartRec.
		if(has_video_pressed){
			hideRecord();
			Play_CM215_CamRecord_Icon.setImageResource(R.drawable.ic_launcher_camcorder);
			if(has_record_start){
				has_record_start=false;
				Stop();
			}
			has_video_pressed=false;
		}
		HttpStop();
		StopTimer();
		// The field is nulled only when a close actually happened, so the next runWifi creates a
		// new socket.
		if(socket != null){
			if(!socket.isClosed()){
				socket.close();
				this.socket=null;
			}
		}
	}
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// media.play runs on every press, but a photo is queued only once a frame has arrived,
			// and the capture thread does the saving.
			case R.id.play_cm215_right_captrue_icon:
				media.play();
				if(has_wifi_connect){
					pathConfig.setPhotoPath();
					has_photo_capture=false;
				}
				break;
			case R.id.play_cm215_right_camrecord_icon:
				// The recording UI and blink timer start even without a connection. Native
				// recording begins only if frames have arrived; otherwise has_record_start stays
				// false and the stop branch skips Stop.
				if(!has_video_pressed){
					showRecord();
					Play_CM215_CamRecord_Icon.setImageResource(R.drawable.common_recorder_pressed);
					if(has_wifi_connect){
						String path = pathConfig.setVideoPath();
						// Video 640x480 at 15 fps and mono 8000 Hz 16-bit audio are passed before
						// StartRec.
						SetVideoParam(640, 480, 15);
						SetAudioParam(1, 8000, 16);
						StartRec(path);
						// This reset makes the capture thread save the first frame of this
						// recording.
						has_video_photo_capture=false;
						has_record_start=true;
						initTime();
					}
					StartRecordTimer();
					has_video_pressed=true;
				}else{
					hideRecord();
					Play_CM215_CamRecord_Icon.setImageResource(R.drawable.ic_launcher_camcorder);
					if(has_record_start){
						has_record_start=false;
						Stop();
					}
					has_video_pressed=false;
					StopTimer();
					clearTime();
				}
				break;
			}
		}
		
	}
}
