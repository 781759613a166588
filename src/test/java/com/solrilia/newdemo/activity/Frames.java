package com.solrilia.newdemo.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Test helper: the stand-in camera's frames, and waiting for the app's threads. */
final class Frames {
	static final int WIDTH = 640;
	static final int HEIGHT = 480;

	/** Makes a camera of count JPEG frames and points the stand-in at it. */
	static File camera(int count) throws IOException {
		File dir = Files.createTempDirectory("frames").toFile();
		for (int i = 0; i < count; i++) {
			// Each frame gets its own red (0, 40, 80 …) so frames can be told apart. Keep count at
			// 7 or less so red stays within 0..255.
			jpeg(new File(dir, "frame" + i + ".jpg"), WIDTH, HEIGHT, Color.rgb(40 * i, 100, 200));
		}
		// The camera reads its frames from the folder named by this property. noCamera clears it,
		// which leaves no camera.
		System.setProperty("camera.frames", dir.getPath());
		return dir;
	}

	/** Writes a real JPEG of one colour. */
	static void jpeg(File file, int width, int height, int color) throws IOException {
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		image.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	static void noCamera() {
		System.clearProperty("camera.frames");
	}

	/** Runs the main looper until done holds, for at most five seconds. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// 250 rounds of 20 ms is about five seconds. The sleep gives the app's other threads time
		// to work.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", done.call());
	}

	/** Runs the main looper, and the host's clock with it, for the given time. */
	static void run(long millis) throws InterruptedException {
		// Each step moves the looper clock and the real clock 20 ms together. millis is rounded up
		// to a multiple of 20, so 30 runs two steps, or 40 ms.
		for (long i = 0; i < millis; i += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}
}
