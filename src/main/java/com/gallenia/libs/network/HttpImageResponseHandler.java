/*
 * Adds an empty success callback that receives the response as raw bytes.
 */
package com.gallenia.libs.network;

public class HttpImageResponseHandler extends HttpResponseHandler {
	public void onRequestSuccess(byte[] response) {
	}
}
