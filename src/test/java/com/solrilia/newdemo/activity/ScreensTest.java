/*
 * Checks navigation from the home, type-list and help screens. Each test clicks an icon and reads
 * the intent the activity started from its shadow; home is also checked for switching Wi-Fi on
 * when it starts.
 */
package com.solrilia.newdemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Returns the intent the click started, or null if it started none.
	 */
	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void homeTurnsWifiOnAndItsLogoOpensPlay() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched off first, so the check below shows that HomeActivity turned it on.
		wifi.setWifiEnabled(false);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(wifi.isWifiEnabled());
		Intent next = click(home, R.id.home_cm215capture_login_icon);
		assertEquals(Play.class.getName(), next.getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void typeListIconsOpenTheirScreens() {
		int[] icons = { R.id.typelist_cm215_photo_icon, R.id.typelist_cm215_video_icon,
				R.id.typelist_cm215_setting_icon, R.id.typelist_cm215_back_icon };
		Class<?>[] screens = { FileList.class, FileList.class, SettingActivity.class, Play.class };
		for (int i = 0; i < icons.length; i++) {
			// A new TypeList for each icon, so each click's intent is the only one queued.
			TypeList list = Robolectric.buildActivity(TypeList.class).setup().get();
			Intent next = click(list, icons[i]);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// The first two icons both open FileList and are told apart by filelist_type, 0 for
			// photos and 1 for recordings.
			if (i < 2) {
				assertEquals(i, next.getIntExtra("filelist_type", -1));
			}
		}
	}

	@Test
	public void helpSizesItsTopImageAndGoesHome() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), Help.class);
		Help help = Robolectric.buildActivity(Help.class, open).setup().get();
		DisplayMetrics dm = help.getResources().getDisplayMetrics();
		ViewGroup.LayoutParams top = help.findViewById(R.id.help_cm215_top_bj).getLayoutParams();
		assertEquals(dm.widthPixels, top.width);
		// Integer division: a screen 800 px tall gives a top image 100 px high.
		assertEquals(dm.heightPixels / 8, top.height);
		Intent next = click(help, R.id.help_cm215_back_icon);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
	}
}
