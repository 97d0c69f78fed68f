/*
 * LOG_FLAG is read on every call, so changing it takes effect at once; BeaconControllerTest finds
 * the messages by this tag.
 */
package com.zmz.util;

/**
 * SDK debug log: passes to android.util.Log under one tag while LOG_FLAG is set
 */
public class Log {

	// Whether print debug log, set by BeaconController.setDebugPrint
	public static boolean LOG_FLAG = true;

	private static final String TAG = "iBeaconSDK";

	public static void i(String msg){
		if(LOG_FLAG)
			android.util.Log.i(TAG, msg);
	}

	public static void w(String msg){
		if(LOG_FLAG)
			android.util.Log.w(TAG, msg);
	}

	public static void e(String msg){
		if(LOG_FLAG)
			android.util.Log.e(TAG, msg);
	}
}
