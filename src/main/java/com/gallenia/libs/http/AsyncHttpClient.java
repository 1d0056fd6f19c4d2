/*
 * Extends the loopj client with conditional GETs driven by the GalDBHelper cache, a POST that
 * takes extra headers as a list, and a switch that strips the Accept-Encoding header. The
 * conditional headers come from the row stored for the exact URL string; a 304 answer then reaches
 * AsyncHttpResponseHandler, which routes it to onHttpCache. The gzip flag is read by a request
 * interceptor as each request is processed, so its value at that moment decides that request's
 * headers.
 */
package com.gallenia.libs.http;

import android.content.Context;

import com.gallenia.libs.db.GalDBHelper;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * loopj异步客户端, 增加HTTP缓存(条件GET), 带附加头的POST及gzip开关
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	/**
	 * The same object getHttpClient returns, cast to DefaultHttpClient so that interceptors can be
	 * added to it.
	 */
	public DefaultHttpClient httpClient;

	/**
	 * True by default, so requests keep the Accept-Encoding header that loopj adds.
	 */
	private boolean mSupportGZip = true;

	public AsyncHttpClient() {
		super();
		httpClient = (DefaultHttpClient) getHttpClient();
		// 在loopj添加Accept-Encoding之后执行, 关闭gzip时去掉该头
		httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
			@Override
			public void process(HttpRequest request, HttpContext context) {
				if (!mSupportGZip) {
					request.removeHeaders("Accept-Encoding");
				}
			}
		});
	}

	/**
	 * 每个请求用自己的上下文(共享上下文的属性如cookie仍可读), 并发请求不再互相释放对方的连接
	 */
	@Override
	protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
			String contentType, ResponseHandlerInterface responseHandler, Context context) {
		// A BasicHttpContext with a parent looks up missing attributes in the shared context,
		// while attributes set during this request stay in the new one.
		return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
	}

	/**
	 * GET请求, useHttpCache时带上保存的If-None-Match/If-Modified-Since, 304回调onHttpCache
	 */
	public RequestHandle get(Context context, String url, boolean useHttpCache, AsyncHttpResponseHandler responseHandler) {
		List<Header> headers = new ArrayList<Header>();
		// With caching off, or with no cache row, the header array is empty and the request is a
		// plain GET.
		if (useHttpCache) {
			GALURL galurl = GalDBHelper.getInstance(context).getURL(url);
			if (galurl != null) {
				// Empty strings are skipped so that no blank validator is sent; when both values
				// are present, the request carries both headers.
				if (galurl.getEtag() != null && galurl.getEtag().length() > 0) {
					headers.add(new BasicHeader("If-None-Match", galurl.getEtag()));
				}
				if (galurl.getLastModified() != null && galurl.getLastModified().length() > 0) {
					headers.add(new BasicHeader("If-Modified-Since", galurl.getLastModified()));
				}
			}
		}
		// The null is the RequestParams argument, so nothing is appended to the URL.
		return get(context, url, headers.toArray(new Header[headers.size()]), null, responseHandler);
	}

	/**
	 * POST请求, 附加headers, 不设置Content-Type
	 */
	public RequestHandle post(Context context, String url, HttpEntity entity, ResponseHandlerInterface responseHandler, List<Header> headers) {
		// A null list becomes a null header array.
		Header[] arr = headers == null ? null : headers.toArray(new Header[headers.size()]);
		return post(context, url, arr, entity, null, responseHandler);
	}

	public void setSupportGZipEncoding(boolean flag) {
		mSupportGZip = flag;
	}
}
