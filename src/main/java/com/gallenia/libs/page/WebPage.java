/*
 * Shows a white WebView as the page's content and loads the URL received under key_url.
 * receiveData stores the URL. initPage builds the view and routes the client's page-started and
 * page-finished callbacks to the overridable onStartLoad and onFinishLoad hooks. initData then
 * loads the URL, but only if one was stored by the time it runs.
 */
package com.gallenia.libs.page;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页页面：加载参数"key_url"指定的网址
 */
public class WebPage extends Page {

	private static final String EXTRA_KEY_URL = "key_url";

	private WebView mWebView = null;
	private String mUrl = null;

	@Override
	protected void initPage() {
		mWebView = new WebView(getContext());
		mWebView.setBackgroundColor(Color.WHITE);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				onStartLoad(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				onFinishLoad(view, url);
			}
		});
		setContentView(mWebView);
	}

	@Override
	public void receiveData(Bundle bundle) {
		// A bundle without the key keeps any earlier URL, while a key mapped to null clears it, so
		// initData then loads nothing.
		if (bundle != null && bundle.containsKey(EXTRA_KEY_URL)) {
			mUrl = bundle.getString(EXTRA_KEY_URL);
		}
	}

	@Override
	protected void initData() {
		if (mUrl != null) {
			mWebView.loadUrl(mUrl);
		}
	}

	public WebView getWebView() {
		return mWebView;
	}

	/**
	 * 开始加载网页
	 */
	public void onStartLoad(WebView view, String url) {
	}

	/**
	 * 网页加载完成
	 */
	public void onFinishLoad(WebView view, String url) {
	}
}
