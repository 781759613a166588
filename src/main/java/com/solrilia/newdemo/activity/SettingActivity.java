/*
 * Configures a connected device over a Socket: its Wi-Fi name and password, clearing the password,
 * rebooting, and the camera resolution, which is picked from a list the device reports. Each
 * button handler checks its input and calls sendCMD, which runs the matching socket call on a new
 * thread and posts the outcome to the handler on the UI thread. Message 0 shows a success dialog
 * and message 1 a failure dialog. Message 2 carries the parsed resolution list to the spinner. The
 * chosen spinner index is saved in SharedPreferences and restored whenever a list arrives. The
 * socket is opened in onCreate, closed in onStop and reopened in onRestart.
 */
package com.solrilia.newdemo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.solrilia.newdemo.device.Socket;

import java.util.ArrayList;

public class SettingActivity extends Activity{
	//=====Setting=====================
	static ImageView ImgView=null;
	private ImageView back=null;
	private EditText text_name;
	private Button button_name=null;
	private EditText text_password;
	private Button button_password=null;
	private EditText text_frame;
	private Spinner spin_Resolution;
	private Button btn_GetResolution;
	private Button button_resolution=null;	
	private Button button_clear_password=null;
	private Button button_add_password=null;
	private Button button_open_uart=null;
	private Button button_restart=null;
	//=====布局====================
	private LinearLayout toy_name_layout=null;
	private LinearLayout toy_password_layout=null;
	//=======屏幕尺寸==============
	private int Width=0;
	private int Height=0;
	private String Tag="Setting";
	//--------------
	private static final int  CMD_SET_WIFI_NAME=1;
	private static final int  CMD_SET_WIFI_PASSWORD=2;
	private static final int  CMD_SET_WIFI_CLEAR_PASSWORD=3;
	private static final int  CMD_SET_REBOOT=4;
	private static final int  CMD_SET_CAMERA_RESOLUTION=8;
	private static final int  CMD_GET_CAMERA_RESOLUTION=9;
	//-------------	
	private Socket mSocket;
	private ArrayAdapter<String>   mAdapter;
	/**
	 * Starts empty, so getDefaultResolution returns 0 until the first resolution list arrives.
	 */
	private ArrayList<String> params = new ArrayList<String>();
	/**
	 * Set only when the resolution button is pressed; it holds the spinner position that was sent.
	 */
	private int resSelectedItem=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//================
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //去除标题
		    
