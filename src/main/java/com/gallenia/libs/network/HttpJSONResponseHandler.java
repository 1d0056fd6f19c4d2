/*
 * Adds empty success callbacks for a JsonData response, with a separate one for results served
 * from the HTTP cache.
 */
package com.gallenia.libs.network;

import com.gallenia.libs.network.data.JsonData;

public class HttpJSONResponseHandler extends HttpResponseHandler {
	public void onRequestSuccess(JsonData response) {
	}

	public void onRequestSuccessFromHttpCache(JsonData response) {
	}
}
