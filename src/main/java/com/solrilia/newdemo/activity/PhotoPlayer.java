/*
 * Shows one image file, named by the path extra, full screen with pinch zoom. onCreate builds the
 * loader options and starts the shared ImageLoader. Init then binds the views, loads the file
 * asynchronously and switches the loading layout from the load callbacks. PhotoViewAttacher
 * handles the image's touches: a tap shows the operator panel, and a long press opens a popup
 * listing name, folder, size, resolution and type. The popup rows are built once in Init from
 * photoPath, so onCreate must set photoPath before Init runs.
 */
package com.solrilia.newdemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;

//图片显示，可以放大缩小
public class PhotoPlayer extends Activity {
	private ImageView CM215_PhotoPlay_ImageView = null; // 图片显示
	private ImageView CM215_PhotoPlay_Back = null; // 返回按钮
	private ImageView CM215_PhotoPlay_Close = null; // 关闭对话框按钮
	private ImageView CM215_PhotoPlay_Bg = null; // 对话框背景
	private RelativeLayout CM215_PhotoPlay_Operator = null;
	private ImageView CM215_PhotoPlay_Loading_ImageView = null; // 加载状态图标
	protected String Tag = "PhotoPlayer";

	private RelativeLayout CM215_PhotoPlay_Loading_ProgressLayout = null;
	private PhotoViewAttacher mAttacher;

