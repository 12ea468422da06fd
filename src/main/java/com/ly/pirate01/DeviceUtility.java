/*
 * Static helpers that other code can call without holding an activity reference. Each one goes
 * through the Pirate activity stored by SetFishTycoon, so that call must come first, as
 * Pirate.onCreate does.
 */
package com.ly.pirate01;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * 获取设备标识、网络状况等设备相关功能
 * */
public class DeviceUtility {
	
	public static Pirate projectG = null;

	public static void SetFishTycoon(Pirate ft) {
		projectG = ft;
	}
	
	//MAC地址的MD5
	public static String getDeviceIdentifier() {
		return projectG.getDeviceIdentifer();
	}
	
	//判断连接状况
	public static boolean testServerReachability()
    {
        // This judges only from local network state and never contacts a server. It returns true
        // when Wi-Fi reports connected, and otherwise when the mobile network does. getNetworkInfo
        // can return null for a network type the device lacks, hence the null checks.
        ConnectivityManager connManager = (ConnectivityManager) projectG.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isConnected = false;
        if (mWifi != null && mWifi.isConnected())
        {
            isConnected = true;
        }
        else
        {
            NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMobile != null && mMobile.isConnected())
            {
                isConnected = true;
            }
        }
        return isConnected;

    }
	//跳转到指定URL
	public static void jumpToURL(String URL)
    {
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(URL));  
		projectG.startActivity(intent); 
    }
	
	public static native void tJava();
}
