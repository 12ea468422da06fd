/*
 * Splits a dash-joined payment string into four static fields, then posts an empty task to the UI
 * thread of the Pirate set by Init.
 */
package com.ly.pirate01;

import android.util.Log;

public class mmpay {

	private static final String TAG = "mmpay";
    public static Pirate fishtycoon = null;
    
	public static String first;
	public static String second;
	public static String third;
	public static String fourth;

    public static void Init(Pirate ft){
    	Log.i(TAG, "gggggggg s");
    	
        fishtycoon  = ft;
        return;
    }
    public static native void callbackPay(String str);
    public static void pay(String str) 
    {
        Log.i(TAG, "gggggggg pay");
        Log.i(TAG, str);
        // At least four pieces are required, and Init must have run first or fishtycoon is null at
        // the runOnUiThread call.
        String array[] = str.split("-");
        Log.i(TAG, array[0]);
        Log.i(TAG, array[1]);
        Log.i(TAG, array[2]);
        Log.i(TAG, array[3]);
        first = array[0];
        second = array[1];
        third = array[2];
        fourth = array[3];
        
        
		// 在UI线程执行，目前为空操作
		fishtycoon.runOnUiThread(new Runnable() {

			public void run() {
			}
		});

		return;

    }
}
