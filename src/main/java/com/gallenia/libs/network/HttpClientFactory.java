/*
 * Hands out one shared factory that keeps an HttpClient per Context. Contexts are weak map keys
 * and clients sit behind weak references, so the cache pins neither. getHttpClient only looks a
 * client up, while createHttpClient looks it up and builds a new one when the entry is missing or
 * its client has been collected.
 */
package com.gallenia.libs.network;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;
import java.util.Map;

public class HttpClientFactory {
	private static HttpClientFactory mInstance = null;

	private Map<Context, WeakReference<HttpClient>> mMapClients = new WeakHashMap<Context, WeakReference<HttpClient>>();

	private HttpClientFactory() {
	}

	public static HttpClientFactory getInstance() {
		if (mInstance == null) {
			mInstance = new HttpClientFactory();
		}
		return mInstance;
	}

	public HttpClient getHttpClient(Context context) {
		WeakReference<HttpClient> ref = mMapClients.get(context);

		// Returns null both for a context never registered and for one whose client has been
		// garbage-collected.
		return ref == null ? null : ref.get();
	}

	public HttpClient createHttpClient(Context context) {
		WeakReference<HttpClient> ref = mMapClients.get(context);
		HttpClient client = ref == null ? null : ref.get();
		// Recreate the client when none exists or the weak reference was cleared
		if (client == null) {
			client = new HttpClient(context);
			ref = new WeakReference<HttpClient>(client);
			mMapClients.put(context, ref);
		}
		return client;
	}
}
