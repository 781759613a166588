/*
 * Runs the live-view screen Play against a camera of three generated 640×480 JPEG frames. Each
 * test builds Play and waits for a first frame to reach its SurfaceView, and tear-down pauses the
 * activity and clears the camera property. The tests cover frames stopping on pause, a capture
 * saved to Eloam/Photo, recording to an AVI with a thumbnail, pause ending a recording, the
 * playback icon and the read-back of ConfigUtil settings.
 */
package com.solrilia.newdemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrilia.newdemo.config.ConfigUtil;
import com.solrilia.newdemo.device.SurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	private ActivityController<Play> controller;
	private Play play;
	private SurfaceView view;

	@Before
	public void openPlay() throws Exception {
		// Set before Play is built, so the property is in place when the activity starts.
		Frames.camera(3);
		controller = Robolectric.buildActivity(Play.class).setup();
		play = controller.get();
		view = (SurfaceView) play.findViewById(R.id.play_cm215_surfaceview);
		// Frames reach the view through a post to the UI thread, so the main looper is idled until
		// one has been drawn.
		Frames.waitFor(() -> view.getDrawable() != null);
	}

	@After
	public void pausePlay() {
		// Pausing stops the frames (see the first test); the property is cleared so later tests
		// start without a camera.
		controller.pause();
		Frames.noCamera();
	}

	/**
	 * Drawables are compared by the colour of their top-left pixel, since each lookup returns a
	 * new drawable object.
	 */
	private static int color(Object drawable) {
		return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
	}

	@Test
	public void liveViewShowsFramesUntilPaused() throws Exception {
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(Frames.WIDTH, shown.getWidth());
		assertEquals(Frames.HEIGHT, shown.getHeight());
		// 200 ms after the pause let any frame already posted arrive; the view is then cleared,
		// and it must stay empty for 400 ms more.
		controller.pause();
		Frames.run(200);
		view.setImageDrawable(null);
		Frames.run(400);
		assertNull(view.getDrawable());
	}

	@Test
	public void captureSavesTheNextFrameAsJpeg() throws Exception {
		File photos = new File(Environment.getExternalStorageDirectory(), "Eloam/Photo");
		play.findViewById(R.id.play_cm215_right_captrue_icon).performClick();
		// The file may be listed before it is fully written, so the test waits until there is
		// exactly one and it also decodes.
		Frames.waitFor(() -> photos.listFiles().length == 1
				&& BitmapFactory.decodeFile(photos.listFiles()[0].getPath()) != null);
		File photo = photos.listFiles()[0];
		assertTrue(photo.getName().endsWith(".jpg"));
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photo.getPath(), bounds);
		assertEquals("image/jpeg", bounds.outMimeType);
		assertEquals(Frames.WIDTH, bounds.outWidth);
	}

	@Test
	public void recordTwiceMakesAnAviAndItsFirstFrame() throws Exception {
		ImageView icon = (ImageView) play.findViewById(R.id.play_cm215_right_camrecord_icon);
		TextView time = (TextView) play.findViewById(R.id.play_cm215_record_time);
		icon.performClick();
		// While recording, the icon shows the pressed recorder picture; a second click puts back
		// the camcorder picture.
		assertEquals(color(play.getDrawable(R.drawable.common_recorder_pressed)), color(icon.getDrawable()));
		// 2.2 s of looper and clock time must move the timer, shown as HH:MM:SS, to a second
		// between 1 and 9.
		Frames.run(2200);
		assertTrue(time.getText().toString().matches("00:00:0[1-9]"));
		icon.performClick();
		assertEquals(color(play.getDrawable(R.drawable.ic_launcher_camcorder)), color(icon.getDrawable()));

		File[] folders = new File(Environment.getExternalStorageDirectory(), "Eloam").listFiles(
				f -> f.isDirectory() && !f.getName().equals("Photo"));
		assertEquals(1, folders.length);
		String stamp = folders[0].getName();
		File avi = new File(folders[0], stamp + ".avi");
		assertNotNull(BitmapFactory.decodeFile(new File(folders[0], stamp + ".jpg").getPath()));
		try (RandomAccessFile in = new RandomAccessFile(avi, "r")) {
			byte[] head = new byte[224];
			in.readFully(head);
			// An AVI begins with the RIFF chunk header.
			assertEquals("RIFF", new String(head, 0, 4, "US-ASCII"));
			// The RIFF size field counts everything after its own 8-byte header, so it equals the
			// file length minus 8.
			assertEquals(avi.length() - 8, le32(head, 4));
			// Offset 48 is the total-frames field of the main AVI header: 12 bytes of RIFF header,
			// 12 of the hdrl list header, 8 of the avih chunk header and 16 bytes of earlier
			// fields.
			int frames = le32(head, 48);
			assertTrue(frames > 10);
			// The idx1 chunk is expected last, with one 16-byte entry per frame after its 8-byte
			// header; for 20 frames it starts 328 bytes before the end.
			in.seek(in.length() - 16 * frames - 8);
			byte[] index = new byte[8];
			in.readFully(index);
			assertEquals("idx1", new String(index, 0, 4, "US-ASCII"));
		}
	}

	@Test
	public void pausingEndsTheRecording() throws Exception {
		ImageView icon = (ImageView) play.findViewById(R.id.play_cm215_right_camrecord_icon);
		TextView time = (TextView) play.findViewById(R.id.play_cm215_record_time);
		icon.performClick();
		Frames.run(1200);
		// Pause and then resume; the recording must end and not restart, so the timer stays frozen
		// and the icon returns to the camcorder.
		controller.pause().resume();
		String shown = time.getText().toString();
		Frames.run(2200);
		assertEquals(shown, time.getText().toString());
		assertEquals(color(play.getDrawable(R.drawable.ic_launcher_camcorder)), color(icon.getDrawable()));
	}

	/**
	 * Reads a little-endian 32-bit int; bytes 0x24 0x01 0x00 0x00 give 0x0124, which is 292.
	 */
	private static int le32(byte[] b, int at) {
		return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
	}

	@Test
	public void playbackIconOpensTypeList() {
		play.findViewById(R.id.play_cm215_right_playback).performClick();
		assertEquals(TypeList.class.getName(),
				shadowOf(play).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A new ConfigUtil starts from defaults of 4, 4 and 0; each value written is then read back
	 * through a second instance.
	 */
	@Test
	public void storedSettingsAreReadBackWithDefaults() {
		ConfigUtil fresh = new ConfigUtil(play);
		assertEquals(4, fresh.setting.frame_set);
		assertEquals(4, fresh.setting.frame_set_vga);
		assertEquals(0, fresh.setting.resolution_set);
		fresh.WriteLocation(1);
		fresh.WriteResolution(2);
		fresh.WriteFrame(3);
		fresh.WriteLight(5);
		fresh.WritePush(6);
		fresh.WriteFrameVGA(7);
		ConfigUtil again = new ConfigUtil(play);
		assertEquals(1, again.setting.location_set);
		assertEquals(2, again.setting.resolution_set);
		assertEquals(3, again.setting.frame_set);
		assertEquals(5, again.setting.light_set);
		assertEquals(6, again.setting.push_set);
		assertEquals(7, again.setting.frame_set_vga);
	}
}
