/*
 * Passes the allowed content-type list to loopj's binary handler and adds no behaviour of its own.
 */
package com.gallenia.libs.http;

/**
 * 二进制响应处理, 只接受allowedContentTypes中的Content-Type, 其余按失败处理
 */
public class BinaryHttpResponseHandler extends com.loopj.android.http.BinaryHttpResponseHandler {

	public BinaryHttpResponseHandler(String[] allowedContentTypes) {
		super(allowedContentTypes);
	}
}
