/*
 * Base page for every screen: networking, feedback and navigation. Trade and quote packages come
 * from their factories and go out as binary data through one lazily made HttpClient. A shared
 * handler counts progress, sends trade timeouts to a forced login, reports failures and adds
 * traffic to a daily total per network type. Text, JSON and image results reach overridable update
 * callbacks. A handler task repeats requestData until pause or destroy, and the watch-list helpers
 * sync by phone number or fall back to local changes.
 */
package cn.branovel.page;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.branovel.R;
import cn.branovel.SecurityHome;
import cn.branovel.data.DataModule;
import cn.branovel.data.Goods;
import cn.branovel.data.NameValuePair;
import cn.branovel.data.UserInfo;
import cn.branovel.dialog.ConfirmDialog;
import cn.branovel.dialog.NoticeDialog;
import cn.branovel.http.quote.pkg.QuotePackageFactory;
import cn.branovel.http.quote.pkg.QuotePackageImpl;
import cn.branovel.http.trade.data.TradeHead;
import cn.branovel.http.trade.pkg.TradePackageFactory;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.pledge.open.RiskPage;
import cn.branovel.page.quote.QuoteHome;
import cn.branovel.page.trade.EntrustPage;
import cn.branovel.page.trade.RecordDetailPage;

import com.account.opener.app.AccountActivity;
import com.gallenia.libs.cache.CacheManager;
import com.gallenia.libs.cache.ImageCache;
import com.gallenia.libs.db.GlobalDBHelper;
import com.gallenia.libs.network.HttpClient;
import com.gallenia.libs.network.HttpClientFactory;
import com.gallenia.libs.network.HttpDataResponseHandler;
import com.gallenia.libs.network.HttpImageResponseHandler;
import com.gallenia.libs.network.HttpJSONResponseHandler;
import com.gallenia.libs.network.HttpTextResponseHandler;
import com.gallenia.libs.network.data.JsonData;
import com.gallenia.libs.network.model.HttpModel;
import com.gallenia.libs.network.model.HttpModelParams;
import com.gallenia.libs.network.model.JsonModel;
import com.gallenia.libs.network.pkg.DataHeadImpl;
import com.gallenia.libs.network.pkg.DataPackageImpl;
import com.gallenia.libs.page.Page;
import com.gallenia.libs.page.PageIntent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the app's pages: trade and quote requests against the broker's servers, HTTP text, JSON
 * and image requests, tips and dialogs, the refresh task, the watch-list calls and the navigation
 * shared by all pages.
 */
public abstract class PageImpl extends Page {
	/**
	 * Message code for mHandler: a message's obj is shown as a toast on the thread that built the
	 * page, since the Handler binds to that thread's looper.
	 */
	private static final int MSG_TIP = 3;

