/*
 * Keeps a process-wide stock list. getStockList serves it from a static cache and loads it from
 * the local database when the cache is empty, while the service refreshes it from the quote
 * server. Each start warms the cache and, unless a request is already running, sends package 9861
 * with the stored list date. A non-empty parsed reply replaces the cache, the stored JSON and the
 * date, and the service stops itself when the request finishes.
 */
package cn.branovel.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.branovel.data.DataModule;
import cn.branovel.http.quote.pkg.QuotePackageFactory;
import cn.branovel.http.quote.pkg.QuotePackageImpl;

import com.gallenia.libs.db.GlobalDBHelper;
import com.gallenia.libs.network.HttpClient;
import com.gallenia.libs.network.HttpClientFactory;
import com.gallenia.libs.network.HttpDataResponseHandler;
import com.gallenia.libs.network.pkg.DataPackageImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 后台更新股票代码列表（行情9861）
 * 请求date为本地列表的日期（无列表时为空），应答data为[[证券ID, 代码, 名称, 拼音], ...]，
 * 本地列表已是最新时应答空数组
 */
public class StockUpdateService extends Service {
	public static final String KEY_GOODS_ID = "NC";
	public static final String KEY_CODE = "code";
	public static final String KEY_NAME = "NM";
	public static final String KEY_PINYIN = "PY";

	private static final String DB_NAME = "shzq_db_global";
	private static final String DB_KEY_LIST = "key_stock_list";
	private static final String DB_KEY_DATE = "key_stock_list_date";

	/**
	 * Static, so search pages can read it without the service running; reads and writes go through
	 * the synchronized getter and setter.
	 */
	private static List<Map<String, String>> sStockList = Collections.emptyList();

	private HttpClient mHttpClient = null;
	private boolean mIsRequesting = false;

	/**
	 * 股票列表，每行键为KEY_GOODS_ID、KEY_CODE、KEY_NAME、KEY_PINYIN；内存中没有时从本地库读取
	 */
	public static synchronized List<Map<String, String>> getStockList(Context context) {
		// An empty cache triggers a database read on each call, including when the stored list is
		// itself empty.
		if (sStockList.isEmpty()) {
			GlobalDBHelper db = new GlobalDBHelper(context, DB_NAME);
			sStockList = parseStockList(db.getString(DB_KEY_LIST, "[]"));
		}
		return sStockList;
	}

	private static synchronized void setStockList(List<Map<String, String>> list) {
		sStockList = list;
	}

	/**
	 * Each row is an array read by position as id, code, name and pinyin; optString gives empty
	 * text for a missing position. A JSONException stops parsing but keeps the rows already read,
	 * and the result is unmodifiable.
	 */
	private static List<Map<String, String>> parseStockList(String result) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			JSONArray rows = new JSONArray(result);
			for (int i = 0; i < rows.length(); i++) {
				JSONArray row = rows.getJSONArray(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put(KEY_GOODS_ID, row.optString(0));
				map.put(KEY_CODE, row.optString(1));
				map.put(KEY_NAME, row.optString(2));
				map.put(KEY_PINYIN, row.optString(3));
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Collections.unmodifiableList(list);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		getStockList(this);
		if (!mIsRequesting) {
			requestStockList();
		}
		return START_NOT_STICKY;
	}

	private void requestStockList() {
		final GlobalDBHelper db = new GlobalDBHelper(this, DB_NAME);
		QuotePackageImpl pkg = QuotePackageFactory.getInstance().createPackage((short) 9861);
		Map<String, String> data = new HashMap<String, String>();
		// An empty local list sends an empty date, so the server returns the full list even if a
		// date is stored.
		data.put("date", getStockList(this).isEmpty() ? "" : db.getString(DB_KEY_DATE, ""));
		pkg.setRequestData(data);
		if (mHttpClient == null) {
			mHttpClient = HttpClientFactory.getInstance().createHttpClient(this);
		}
		mIsRequesting = true;
		mHttpClient.requestBinaryData(DataModule.HTTP_QUOTE, pkg, new HttpDataResponseHandler() {
			@Override
			public void onRequestSuccess(DataPackageImpl response) {
				QuotePackageImpl p = (QuotePackageImpl) response;
				// Errors and empty replies keep the current list.
				if (p.getErrCode() != 0 || p.getResponseData().isEmpty()) {
					return;
				}
				String result = p.getResponseData().get(0).get("result");
				List<Map<String, String>> list = parseStockList(result);
				// An empty parsed list, which the server sends when the local list is current,
				// changes nothing, so the stored date is not advanced either.
				if (!list.isEmpty()) {
					setStockList(list);
					db.setString(DB_KEY_LIST, result);
					db.setString(DB_KEY_DATE, new SimpleDateFormat("yyyyMMdd").format(new Date()));
				}
			}

			@Override
			public void onRequestFinish(int requestCode) {
				mIsRequesting = false;
				stopSelf();
			}
		});
	}
}
