/*
 * Wraps an AsyncHttpClient, set up once in the constructor, and offers four kinds of request:
 * JSON, text, raw binary packages and images. For GET, the request parameters are appended to the
 * source URL; for POST, they become a URL-encoded form body in the model's charset. Each callback
 * set forwards start, finish and failure to the caller's handler, and getFailureMessage turns
 * failures into a message. In HTTP-cache mode a successful response is stored through GalDBHelper
 * with its Last-Modified and ETag values, and a cache hit replays the stored body. JSON bodies
 * become a JsonData object created by reflection from the model's class name.
 */
package com.gallenia.libs.network;

import android.content.Context;

import com.gallenia.libs.db.GalDBHelper;
import com.gallenia.libs.http.AsyncHttpClient;
import com.gallenia.libs.http.AsyncHttpResponseHandler;
import com.gallenia.libs.http.BinaryHttpResponseHandler;
import com.gallenia.libs.http.GALURL;
import com.gallenia.libs.network.data.JsonData;
import com.gallenia.libs.network.model.HttpModel;
import com.gallenia.libs.network.model.JsonModel;
import com.gallenia.libs.network.pkg.DataPackageImpl;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HTTP通信操作类
 */
public class HttpClient {

	private Context mContext = null;
	private AsyncHttpClient mHttpClient = null;

	public HttpClient(Context context) {
		// The context is kept for every request and for each GalDBHelper lookup.
		mContext = context;
		initHttpClient();
	}

