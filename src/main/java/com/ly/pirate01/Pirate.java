/*
 * Main Cocos2d-x activity that connects the native game to the Android platform. The static
 * initializer loads the network and game native libraries before any native method here can run.
 * onCreate publishes the activity through instance and DeviceUtility, initializes the billing SDK
 * and the lanyou and mmpay helpers, then calls into native code. The pay methods start an SDK
 * purchase for item codes 001 to 008. payCallback turns a successful result into points through
 * native getPoint and shows a toast for every outcome. exitGame lets the SDK ask the player before
 * the process ends.
 */
package com.ly.pirate01;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Pirate extends Cocos2dxActivity {
	public static Pirate instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that getInstance already returns this activity while the
		// base class runs its setup.
		instance = this;
		super.onCreate(savedInstanceState);
		GameInterface.initializeApp(this);
		// This must come before DeviceUtility.tJava below, because the DeviceUtility methods
		// dereference the activity stored here.
		DeviceUtility.SetFishTycoon(this);
		Log.d("ssss", "rekoo1");
		lanyou.Init(this);
		mmpay.Init(this);
		Log.d("ssss", "rekoo2");
		Log.d("ssss", "rekoo3");
		DeviceUtility.tJava();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	public String getDeviceIdentifer() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// The identifier is the lowercase hex MD5 of the Wi-Fi MAC address string.
		return getMD5Str(info.getMacAddress());
	}
	private String getMD5Str(String str) {  
		 MessageDigest messageDigest = null;  
		  
		 try {  
		 messageDigest = MessageDigest.getInstance("MD5");  
		  
		 messageDigest.reset();  
		  
		 messageDigest.update(str.getBytes("UTF-8"));  
		 } catch (NoSuchAlgorithmException e) {  
		 System.out.println("NoSuchAlgorithmException caught!");  
		 // Without an MD5 implementation, the whole process is terminated here instead of
		 // returning a value.
		 System.exit(-1);  
		 } catch (UnsupportedEncodingException e) {  
		 e.printStackTrace();  
		 }  
		  
		 byte[] byteArray = messageDigest.digest();  
		  
		 StringBuffer md5StrBuff = new StringBuffer();  
		  
		 for (int i = 0; i < byteArray.length; i++) {              
		 // Pads single-digit bytes so each byte gives two characters. For example, byte 0x0A
		 // yields "a", which is written as "0a". The 16-byte digest therefore becomes 32 hex
		 // characters.
		 if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)  
		 md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));  
		 else  
		 md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));  
		}  
		  
		 return md5StrBuff.toString();  
		}
	public static Object getInstance() { return instance; }

	static {
		System.loadLibrary("network");
		System.loadLibrary("game");
	}
	public static native void getPoint(int pint);
	
	public static boolean isMusicPlay(){
		return GameInterface.isMusicEnabled();
	}

	public void pay1() {
		GameInterface.doBilling(this, true, true, "001", null, payCallback);
	}

	public void pay2() {
		GameInterface.doBilling(this, true, true, "002", null, payCallback);
	}

	public void pay3() {
		GameInterface.doBilling(this, true, true, "003", null, payCallback);
	}

	public void pay4() {
		GameInterface.doBilling(this, true, true, "004", null, payCallback);
	}

	public void pay5() {
		GameInterface.doBilling(this, true, true, "005", null, payCallback);
	}

	public void pay6() {
		GameInterface.doBilling(this, true, true, "006", null, payCallback);
	}

	public void pay7() {
		GameInterface.doBilling(this, true, true, "007", null, payCallback);
	}

	public void pay8() {
		GameInterface.doBilling(this, true, true, "008", null, payCallback);
	}

	final GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {
		@Override
		public void onResult(int resultCode, String billingIndex, Object obj) {
			String result = "";
			// Code 1 is success, 2 is failure, and any other code is reported as a cancel. On
			// success the billing code picks the point amount, so "003" gives getPoint(2400). An
			// unrecognised code still shows the success toast but grants no points.
			switch (resultCode) {
			case 1: // 成功
				result = "购买道具：[" + billingIndex + "] 成功！";
				if (billingIndex.equals("001")) {
					Pirate.getPoint(100);
				} else if (billingIndex.equals("002")) {
					Pirate.getPoint(1100);
				} else if (billingIndex.equals("003")) {
					Pirate.getPoint(2400);
				} else if (billingIndex.equals("004")) {
					Pirate.getPoint(7500);
				} else if (billingIndex.equals("005")) {
					Pirate.getPoint(20000);
				} else if (billingIndex.equals("006")) {
					Pirate.getPoint(37500);
				} else if (billingIndex.equals("007")) {
					Pirate.getPoint(60000);
				} else if (billingIndex.equals("008")) {
					Pirate.getPoint(120000);
				}
				break;
			case 2: // 失败
				result = "购买道具：[" + billingIndex + "] 失败！";
				break;
			default:
				result = "购买道具：[" + billingIndex + "] 取消！";
				break;
			}
			Toast.makeText(Pirate.this, result, Toast.LENGTH_SHORT).show();
		}
	};

	public void exitGame() {
		GameInterface.exit(this, new GameInterface.GameExitCallback(){
			public void onConfirmExit() {
				Pirate.this.finish(); 
				// Ends the whole process rather than only closing the activity.
				System.exit(0); 
			}
			public void onCancelExit() {
				Toast.makeText(Pirate.this, "取消退出", Toast.LENGTH_SHORT).show();
			}
			});
	}
}
