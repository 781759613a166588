/*
 * Adapts a list of photo or video files to a grid of square cells. Each cell shows a rounded
 * thumbnail loaded by Universal Image Loader from the file's URI, plus play and delete icons. Type
 * chooses the behaviour: a photo opens PhotoPlayer and deletes just its file, while a video opens
 * VideoPlayer and deletes its whole parent directory. After a delete, the entry is removed from
 * the list and the grid is refreshed, so every cell is rebound with its new position.
 */
package com.solrilia.newdemo.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solrilia.newdemo.activity.PhotoPlayer;
import com.solrilia.newdemo.activity.R;
import com.solrilia.newdemo.activity.VideoPlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends BaseAdapter {

	private Activity activity = null;
	/**
	 * The constructor stores the caller's list itself, so deletions here also remove entries from
	 * the caller's list.
	 */
	private List<File> photo = new ArrayList<File>();
	/**
	 * 0 means photo and 1 means video. Any other value makes both click branches do nothing,
	 * because the switches have no default.
	 */
	private int Type = Type_Video;
	private static final int Type_Photo = 0;
	private static final int Type_Video = 1;
	private LayoutInflater mInflater = null;
	private DisplayImageOptions options = null;
	/**
	 * This holds the holder of the most recent getView, and setImage draws into it, so setImage
	 * must run right after getView sets it.
	 */
	private ViewHolder m_viewHolder = null;
	private ImageLoader imageLoader = null;
	private int width = 0;
	private int height = 0;
	protected String Tag = "FileAdapter";
	private int count=0;

	public FileAdapter(Activity activity, List<File> photo, int Type) {
		this.activity = activity;
		this.photo = photo;
		this.Type = Type;
		imageLoader = ImageLoader.getInstance();
		// The grid may be the first to load images, so the shared ImageLoader is initialised here
		// too, the way PhotoPlayer does.
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		mInflater = LayoutInflater.from(activity);
		// A stub shows while loading, ic_empty shows for an empty URI and ic_error shows on
		// failure. Images are cached in memory and on disc, drawn with a corner radius of 20, and
		// decoded as RGB_565 at two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheOnDisc()
				.cacheInMemory()
				.displayer(new RoundedBitmapDisplayer(20))
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		DisplayMetrics dmMetrics = activity.getResources().getDisplayMetrics();
		// listtop is decoded only to measure its height and is recycled straight away. Example: a
		// 1280 px tall screen with an 80 px header gives height 1200.
		Bitmap bitmap = BitmapFactory.decodeResource(
				activity.getResources(), R.drawable.listtop);
		width = dmMetrics.widthPixels;
		height = dmMetrics.heightPixels - bitmap.getHeight();
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
	}

	@Override
	public int getCount() {
		return photo.size();
	}

	@Override
	public Object getItem(int position) {
		return photo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			m_viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.fileadapter, null);
			m_viewHolder.FileAdapter_CM215_ImageView = (ImageView) convertView
					.findViewById(R.id.fileadapter_cm215_image);
			m_viewHolder.FileAdapter_CM215_Delete_Icon = (ImageView) convertView
					.findViewById(R.id.fileadapter_cm215_delete_icon);
			m_viewHolder.FileAdapter_CM215_Bf_Icon = (ImageView) convertView
					.findViewById(R.id.fileadapter_cm215_bf_icon);
			// Each cell is a square of height*6/13; for height 1200 that is 7200/13 = 553 px after
			// integer division.
			convertView.setLayoutParams(new AbsListView.LayoutParams(height * 6
					/ 13, height * 6 / 13));
			convertView.setTag(m_viewHolder);
		} else {
			m_viewHolder = (ViewHolder) convertView.getTag();
		}
		// Listeners are rebuilt on every bind, so a recycled view always carries its current
		// position rather than the one it was created for.
		m_viewHolder.FileAdapter_CM215_Bf_Icon
				.setOnClickListener(new ClickListener(position));
		m_viewHolder.FileAdapter_CM215_Delete_Icon
				.setOnClickListener(new ClickListener(position));
		final File file = photo.get(position);
		Log.e(Tag,file.getAbsolutePath());
		setImage(file, position);
		return convertView;
	}
	/**
	 * Children are removed depth-first before the directory itself. A path that does not exist is
	 * left alone.
	 */
	private void DeleteFile(File dirFile){
		if(dirFile.exists()){
			if(dirFile.isFile()){
				//若是file
				dirFile.delete();
			}else if(dirFile.isDirectory()){
				//若是dir
				File[] files=dirFile.listFiles();
				for(int i=0;i<files.length;i++){
					//递归删除
					DeleteFile(files[i]);
				}
			}
			//删除文件本身
			dirFile.delete();
		}
	}

	private class ClickListener implements View.OnClickListener {

		/**
		 * This position is fixed when the cell is bound, and it stays correct because every
		 * deletion triggers a rebind.
		 */
		private int index = 0;

		public ClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fileadapter_cm215_delete_icon:
				File file=null;
				switch(Type){
				case Type_Photo:
					file=photo.get(index);
					file.delete();
					photo.remove(index);
					count=0;
					notifyDataSetChanged();
					break;
				// A video's whole parent directory is removed, including any other files in it,
				// not just the file shown.
				case Type_Video:
					file=photo.get(index);
					File dirFile=file.getParentFile();
					DeleteFile(dirFile);
					photo.remove(index);
					count=0;
					notifyDataSetChanged();
					break;
				}
				break;
			case R.id.fileadapter_cm215_bf_icon:
				Log.e(Tag, "bf icon index==" + index);
				String path1=null;
				switch (Type) {
				case Type_Photo:
					path1 = photo.get(index).getAbsolutePath();
					startIntent(PhotoPlayer.class, path1);
					break;
				case Type_Video:
					path1 = photo.get(index).getAbsolutePath();
					startIntent(VideoPlayer.class, path1);
					break;
				}
				break;
			}
		}
	}

	/**
	 * The path travels as the "path" extra, and this activity stays open beneath the player.
	 */
	private void startIntent(Class<?> cls, String path) {
		Intent intent = new Intent();
		intent.setClass(activity.getApplicationContext(), cls);
		intent.putExtra("path", path);
		activity.startActivity(intent);
	}

	public void setImage(File file, int position) {
		// Universal Image Loader takes a URI string, so the file is converted to a file URI first.
		Uri uri = Uri.fromFile(file);
		imageLoader.displayImage(uri.toString(),
				m_viewHolder.FileAdapter_CM215_ImageView, options);
	}

	public class ViewHolder {
		public ImageView FileAdapter_CM215_ImageView = null;
		public ImageView FileAdapter_CM215_Delete_Icon = null;
		public ImageView FileAdapter_CM215_Bf_Icon = null;
	}
}