	/**
	 * 初始化HttpClient
	 */
	private void initHttpClient() {
		try {
			if (mHttpClient == null) {
				mHttpClient = new AsyncHttpClient();

				// HTTPS connections use the platform default SSL socket factory with the
				// browser-compatible hostname verifier; if this setup throws, the exception is
				// only printed.
				SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
				sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

				// 通过安全连接工作
				mHttpClient.setSSLSocketFactory(sf);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解包并String型的json数据
	 * @param param json请求参数
	 * @param response json字符串
	 * @param handler
	 */
	private static void decodeJsonData(final JsonModel param, String response, final HttpJSONResponseHandler handler) {
		// param.clazz must name a JsonData class with an accessible no-argument constructor. The
		// source URL and raw JSON are set on the object before parseJsonData runs, and the handler
		// receives the object only after parsing returns.
		String strClazz = param.clazz;
		try {
			Class<?> newCls = Class.forName(strClazz);
			Object obj = newCls.newInstance();

			JsonData clazz = (JsonData)obj;
			clazz.setSourceUrl(param.getSourceUrl());
			clazz.setJsonString(response);
			clazz.parseJsonData(response);
			handler.onRequestSuccess(clazz);
		} catch (ClassNotFoundException e) {
			// On any of the three reflection failures the exception is printed and the handler
			// gets neither success nor failure for this response. The rebuilt
			// ClassNotFoundException only adds the class name and URL to the printed trace and is
			// never thrown.
			ClassNotFoundException ex = new ClassNotFoundException("clazz is : " + param.clazz + "  ==  " + param.getSourceUrl() + e.getMessage());
			ex.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解包并String型的json数据 HttpCache数据
	 * @param param json请求参数
	 * @param response json字符串
	 * @param handler
	 */
	private static void decodeJsonDataFromHttpCache(final JsonModel param, String response, final HttpJSONResponseHandler handler) {
		String strClazz = param.clazz;
		try {
			Class<?> newCls = Class.forName(strClazz);
			Object obj = newCls.newInstance();

			JsonData clazz = (JsonData)obj;
			// Unlike decodeJsonData, this never calls parseJsonData, so the object passed to
			// onRequestSuccessFromHttpCache carries only the source URL and the raw cached string.
			clazz.setSourceUrl(param.getSourceUrl());
			clazz.setJsonString(response);
			handler.onRequestSuccessFromHttpCache(clazz);
		} catch (ClassNotFoundException e) {
			ClassNotFoundException ex = new ClassNotFoundException("clazz is : " + param.clazz + "  ==  " + param.getSourceUrl() + e.getMessage());
			ex.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求Josn数据
	 * @param param
	 * @param handler
	 */
	 public void requestJsonData(final JsonModel param, final HttpJSONResponseHandler handler) {

	 	// 网络请求
		StringBuffer buffer = new StringBuffer();
		// Parameters are appended with no separator added here, so any needed "?" or "&" must come
		// from toURLParamString. A model that is neither GET nor POST sends nothing and gets no
		// callback.
		buffer.append(param.getSourceUrl());
		if (param.isGetMethod()) {
			if (param.getRequestParams() != null) {
				buffer.append(param.getRequestParams().toURLParamString());
			}

			// The cache variant uses the get overload with the extra true argument and the
			// callbacks that receive status and headers; these are needed to record the validators
			// and to replay stored data.
			if (param.isHttpCache()) {
				// GET请求
				mHttpClient.get(mContext, buffer.toString(), true, new AsyncHttpResponseHandler() {

					// 本地模式数据请求成功
					@Override
					public void onSuccess(int statusCode, Header[] headers, String response) {
						// The body is saved before decoding, so the stored copy exists even when
						// decoding fails.
						saveHttpData(param.getSourceUrl(), headers, response);
						decodeJsonData(param, response, handler);
					}
					
			        @Override
			        public void onStart() {
			        	// In every request kind, start and finish report 0 to the handler.
			        	handler.onRequestStart(0);
			        	
			        }

			        @Override
			        public void onFinish() {
			        	handler.onRequestFinish(0);
			        }

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onRequestFailure(getFailureMessage(error.getMessage(), content));
					}
					
					@Override
					public void onHttpCache(int statusCode, Header[] headers, String content) {
						// The stored body is looked up by the bare source URL, the same key
						// saveHttpData writes, not by the URL with parameters. With no stored row,
						// the decoder receives an empty string.
						String s = loadHttpData(param.getSourceUrl());
						decodeJsonDataFromHttpCache(param, s, handler);
					}

				});
			} else {
				// GET请求
				mHttpClient.get(mContext, buffer.toString(), new AsyncHttpResponseHandler() {

					// 文本模式数据请求成功
					@Override
					public void onSuccess(String response) {
						decodeJsonData(param, response, handler);
					}
					
			        @Override
			        public void onStart() {
			        	handler.onRequestStart(0);
			        	
			        }

			        @Override
			        public void onFinish() {
			        	handler.onRequestFinish(0);
			        }

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onRequestFailure(getFailureMessage(error.getMessage(), content));
					}

				});
			}

		} else if (param.isPostMethod()) {
			UrlEncodedFormEntity formEntity = null;
			try {
				if (param.getRequestParams() != null) {
					// With no parameters, formEntity stays null and the POST has no body. An
					// encoding error from the charset falls into the catch below, and the handler
					// is then never called.
					formEntity = new UrlEncodedFormEntity(param.getRequestParams().toURLParamPairs(), param.getCharSet());
				}
				mHttpClient.post(mContext, buffer.toString(), formEntity, null, new AsyncHttpResponseHandler() {

					// 文本模式数据请求成功
					@Override
					public void onSuccess(String response) {
						decodeJsonData(param, response, handler);
					}
					
			        @Override
			        public void onStart() {
			        	handler.onRequestStart(0);
			        	
			        }

			        @Override
			        public void onFinish() {
			        	handler.onRequestFinish(0);
			        }

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onRequestFailure(getFailureMessage(error.getMessage(), content));
					}

				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 请求文本数据
	 * @param param 文本请求参数
	 * @param handler 
	 */
	 public void requestTextData(final HttpModel param, final HttpTextResponseHandler handler) {

		// 网络请求
		StringBuffer buffer = new StringBuffer();
		buffer.append(param.getSourceUrl());
		if (param.isGetMethod()) { 
			
			if (param.getRequestParams() != null) { 
				buffer.append(param.getRequestParams().toURLParamString());
			}

			if (param.isHttpCache()) {
 
				// Same cache flow as requestJsonData, except the raw string is passed to the
				// handler without decoding.
				mHttpClient.get(mContext, buffer.toString(), true, new AsyncHttpResponseHandler() {

					// 本地模式文本数据请求成功
					@Override
					public void onSuccess(int statusCode, Header[] headers, String response) {
						saveHttpData(param.getSourceUrl(), headers, response);
						handler.onRequestSuccess(response);
					}
					
			        @Override
			        public void onStart() {
			        	handler.onRequestStart(0);
			        	
			        }

			        @Override
			        public void onFinish() {
			        	handler.onRequestFinish(0);
			        }

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onRequestFailure(getFailureMessage(error.getMessage(), content));
					}
					
					@Override
					public void onHttpCache(int statusCode, Header[] headers, String response) {
						// A missing cache row reaches the handler as an empty string rather than
						// null.
						String s = loadHttpData(param.getSourceUrl());
						handler.onRequestSuccessFromHttpCache(s);
					}
				});
			} else {
				mHttpClient.get(mContext, buffer.toString(), new AsyncHttpResponseHandler() {

					// 文本模式数据请求成功
					@Override
					public void onSuccess(String response) {
						handler.onRequestSuccess(response);
					}
					
			        @Override
			        public void onStart() {
			        	handler.onRequestStart(0);
			        	
			        }

			        @Override
			        public void onFinish() {
			        	handler.onRequestFinish(0);
			        }

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onRequestFailure(getFailureMessage(error.getMessage(), content));
					}
				});
			}
			

		} else if (param.isPostMethod()) { 
			
			UrlEncodedFormEntity formEntity = null;
			try {
				if (param.getRequestParams() != null) {
					formEntity = new UrlEncodedFormEntity(param.getRequestParams().toURLParamPairs(), param.getCharSet());
				}
				mHttpClient.post(mContext, buffer.toString(), formEntity, null, new AsyncHttpResponseHandler() {

					// 文本模式数据请求成功
					@Override
					public void onSuccess(String response) {
						handler.onRequestSuccess(response);
					}
					
			        @Override
			        public void onStart() {
			        	handler.onRequestStart(0);
			        	
			        }

			        @Override
			        public void onFinish() {
			        	handler.onRequestFinish(0);
			        }
			        
					@Override
					public void onFailure(Throwable error, String content) {
						handler.onRequestFailure(getFailureMessage(error.getMessage(), content));
					}

				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 请求二进制数据
	 * 
	 * @param url
	 *            url
	 * @param pkg
	 *            pkg
	 * @param handler
	 *             handler
	 */
	 public void requestBinaryData(final String url, final DataPackageImpl pkg, final HttpDataResponseHandler handler) {
		// http Entity
		HttpEntity entry = pkg.getEntity();
		// The body is the package's own entity sent as application/octet-stream, and the response
		// handler accepts only that content type.
		mHttpClient.post(mContext, url, entry, "application/octet-stream",
				new BinaryHttpResponseHandler(new String[] { "application/octet-stream" }) {

		            @Override
					public void onFailure(Throwable error, String content) {
		                handler.onRequestFailure(getFailureMessage(error.getMessage(), content));
					}

		            @Override
		            public void onSuccess(byte[] binaryData) {
		            	if (binaryData != null) {
		            		// Success is reported only when the response is non-null and
		            		// decodeData returns true. Otherwise onDecodeFailure receives the
		            		// request type cast to int and the package's data head.
		            		if (pkg.decodeData(binaryData)) { 
		            			handler.onRequestSuccess(pkg);
		            		} else {
		            			handler.onDecodeFailure("解包失败 包号:" + (int) pkg.getRequestType(), pkg.getDataHead());
		            		}		            		
		            	} else {
		            		handler.onDecodeFailure("解包失败 包号:" + (int) pkg.getRequestType(), pkg.getDataHead());
		            	}
		    
		            	// 流量统计-流入流量
		             	int length = 0;
		            	// Incoming traffic is reported after the success or decode-failure
		            	// callback; a null response counts as 0 bytes.
		            	if (binaryData != null){
		            		length = binaryData.length;
		            	}

		            	handler.onTrafficIn(length);
		            }
		            
			        @Override
			        public void onStart() {
			        	handler.onRequestStart(0);
			        	
			        	// Outgoing traffic is the entity's content length, which an HttpEntity
			        	// reports as a negative number when the length is unknown.
			        	handler.onTrafficOut(pkg.getEntity().getContentLength());
			        }

			        @Override
			        public void onFinish() {
			        	handler.onRequestFinish(0);
			        }

				});
	}
	 
	
	/**
	 * 请求二进制数据
	 * 
	 * @param url
	 *            url
	 * @param pkg
	 *            pkg
	 * @param handler
	 *             handler
	 */
	 public void requestBinaryDataWithHeaders(final String url, final DataPackageImpl pkg,
				final HttpDataResponseHandler handler,final List<Header> headers) {
			// http Entity
			HttpEntity entry = pkg.getEntity();
			// Same flow as requestBinaryData, but this uses the post overload that takes the extra
			// header list and passes no explicit content type.
			mHttpClient.post(mContext, url, entry,
					new BinaryHttpResponseHandler(new String[] { "application/octet-stream" }) {

			            @Override
						public void onFailure(Throwable error, String content) {
			                handler.onRequestFailure(getFailureMessage(error.getMessage(), content));
						}

			            @Override
			            public void onSuccess(byte[] binaryData) {
			            	if (binaryData != null) {
			            		if (pkg.decodeData(binaryData)) { 
			            			handler.onRequestSuccess(pkg);
			            		} else {
			            			handler.onDecodeFailure("解包失败 包号:" + (int) pkg.getRequestType(), pkg.getDataHead());
			            		}		            		
			            	} else {
			            		handler.onDecodeFailure("解包失败 包号:" + (int) pkg.getRequestType(), pkg.getDataHead());
			            	}
			    
			            	// 流量统计-流入流量
			             	int length = 0;
			            	if (binaryData != null){
			            		length = binaryData.length;
			            	}

			            	handler.onTrafficIn(length);
			            }
			            
				        @Override
				        public void onStart() {
				        	handler.onRequestStart(0);
				        	
				        	handler.onTrafficOut(pkg.getEntity().getContentLength());
				        }

				        @Override
				        public void onFinish() {
				        	handler.onRequestFinish(0);
				        }

					},headers);
		}

	/**
	 * 请求图片数据
	 * @param param 图片请求参数
	 * @param handler
	 */
	 public void requestImageData(final HttpModel param, final HttpImageResponseHandler handler) {
		// 网络请求
		StringBuffer buffer = new StringBuffer();
		buffer.append(param.getSourceUrl());
		if (param.isGetMethod()) {

			if (param.getRequestParams() != null) { // GET请求
				buffer.append(param.getRequestParams().toURLParamString());
			}
			// Accepted response types include text/html as well as the image types, and the bytes
			// go to the handler undecoded.
			mHttpClient.get(mContext, buffer.toString(), new BinaryHttpResponseHandler(new String[] { "application/octet-stream", "text/html",
					"image/jpeg", "image/png", "image/bmp", "image/jpg" }) {
				@Override
				public void onFailure(Throwable error, String content) {
					handler.onRequestFailure(getFailureMessage(error.getMessage(), content));
				}

				@Override
				public void onSuccess(byte[] binaryData) {
					handler.onRequestSuccess(binaryData);
				}
				
		        @Override
		        public void onStart() {
		        	handler.onRequestStart(0);
		        	
		        }

		        @Override
		        public void onFinish() {
		        	handler.onRequestFinish(0);
		        }

			});
		} else if (param.isPostMethod()) { // POST请求
			UrlEncodedFormEntity formEntity = null;
			try {
				if (param.getRequestParams() != null) {
					formEntity = new UrlEncodedFormEntity(param.getRequestParams().toURLParamPairs(), param.getCharSet());
				}
				mHttpClient.post(mContext, buffer.toString(), formEntity, null, new BinaryHttpResponseHandler(new String[] {
						"application/octet-stream", "text/html", "image/jpeg", "image/png", "image/bmp", "image/jpg" }) {

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onRequestFailure(getFailureMessage(error.getMessage(), content));
					}

					@Override
					public void onSuccess(byte[] binaryData) {
						handler.onRequestSuccess(binaryData);
					}
					
			        @Override
			        public void onStart() {
			        	handler.onRequestStart(0);
			        	
			        }

			        @Override
			        public void onFinish() {
			        	handler.onRequestFinish(0);
			        }

				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void saveHttpData(String url, Header[] headers, String response) {
		String lasModified = "";
		String eTag = "";
		if (headers != null) {
			// Header names are matched exactly and are case-sensitive; a header that appears twice
			// keeps its last value, and a missing one is stored as an empty string. For example,
			// headers ETag: a and ETag: b store etag b and an empty lastModified.
			for (int i = 0; i < headers.length; i++) {
				Header tmpHeader = headers[i];
				if (tmpHeader != null) {
					if ("Last-Modified".equals(tmpHeader.getName())) {
						lasModified = tmpHeader.getValue();
					}
					if ("ETag".equals(tmpHeader.getName())) {
						eTag = tmpHeader.getValue();
					}
				}
			}
		}
		// An existing row is reused, so fields not set below keep their stored values; otherwise a
		// new record keyed by the source URL is built.
		GALURL galurl = GalDBHelper.getInstance(mContext).getURL(url);
		if (galurl == null) {
			galurl = new GALURL();
			galurl.setUrl(url);
		}
		galurl.setLastModified(lasModified);
		galurl.setEtag(eTag);
		galurl.setLocalData(response);

		// 保存
		if (GalDBHelper.getInstance(mContext).existURL(galurl.getUrl())) {
			// A URL that existURL already reports is updated rather than inserted again.
			GalDBHelper.getInstance(mContext).updateURL(galurl);
		} else {
			GalDBHelper.getInstance(mContext).insertURL(galurl);
		}
	}

	private String loadHttpData(String url) {
		GALURL galurl = GalDBHelper.getInstance(mContext).getURL(url);
		String content = null;
		if (galurl != null) {
			content = galurl.getLocalData();
		}
		// Both a missing row and a row with null data become an empty string, so callers never get
		// null.
		if (content == null) {
			content = "";
		}
		return content;
	}

	public DefaultHttpClient getDefaultHttpClient() {
		// Exposes the inner DefaultHttpClient so that NettingModule.setHttpProxy can change its
		// proxy parameters.
		return mHttpClient.httpClient;
	}
	
	/**
	 * NETWORK ERROR
	 */
	protected String getFailureMessage(String message, String content) {
		// The result depends only on content: server content is returned when present, and only a
		// null content falls back to the fixed network-problem text.
		return content == null ? "您的网络好像不畅通，请检查网络是否正常连接或尝试其它连接方式" : content;
	}

	public AsyncHttpClient getHttpClientProxy() {
		return mHttpClient;
	}
	
	public void setSupportGZipEncoding(boolean flag){
		// Does nothing when the inner client was never created.
		if (mHttpClient != null) {
			mHttpClient.setSupportGZipEncoding(flag);
		} 
	}
}
