/*
 * Holds string constants for statistics: three event types and four ids, each id's name starting
 * with the word of one event type.
 */
package cn.branovel.page.utils;

public class StatUtils {

	public static final String EVENT_LOGIN = "LOGIN";
	public static final String EVENT_GOTO = "GOTO";
	public static final String EVENT_CHECK = "CHECK";
	
	public static final String ID_LOGIN_TRADE = "LOGIN_TRADE";
	public static final String ID_GOTO_ENTRUST = "GOTO_ENTRUST";
	public static final String ID_CHECK_OPEN = "CHECK_OPEN";
	public static final String ID_CHECK_TRADE = "CHECK_TRADE";
}
