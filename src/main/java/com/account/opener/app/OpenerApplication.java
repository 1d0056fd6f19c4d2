package com.account.opener.app;

import android.app.Application;
import android.content.Context;

import com.account.opener.data.WSKHData;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: holds the account-opening data and the one HTTP client every opener request
 * goes through, and starts the image loader the bank logos use.
 */
public class OpenerApplication extends Application {
	/**
	 * Static, so every post from any screen shares this one client, created when the class loads,
	 * before onCreate.
	 */
	private static final com.gallenia.libs.http.AsyncHttpClient _client = new com.gallenia.libs.http.AsyncHttpClient();

	@Override
	public void onCreate() {
		super.onCreate();
		// The isInited check leaves an existing ImageLoader configuration in place instead of
		// setting it a second time.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	public WSKHData getWSKHData() {
		return WSKHData.instance();
	}

	public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		_client.post(context, url, params, handler);
	}
}
