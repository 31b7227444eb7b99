package com.lorsalia.whitelabel.carsharing.util;

import android.util.Log;

public class DebugLog {
	
	private static Boolean enabled   = false;
	private static DebugLog instance = null;

	/**
	 * Log debug messages on the logcat.
	 * @param tag the identify tag.
	 * @param msg the message.
	 */
	public static void debug (
			String tag, 
			String msg) {
		
		// Messages are written only while enabled is true. A null tag or message is dropped rather
		// than passed to Log.
		if (tag != null && msg != null && enabled) {
			
			Log.d(tag, msg);
		}
	}
	
	/**
	 * Log error messages on the logcat.
	 * @param tag the identify tag.
	 * @param msg the message.
	 */
	public static void error (
			String tag, 
			String msg) {
		
		if (tag != null && msg != null && enabled) {
			
			Log.e(tag, msg);
		}
	}
}
