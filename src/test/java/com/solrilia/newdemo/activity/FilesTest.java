/*
 * Drives the file screens end to end under Robolectric: the photo list and the recording list
 * (FileList with filelist_type 0 or 1), the photo viewer and the video player. Helpers write real
 * files under Eloam on external storage and start FileList. They then click icons inside grid
 * cells and read the intent the activity started. The tests check which files are listed, that
 * delete removes the file (for a recording its whole folder), and what each viewer shows and does.
 */
package com.solrilia.newdemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
	/**
	 * Resolves a path below Eloam on external storage and creates its parent folders so the caller
	 * can write the file at once; the file itself is not created here.
	 */
	private static File eloam(String path) {
		File file = new File(Environment.getExternalStorageDirectory(), "Eloam/" + path);
		file.getParentFile().mkdirs();
		return file;
	}

	/**
	 * Writes a real black JPEG of the given size, so decoders and size checks see a true image
	 * whatever the extension.
	 */
	private static File jpeg(String path, int width, int height) throws IOException {
		File file = eloam(path);
		Frames.jpeg(file, width, height, Color.BLACK);
		return file;
	}

	/**
	 * The grid's cells may appear only after setup, so the main looper is idled until every item
	 * has a child view; clickCell depends on this, since getChildAt would otherwise return null.
	 */
	private static FileList list(int type) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileList.class)
				.putExtra("filelist_type", type);
		FileList list = Robolectric.buildActivity(FileList.class, intent).setup().get();
		GridView grid = grid(list);
		Frames.waitFor(() -> grid.getChildCount() == grid.getCount());
		return list;
	}

	private static GridView grid(FileList list) {
		return (GridView) list.findViewById(R.id.filelist_cm215_gridview);
	}

	/**
	 * Returns the intent the click started, or null if it started none; reading it also removes it
	 * from the shadow's queue.
	 */
	private static Intent clickCell(FileList list, int cell, int icon) {
		grid(list).getChildAt(cell).findViewById(icon).performClick();
		return shadowOf(list).getNextStartedActivity();
	}

	/**
	 * Touches the centre of the view; a down and an up sent with the same downTime form one
	 * gesture.
	 */
	private static void touch(View view, int action, long downTime) {
		view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
				view.getWidth() / 2f, view.getHeight() / 2f, 0));
	}

	@Test
	public void photoListShowsImagesDeletesAndOpensThem() throws Exception {
		// Of the four files only the three images are listed; the text file is left out.
		jpeg("Photo/a.jpg", 8, 8);
		jpeg("Photo/b.png", 8, 8);
		jpeg("Photo/c.bmp", 8, 8);
		eloam("Photo/notes.txt").createNewFile();
		FileList list = list(0);
		assertEquals(3, grid(list).getCount());
		// The first cell must end at or before the point where the second starts, so the cells sit
		// side by side.
		assertTrue("cells overlap", grid(list).getChildAt(0).getRight() <= grid(list).getChildAt(1).getLeft());

		// Item 0 is taken before the delete so the test can check that this file, and not another,
		// is gone.
		File first = (File) grid(list).getItemAtPosition(0);
		clickCell(list, 0, R.id.fileadapter_cm215_delete_icon);
		assertFalse(first.exists());
		assertEquals(2, grid(list).getCount());

		// After the delete the list has moved up by one, so item 0 is now a different file;
		// opening it must pass that file's absolute path.
		File second = (File) grid(list).getItemAtPosition(0);
		Intent open = clickCell(list, 0, R.id.fileadapter_cm215_bf_icon);
		assertEquals(PhotoPlayer.class.getName(), open.getComponent().getClassName());
		assertEquals(second.getAbsolutePath(), open.getStringExtra("path"));

		list.findViewById(R.id.filelist_cm215_backicon).performClick();
		assertEquals(TypeList.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void photoViewerShowsThePhotoItsInfoAndBar() throws Exception {
		File photo = jpeg("Photo/shot.jpg", 640, 480);
		Intent intent = new Intent().putExtra("path", photo.getAbsolutePath());
		PhotoPlayer viewer = Robolectric.buildActivity(PhotoPlayer.class, intent).setup().get();
		View image = viewer.findViewById(R.id.cm215_photoplay_imageview);
		TextView loading = (TextView) viewer.findViewById(R.id.cm215_photoplay_loading_text);
		Frames.waitFor(() -> loading.getVisibility() == View.GONE);
		assertNotNull(((android.widget.ImageView) image).getDrawable());

		// A down and an up with one downTime make a short tap; 400 ms of looper time let the bar
		// appear.
		long down = SystemClock.uptimeMillis();
		touch(image, MotionEvent.ACTION_DOWN, down);
		touch(image, MotionEvent.ACTION_UP, down);
		Frames.run(400);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.cm215_photoplay_operator).getVisibility());

		// A down with no up, held for 1000 ms, counts as a long press and opens the info popup.
		down = SystemClock.uptimeMillis();
		touch(image, MotionEvent.ACTION_DOWN, down);
		Frames.run(1000);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView rows = (ListView) popup.getContentView().findViewById(R.id.listview_Popup_Photoinfo);
		// Rows are name, folder, size in KB with two decimals, pixel size and a fixed format text;
		// a file of 2048 bytes, for example, would show "2.00 KB".
		String[] expected = { "shot.jpg", photo.getParent(),
				String.format("%.2f KB", photo.length() / 1024f), "640 × 480", "MJEPG/.jpg" };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], ((Map<?, ?>) rows.getItemAtPosition(i)).get("info"));
		}

		viewer.findViewById(R.id.cm215_dialogback_close).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void photoViewerTellsOfAFileThatIsNoImage() throws Exception {
		// A zero-byte file with an image name cannot be decoded, so the loading text turns into
		// the error message instead of hiding.
		File bad = eloam("Photo/bad.jpg");
		new FileOutputStream(bad).close();
		Intent intent = new Intent().putExtra("path", bad.getAbsolutePath());
		PhotoPlayer viewer = Robolectric.buildActivity(PhotoPlayer.class, intent).setup().get();
		TextView loading = (TextView) viewer.findViewById(R.id.cm215_photoplay_loading_text);
		Frames.waitFor(() -> "File Error!".equals(loading.getText().toString()));
		viewer.findViewById(R.id.cm215_dialogback_back).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void recordingListShowsThumbnailsPlaysAndDeletes() throws Exception {
		// A recording is a folder named by its stamp that holds <stamp>.jpg and <stamp>.avi; only
		// the thumbnail appears in the grid.
		File thumb = jpeg("20261212101010/20261212101010.jpg", 640, 480);
		File avi = eloam("20261212101010/20261212101010.avi");
		avi.createNewFile();
		FileList list = list(1);
		assertEquals(1, grid(list).getCount());
		assertEquals(thumb, grid(list).getItemAtPosition(0));

		Intent open = clickCell(list, 0, R.id.fileadapter_cm215_bf_icon);
		assertEquals(VideoPlayer.class.getName(), open.getComponent().getClassName());
		// The list's intent still names the .jpg; the player must map it to the .avi and begin
		// playback.
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, open).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.cm215_video_surfaceview));
		assertEquals(avi.getAbsolutePath(), video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		player.findViewById(R.id.cm215_videoplayer_back).performClick();
		assertTrue(player.isFinishing());

		clickCell(list, 0, R.id.fileadapter_cm215_delete_icon);
		// Deleting a recording removes its whole folder, not just the thumbnail.
		assertFalse(avi.getParentFile().exists());
		assertEquals(0, grid(list).getCount());
	}
}
