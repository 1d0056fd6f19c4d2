/*
 * Stand-in for the Baidu Mobile Statistics SDK (com.baidu.mobstat.StatService), an analytics
 * library no package registry serves. It keeps the calls the app makes and records nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}
}
