/*
 * Base set of request callbacks: start and finish carry a request code, and there are hooks for
 * request and decode failures. Every body is empty, so a subclass overrides only what it uses.
 */
package com.gallenia.libs.network;

import com.gallenia.libs.network.pkg.DataHeadImpl;

public class HttpResponseHandler {
	public void onRequestStart(int requestCode) {
	}

	public void onRequestFinish(int requestCode) {
	}

	public void onRequestFailure(String content) {
	}

	public void onDecodeFailure(String errorMessage, DataHeadImpl head) {
	}
}
