/*
 * Tests Connect, which watches Wi-Fi for the camera's network and shows the state in an ongoing
 * notification. Helpers set Robolectric's active network info, current Wi-Fi info and scan
 * results; tests then call Connect and read back the configured networks, the notification with id
 * 10 or a state code. autoConnect works on a thread of a class nested in Connect, so tests wait in
 * real time and tear-down calls stopConnect.
 */
package com.solrilia.newdemo.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrilia.newdemo.activity.Play;
import com.solrilia.newdemo.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	private Application app;
	private WifiManager wifi;
	private ConnectivityManager connectivity;
	private NotificationManager notifications;
	private Connect connect;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
		connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		connect = new Connect(app);
	}

	@After
	public void stop() {
		connect.stopConnect();
	}

	/**
	 * A null state clears the active network, which stands for no connection at all.
	 */
	private void state(NetworkInfo.State state) {
		shadowOf(connectivity).setActiveNetworkInfo(state == null ? null : ShadowNetworkInfo.newInstance(
				null, ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	private void current(String ssid, int rssi) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setRssi(rssi);
		shadowOf(wifi).setConnectionInfo(info);
	}

	/**
	 * Each name becomes one scan result with the same BSSID, level and frequency; only the SSIDs
	 * differ.
	 */
	private void around(String... ssids) {
		shadowOf(wifi).setScanResults(Arrays.asList(ssids).stream()
				.map(s -> ShadowScanResult.newInstance(s, "00:11:22:33:44:55", "", -50, 2412))
				.collect(Collectors.toList()));
	}

	/**
	 * True while any live thread's class name starts with Connect's, as that of a class nested in
	 * Connect does.
	 */
	private static boolean threadRunning() {
		return Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getClass().getName().startsWith(Connect.class.getName()));
	}

	@Test
	public void autoConnectAddsTheCameraOnceAndNothingElse() throws Exception {
		// No camera network is in range, so 300 ms later nothing has been added.
		state(null);
		around("home", "office");
		connect.autoConnect();
		Thread.sleep(300);
		assertTrue(wifi.getConfiguredNetworks().isEmpty());

		// Once a camera name appears, the network is added and enabled within 3.5 s.
		around("home", "CVW-1234");
		Thread.sleep(3500);
		List<WifiConfiguration> added = wifi.getConfiguredNetworks();
		assertEquals(1, added.size());
		// The SSID is stored in double quotes, and the network is open, with key management NONE.
		assertEquals("\"CVW-1234\"", added.get(0).SSID);
		assertTrue(added.get(0).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertTrue(shadowOf(wifi).isNetworkEnabled(added.get(0).networkId));
		// After 3 s more the count is still one, so the same network is not added again.
		Thread.sleep(3000);
		assertEquals(1, wifi.getConfiguredNetworks().size());
	}

	@Test
	public void theThreadStopsOnceOnTheCamerasNetwork() throws Exception {
		// Already connected to the camera's network: the thread must end within 5 s (100 checks 50
		// ms apart) and add nothing.
		state(NetworkInfo.State.CONNECTED);
		current("cvw-1234", -50);
		around("cvw-1234");
		connect.autoConnect();
		for (int i = 0; i < 100 && threadRunning(); i++) {
			Thread.sleep(50);
		}
		assertFalse(threadRunning());
		assertTrue(connect.rightConnect());
		assertTrue(wifi.getConfiguredNetworks().isEmpty());
	}

	private static int color(Drawable drawable) {
		return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
	}

	/**
	 * The notification must be ongoing, open Play when tapped, and its layout must show the text
	 * and the icon given.
	 */
	private void expectNotification(String text, int icon) {
		Notification shown = shadowOf(notifications).getNotification(10);
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(Play.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		// The RemoteViews are inflated so the text and icon can be read like ordinary views.
		View view = shown.contentView.apply(app, null);
		assertTrue(((TextView) view.findViewById(R.id.notification_top_textview)).getText().toString().contains(text));
		assertEquals(color(app.getDrawable(icon)),
				color(((ImageView) view.findViewById(R.id.notification_top_single_icon)).getDrawable()));
	}

	@Test
	public void notificationShowsTheStateAndCloses() {
		// A signal of -40 dBm shows the fullest Wi-Fi icon along with the network name.
		state(NetworkInfo.State.CONNECTED);
		current("cvw-1234", -40);
		connect.showNotification();
		expectNotification("cvw-1234", R.drawable.botones_wifi4);

		// With no connection the icon and text change to the not-connected state.
		state(null);
		connect.showNotification();
		expectNotification("未连接设备", R.drawable.botones_wifi);

		connect.closeNotification();
		assertNull(shadowOf(notifications).getNotification(10));
	}

	@Test
	public void updatePostsTheNewState() {
		state(null);
		connect.Update(0, 2);
		long posted = notifications.getActiveNotifications()[0].getPostTime();
		// Moves the clock forward 1 s, so a repost carries a later post time.
		SystemClock.sleep(1000);
		connect.Update(0, 3);
		assertTrue(notifications.getActiveNotifications()[0].getPostTime() > posted);
	}

	/**
	 * The codes are CONNECTED 1, DISCONNECTED 2, CONNECTING 3, and 0 when there is no active
	 * network.
	 */
	@Test
	public void deviceConnectTellsTheStatesApart() {
		state(NetworkInfo.State.CONNECTED);
		assertEquals(1, connect.is_device_connect());
		state(NetworkInfo.State.DISCONNECTED);
		assertEquals(2, connect.is_device_connect());
		state(NetworkInfo.State.CONNECTING);
		assertEquals(3, connect.is_device_connect());
		state(null);
		assertEquals(0, connect.is_device_connect());
	}
}