	/**
	 * Set by subclasses. Child 0 shows while loading and child 1 afterwards; while it is null, the
	 * two no-data helpers do nothing.
	 */
	protected ViewSwitcher mNoDataSwitcher = null;

	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_TIP && msg.obj != null) {
				showTip(msg.obj.toString());
			}
		}
	};

	private HttpClient mHttpClient = null;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Counts requests that have shown progress: the dialog appears on the first and closes when
	 * the count returns to zero.
	 */
	private int mProgressCount = 0;
	/**
	 * The repeating refresh runnable, or null when none is scheduled.
	 */
	private Runnable mRequestTask = null;

	// ---- 回调，由子类覆盖

	protected void updateFromTrade(TradePackageImpl pkg) {
	}

	protected void updateFromQuote(QuotePackageImpl pkg) {
	}

	protected void updateFromText(String result) {
	}

	protected void updateFromJson(JsonData data) {
	}

	protected void updateFromImage(String url) {
	}

	protected void updateWhenNetworkError() {
	}

	protected void resetData() {
	}

	protected void clearData() {
	}

	/**
	 * Called by the refresh task on each tick; subclasses put their periodic requests here.
	 */
	public void requestData() {
	}

	// ---- 网络

	protected HttpClient getHttpClient() {
		// Created on first use; subclasses can override initHttpClient to supply a different
		// client.
		if (mHttpClient == null) {
			initHttpClient();
		}
		return mHttpClient;
	}

	protected void initHttpClient() {
		mHttpClient = HttpClientFactory.getInstance().createHttpClient(getModule());
	}

	protected void requestTrade(short code) {
		requestTrade(code, (Map<String, String>) null, 0);
	}

	protected void requestTrade(short code, int startNum) {
		requestTrade(code, (Map<String, String>) null, startNum);
	}

	protected void requestTrade(short code, Map<String, String> request) {
		requestTrade(code, request, 0);
	}

	/**
	 * Each single-map trade overload ends here, with a null map and a start of 0 as defaults.
	 */
	protected void requestTrade(short code, Map<String, String> request, int startNum) {
		sendTrade(TradePackageFactory.getInstance().createPackage(code, request, startNum));
	}

	protected void requestTrade(short code, List<Map<String, String>> request) {
		sendTrade(TradePackageFactory.getInstance().createPackage(code, request, 0));
	}

	private void sendTrade(TradePackageImpl pkg) {
		// The factory gives null for a code it cannot build, and then no request is sent and no
		// callback runs.
		if (pkg == null) {
			return;
		}
		getHttpClient().requestBinaryData(DataModule.HTTP_TRADE, pkg, new PageDataHandler() {
			@Override
			public void onRequestSuccess(DataPackageImpl response) {
				// Timeout answers go to the login page instead, so updateFromTrade never sees
				// them.
				if (isTimeout(response.getDataHead())) {
					gotoTimeoutLogin();
				} else {
					updateFromTrade((TradePackageImpl) response);
				}
			}
		});
	}

	protected void requestQuote(short code) {
		requestQuote(code, (Map<String, String>) null);
	}

	protected void requestQuote(short code, Map<String, String> request) {
		// A code the factory cannot build sends nothing and gives no callback.
		QuotePackageImpl pkg = QuotePackageFactory.getInstance().createPackage(code);
		if (pkg != null) {
			pkg.setRequestData(request);
			sendQuote(pkg);
		}
	}

	protected void requestQuote(short code, List<Map<String, String>> request) {
		QuotePackageImpl pkg = QuotePackageFactory.getInstance().createPackage(code);
		if (pkg != null) {
			pkg.setRequestData(request);
			sendQuote(pkg);
		}
	}

	private void sendQuote(QuotePackageImpl pkg) {
		getHttpClient().requestBinaryData(DataModule.HTTP_QUOTE, pkg, new PageDataHandler() {
			@Override
			public void onRequestSuccess(DataPackageImpl response) {
				updateFromQuote((QuotePackageImpl) response);
			}
		});
	}

	private boolean isTimeout(DataHeadImpl head) {
		if (head instanceof TradeHead) {
			// Masking keeps the low 16 bits as an unsigned value, so a code read as -1 compares as
			// 65535. Heads that aren't trade heads never count as timeouts.
			int code = ((TradeHead) head).getAnswerCode() & 0xFFFF;
			return code == TradeHead.NETWORK_TIMEOUT1 || code == TradeHead.NETWORK_TIMEOUT2
					|| code == TradeHead.NETWORK_TIMEOUT4;
		}
		return false;
	}

	private void gotoTimeoutLogin() {
		// The login flag is cleared before the login page opens with the timeout extra, so
		// isLogined is false from here on.
		DataModule.getInstance().getUserInfo().setLogined(false);
		PageIntent intent = new PageIntent(this, LoginPage.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean(LoginPage.EXTRA_KEY_IS_TIMEOUT, true);
		intent.setArguments(bundle);
		startPage(R.id.mainpage_content, intent);
	}

	/** 二进制请求的公共处理：进度、失败提示、超时与流量统计 */
	private class PageDataHandler extends HttpDataResponseHandler {
		/**
		 * Drives the shared progress counter: every start pairs with a finish, which dismisses
		 * only once the count reaches zero.
		 */
		@Override
		public void onRequestStart(int requestCode) {
			showProgress();
		}

		@Override
		public void onRequestFinish(int requestCode) {
			dismissProgress();
		}

		@Override
		public void onRequestFailure(String content) {
			showTip(content);
			updateWhenNetworkError();
		}

		@Override
		public void onDecodeFailure(String errorMessage, DataHeadImpl head) {
			// A timeout code is checked here as well, so a packet that fails to decode can still
			// force a login.
			if (isTimeout(head)) {
				gotoTimeoutLogin();
				return;
			}
			showTip(errorMessage);
			updateWhenNetworkError();
		}

		@Override
		public void onTrafficIn(long byteSize) {
			addTraffic(byteSize);
		}

		@Override
		public void onTrafficOut(long byteSize) {
			addTraffic(byteSize);
		}
	}

	private void addTraffic(long byteSize) {
		// Zero or negative sizes and pages without a module are skipped.
		if (byteSize <= 0 || getModule() == null) {
			return;
		}
		// The key is the day as yyyyMMdd followed by _wifi, or by _mobile for any other connection
		// type; bytes in and out add to the same total.
		String key = new SimpleDateFormat("yyyyMMdd").format(new Date())
				+ (SecurityHome.CONNECT_TYPE == ConnectivityManager.TYPE_WIFI ? "_wifi" : "_mobile");
		getDBHelper().setLong(key, getDBHelper().getLong(key, 0) + byteSize);
	}

	protected void requestText(HttpModel model) {
		// Text requests show no progress dialog. A cached reply is passed on in the same way as a
		// fresh one.
		getHttpClient().requestTextData(model, new HttpTextResponseHandler() {
			@Override
			public void onRequestSuccess(String content) {
				updateFromText(content);
			}

			@Override
			public void onRequestSuccessFromHttpCache(String content) {
				updateFromText(content);
			}

			@Override
			public void onRequestFailure(String content) {
				showTip(content);
				updateWhenNetworkError();
			}
		});
	}

	protected void requestText(String url, HttpModelParams params) {
		HttpModel model = new HttpModel(url);
		model.setRequestParams(params);
		requestText(model);
	}

	protected void requestJson(String url, String jsonDataClassName) {
		// Unlike text requests, JSON requests drive the shared progress counter.
		getHttpClient().requestJsonData(new JsonModel(url, jsonDataClassName), new HttpJSONResponseHandler() {
			@Override
			public void onRequestStart(int requestCode) {
				showProgress();
			}

			@Override
			public void onRequestFinish(int requestCode) {
				dismissProgress();
			}

			@Override
			public void onRequestSuccess(JsonData response) {
				updateFromJson(response);
			}

			@Override
			public void onRequestSuccessFromHttpCache(JsonData response) {
				updateFromJson(response);
			}

			@Override
			public void onRequestFailure(String content) {
				showTip(content);
				updateWhenNetworkError();
			}
		});
	}

	protected void requestImage(final String url) {
		getHttpClient().requestImageData(new HttpModel(url), new HttpImageResponseHandler() {
			@Override
			public void onRequestSuccess(byte[] response) {
				// Only bytes that BitmapFactory can decode are cached under the url with the
				// current time and then reported. Null or undecodable data is dropped, and no
				// failure callback is overridden here.
				if (response != null && BitmapFactory.decodeByteArray(response, 0, response.length) != null) {
					ImageCache cache = new ImageCache();
					cache.update(response, 0, System.currentTimeMillis());
					getCacheManager().saveCache(url, cache);
					updateFromImage(url);
				}
			}
		});
	}

	protected CacheManager getCacheManager() {
		return CacheManager.getInstance(getModule());
	}

	// ---- 定时刷新

	protected void startRequestTask(final int seconds) {
		// Cancelling first keeps only one loop alive. The first run is posted at once and each run
		// schedules the next, for example 5 seconds gives every 5000 ms; the long multiply cannot
		// overflow int.
		cancelRequestTask();
		mRequestTask = new Runnable() {
			@Override
			public void run() {
				requestData();
				mHandler.postDelayed(this, seconds * 1000L);
			}
		};
		mHandler.post(mRequestTask);
	}

	protected void cancelRequestTask() {
		if (mRequestTask != null) {
			mHandler.removeCallbacks(mRequestTask);
			mRequestTask = null;
		}
	}

	protected void stopRequest() {
		// Hook that pause and destroy call; subclasses can extend it to stop more work.
		cancelRequestTask();
	}

	@Override
	protected void onPagePause() {
		stopRequest();
		super.onPagePause();
	}

	@Override
	protected void onPageDestroy() {
		stopRequest();
		super.onPageDestroy();
	}

	// ---- 提示与对话框

	protected void showTip(String msg) {
		// Does nothing when the page has no module or the message is null.
		if (getModule() != null && msg != null) {
			Toast.makeText(getModule(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showAlert(String msg) {
		showAlert(msg, null);
	}

	protected void showAlert(String msg, DialogInterface.OnDismissListener listener) {
		NoticeDialog dlg = new NoticeDialog();
		dlg.setMessage(msg);
		if (listener != null) {
			// The optional listener runs whenever the notice closes, whichever way that happens.
			dlg.setOnDismissListener(listener);
		}
		dlg.show(getFragmentManager());
	}

	protected void showConfirm(String msg, View.OnClickListener onOk) {
		showConfirm(null, msg, onOk);
	}

	protected void showConfirm(String title, String msg, View.OnClickListener onOk) {
		ConfirmDialog dlg = new ConfirmDialog();
		// A null title keeps ConfirmDialog's default title.
		if (title != null) {
			dlg.setTitle(title);
		}
		dlg.setMessage(msg);
		dlg.setOnOkListener(onOk);
		dlg.show(getFragmentManager());
	}

	public void showProgress() {
		// Returns without counting when the page has no module; the dismiss guard keeps an
		// unmatched finish from taking the count below zero.
		if (getModule() == null) {
			return;
		}
		// Two overlapping requests: 0→1 shows the dialog, 1→2 does nothing, the first finish 2→1
		// keeps it, and the second 1→0 dismisses it. The dialog is indeterminate and can be
		// cancelled.
		if (mProgressCount++ == 0) {
			mProgressDialog = ProgressDialog.show(getModule(), null, "正在加载...", true, true);
		}
	}

	public void dismissProgress() {
		if (mProgressCount > 0 && --mProgressCount == 0 && mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	protected void showNoDataProgress() {
		if (mNoDataSwitcher != null) {
			// Child 0 is the one shown while loading.
			mNoDataSwitcher.setDisplayedChild(0);
		}
	}

	protected void dismissNoDataProgress() {
		if (mNoDataSwitcher != null) {
			mNoDataSwitcher.setDisplayedChild(1);
		}
	}

	protected void showDateChooseDlg(final String format, final Calendar cal, final TextView target) {
		new DatePickerDialog(getModule(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months start at 0 like Calendar.MONTH, so they pass straight through.
				// The caller's Calendar is changed in place and keeps the picked date.
				cal.set(year, month, day);
				target.setText(new SimpleDateFormat(format).format(cal.getTime()));
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}

	/** 每个功能只提示一次的使用说明浮层，点击关闭 */
	protected void showStudyWin(View anchor, View content, String key) {
		String dbKey = "key_study_" + key;
		// It is skipped when already shown or when the anchor has no window token yet. The flag is
		// then left unset, so a later call can still show it.
		if (getDBHelper().getBoolean(dbKey, false) || anchor.getWindowToken() == null) {
			return;
		}
		// The flag is stored before showing, so the overlay appears only once however it is
		// closed. It spans the screen width, wraps its height and takes focus.
		getDBHelper().setBoolean(dbKey, true);
		final PopupWindow win = new PopupWindow(content, getScreenWidth(), android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				win.dismiss();
			}
		});
		win.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	protected boolean isHD() {
		// Compares the width in pixels in the current orientation.
		return getScreenWidth() >= 720;
	}

	protected int getScreenWidth() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	protected JSONObject parseFundInteractInfo(String extendData) {
		// Returns null instead of throwing for null or invalid text.
		try {
			return new JSONObject(extendData);
		} catch (Exception e) {
			return null;
		}
	}

	protected boolean isEmail(String s) {
		return s != null && s.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	// ---- 状态

	protected GlobalDBHelper getDBHelper() {
		// The cast needs the page's module to be SecurityHome.
		return ((SecurityHome) getModule()).getDBHelper();
	}

	protected boolean isLogined() {
		return DataModule.getInstance().getUserInfo().isLogined();
	}

	protected boolean isChecked() {
		return DataModule.getInstance().getUserInfo().isChecked();
	}

	// ---- 导航

	protected void gotoCheck() {
		startPage(R.id.mainpage_content, new PageIntent(this, CheckPage.class));
	}

	protected void gotoLogin() {
		startPage(R.id.mainpage_content, new PageIntent(this, LoginPage.class));
	}

	protected void gotoLoginForResult(int requestCode) {
		startPageForResult(R.id.mainpage_content, new PageIntent(this, LoginPage.class), requestCode);
	}

	protected void gotoMain() {
		// -1 adds no tab extra, so MainPage chooses its own tab.
		gotoMain(-1);
	}

	protected void gotoMain(int tabIndex) {
		PageIntent intent = new PageIntent(this, MainPage.class);
		if (tabIndex >= 0) {
			Bundle bundle = new Bundle();
			bundle.putInt(MainPage.EXTRA_KEY_SELECTED_ITEM, tabIndex);
			intent.setArguments(bundle);
		}
		intent.setSupportAnimation(false);
		// Unlike other navigation, this one opens in the outer frame and without animation.
		startPage(R.id.securityhome_frame, intent);
	}

	protected void searchStock() {
		startPage(R.id.mainpage_content, new PageIntent(this, SearchPage.class));
	}

	protected void gotoQuote(ArrayList<Goods> goods, int index) {
		gotoQuote(goods, index, DataModule.G_QUOTE_PERIOD);
	}

	protected void gotoQuote(ArrayList<Goods> goods, int index, int tab) {
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(QuoteHome.EXTRA_KEY_LIST_GOODS, goods);
		bundle.putInt(QuoteHome.EXTRA_KEY_LIST_INDEX, index);
		// A negative tab leaves out the period extra.
		if (tab >= 0) {
			bundle.putInt(QuoteHome.EXTEA_KEY_PERIOD, tab);
		}
		PageIntent intent = new PageIntent(this, QuoteHome.class);
		intent.setArguments(bundle);
		startPage(R.id.mainpage_content, intent);
	}

	protected void gotoBuy(String stockCode) {
		gotoEntrust(EntrustPage.ENTRUST_TYPE_BUY, stockCode, null);
	}

	protected void gotoBuy(String stockCode, String price) {
		gotoEntrust(EntrustPage.ENTRUST_TYPE_BUY, stockCode, price);
	}

	protected void gotoSell(String stockCode) {
		gotoEntrust(EntrustPage.ENTRUST_TYPE_SELL, stockCode, null);
	}

	protected void gotoSell(String stockCode, String price) {
		gotoEntrust(EntrustPage.ENTRUST_TYPE_SELL, stockCode, price);
	}

	private void gotoEntrust(String type, String stockCode, String price) {
		Bundle bundle = new Bundle();
		bundle.putString(EntrustPage.EXTRA_KEY_ENTRUST_TYPE, type);
		// A null code or price leaves out its extra.
		if (stockCode != null) {
			bundle.putString(EntrustPage.EXTRA_KEY_STOCKCODE, stockCode);
		}
		if (price != null) {
			bundle.putString(EntrustPage.EXTRA_KEY_ENTRUST_PRICE, price);
		}
		PageIntent intent = new PageIntent(this, EntrustPage.class);
		intent.setArguments(bundle);
		startPage(R.id.mainpage_content, intent);
	}

	protected void gotoRecordDetail(String title, ArrayList<NameValuePair> pairs) {
		Bundle bundle = new Bundle();
		bundle.putString(RecordDetailPage.EXTRA_KEY_TITLE, title);
		bundle.putParcelableArrayList(RecordDetailPage.EXTRA_KEY_NAMEVALUEPAIRS, pairs);
		PageIntent intent = new PageIntent(this, RecordDetailPage.class);
		intent.setArguments(bundle);
		startPage(R.id.mainpage_content, intent);
	}

	protected void openAccount() {
		startActivity(new Intent(getModule(), AccountActivity.class));
	}

	protected void openPledge() {
		startPage(R.id.mainpage_content, new PageIntent(this, RiskPage.class));
	}

	// ---- 自选股：SID = 操作|手机号|股票列表，返回 "0|id1,id2" 为成功

	protected boolean downloadZXG(OnZXGOperateListener l) {
		// Returns false when no request was sent, that is, when there is no phone number; the
		// listener is not called in that case.
		return operateZXG(DataModule.CODE_ZXG_DOWNLOAD, "228", l);
	}

	protected void uploadZXG(OnZXGOperateListener l) {
		List<Goods> all = DataModule.getInstance().getOptionalInfo().getAllGoods();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < all.size(); i++) {
			// Ids are joined with commas, for example 1000001 and 600000 become "1000001,600000";
			// an empty watch list sends an empty list.
			sb.append(i == 0 ? "" : ",").append(all.get(i).getGoodsId());
		}
		operateZXG(DataModule.CODE_ZXG_ADD, sb.toString(), l);
	}

	protected void addZXG(int goodsId, OnZXGOperateListener l) {
		operateZXG(DataModule.CODE_ZXG_ADD, String.valueOf(goodsId), l);
	}

	protected void deleteZXG(int goodsId, OnZXGOperateListener l) {
		operateZXG(DataModule.CODE_ZXG_DELETE, String.valueOf(goodsId), l);
	}

	private boolean operateZXG(final String op, String arg, final OnZXGOperateListener l) {
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		// Without a phone number, every operation except download reports success at once, with
		// arg and null ids, so only the local list changes.
		if (!userInfo.hasPhoneNumber()) {
			// 未验证手机号时只改本地自选股
			if (!DataModule.CODE_ZXG_DOWNLOAD.equals(op)) {
				l.onOperate(arg, true, null);
			}
			return false;
		}
		HttpModel model = new HttpModel(DataModule.HTTP_OPERATE_ZXG);
		HttpModelParams params = new HttpModelParams();
		// SID is op, phone number and arg joined by '|'.
		params.addParam("SID", op + "|" + userInfo.getPhoneNumber() + "|" + arg);
		model.setRequestParams(params);
		getHttpClient().requestTextData(model, new HttpTextResponseHandler() {
			@Override
			public void onRequestSuccess(String content) {
				// A null reply or a first field other than "0" is a failure and passes the raw
				// content. "0|1000001,600000" gives [1000001, 600000], while "0" or "0|" gives an
				// empty array.
				String[] arrs = content == null ? new String[0] : content.trim().split("\\|");
				if (arrs.length == 0 || !"0".equals(arrs[0])) {
					l.onOperate(content, false, null);
					return;
				}
				String[] ids = arrs.length > 1 ? arrs[1].split(",") : new String[0];
				int[] goodsIds = new int[ids.length];
				for (int i = 0; i < ids.length; i++) {
					// A non-numeric id throws NumberFormatException inside this callback.
					goodsIds[i] = Integer.parseInt(ids[i]);
				}
				// On success the listener gets "0" as its first argument, not the whole reply.
				l.onOperate(arrs[0], true, goodsIds);
			}

			@Override
			public void onRequestFailure(String content) {
				l.onOperate(content, false, null);
			}
		});
		return true;
	}
}