		// These flags, like the no-title request above, are set before setContentView, because a
		// window feature cannot be requested once content is set.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//===========
		//------------
		setContentView(R.layout.setting);  
		//======获取屏幕长度、宽度======
		DisplayMetrics dm = getResources().getDisplayMetrics();			
		// Raw pixel sizes; init and Capture_WifiName scale their margins from them.
		Width=dm.widthPixels;
		Height=dm.heightPixels;		
		mSocket=new Socket();
		//====================
		init();
		// The socket must be open before the fetch below, because its background thread uses
		// mSocket straight away.
		mSocket.initSocket();
		//--------获取CM支持的分辨率-------------
		this.sendCMD(CMD_GET_CAMERA_RESOLUTION, null, null, 0, 0,0);
	}	
	//======================================================
	private void init(){				
		ImgView=(ImageView)findViewById(R.id.settings_solrilia_bg);	
		back=(ImageView)findViewById(R.id.setting_solrilia_back);		
		back.setOnClickListener(new ClickListener());
		text_name=(EditText)findViewById(R.id.setting_text_nameid);		
		button_name=(Button)findViewById(R.id.setting_button_nameid);
		button_name.setText(R.string.setting_wifi_name);
		button_name.setOnClickListener(new ClickListener());
		text_password=(EditText)findViewById(R.id.setting_text_passwordid);
		button_password=(Button)findViewById(R.id.setting_button_passwordid);
		button_password.setText(R.string.setting_wifi_password);
		button_password.setOnClickListener(new ClickListener());
		//-----------
		text_frame=(EditText)findViewById(R.id.setting_text_frameid);
		spin_Resolution=(Spinner)findViewById(R.id.spin_Resolution);
		btn_GetResolution=(Button)findViewById(R.id.btn_GetResolution);
		btn_GetResolution.setOnClickListener(new ClickListener());
		button_resolution=(Button)findViewById(R.id.setting_button_resolutionid);
		button_resolution.setOnClickListener(new ClickListener());
		//-----------
		button_clear_password=(Button)findViewById(R.id.setting_button_clear_passwordid);
		button_clear_password.setOnClickListener(new ClickListener());
		button_add_password=(Button)findViewById(R.id.setting_button_add_passwordid);
		button_add_password.setOnClickListener(new ClickListener());
		button_open_uart=(Button)findViewById(R.id.setting_button_open_uartid);
		button_open_uart.setOnClickListener(new ClickListener());		
		button_restart=(Button)findViewById(R.id.setting_button_restartid);
		button_restart.setOnClickListener(new ClickListener());
		//------------	
		 toy_name_layout=(LinearLayout) this.findViewById(R.id.setting_toy_linearlayout_left);
		 toy_password_layout=(LinearLayout) this.findViewById(R.id.toy_password_layout);
		//===========WIFI账号============
		 RelativeLayout.LayoutParams  lp;
		 lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		 lp.width=LayoutParams.WRAP_CONTENT;
		 lp.height=LayoutParams.WRAP_CONTENT;	
		 // Integer scaling keeps the same proportion on any screen: a height of 1196 px gives a
		 // top margin of 1196*220/598 = 440.
		 lp.topMargin = Height*220/598; 
		 Log.e(Tag, "top=="+lp.topMargin);
		 lp.leftMargin = Width*95/895;
		 lp.addRule(RelativeLayout.LEFT_OF,R.id.setting_solrilia_btnBlank);
		 toy_name_layout.setLayoutParams(lp);
		//===========WIFI密码============
		 lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		 lp.width=LayoutParams.WRAP_CONTENT;
		 lp.height=LayoutParams.WRAP_CONTENT;
		 lp.topMargin = Height*220/598; 
		 Log.e(Tag, "top=="+lp.topMargin);
		 // The password block mirrors the name block on the other side of the blank button: a
		 // width of 1790 gives a right margin of 1790*90/895 = 180.
		 lp.rightMargin = Width*90/895;
		 lp.addRule(RelativeLayout.RIGHT_OF,R.id.setting_solrilia_btnBlank);
		 toy_password_layout.setLayoutParams(lp);
	}//End Init
	//============发送命令========================================
	//---------------------------------
	private boolean sendCMD(final int cmdType,final String wifiName,final String password,
							final int frameRate,final int width,final int height){	
		// Each call runs on its own new thread, so the method returns true at once, before the
		// command has run. A socket call that returns a positive value sends message 0; any other
		// value sends message 1.
		Runnable runnable=new Runnable(){ 	
				@Override  
				public void run(){ 				
					switch(cmdType){
					case CMD_SET_WIFI_NAME:
						if(mSocket.sendChangeName(wifiName) > 0)					
							handler.sendEmptyMessage(0);//弹出 设置成功
						else
							handler.sendEmptyMessage(1);//弹出 设置失败
						break;
					case CMD_SET_WIFI_PASSWORD:
						if(mSocket.sendChangePassword(password)> 0)					
							handler.sendEmptyMessage(0);//弹出 设置成功
						else
							handler.sendEmptyMessage(1);//弹出 设置失败
						break;
					case CMD_SET_WIFI_CLEAR_PASSWORD:
						if(mSocket.sendClearPassword() > 0)					
							handler.sendEmptyMessage(0);//弹出 设置成功
						else
							handler.sendEmptyMessage(1);//弹出 设置失败
						break;
					case CMD_SET_REBOOT:
						if(mSocket.sendReboot() > 0)					
							handler.sendEmptyMessage(0);//弹出 设置成功
						else
							handler.sendEmptyMessage(1);//弹出 设置失败
						break;					
					case CMD_SET_CAMERA_RESOLUTION:	
						if(mSocket.sendChangeResolution(width,height)> 0)					
							handler.sendEmptyMessage(0);//弹出 设置成功
						else
							handler.sendEmptyMessage(1);//弹出 设置失败
						break;
					case CMD_GET_CAMERA_RESOLUTION:	
						// Each fetch fills its own list; message 2 hands it to the UI thread,
						// which gives it to the spinner.
						ArrayList<String> list=new ArrayList<String>();
						byte[] buf_tmp= mSocket.getResolution();
						if(buf_tmp!=null&&buf_tmp.length>0){						
							// 首字节为条目数，每条 5 字节：宽(低,高)、高(低,高)、帧率
							int count=Math.min(buf_tmp[0],(buf_tmp.length-1)/5);
							int mWidth=0,mHeight=0,fps=0;
							for(int i=0;i<count;i++)
							{
								// Little-endian: low byte 0x80 (stored as -128, read as 128) and
								// high byte 0x02 give 128 + 512 = 640.
								mWidth=byteToInt(buf_tmp[1+i*5])+((buf_tmp[2+i*5])<<8);
								mHeight=byteToInt(buf_tmp[3+i*5])+((buf_tmp[4+i*5])<<8);
								fps=buf_tmp[5+i*5];
	
								list.add(mWidth+"*"+mHeight);
								Log.e(Tag,Integer.toString(mWidth)+"*"+mHeight+" "+fps);
							}
							// Message 2 is sent only when a non-empty reply arrives, so on a null
							// or empty reply the spinner keeps its previous list.
							handler.obtainMessage(2, list).sendToTarget();
						}
						break;
					}
				}
			}; 
			new Thread(runnable).start();
			return true;		
	}
	//---------------------------------------------------------------------------------	
	private static int byteToInt(byte x)
	{
		// Reads a signed byte as unsigned, so -128 becomes 128 and 5 stays 5.
		return x<0?(x+256):x ;
	}
	//============遥控UI的消息处理===============================================
    private Handler handler=new Handler(){
  		// The handler is created with the activity, so it is bound to the main thread's looper and
  		// can touch views and show dialogs.
  		public void handleMessage(Message message){
  			super.handleMessage(message);
  			
  			switch(message.what){
  				case 0:  
  					WIFI_Dialog("设置成功");
  					break;
  				case 1:
  					WIFI_Dialog("设置失敗");
					break;
  				case 2:
					// params must be replaced before getDefaultResolution runs, because that
					// method checks the saved index against params.size().
					params=(ArrayList<String>) message.obj;
					mAdapter = new ArrayAdapter<String>(SettingActivity.this,
									android.R.layout.simple_spinner_item, params);

					mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					spin_Resolution.setAdapter(mAdapter);	
					
					int pos=getDefaultResolution();
					spin_Resolution.setSelection(pos);
					
					break;
  			}
  		}
  	};	
	//=====WIFI控制的提示框=======================
	private void WIFI_Dialog(String buffer){
		// Both buttons close the dialog. The positive button relies on AlertDialog's own dismiss
		// on click, and the negative button, which has an empty label, calls cancel.
		AlertDialog.Builder alert=new AlertDialog.Builder(this);
		alert.setTitle("提示");
		alert.setIcon(android.R.drawable.ic_dialog_info);
		alert.setMessage(buffer);
		alert.setPositiveButton("确定",new DialogInterface.OnClickListener(){  			
			@Override
			public void onClick(DialogInterface dialog,int which){				
			}
		});
		alert.setNegativeButton("",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which){
				dialog.cancel();
			}
	  	});
		AlertDialog dialog=alert.create();
		dialog.show();
	}
	//=====监听事件类====================
	private  class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			switch(v.getId()){
				case R.id.setting_solrilia_back:					
					finish();
					StartIntent(SettingActivity.this,TypeList.class);
					break;
				case R.id.setting_button_clear_passwordid:
					sendCMD(CMD_SET_WIFI_CLEAR_PASSWORD, null, null,0,0,0);
					break;
				case R.id.setting_button_nameid:
					String wifiName=text_name.getText().toString();//wifi名称
					// An empty name shows a warning, and nothing is sent.
					if(wifiName.length()>0){		
						sendCMD(CMD_SET_WIFI_NAME, wifiName, null,0,0,0);				
					}else{
						WIFI_Dialog("设置名称不能为空！");
					}
					break;
				case R.id.setting_button_passwordid:
					String password=text_password.getText().toString();//wifi密码
					// Passwords shorter than 8 characters are rejected locally, before any command
					// is sent.
					if(password.length()>=8){				
						sendCMD(CMD_SET_WIFI_PASSWORD, null, password,0,0,0);	 				 				
					}else{
						WIFI_Dialog("密码不能少于8位！");
					}
					break;
				case R.id.btn_GetResolution:
					Log.e(Tag, "btn_GetResolution");
					//--------获取CM支持的分辨率-------------
					sendCMD(CMD_GET_CAMERA_RESOLUTION, null, null, 0, 0,0);

					// This runs before the fetch thread replies, so it selects within the list
					// already shown; handler case 2 sets the selection again once the new list
					// arrives.
					int item=getDefaultResolution();
					spin_Resolution.setSelection(item);
					
					break;
					
				case R.id.setting_button_resolutionid:	
					resSelectedItem=spin_Resolution.getSelectedItemPosition();
					if(resSelectedItem<0){	// the camera has listed no resolution
						WIFI_Dialog("错误的分辨率或者帧率！");
						break;
					}
					// The item text has the "W*H" form built in sendCMD: "640*480" gives index 3,
					// width 640 and height 480.
					String resStr=spin_Resolution.getItemAtPosition(resSelectedItem).toString();
					int index=resStr.indexOf("*");
					int width=Integer.parseInt(resStr.substring(0, index));
					int height=Integer.parseInt(resStr.substring(index+1, resStr.length()));
					Log.e(Tag,resSelectedItem+"  "+width+" "+height);
					
					if(text_frame.length()>0){	
						// Integer.parseInt throws NumberFormatException if the frame field holds
						// anything but an integer.
						int frameRate=Integer.parseInt(text_frame.getText().toString());//帧率							
						sendCMD(CMD_SET_CAMERA_RESOLUTION, null, null,frameRate,width,height);	
										
						// The index is saved right after the command is dispatched, whether or not
						// the device later reports success.
						setDefaultResolution(resSelectedItem);
						
					}else{
						WIFI_Dialog("错误的分辨率或者帧率！");
					}	
					break;	
					
					
				case R.id.setting_button_restartid:
					sendCMD(CMD_SET_REBOOT, null, null,0,0,0);	
					break;	
			}
		}
	}	
	//================================开始========================================
	public void Capture_WifiName(RelativeLayout layout,ImageView imgview)
	{
		RelativeLayout.LayoutParams  lp;
 		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The view is placed in the right-hand eighth of the screen at full height: a width of 800
		// gives a 100 px wide strip starting at x = 700.
		lp.width=Width*100/800;
		lp.height=Height*480/480;	 
		int start_x=Width*700/800;
		int start_y=Height*0/480;		
		lp.setMargins(start_x,start_y,0,0);	
		// The view is removed first, so this layout never holds it twice when the method is called
		// again.
		layout.removeView(imgview);//首先清除
		layout.addView(imgview,lp);//添加  		
	}
	//=======================================================
	//-------------------	
	private void StartIntent(Context packageContext,Class<?> cls){		
		// The current activity is finished before the target starts, so going back to this screen
		// creates a new instance.
		finish();
		Intent intent = new Intent(packageContext,cls);		
		startActivity(intent);
	}
	//===============按键主页处理====================================================================
		
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		boolean res=false;
		// Back opens TypeList, then falls through to the else branch below, so super.onKeyDown
		// also handles the key.
		if((keyCode==KeyEvent.KEYCODE_BACK))
		{			 
			 this.StartIntent(SettingActivity.this,TypeList.class);
		}
		if ((keyCode == KeyEvent.KEYCODE_HOME))
		{		     
		     Log.e("", "---KEY--HOME---");
			 // Home returns true at once; finish runs 500 ms later on a separate thread. If that
			 // sleep is interrupted, the process is killed.
			 new Thread()
			 {
		     public void run()
			 {				
				try
				{
					sleep(500);			
				}
	    		catch (InterruptedException e)
	    		{
	    		 Log.e("", "---KEY--HOME    error!!!!!!---");
	    		 android.os.Process.killProcess(android.os.Process.myPid());
	    		 e.printStackTrace();
	    	    }
	    	    finish();
		     }
			}.start();
		     res=true;
		}
		else
		{
		 res=super.onKeyDown(keyCode, event);  
		}
		//=================================================
		return res;
	}	
	//-------------------------------
	@Override
	protected void onStop()
	{
		Log.e("", "---Lw_Operater_Interface--onStop---");
		super.onStop();
		// The socket is closed on every stop; onRestart opens it again.
		if(mSocket!=null)
		mSocket.closeSocket();
	} 
	
	public void OnPause()
	{
		Log.e("", "---Lw_Operater_Interface--OnPause---");
		super.onPause();
	}
	@Override
	protected void onRestart()
	{		
		Log.e("", "---Lw_Operater_Interface--onRestart---");     		 
        super.onRestart();
        // Only the socket is reopened; the resolution list is not fetched again, so the spinner
        // keeps its earlier entries.
        mSocket.initSocket();
	} 

	/*设置默认分辨率
	 * @param position 当前item的位置
	 */
	private void setDefaultResolution(int position){
		// The file and the key share the same name.
		SharedPreferences perfer = getSharedPreferences("DefaultResolution", Context.MODE_PRIVATE);
		SharedPreferences.Editor editer =  perfer.edit();
		editer.putInt("DefaultResolution", position);         //存入键值对
		// commit writes synchronously, so the index is stored before the click handler returns.
		editer.commit();
	}
	/*获取默认分辨率*/
	private int getDefaultResolution(){
		SharedPreferences perfer = getSharedPreferences("DefaultResolution", Context.MODE_PRIVATE);
		// Falls back to item 0 when nothing has been saved yet, or the saved item is not in the list.
		int position= perfer.getInt("DefaultResolution", 0);
		// A saved index that is beyond the current list, for example after the device reports
		// fewer resolutions, falls back to 0.
		if(position>=params.size()) position=0;
		
		return position;
	}

}
