/*
 * Module base for screens that need the network: beforeCreate registers a receiver for
 * connectivity broadcasts and finish unregisters it. On each broadcast the receiver checks Wi-Fi
 * first and mobile second, records the result in mIsNetworkAvailable, and reports it through
 * onNetworkStatusChanged. It then either points the shared HttpClient's proxy at the system proxy
 * for mobile or clears it for Wi-Fi. The HttpClient is created lazily on first use, so a
 * connectivity broadcast can be what creates it.
 */
package com.gallenia.libs.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Proxy;
import android.os.Bundle;

import com.gallenia.libs.log.Tracer;
import com.gallenia.libs.network.HttpClient;
import com.gallenia.libs.network.HttpClientFactory;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * 需要联网的模块
 */
public abstract class NettingModule extends Module {

	private HttpClient mHttpClient = null;
	
	protected HttpClient getHttpClient() {
		// 如果为null 创建HttpClient
		if (mHttpClient == null) {
			// Created at most once per module instance and then reused by every request and by
			// setHttpProxy.
			mHttpClient = HttpClientFactory.getInstance().createHttpClient(this);
		}
		return mHttpClient;
	}
	
	@Override
	protected void beforeCreate(Bundle savedInstanceState) {

		// 注册网络状态改变监听器
		if (mConnectionChangeReceiver == null) {
			// The surrounding null check stops a second beforeCreate call from registering another
			// receiver. If registration throws, the field stays set, and the later unregister in
			// finish fails inside its own catch.
			mConnectionChangeReceiver = new ConnectionChangeReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			try {
				registerReceiver(mConnectionChangeReceiver, filter);
			} catch (Exception e) {
			}
		}
		
	}

	protected void onDestory() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		try {
			if (mConnectionChangeReceiver != null) {
				unregisterReceiver(mConnectionChangeReceiver);
			}
		} catch (Exception e) {
		}
		super.finish();
	}
	
	/**
	 * 网络状态改变时回调
	 */
	protected abstract void onNetworkStatusChanged(boolean isAvailable, int type);
	
	/**
	 * 网络广播接收者
	 */
	private ConnectionChangeReceiver mConnectionChangeReceiver = null;

	/**
	 * 网络广播接收者内部类
	 */
	class ConnectionChangeReceiver extends BroadcastReceiver {
		final String TAG = "ConnectionChangeReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			Tracer.D(TAG, "网络状态改变");

			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			try {
				NetworkInfo nwInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				State state = nwInfo.getState();
				if (State.CONNECTED == state) { // 使用WIFI
					Tracer.D(TAG, "正在使用WIFI网络...");
					// The flag is set before the callback, so a subclass that calls
					// isNetworkAvailable inside onNetworkStatusChanged already sees the new value.
					mIsNetworkAvailable = true;
					onNetworkStatusChanged(true, ConnectivityManager.TYPE_WIFI);
					setHttpProxy(true);
				} else { // 使用手机网络
					state = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
					if (State.CONNECTED == state) {
						Tracer.D(TAG, "正在使用手机网络...");
						mIsNetworkAvailable = true;
						onNetworkStatusChanged(true, ConnectivityManager.TYPE_MOBILE);
						setHttpProxy(false);
					} else {
						mIsNetworkAvailable = false;
						// Type 0 has the same value as ConnectivityManager.TYPE_MOBILE, so
						// subclasses must use isAvailable, not the type, to recognise this case.
						onNetworkStatusChanged(false, 0);
					}
				}
			} catch (Exception e) {
				// If either getNetworkInfo lookup returns null, the exception lands here: the flag
				// keeps its old value, and neither the callback nor the proxy update runs.
				e.printStackTrace();
			}
		}
	}

	private boolean mIsNetworkAvailable = false;

	public boolean isNetworkAvailable() {
		return mIsNetworkAvailable;
	}

	/**
	 * 设置http代理
	 */
	private void setHttpProxy(boolean isWifi) {
		try {
			DefaultHttpClient httpClient = getHttpClient().getDefaultHttpClient();
			if (httpClient == null) {
				// This exception is caught by the method's own catch, so a missing client ends the
				// update with only a printed stack trace.
				throw new RuntimeException("YMHttpClient.setHttpProxy httpClient is null.");
			}

			String proxyHost = Proxy.getDefaultHost();
			int proxyPort = Proxy.getDefaultPort();
			HttpParams httpParams = httpClient.getParams();

			if (httpParams != null) {
				// A proxy is applied only off Wi-Fi and only when a system proxy host exists. On
				// Wi-Fi, or on mobile with no host, DEFAULT_PROXY is reset to null so requests go
				// direct.
				if ((proxyHost != null) && (!isWifi)) {
					HttpHost proxy = new HttpHost(proxyHost, proxyPort);
					httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				} else {
					httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
