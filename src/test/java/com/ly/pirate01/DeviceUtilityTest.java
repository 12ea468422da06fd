/*
 * Checks the static helpers of DeviceUtility against Robolectric's shadowed system services. The
 * helpers take no context, so setup launches the game's launcher activity first, and every test
 * works through that activity. Each test either sets Wi-Fi or connectivity state on the activity's
 * services and compares it with the helper's answer, or reads back the intent the activity was
 * asked to start.
 */
package com.ly.pirate01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import com.telnedor.mmsj.Start;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilityTest {
	private Pirate pirate;

	@Before
	public void start() throws Exception {
		// The cast holds only while the manifest's launcher entry is Pirate; otherwise setup fails
		// with ClassCastException.
		pirate = (Pirate) Start.launch();
	}

	@Test
	public void identifierIsMd5OfWifiMac() {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The address goes on a fresh WifiInfo that is installed as the WifiManager's connection
		// info, so getDeviceIdentifier reads this MAC rather than the shadow's default.
		shadowOf(info).setMacAddress("12:34:56:78:9a:bc");
		shadowOf((WifiManager) pirate.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// The expected value is the lowercase hex digest the helper must return for that address.
		assertEquals("690a6103c0b3660092c0b01df767502e", DeviceUtility.getDeviceIdentifier());
	}

	@Test
	public void reachableOverWifiOrElseMobile() {
		ConnectivityManager cm = (ConnectivityManager) pirate.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi up and mobile down gives true; then both down gives false; then mobile up alone
		// gives true again, so either network is enough.
		setNetwork(cm, ConnectivityManager.TYPE_WIFI, true);
		setNetwork(cm, ConnectivityManager.TYPE_MOBILE, false);
		assertTrue(DeviceUtility.testServerReachability());
		setNetwork(cm, ConnectivityManager.TYPE_WIFI, false);
		assertFalse(DeviceUtility.testServerReachability());
		setNetwork(cm, ConnectivityManager.TYPE_MOBILE, true);
		assertTrue(DeviceUtility.testServerReachability());
		// A device without a mobile or Wi-Fi radio has no info for that type.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// Mobile info is now gone and Wi-Fi is still disconnected, so the helper must treat a
		// missing type as not connected instead of throwing.
		assertFalse(DeviceUtility.testServerReachability());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		setNetwork(cm, ConnectivityManager.TYPE_MOBILE, true);
		// With Wi-Fi info missing, a connected mobile network alone must still count as reachable.
		assertTrue(DeviceUtility.testServerReachability());
	}

	private static void setNetwork(ConnectivityManager cm, int type, boolean connected) {
		// The detailed state and the state always agree, availability follows connected, and the
		// subtype is 0.
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, connected,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void jumpToUrlOpensThePage() {
		DeviceUtility.jumpToURL("http://localhost/news");
		// The intent is taken from the launched activity's queue of started activities, so
		// jumpToURL has to start the view from that activity.
		Intent started = shadowOf(pirate).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://localhost/news", started.getDataString());
	}
}
