package com.gallenia.game.lib.log;

import android.util.Log;

/**
 * Thin static wrapper over android.util.Log; adds no filtering.
 */
public class SZLog {
	
	/**
	 * 详细消息输出
	 * @param tag    输出的标签
	 * @param msg    输出的消息
	 */
	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
