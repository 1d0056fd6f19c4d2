/*
 * Sends form-encoded or multipart POST requests and reports the outcome in a Bundle instead of
 * throwing. Every path puts an int under "code": SUCCESS, or NETWORK_ERROR for a failed request, a
 * non-200 status or any exception. A "content" string with the response body is added only on
 * SUCCESS, so callers should check "code" before reading it. Each call builds its own
 * DefaultHttpClient, so no connection state is shared between calls.
 */
package com.galvizo.data;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	private static final String TAG = "HttpUtils";
	/**
	 * Result codes written under the Bundle key "code"; SUCCESS is the only value that comes with
	 * a "content" entry.
	 */
	public static final int SUCCESS = 100;
	public static final int NETWORK_ERROR = 102;

	/** 发送POST请求 */
	public static Bundle sendPost(String url, HashMap<String, String> params) {
		// A Bundle is always returned, never null, even when the request throws.
		Bundle bundle = new Bundle();
		try {
			HttpPost httpPost = new HttpPost(url);// 创建HttpPost对象
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			// The default value is zero, that means the timeout is not used.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			// The 3000 ms limit set above applies only to opening the connection.
			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			// 通过循环将传进来的params追加到postParameters中去
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			// A null map is replaced by an empty one, so the request still goes out with an empty
			// form body.
			if (params == null) {
				params = new HashMap<String, String>();
			}
			// Fields follow HashMap iteration order, so their order in the encoded body is not
			// fixed.
			for (String key : params.keySet()) {
				BasicNameValuePair bnvp = new BasicNameValuePair(key,
						params.get(key));
				nameValuePair.add(bnvp);
			}

			// 设置httpPost的请求参数
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));

			// Any I/O or protocol failure from here on is caught below and reported as
			// NETWORK_ERROR.
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// 根据请求的结果来判断返回的数据,如果成功,则获得返回的内容
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Only status 200 counts as success; any other status, such as 201 or 404, gives
				// NETWORK_ERROR with no content. The body is decoded with the charset in the
				// response header, or the library default if there is none.
				String result = EntityUtils.toString(httpResponse.getEntity());
				bundle.putInt("code", SUCCESS);
				bundle.putString("content", result);
			} else
				bundle.putInt("code", NETWORK_ERROR);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			// The exception is only logged, so callers get the same code for a timeout, a bad URL
			// or an unreadable body.
			bundle.putInt("code", NETWORK_ERROR);
		}
		return bundle;
	}


	/**
	 * @param url
	 *            上传地址
	 * @param keyStr
	 *            文件数组对应的key
	 * @param fileMap
	 *            文件数组
	 * @param textMap
	 *            文本数据
	 * @Title: sendUploadPost
	 * @Description: multipart/form-data Post请求
	 * @return Bundle 上传结果
	 */
	public static Bundle sendUploadPost(String url, String keyStr,
										HashMap<String, String> fileMap, HashMap<String, String> textMap,
										Context c) {
		// The Context parameter is not read; the result Bundle follows the same "code"/"content"
		// contract as sendPost.
		Bundle bundle = new Bundle();


		try {
			// Unlike sendPost, no connection timeout is set on this client.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost post = new HttpPost(url); //设置urlPath

			MultipartEntity entity = new MultipartEntity();
			// Each value in fileMap is a file path and becomes a FileBody part. All of these parts
			// share the name keyStr, and the map's keys are not used. A null map sends no file
			// parts.
			if (fileMap != null) {
				Set<Map.Entry<String, String>> entrys = fileMap.entrySet();
				for (Iterator<Map.Entry<String, String>> it = entrys.iterator(); it.hasNext(); ) {
					Map.Entry<String, String> entry = it.next();
					entity.addPart(keyStr, new FileBody(new File(entry.getValue())));//设置表单文件  
				}
			}

			if (textMap != null) {
				Set<String> keys = textMap.keySet();
				for (String s : keys) {
					// Text values are encoded as UTF-8 parts named by their map key.
					entity.addPart(s, new StringBody(textMap.get(s), Charset.forName("utf-8"))); //设置表单数据  
				}
			}

			post.setEntity(entity);
			HttpResponse response = httpclient.execute(post); //执行并返回结果  
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {

				if (entity != null) {
					String result = EntityUtils.toString(response.getEntity());
					// A 200 response with an empty or null body is reported as NETWORK_ERROR,
					// whereas sendPost would return SUCCESS with empty content.
					if (TextUtils.isEmpty(result)) {
						bundle.putInt("code", NETWORK_ERROR);
					} else {
						bundle.putInt("code", SUCCESS);
						bundle.putString("content", result);
					}
				}
			} else {
				bundle.putInt("code", NETWORK_ERROR);
			}
			// Shuts down this call's client and releases its connections once the response has
			// been handled.
			httpclient.getConnectionManager().shutdown(); //关闭连接
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			bundle.putInt("code", NETWORK_ERROR);
		}
		return bundle;
	}
}
