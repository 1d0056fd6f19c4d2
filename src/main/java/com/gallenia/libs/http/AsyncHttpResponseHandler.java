/*
 * Adds a cache path to loopj's handler: a failure with status 304 goes to onHttpCache with the
 * body decoded in the handler's charset, or with null content when there is no body, and every
 * other failure goes to loopj's onFailure as usual.
 */
package com.gallenia.libs.http;

import java.nio.charset.Charset;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * loopj的响应处理, 增加304(Not Modified)时的本地缓存回调
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	/**
	 * 服务器返回304, 内容未修改, 调用者使用本地缓存数据
	 */
	public void onHttpCache(int statusCode, Header[] headers, String content) {
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
			onHttpCache(statusCode, headers, responseBody == null ? null : new String(responseBody, Charset.forName(getCharset())));
		} else {
			super.onFailure(statusCode, headers, responseBody, error);
		}
	}
}
