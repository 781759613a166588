/*
 * Collects image files from the Eloam folder on external storage and shows them in a grid through
 * FileAdapter. onCreate reads the list type from the intent and makes sure the Eloam and
 * Eloam/Photo folders exist. It then fills the shared photo list before init hands that list to
 * the adapter, so the search must finish before init runs. A photo list takes the bmp, jpg and png
 * files of the Photo folder, while a video list walks the Eloam tree and adds the jpg found beside
 * each avi. The back icon and the back key both close this screen and bring TypeList forward.
 */
package com.solrilia.newdemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import com.solrilia.newdemo.module.FileAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

//显示文件列表
public class FileList extends Activity {
	
	/**
	 * Values of the filelist_type extra; any other value matches no case in checkFile and leaves
	 * the grid empty.
	 */
	static private final int Type_Photo = 0;
	static private final int Type_Video = 1;
	
	private ImageView FileList_CM215_BackIcon = null; 	//返回按钮
	private GridView FileList_CM215_GridView = null;		//  显示列表
	
	private int Type = Type_Photo; //从上个界面传递过来的参数
	private List<File> photo = new ArrayList<File>();		//文件集合
	private String Tag = "FileList";
	private FileAdapter fileAdapter = null;
	private int width = 0;
	private int height = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final Window win = getWindow();		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filelist);
		Intent intent = getIntent();
		// A missing key reads as 0, which selects Type_Photo.
		Type = intent.getExtras().getInt("filelist_type");
		photo.clear();
		checkDisk();
		DisplayMetrics dmMetrics = getResources().getDisplayMetrics();
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.listtop);
		int bitmap_height = bitmap.getHeight();
		width = dmMetrics.widthPixels;
		// The grid height leaves out the listtop banner; for example, an 800 px tall screen with
		// an 80 px banner gives 720.
		height = dmMetrics.heightPixels - bitmap_height; 
		init();
		// The banner bitmap was decoded only to read its height, so it is released once the sizes
		// are known.
		if(!bitmap.isRecycled())
		{
			bitmap.recycle();
			System.gc();
		}
	}

	//创建存储目录，然后查找其中的文件
	private void checkDisk(){
		File rootFile = Environment.getExternalStorageDirectory();
		String rootPath = rootFile.getAbsolutePath();
		File pathFile = new File(rootPath+"/Eloam/");
		if(!pathFile.exists()){
			pathFile.mkdirs();
		}
		//根据文件格式查找不同的目录
		pathFile = new File(rootPath+"/Eloam/Photo/");
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}
		checkFile(pathFile,Type);
	}
	
	//检测指定路径是否存在文件
	private void checkFile(File file,int type){
		switch (type) {
		case Type_Photo:	//查找图片文件
			checkPhoto(file);
			break;
		case Type_Video:	//查找视频文件
			// Videos are searched from the parent of Photo, which is the Eloam folder, so the
			// Photo folder is walked as well.
			File Eloam_File = file.getParentFile();
			checkVideo(Eloam_File);
			break;

		default:
			break;
		}
		
	}
	
	//查找照片列表
	private void checkPhoto(File files){
		List<String> tmp = new ArrayList<String>();
		FileFilter filter = new FileFilter() {						//过滤指定格式的文件
			@Override
			public boolean accept(File file) {
				// Extensions are matched case-insensitively, so IMG_01.JPG is accepted; folders
				// are rejected.
				if(file.isFile()
						&&(file.getAbsolutePath().toLowerCase().endsWith(".bmp")
								||file.getAbsolutePath().toLowerCase().endsWith(".jpg") 
								||file.getAbsolutePath().toLowerCase().endsWith(".png"))) {
					return true;
				}
				return false;
			}
		};
		 File[] filterFiles = files.listFiles(filter);
		 if(filterFiles!=null&&filterFiles.length>0){
			for (File file2 : filterFiles) {
				// The path list keeps any file from being added to photo twice.
				if (tmp.indexOf(file2.getAbsolutePath()) == -1) {
					tmp.add(file2.getAbsolutePath());
					photo.add(file2);
				}
			}
		 }
	}
	
	//查找视频列表
	private void checkVideo(File file){
		List<File> tmp = new ArrayList<File>();
		List<String> temp = new ArrayList<String>();
		File []files = file.listFiles();
		// listFiles returns null when the folder cannot be read; such a folder adds nothing.
		if (files == null)
			return;
		for (int i = 0; i<files.length ; i++) {
			if (files[i].isFile()) {
				if(files[i].getAbsolutePath().toLowerCase().endsWith(".avi")
						|| files[i].getAbsolutePath().toLowerCase().endsWith(".3gp")
						|| files[i].getAbsolutePath().toLowerCase().endsWith(".mp4")){
					tmp.add(files[i]);
					//显示文件对应的照片
					String photopath = files[i].getAbsolutePath().replace(".avi", ".jpg");
					// Only an .avi name is rewritten, so clip.avi leads to clip.jpg in the same
					// folder, and the image is listed only if it exists.
					File photofile = new File(photopath);
					if (photofile.exists() == true) {
						if (temp.indexOf(photofile.getAbsolutePath())==-1) {
							temp.add(photofile.getAbsolutePath());
							photo.add(photofile);
						}
					}
				}
			}else if(files[i].isDirectory()){
				// Folders whose path contains /., such as a hidden .thumbs folder, are skipped;
				// all others are searched recursively with the same rules.
				if (files[i].getPath().indexOf("/.") == -1)
					checkVideo(files[i]);
			}
		}
	}

	private void init(){
		FileList_CM215_BackIcon = (ImageView) findViewById(R.id.filelist_cm215_backicon);
		FileList_CM215_BackIcon.setOnClickListener(new ClickListener());
		
		fileAdapter = new FileAdapter(this, photo,Type);
		FileList_CM215_GridView = (GridView) findViewById(R.id.filelist_cm215_gridview);
		
		// Integer math gives 720 * 1 / 13 = 55 px between rows.
		FileList_CM215_GridView.setVerticalSpacing(height * 1 / 13);	//设置网格行间距
		FileList_CM215_GridView.setAdapter(fileAdapter);
	}
	
	/**
	 * Closes this screen before starting the target; REORDER_TO_FRONT brings an existing instance
	 * forward instead of stacking a new one.
	 */
	private void startIntent(Class<?> c1){
		finish();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(),c1);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	private class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			FileList.this.startIntent(TypeList.class);
		}
		
	}
	@Override
	public void onBackPressed() {
		// super finishes this activity, and then TypeList is brought forward just as with the back
		// icon.
		super.onBackPressed();
		FileList.this.startIntent(TypeList.class);
	}
	

}
