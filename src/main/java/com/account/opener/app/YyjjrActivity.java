/*
 * Fetches a list of rows for the ID number in the "idNo" intent extra, shows them as a scrollable
 * table of tickable rows, and posts the ticked row's zsbh back to the server. loadData and the
 * confirm button each start a background thread that calls sendPost, parses the JSON reply, and
 * reports to the handler by message code. The handler runs the view work: building rows or showing
 * toasts. dataList and holdreList share indexes, so the confirm step reads zsbh from dataList at
 * the index of the ticked holder.
 */
package com.account.opener.app;

import cn.branovel.data.DataModule;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvizo.data.UnitUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YyjjrActivity extends Activity {

	private static final String TAG = "YyjjrActivity";

	/**
	 * Both endpoints append a fixed path to DataModule.HTTP_JR: the first loads the list, the
	 * second confirms the choice.
	 */
	private final String URL_JJR = DataModule.HTTP_JR + "100155.ha";
	private final String URL_JJR_CONFIRM = DataModule.HTTP_JR + "100158.ha";
	// 访问成功
	private static final int HANDLER_CONN_SUCCESS = 100;
	// 访问失败
	private static final int HANDLER_NET_ERROR = 101;
	// 成功确定选择的经纪人
	private static final int HANDLER_CONFIRM_SUCCESS = 102;
	// 连接失败确定选择的经纪人
	private static final int HANDLER_CONFIRM_FAIL = 103;
	private HorizontalScrollView hScrollView;
	private LayoutInflater inflater;

	private LinearLayout lyoutBottom;
	private LinearLayout jjrLyout, xyLyout;
	private TextView cancelTxt;
	private TextView confirmTxt;
	

	/**
	 * Filled on the loadData thread and read by the handler only after HANDLER_CONN_SUCCESS is
	 * sent, which happens once filling ends.
	 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	/**
	 * Holds one holder per dataList entry in the same order; it stays empty until the handler
	 * builds the rows.
	 */
	private ArrayList<ViewHolder> holdreList = new ArrayList<ViewHolder>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yyjjr);
		inflater = LayoutInflater.from(this);
		initViews();
		loadData();
	}

	private void initViews() {
		hScrollView = (HorizontalScrollView) findViewById(R.id.scroll_content);
		lyoutBottom = (LinearLayout) findViewById(R.id.lyout_bottom);
		jjrLyout = (LinearLayout) findViewById(R.id.lyout_jjr);
		xyLyout = (LinearLayout) findViewById(R.id.lyout_xy);
		
		// 900 dp is converted to pixels and used as the width of xyLyout.
		int width = UnitUtils.getInstance(this).dip2px(900);

		xyLyout.getLayoutParams().width = width;

		confirmTxt = (TextView) findViewById(R.id.btn_confirm);
		confirmTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the ID number and the certificate number (zsbh) of the ticked row.
				new Thread() {
					public void run() {
						try {
							HashMap<String, String> data = new HashMap<String, String>();
							data.put("custcard", getIntent().getStringExtra("idNo"));
							for (int i = 0; i < holdreList.size(); i++) {
								// Each ticked row overwrites "zsbh", so with several ticked the
								// last one wins; with none ticked, or before the list has loaded,
								// only custcard is sent.
								if (holdreList.get(i).ckb.isChecked()) data.put("zsbh", dataList.get(i).get("zsbh"));
							}
							Bundle bundle = sendPost(URL_JJR_CONFIRM, data, YyjjrActivity.this);
							// 100 is SUCCESS from sendPost; any other code is shown as a network
							// error.
							if (bundle.getInt("code") == 100) {
								String content = bundle.getString("content");
								JSONObject jsonObject = new JSONObject(content);
								String msg = null;
								// msg stays null when the reply has no "msg" key, and that null is
								// what the handler receives.
								if (jsonObject.has("msg")) {
									msg = jsonObject.getString("msg");
								}
								// A reply without a "status" key sends no message, so the screen
								// gives no feedback.
								if (jsonObject.has("status")) {
									if ("1".equals(jsonObject.getString("status"))) {
										Message message = handler.obtainMessage();
										message.what = HANDLER_CONFIRM_SUCCESS;
										message.obj = msg;
										handler.sendMessage(message);
									} else {
										Message message = handler.obtainMessage();
										message.what = HANDLER_CONFIRM_FAIL;
										message.obj = msg;
										handler.sendMessage(message);
									}

								}
							} else {
								handler.sendEmptyMessage(HANDLER_NET_ERROR);
							}

						} catch (JSONException e) {
							// A malformed reply is only printed; no message reaches the handler,
							// so the user sees nothing.
							e.printStackTrace();
						}
					};
				}.start();

			}

		});

		cancelTxt = (TextView) findViewById(R.id.btn_cancel);
		cancelTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});


	}

	private void loadData() {
		new Thread() {
			public void run() {
				try {
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("custcard", getIntent().getStringExtra("idNo"));
					Bundle bundle = sendPost(URL_JJR, data, YyjjrActivity.this);
					if (bundle.getInt("code") == 100) {
						String content = bundle.getString("content");
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.has("rs")) {
							JSONArray jsonArray = jsonObject.getJSONArray("rs");
							int len = jsonArray.length();
							for (int i = 0; i < len; i++) {
								HashMap<String, String> item = new HashMap<String, String>();
								JSONObject object = jsonArray.getJSONObject(i);
								// Missing fields fall back to defaults that the handler shows as
								// the labels for xb "1", xl "8" and cyzg "0".
								item.put("jjrxm", object.optString("jjrxm", ""));
								item.put("xb", object.optString("xb", "1"));
								item.put("xl", object.optString("xl", "8"));
								item.put("yybname", object.optString("yybname", ""));
								item.put("flmc", object.optString("flmc", ""));
								item.put("cyzg", object.optString("cyzg", "0"));
								item.put("zsbh", object.optString("zsbh", ""));
								item.put("hdfw", object.optString("hdfw", ""));
								dataList.add(item);
							}
						}

						// Sent even when "rs" is missing, in which case only the header row is
						// built.
						handler.sendEmptyMessage(HANDLER_CONN_SUCCESS);
					} else {
						handler.sendEmptyMessage(HANDLER_NET_ERROR);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 完成请求进行网络连接操作的函数
	 * 
	 * @param url
	 *            url地址
	 * @param params
	 *            参数
	 * @param c
	 *            上下文
	 * @return bundle包
	 * 
	 */
	private static Bundle sendPost(String url, HashMap<String, String> params, Context c) {

		// The returned code is SUCCESS only for status 200 with a non-empty body; a non-200
		// status, an empty body or any exception gives NETWORK_ERROR.
		Bundle bundle = new Bundle();
		try {

			HttpPost httpPost = new HttpPost(url);
			HttpParams httpParameters = new BasicHttpParams();
			// 设置连接超时
			int timeoutConnection = 3000;
			// Only the connection timeout, 3000 ms, is set on these parameters.
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			// A null map is treated as empty, so an empty form is posted.
			if (params == null)
				params = new HashMap<String, String>();

			for (String key : params.keySet()) {
				BasicNameValuePair bnvp = new BasicNameValuePair(key, params.get(key));
				nameValuePair.add(bnvp);
			}

			// Each key/value pair is form-encoded as UTF-8.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));

			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				if (TextUtils.isEmpty(result)) {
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

			Log.e(TAG, e.toString());

			bundle.putInt("code", NETWORK_ERROR);

		}

		return bundle;
	}

	/**
	 * These values are compared only against the bundle code from sendPost, not against the
	 * handler's message codes, even though 100 and 102 are also used there.
	 */
	public static final int SUCCESS = 100;
	public static final int NETWORK_ERROR = 102;

	/**
	 * Created during field initialisation with no looper argument, so it is bound to the thread
	 * that builds the activity; the background threads post to it so views are touched only there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case HANDLER_CONN_SUCCESS:
				// The header row goes in first, then one inflated row per dataList entry in list
				// order.
				View view = inflater.inflate(R.layout.layout_yyjjr_head, null);
				jjrLyout.addView(view);
				for (int i = 0; i < dataList.size(); i++) {
					View item = inflater.inflate(R.layout.layout_yyjjr, null);
				
					HashMap<String, String> dataItem = dataList.get(i);
					ViewHolder holder = new ViewHolder();
					holder.ckb = (CheckBox) item.findViewById(R.id.ckb);
					holder.nameTxt = (TextView) item.findViewById(R.id.txt_name);
					holder.sexTxt = (TextView) item.findViewById(R.id.txt_sex);
					holder.xlTxt = (TextView) item.findViewById(R.id.txt_xl);
					holder.yytTxt = (TextView) item.findViewById(R.id.txt_yyt);
					holder.rylxTxt = (TextView) item.findViewById(R.id.txt_rylx);
					holder.cyzgzTxt = (TextView) item.findViewById(R.id.txt_cyzgz);
					holder.zsbhTxt = (TextView) item.findViewById(R.id.txt_zsbh);
					holder.zyfwTxt = (TextView) item.findViewById(R.id.txt_zyfw);
					holder.nameTxt.setText(dataItem.get("jjrxm"));
					// Any xb other than "1", including an empty string, shows 女.
					if ("1".equals(dataItem.get("xb"))) {
						holder.sexTxt.setText("男");
					} else {
						holder.sexTxt.setText("女");
					}

					// An xl outside "1" to "8" leaves the text as inflated.
					if ("1".equals(dataItem.get("xl"))) {
						holder.xlTxt.setText("博士");
					} else if ("2".equals(dataItem.get("xl"))){
						holder.xlTxt.setText("硕士");
					} else if ("3".equals(dataItem.get("xl"))){
						holder.xlTxt.setText("大本");
					} else if ("4".equals(dataItem.get("xl"))){
						holder.xlTxt.setText("大专");
					} else if ("5".equals(dataItem.get("xl"))){
						holder.xlTxt.setText("中专");
					} else if ("6".equals(dataItem.get("xl"))){
						holder.xlTxt.setText("高中");
					}  else if ("7".equals(dataItem.get("xl"))){
						holder.xlTxt.setText("初中及其以下");
					}  else if ("8".equals(dataItem.get("xl"))){
						holder.xlTxt.setText("其他");
					}
					holder.yytTxt.setText(dataItem.get("yybname"));
					holder.rylxTxt.setText(dataItem.get("flmc"));

					if ("1".equals(dataItem.get("cyzg"))) {
						holder.cyzgzTxt.setText("是");
					} else {
						holder.cyzgzTxt.setText("否");
					}
					holder.zsbhTxt.setText(dataItem.get("zsbh"));
					holder.zyfwTxt.setText(dataItem.get("hdfw"));
					holdreList.add(holder);
					jjrLyout.addView(item);
				}
				// The table and the bottom buttons become visible only once every row is built.
				hScrollView.setVisibility(View.VISIBLE);
				lyoutBottom.setVisibility(View.VISIBLE);
				break;
			case HANDLER_NET_ERROR:
				Toast.makeText(YyjjrActivity.this, "网络连接连接失败！", Toast.LENGTH_SHORT).show();

				break;
			case HANDLER_CONFIRM_SUCCESS:
				String info = (String) msg.obj;
				Toast.makeText(YyjjrActivity.this, info, Toast.LENGTH_SHORT).show();
				// Only a confirmed choice closes the screen; a failed one (HANDLER_CONFIRM_FAIL)
				// keeps it open so the user can pick again.
				finish();
				break;
			case HANDLER_CONFIRM_FAIL:
				String err = (String) msg.obj;
				Toast.makeText(YyjjrActivity.this, err, Toast.LENGTH_SHORT).show();
				break;
			}
		};

	};

	/**
	 * Keeps the checkbox and text views of one built row; its index in holdreList matches the
	 * row's index in dataList.
	 */
	public class ViewHolder {
		CheckBox ckb;
		TextView nameTxt;
		TextView sexTxt;
		TextView xlTxt;
		TextView yytTxt;
		TextView rylxTxt;
		TextView cyzgzTxt;
		TextView zsbhTxt;
		TextView zyfwTxt;
	}

	/**
	 * The public signature with a View parameter lets a layout's onClick attribute name this
	 * method.
	 */
	public void toBack(View view) {
		finish();
	}
}
