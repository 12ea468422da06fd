/*
 * Holds a Pirate reference set by Init and offers event hooks that each take an int or a
 * dash-joined string. Each hook logs the pieces and places them under named keys in a local
 * HashMap.
 */
package com.ly.pirate01;

import android.util.Log;

import java.util.HashMap;

public class lanyou {

    private static final String TAG = "Rekoo";
    public static Pirate fishtycoon = null;

    public static void Init(Pirate ft){
        fishtycoon  = ft;
    }

    public static void LoginRk(final int gb){
    	//注册登陆事件
        Log.i(TAG, "gggggggg");
        String strgb = String.valueOf(gb);
        Log.i(TAG, strgb);
      
      	HashMap<String, String> eventMap = new HashMap<String, String>();
       eventMap.put("coin", strgb);//当前金币数
	   Log.i(TAG, "sendEvent over"); 
	   return;
    }

    public static void onRegister() {
        Log.i(TAG, "gggggggg register");
        return;         
    }
    public  static void  pays(String str) {
    	//充值钻石事件
        Log.i(TAG, "gggggggg pay");
        Log.i(TAG, str);
        // Expects rmb then amount: "6-60" gives "6" and "60". split drops trailing empty pieces,
        // so input such as "6-" throws ArrayIndexOutOfBoundsException.
        String array[] = str.split("-");
        String strRmb = array[0];
        String strBuyZSnum = array[1];
        Log.i(TAG, strRmb);
        Log.i(TAG, strBuyZSnum);
       
      	HashMap<String, String> eventMap = new HashMap<String, String>();
       eventMap.put("rmb", strRmb);
       eventMap.put("Gold", strBuyZSnum);
	  	return;
    }
    public static void task(final int taskid) {
    	//任务节点事件	
        Log.i(TAG, "gggggggg task");
        String strtaskid = String.valueOf(taskid);
        Log.i(TAG, strtaskid);
        
      	HashMap<String, String> eventMap = new HashMap<String, String>();
       eventMap.put("taskId", strtaskid);
	   return;	
    }

    public static void buyItem(String str) {
    	//购买道具事件
        Log.i(TAG, "gggggggg buyItem");
        Log.i(TAG, str);
        // Fields are cost, item ID and count, in that order: "30-1001-2" puts "1001" under
        // BuyItemId, "2" under BuyItemNum and "30" under NeedGold.
        String array[] = str.split("-");
        String strpayZSnum = array[0];
        String strpropID = array[1];
        String strpropNum = array[2];
        Log.i(TAG, strpayZSnum);
        Log.i(TAG, strpropID);
        Log.i(TAG, strpropNum);
        
      	HashMap<String, String> eventMap = new HashMap<String, String>();
       eventMap.put("BuyItemId",strpropID);//道具ID
       eventMap.put("BuyItemNum", strpropNum);
       eventMap.put("NeedGold", strpayZSnum);
	   return;
    }
    public static void useItem(String str) {
       //使用道具事件
      
        Log.i(TAG, "gggggggg useItem");
        Log.i(TAG, str);
        // Fields are item ID then count; fewer than two pieces throws.
        String array[] = str.split("-");
        String strUseItemId = array[0];
        String strUseItemNum = array[1];
        Log.i(TAG, strUseItemId);
        Log.i(TAG, strUseItemNum);
      
      	HashMap<String, String> eventMap = new HashMap<String, String>();
       eventMap.put("UseItemId",strUseItemId);//道具ID
       eventMap.put("UseItemNum", strUseItemNum);
	   return;
      
    }
}
