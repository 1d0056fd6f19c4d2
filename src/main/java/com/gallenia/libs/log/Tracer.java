/*
 * Global logging switch: each method forwards its tag and message to the matching android.util.Log
 * level only while LOG_DEBUG is true, and LOG_DEBUG starts false.
 */
package com.gallenia.libs.log;

import android.util.Log;

public class Tracer {
	
	public static boolean LOG_DEBUG = false;
	
	public static void enable(){
		LOG_DEBUG = true;
	}
	
	public static void disable(){
		LOG_DEBUG = false;
	}

	public static void V(String tag, String msg) {
		if (LOG_DEBUG)
			Log.v(tag, msg);
	}
	
	public static void E(String tag, String msg) {
		if (LOG_DEBUG)
			Log.e(tag, msg);
	}
	
	public static void I(String tag, String msg) {
		if (LOG_DEBUG)
			Log.i(tag, msg);
	}
	
	public static void D(String tag, String msg) {
		if (LOG_DEBUG)
			Log.d(tag, msg);
	}
	
}
