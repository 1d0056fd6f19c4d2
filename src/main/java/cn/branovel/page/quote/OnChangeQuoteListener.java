/*
 * Callback pair for resetting quote state and receiving changed quote values.
 */
package cn.branovel.page.quote;

import java.util.Map;

/**
 * 行情改变事件
 */
public interface OnChangeQuoteListener {
	
	void onResetQuote();
	void onChange(Map<String,String> rawMap,float valueMax,String value,String title);
}
