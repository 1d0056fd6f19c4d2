/*
 * Adds empty success callbacks carrying a String body, one for fresh results and one for results
 * from the HTTP cache.
 */
package com.gallenia.libs.network;

public class HttpTextResponseHandler extends HttpResponseHandler {
	public void onRequestSuccess(String content) {
	}

	public void onRequestSuccessFromHttpCache(String content) {
	}
}
