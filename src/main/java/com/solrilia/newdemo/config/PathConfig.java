package com.solrilia.newdemo.config;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class PathConfig {
	private String Tag="PathConfig";
	private String photoPath="";
	private String vpPath="";
	/**
	 * Builds a timestamped .jpg path under external storage in Eloam/Photo and creates an empty
	 * file there. On any exception it returns "", so that no earlier photo is written over.
	 */
	public String setPhotoPath() {
		photoPath="";
		try {
			String sdpath = Environment.getExternalStorageDirectory().toString();
			String photoname="";
			long current = System.currentTimeMillis();
			Date curDate=new Date(current);
			SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMddHHmmss");
			// Adds hundredths of a second, so two calls within the same second can still get
			// different names. For example, 1234567 ms gives 567/10 = 56, written as "56".
			int res=(int)(current%1000/10);
			photoname=simpleDateFormat.format(curDate)+String.format("%02d", res)+".jpg";
	    	Log.e("", "");
	        File f0=new File(sdpath+"/Eloam/");
	        File f1 = new File(sdpath + "/Eloam/Photo/"); 
	        // Creating Eloam first is redundant with mkdirs on Photo, but both calls are harmless
	        // if the folders already exist.
	        if (!f0.exists()) {
	            f0.mkdirs();  
	        }
	        if (!f1.exists()) {        
	            f1.mkdirs();  
	        } 
	        File f2=new File(sdpath + "/Eloam/Photo/",photoname);
	        if(!f2.exists()){ 
	            f2.createNewFile();  
	        } 
			photoPath=f2.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return photoPath;
	}
	/**
	 * Returns the absolute path of an empty .avi file, or "" on failure.
	 */
	public String setVideoPath() {
		String vPath="";
		try {
			String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
			vPath=VideoSetName(sdpath);
			File videoFile=new File(vPath+".avi");
			if(!videoFile.exists()){
				videoFile.createNewFile();
			}
			vPath=videoFile.getAbsolutePath();
		} catch (Exception e) {
			vPath="";
			e.printStackTrace();
		}
		return vPath;
	}
	/**
	 * Makes a per-recording folder Eloam/<stamp> and returns <folder>/<stamp> with no extension.
	 * As a side effect it stores <stamp>.jpg as the thumbnail path that CreateJPG uses.
	 */
	public String VideoSetName(String rootPath) {
		String stamp;
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMddHHmmss");
        long current = System.currentTimeMillis();
		Date curDate=new Date(current);
		int res=(int)(current%1000/10);
		stamp=simpleDateFormat.format(curDate)+String.format("%02d", res);
		File f0 = new File(rootPath + "/Eloam/");
		File f2 = new File(rootPath + "/Eloam/"+stamp);
		if (!f0.exists()) {
			f0.mkdirs();
		}
		if (!f2.exists()) {
			f2.mkdirs();

		}
		String vp = f2.getAbsolutePath() + "/" + stamp;
		this.vpPath = vp + ".jpg";
		return vp;
	}
	
	/**
	 * photoOrvideo 0 writes to the last photo path and any other value writes to the last video
	 * thumbnail path. The output is JPEG at quality 90.
	 */
	public void CreateJPG(Bitmap src, int photoOrvideo) {
		
		String path;
		if(photoOrvideo==0){
			path=this.photoPath;
		}else{
			path=this.vpPath;
		}
		File file = new File(path);
		try {
			// The stream is closed even if compress or flush throws. Only IOException is caught.
			FileOutputStream out = new FileOutputStream(file);
			try {
				src.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