	/**
	 * A process-wide singleton, which must be initialised, as in onCreate, before loadImage is
	 * called.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = null;
	private String photoPath = ""; // 加载的文件路径
	private TextView CM215_PhotoPlay_Loading_Text = null; // 加载状态提示

	private int screenWidth; // 屏幕宽
	private int screenHeight; // 屏幕高

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final Window win = getWindow();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoplay);// 设置布局

		// Stub, empty and error drawables cover each load state; RGB_565 uses 2 bytes per pixel
		// instead of 4, which halves memory for large photos.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_stub) // 加载时的图片
				.showImageForEmptyUri(R.drawable.ic_empty) // 空的Uri
				.showImageOnFail(R.drawable.ic_error) // 如果加载失败
				.cacheOnDisc() // 将图片缓存到SD卡
				.cacheInMemory().displayer(new RoundedBitmapDisplayer(20))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		DisplayMetrics dm_DisplayMetrics = getResources().getDisplayMetrics();
		// Both sizes are 10 px under the display, so 480 x 800 becomes 470 x 790; they are used
		// only to size the info popup.
		screenWidth = dm_DisplayMetrics.widthPixels - 10;
		screenHeight = dm_DisplayMetrics.heightPixels - 10;
		Intent intent = this.getIntent();
		photoPath = (String) intent.getExtras().get("path");
		Init();
	}

	private void Init() {
		CM215_PhotoPlay_Loading_ProgressLayout = (RelativeLayout) findViewById(R.id.cm215_loading_progressbarlayout);
		CM215_PhotoPlay_Loading_Text = (TextView) findViewById(R.id.cm215_photoplay_loading_text);
		CM215_PhotoPlay_Loading_Text.setText("加载中...");
		CM215_PhotoPlay_Loading_ImageView = (ImageView) findViewById(R.id.cm215_photoplay_progressbar_image);
		CM215_PhotoPlay_Operator = (RelativeLayout) findViewById(R.id.cm215_photoplay_operator);
		CM215_PhotoPlay_ImageView = (ImageView) findViewById(R.id.cm215_photoplay_imageview);
		CM215_PhotoPlay_Back = (ImageView) findViewById(R.id.cm215_dialogback_back);
		CM215_PhotoPlay_Close = (ImageView) findViewById(R.id.cm215_dialogback_close);
		CM215_PhotoPlay_Bg = (ImageView) findViewById(R.id.cm215_dialogback_bg);
		// The dialog background starts hidden.
		CM215_PhotoPlay_Bg.setVisibility(View.GONE);
		// One listener class serves all three views and tells them apart by id.
		CM215_PhotoPlay_ImageView.setOnClickListener(new ClickListener());
		CM215_PhotoPlay_Back.setOnClickListener(new ClickListener());
		CM215_PhotoPlay_Close.setOnClickListener(new ClickListener());

		File file = new File(photoPath);
		Uri imageUri = Uri.fromFile(file);
		// loadImage is not bound to a view, so onLoadingComplete sets the result on the ImageView
		// by hand.
		imageLoader.loadImage(imageUri.toString(), options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						CM215_PhotoPlay_Loading_ProgressLayout
								.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						// On failure the progress layout stays visible and shows the error text
						// with the loading icon.
						CM215_PhotoPlay_Loading_ImageView
								.setVisibility(View.VISIBLE);
						CM215_PhotoPlay_Loading_Text.setText("File Error!");
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						// Hiding both the layout and the text reveals the decoded bitmap.
						CM215_PhotoPlay_Loading_ProgressLayout
								.setVisibility(View.GONE);
						CM215_PhotoPlay_Loading_Text.setVisibility(View.GONE);
						CM215_PhotoPlay_ImageView.setImageBitmap(arg2);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						// A cancelled load keeps the layout up with the Cancel text but hides the
						// icon.
						CM215_PhotoPlay_Loading_ImageView
								.setVisibility(View.GONE);
						CM215_PhotoPlay_Loading_Text.setText("Cancel!");
						CM215_PhotoPlay_Loading_ProgressLayout
								.setVisibility(View.VISIBLE);
					}
				});
		// Zoom and drag come from the attacher, which wraps the same ImageView that the loader
		// fills.
		mAttacher = new PhotoViewAttacher(CM215_PhotoPlay_ImageView);
		mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());

		mAttacher.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Logs the path and opens the info popup; returning true marks the press as
				// handled.
				Log.d("PhotoPlayer", "long cick:" + photoPath);
				popupWindowPhotoinfo();
				return true;
			}
		});

		initPopupPhotoinfo();
	}

	private PopupWindow pWindow;
	private SimpleAdapter mAdapter;

	// 初始化图片信息弹窗
	private void initPopupPhotoinfo() {
		// Inflated with no parent, because the view becomes the popup's content.
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
		View mView = layoutInflater
				.inflate(R.layout.popup_photo_info, null);
		// Half the usable width by two thirds of the height, so 470 x 790 gives 235 x 526.
		pWindow = new PopupWindow(mView, screenWidth * 1 / 2,
				screenHeight * 2 / 3);
		ListView mListView = (ListView) mView
				.findViewById(R.id.listview_Popup_Photoinfo);
		// Each row's title and info keys go to the title and info TextViews of
		// list_item_photoinfo; the rows are fixed here and are not rebuilt when the popup reopens.
		mAdapter = new SimpleAdapter(this, getData(),
				R.layout.list_item_photoinfo, new String[] { "title", "info" },
				new int[] { R.id.title, R.id.info });
		mListView.setAdapter(mAdapter);
	}

	private void popupWindowPhotoinfo() {
		// 点击非对话框区域可退出操作界面
		pWindow.setFocusable(true);
		pWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popup_background));
		pWindow.setOutsideTouchable(true);
		// Shown centred over the image; the dismiss listener set after it does nothing.
		pWindow.showAtLocation(CM215_PhotoPlay_ImageView, Gravity.CENTER, 0, 0);
		pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});

	}

	// 图片信息列表的 item
	private List<Map<String, Object>> getData() {
		// Builds five rows in display order: name, folder, size, resolution and type. photoPath
		// must contain both a slash and a dot, because substring with index -1 would throw.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> photo = new HashMap<String, Object>();
		int index = photoPath.lastIndexOf("/");
		// For /sdcard/Eloam/Photo/a.jpg, the name is a.jpg and the folder is /sdcard/Eloam/Photo.
		String photoName = photoPath.substring(index + 1);
		photo.put("title", "文件名：");
		photo.put("info", photoName);
		list.add(photo);

		Map<String, Object> photo1 = new HashMap<String, Object>();
		String photoRoute = photoPath.substring(0, index);
		photo1.put("title", "文件路径：");
		photo1.put("info", photoRoute);
		list.add(photo1);

		Map<String, Object> photo2 = new HashMap<String, Object>();
		File photoFile = new File(photoPath);
		// Bytes become KB, so 2048 bytes gives 2.00; the pattern has no integer digit, so 512
		// bytes shows as .50.
		float tmp_size = photoFile.length() / 1024.0F;
		DecimalFormat mFormat = new DecimalFormat(".00");
		String KB_size = mFormat.format(tmp_size);
		photo2.put("title", "文件大小：");
		photo2.put("info", KB_size + " KB");
		list.add(photo2);

		Map<String, Object> photo3 = new HashMap<String, Object>();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// If the file cannot be decoded, the sizes come back as -1.
		opts.inJustDecodeBounds = true;
		// 只读取图片尺寸，不解码像素
		BitmapFactory.decodeFile(photoPath, opts);

		int bmpWidth = opts.outWidth;
		int bmpHeight = opts.outHeight;
		photo3.put("title", "分辨率：");
		photo3.put("info", bmpWidth + " × " + bmpHeight);
		list.add(photo3);

		Map<String, Object> photo4 = new HashMap<String, Object>();
		int typeIndex = photoPath.lastIndexOf(".");
		// The substring keeps the dot, so a.jpg shows as MJEPG/.jpg.
		String typeString = photoPath.substring(typeIndex);
		photo4.put("title", "文件类型：");
		photo4.put("info", "MJEPG/" + typeString);
		list.add(photo4);

		return list;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Back and close both end this screen; a tap on the image, forwarded by
			// PhotoTapListener, shows the operator panel.
			switch (v.getId()) {
			case R.id.cm215_dialogback_back:
			case R.id.cm215_dialogback_close:
				PhotoPlayer.this.finish();
				break;
			case R.id.cm215_photoplay_imageview:
				Log.d("PhotoPlayer", "click");
				CM215_PhotoPlay_Operator.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 *
	 * 拖放图片的监听类
	 *
	 */
	private class MatrixChangeListener implements
			PhotoViewAttacher.OnMatrixChangedListener {
		@Override
		public void onMatrixChanged(RectF rect) {
		}
	}

	/**
	 *
	 * 单次点击事件监听类: the attacher takes the image's touches, so a tap is handed on as a click
	 *
	 */
	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
		@Override
		public void onPhotoTap(View view, float x, float y) {
			view.performClick();
		}
	}
}
