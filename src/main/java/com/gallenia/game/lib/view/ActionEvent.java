/*
 * Integer codes for kinds of view input, passed as actionId to the view and action event
 * listeners; -1 marks an unknown kind.
 */
package com.gallenia.game.lib.view;

public class ActionEvent {
	// 未知的事件
	final public static int ACTION_UNKNOWN = -1;
	// 按下（触屏）事件
	final public static int ACTION_DOWN = 0;
	// 单击事件
	final public static int ACTION_SINGLE_TAP = 1;
	// 双击事件
	final public static int ACTION_DOUBLE_TAP = 2;
	// 长时间按下事件
	final public static int ACTION_LONGPRESS = 3;
	// 抬起（触屏）事件
	final public static int ACTION_UP = 4;
	// 取消事件
	final public static int ACTION_CANCEL = 5;
	// 落点位与本视图外部
	final public static int ACTION_OUTSIDE = 6;
}
