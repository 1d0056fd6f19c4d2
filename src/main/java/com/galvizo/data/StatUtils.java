/*
 * Holds fixed string constants for statistics: three main event types and four event IDs. Their
 * names follow the pattern EVENT_<type> and ID_<type>_<target>, so each ID shares its prefix with
 * one event type. The class has no methods.
 */
package com.galvizo.data;

public class StatUtils {

	// /////////////////////////////////////////////////////////
	// 主事件类型
	// /////////////////////////////////////////////////////////
	/**
	 * 登录
	 */
	public static final String EVENT_LOGIN = "LOGIN";

	/**
	 * 跳转
	 */
	public static final String EVENT_GOTO = "GOTO";

	/**
	 * 检测
	 */
	public static final String EVENT_CHECK = "CHECK";

	// /////////////////////////////////////////////////////////
	// 事件标识ID
	// /////////////////////////////////////////////////////////
	/** 登录交易 */
	public static final String ID_LOGIN_TRADE = "LOGIN_TRADE";

	/** 跳转委托 */
	public static final String ID_GOTO_ENTRUST = "GOTO_ENTRUST";

	/** 检测开户 */
	public static final String ID_CHECK_OPEN = "CHECK_OPEN";

	/** 检测交易 */
	public static final String ID_CHECK_TRADE = "CHECK_TRADE";

}
