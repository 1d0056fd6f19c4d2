/*
 * Parses the cached text as a JSON object or array on first request and keeps the parsed result;
 * clear drops both along with the text.
 */
package com.gallenia.libs.cache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json缓存
 * */
public class JsonCache extends TextCache {

	private JSONObject mJsObj = null;
	private JSONArray mJsArr = null;
	
	/**
	 * 获取JSONObject对象
	 * @exception org.json.JSONException
	 * <p>当缓存数据内容非JSONObject对象时会引发异常</p>
	 * */
	public JSONObject getJSONObject() throws JSONException{
		String content = getText();
		// Empty or absent data gives null rather than a parse error.
		if(content == null){
			return null;
		}
		// Memoized, so data set after the first parse is not reread until clear.
		if(mJsObj == null){
			mJsObj = new JSONObject(content);
		}
		return mJsObj;
	}
	
	/**
	 * 获取JSONArray对象
	 * @exception org.json.JSONException
	 * <p>当缓存数据内容非JSONArray对象时会引发异常</p>
	 * */
	public JSONArray getJSONArray() throws JSONException{
		String content = getText();
		if(content == null){
			return null;
		}
		if(mJsArr == null){
			mJsArr = new JSONArray(content);
		}
		return mJsArr;
	}
	
	@Override
	public void clear() {
		super.clear();
		mJsObj = null;
		mJsArr = null;
	}
}
