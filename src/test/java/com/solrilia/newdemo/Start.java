package com.solrilia.newdemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (not a test): does the host's part, starting the manifest's MAIN/LAUNCHER
 * activity as Android would, and prints which screen is showing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// This names the manifest's MAIN/LAUNCHER activity. It is null if the package has none,
		// and the next line then throws.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() runs create, start, post-create, resume and visible, in the order Android uses
		// when it opens a screen.
		Activity screen = Robolectric.buildActivity(cls, launch).setup().get();
		System.out.println("Showing: " + screen.getClass().getSimpleName());
	}
}
