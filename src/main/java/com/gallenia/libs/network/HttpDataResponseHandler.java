/*
 * Adds to the base callbacks an empty success hook for a DataPackageImpl and two empty hooks that
 * receive inbound and outbound byte counts.
 */
package com.gallenia.libs.network;

import com.gallenia.libs.network.pkg.DataPackageImpl;

public class HttpDataResponseHandler extends HttpResponseHandler {
	public HttpDataResponseHandler() {
	}

	public void onRequestSuccess(DataPackageImpl response) {
	}

	public void onTrafficIn(long byteSize) {
	}

	public void onTrafficOut(long byteSize) {
	}
}
