/*
 * Sends form POSTs and raw downloads to paths under DataModule.HTTP_JR and carries one server
 * session across calls. Each request builds a fresh client, so the session id is kept in a static
 * field, sent as a Cookie header, and read back from that client's cookie store after a 200 reply.
 * Results come back in a Bundle whose code key holds SUCCESS or NETWORK_ERROR and whose content
 * key holds the body on success. All callers share the static fields.
 */
package cn.branovel.page.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.branovel.data.DataModule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

    /**
     * Last session id seen from the server; null until a 200 reply sets it, and kept when a later
     * reply sets none.
     */
    private static String JSESSIONID;
    public static final int SUCCESS = 100;
    public static final int NETWORK_ERROR = 102;
    private static DefaultHttpClient httpClient;
    private static HttpParams httpParams;
    private static final String TAG = "";

    public static HttpClient getHttpClient() {
        // Only the connection timeout, 10 seconds, is set; each call replaces the static client
        // that post and loadAuthCode then read for cookies.
        httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        httpClient = new DefaultHttpClient(httpParams);
        return httpClient;
    }

    public static Bundle post(String url, HashMap<String, String> params, Context c) {
        Bundle bundle = new Bundle();
        try {
            HttpPost httpPost = new HttpPost(DataModule.HTTP_JR + url);
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            // A null map is sent as an empty form.
            if (params == null) {
                params = new HashMap<String, String>();
            }
            Set<String> keys = params.keySet();
            for (String key : keys) {
                BasicNameValuePair bnvp = new BasicNameValuePair(key, params.get(key));
                nameValuePair.add(bnvp);
            }
            // Parameters are form-encoded as UTF-8, in HashMap iteration order.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));

            if (JSESSIONID!=null) {
                httpPost.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
            }
            // getHttpClient must run before the cookie store is read below, so that httpClient
            // points at the client that made this request.
            HttpResponse httpResponse = getHttpClient().execute(httpPost);

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // keep the session id for later requests
            	CookieStore cookieStore = httpClient.getCookieStore();
                List<Cookie> cookies = cookieStore.getCookies();
                for (int i = 0; i < cookies.size(); i++) {
                	if("JSESSIONID".equals(cookies.get(i).getName())){
                		JSESSIONID = cookies.get(i).getValue();
                		break;
                	}
                }
                String result = EntityUtils.toString(httpResponse.getEntity());
                // A 200 reply with a blank body is reported as NETWORK_ERROR, the same as a
                // non-200 status.
                if (StringUtils.isBlank(result)) {
                    bundle.putInt("code", NETWORK_ERROR);
                    return bundle;
                }
                bundle.putInt("code", SUCCESS);
                bundle.putString("content", result);
                return bundle;
            } else {
                bundle.putInt("code", NETWORK_ERROR);
                return bundle;
            }
        } catch (Exception e) {
            // Any exception ends as NETWORK_ERROR with no content.
            Log.e(TAG, e.toString());
            bundle.putInt("code", NETWORK_ERROR);
        }
        return bundle;
    }

    /**
     * Posts a request with no body and returns the reply as raw bytes under content, with the same
     * session handling as post; an empty reply still counts as SUCCESS.
     */
    public static Bundle loadAuthCode(String url) {
        Bundle bundle = new Bundle();
        try {
            HttpPost httpPost = new HttpPost(DataModule.HTTP_JR + url);

            if (JSESSIONID!=null) {
                httpPost.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
            }
            HttpResponse httpResponse = getHttpClient().execute(httpPost);

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            	CookieStore cookieStore = httpClient.getCookieStore();
                List<Cookie> cookies = cookieStore.getCookies();
                for (int i = 0; i < cookies.size(); i++) {
                	if("JSESSIONID".equals(cookies.get(i).getName())){
                		JSESSIONID = cookies.get(i).getValue();
                		break;
                	}
                }
                byte[] data = EntityUtils.toByteArray(httpResponse.getEntity());
                bundle.putInt("code", SUCCESS);
                bundle.putByteArray("content", data);
                return bundle;
            } else {
                bundle.putInt("code", NETWORK_ERROR);
                return bundle;
            }
        } catch (ClientProtocolException e) {
            // Only protocol and I/O failures are caught here; runtime exceptions reach the caller.
            Log.e(TAG, e.toString());
            bundle.putInt("code", NETWORK_ERROR);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            bundle.putInt("code", NETWORK_ERROR);
        }
        return bundle;
    }
}
