/*
 * Stores six integer device settings in SharedPreferences and keeps a copy of each in a shared
 * Setting object. Each setting has its own private preferences file, named the same as its key.
 * Every Write method commits the value and then updates the matching Setting field. Every Read
 * method returns the stored value or a default. The constructor fills Setting once through
 * getSetting, so changes made outside these Write methods show up only after getSetting runs
 * again.
 */
package com.solrilia.newdemo.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ConfigUtil {
	private Activity activity=null;
	public Setting setting=null;
	public int Type=0;
	public ConfigUtil(Activity activity){
		this.activity=activity;
		setting=new Setting();
		// This must run after activity is assigned, because each Read opens its preferences
		// through it.
		getSetting();
	}
	public void getSetting(){
		setting.location_set=ReadLocation();
		setting.resolution_set=ReadResolution();
		setting.frame_set=ReadFrame();
		setting.light_set=ReadLight();
		setting.push_set=ReadPush();
		setting.frame_set_vga=ReadFrameVGA();
	}
	
	//write the local setting 
	public void  WriteLocation(int buf){

		SharedPreferences user=activity.getSharedPreferences("cm215_location", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=user.edit();
		editor.putInt("cm215_location", buf);
		// commit writes synchronously, so the value is saved before the cached field changes.
		editor.commit();
		setting.location_set=buf;
	}
	
	//read the local setting 
	public int ReadLocation(){
		SharedPreferences user=activity.getSharedPreferences("cm215_location", Context.MODE_PRIVATE);
		// Returns 0 when nothing has been stored yet, which matches Setting's initial value.
		int buf=user.getInt("cm215_location", 0);
		return buf;
	}
	
	//write the resolution setting
	public void WriteResolution(int buf){
		SharedPreferences user=activity.getSharedPreferences("cm215_resolution", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=user.edit();
		editor.putInt("cm215_resolution", buf);
		editor.commit();
		setting.resolution_set=buf;
	}
	
	//read the Resolution setting
	public int ReadResolution(){
		SharedPreferences user=activity.getSharedPreferences("cm215_resolution", Context.MODE_PRIVATE);
		int buf=user.getInt("cm215_resolution", 0);
		return buf;
	}
	
	
	//write light setting
	public void WriteLight(int buf){
		SharedPreferences user=activity.getSharedPreferences("cm215_lights", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=user.edit();
		editor.putInt("cm215_lights", buf);
		editor.commit();
		setting.light_set=buf;
	}
	
	//read light setting
	public int ReadLight(){
		SharedPreferences user=activity.getSharedPreferences("cm215_lights", Context.MODE_PRIVATE);
		int buf=user.getInt("cm215_lights", 0);
		return buf;
	}
	//write frame setting
	public void WriteFrame(int buf){
		SharedPreferences user=activity.getSharedPreferences("cm215_frame", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=user.edit();
		editor.putInt("cm215_frame", buf);
		editor.commit();
		setting.frame_set=buf;
	}
	//read frame setting
	public int ReadFrame(){
		SharedPreferences user=activity.getSharedPreferences("cm215_frame", Context.MODE_PRIVATE);
		// Both frame settings default to 4, unlike the other four settings, which matches their
		// initial values in Setting.
		int buf=user.getInt("cm215_frame", 4);
		return buf;
	}
	
	
	//write VGA frame setting
	public void WriteFrameVGA(int buf){
		SharedPreferences user=activity.getSharedPreferences("cm215_framevga", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=user.edit();
		editor.putInt("cm215_framevga", buf);
		editor.commit();
		setting.frame_set_vga=buf;
	}
	//read VGA frame setting
	public int ReadFrameVGA(){
		SharedPreferences user=activity.getSharedPreferences("cm215_framevga", Context.MODE_PRIVATE);
		int buf=user.getInt("cm215_framevga", 4);
		return buf;
	}
	
	
	
	//write push info
	public void WritePush(int buf){
		SharedPreferences user=activity.getSharedPreferences("cm215_push", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=user.edit();
		editor.putInt("cm215_push", buf);
		editor.commit();
		setting.push_set=buf;
	}
	
	//read push info
	public int ReadPush(){
		SharedPreferences user=activity.getSharedPreferences("cm215_push", Context.MODE_PRIVATE);
		// Connect.ReadPush reads this same file and key, so it sees whatever WritePush commits.
		int buf=user.getInt("cm215_push", 0);
		return buf;
	}
}
