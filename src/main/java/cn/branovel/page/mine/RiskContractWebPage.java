/*
 * Shows a web page inside a page with a title bar whose back button closes the page and whose
 * centre text comes from the received bundle. A progress dialog is shown while pages load and
 * dismissed when they finish. Links are handled in one place: tel: links open the dialer, .apk
 * links go to an outside viewer, and all other links load in the same WebView. After each page
 * from the first page's origin finishes loading, the received name/value pairs are passed to that
 * page's JavaScript Execute function.
 */
package cn.branovel.page.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.branovel.R;
import cn.branovel.data.NameValuePair;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.page.WebPage;

import java.util.ArrayList;

public class RiskContractWebPage extends WebPage {

	/**
	 * Each value equals the constant's name without the KEY_ prefix.
	 */
	public static final String	KEY_ZQMC		     	   = "ZQMC";
	public static final String	KEY_JYLX		           = "JYLX";
	public static final String	KEY_CSJYR		           = "CSJYR";
	public static final String	KEY_CSJYJE		           = "CSJYJE";
	public static final String	KEY_GHJYR		           = "GHJYR";
	public static final String	KEY_GHJYJE		           = "GHJYJE";
	public static final String	KEY_ZQSL		           = "ZQSL";
	public static final String	KEY_BC_ZQMC		           = "BC_ZQMC";
	public static final String	KEY_BC_CSJYR		       = "BC_CSJYR";
	public static final String	KEY_BC_CSJYJE		       = "BC_CSJYJE";
	public static final String	KEY_BC_ZQSL		           = "BC_ZQSL";
	public static final String	KEY_YJBL		           = "YJBL";
	public static final String	KEY_KHH		           	   = "KHH";
	public static final String	KEY_RZLL		           = "RZLL";
	public static final String	KEY_JFMC		           = "JFMC";
	public static final String	KEY_JYTS		           = "JYTS";
	public static final String	KEY_SFZ		              = "SFZ";
	
	public static final String	KEY_ZQXZ		              = "ZQXZ";
    public static final String KEY_SFTYZDYQ            = "SFTYZDYQ";
    public static final String KEY_WYBZBL              = "WYBZBL";
    public static final String KEY_WYJBJ               = "WYJBJ";
    public static final String KEY_ZQZH                = "ZQZH";
    public static final String KEY_BC_ZQDM             = "BC_ZQDM";
    public static final String KEY_BC_XYSBH            = "BC_XYSBH";
	
	/**
	 * Bundle keys that receiveData reads for the pairs list and the title text.
	 */
	public static final String  EXTRA_KEY_PAIRS		       = "key_pairs";
	public static final String  EXTRA_KEY_TITLE		       = "key_title";
	/**
	 * Stays empty until receiveData supplies a title; the centre bar item uses whatever value it
	 * holds when onCreatePageBarMenu runs.
	 */
	private String				mTitle		         	   = "";
	
	protected Handler 			mTaskHandler				   = new Handler();
	protected Handler 			mHandler					   = new Handler();
	/**
	 * Created on the first showProgress and reused afterwards.
	 */
	private ProgressDialog 		mProgressDialog				   = null;
	
	/**
	 * Stays null when the bundle lacks the pairs key, and then Execute is never called.
	 */
	private ArrayList<NameValuePair> mLstPairs = null;
	// Origin of the first page that finished loading; only pages from it receive the pairs.
	private String mContractOrigin = null;
	
	@Override
	protected void initPage() {
		super.initPage();
		WebView webView = getWebView();
		if (null != webView) {
			// JavaScript must be enabled, or the javascript: URL in onPageFinished could not call
			// Execute.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(true);
			// Without this client, link handling and pair injection would not apply.
			webView.setWebViewClient(new MyWebViewClient());
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.requestFocus();
		}
		bindBar(R.id.mainpage_titlebar);
	}
	@Override
	public void receiveData(Bundle bundle) {
		// A null bundle is ignored entirely, so the superclass does not see it either.
		if (bundle != null) {
			super.receiveData(bundle);
			if (bundle.containsKey(EXTRA_KEY_TITLE)) {
				mTitle = bundle.getString(EXTRA_KEY_TITLE);
			}
			if (bundle.containsKey(EXTRA_KEY_PAIRS)) {
				mLstPairs = bundle.getParcelableArrayList(EXTRA_KEY_PAIRS);
			}
		}
	}
	@Override
	public void onPageBarMenuItemSelected(int id, BarMenuItem item) {
		// Only item 0, the back image built in onCreatePageBarMenu, reacts; the title item 1 does
		// nothing.
		if (item.getItemId() == 0) {
			finish();
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int id, BarMenu menu) {

		BarMenuImgItem backIconItem = new BarMenuImgItem(0, R.drawable.btn_back);
		backIconItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(backIconItem);

		BarMenuTextItem titleItem = new BarMenuTextItem(1, mTitle);
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);
		return true;
	}
	public void showProgress() {
		mHandler.post(new Runnable() {
			public void run() {
				// The first call creates and shows an indeterminate dialog; later calls show the
				// same instance again if it is hidden.
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(getActivity(),
							null, "正在请求数据中......", true);
				}
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			}
		});
	}

	public void dismissProgress() {
		mHandler.post(new Runnable() {
			public void run() {
				// The instance is kept for reuse; because both methods post to the same handler, a
				// dismiss posted after a show runs after it.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
		});
	}
	@Override
	public void onStartLoad(WebView webView, String url) {
		showProgress();
	}

	@Override
	public void onFinishLoad(WebView webView, String url) {
		dismissProgress();
	}

	// Scheme, host and port of a URL, used to compare where two pages come from.
	private static String originOf(String url) {
		Uri uri = Uri.parse(String.valueOf(url));
		return uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal.
	private static String escapeJs(Object value) {
		String text = String.valueOf(value);
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again; for example it's becomes it\'s.
		return text.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
	// ===========================================================
	// Inner Class.
	// ===========================================================
	protected class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// "tel:123" splits into "tel" and "123" and opens the dialer with 123; a bare "tel:"
			// has no number, so nothing starts, yet the URL is still consumed.
			if (url.startsWith("tel:")) {
				Intent intent = null;
				String[] strAry = url.split(":");
				if (strAry.length > 1 && strAry[1].length() > 0) {
					String callTo = strAry[1];
					Uri callToUri = Uri.parse("tel:" + callTo);
					intent = new Intent(Intent.ACTION_DIAL, callToUri);
					getActivity().startActivity(intent);
				}
			} else if (url.endsWith(".apk")) {
				getActivity().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {
				view.loadUrl(url);
			}
			// Returning true for every URL means the WebView never navigates on its own; the last
			// branch loads other URLs itself.
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissProgress();
			// Runs on every page finish, including pages reached by links, so Execute is called
			// again after each navigation that stays on the origin of the first page.
			if (mContractOrigin == null) {
				mContractOrigin = originOf(url);
			}
			// Pairs (A,1) and (B,x'y) produce the call javascript:Execute(['A|1','B|x\'y']).
			if(null != mLstPairs && mLstPairs.size() > 0 && mContractOrigin.equals(originOf(url))){
				StringBuffer sb = new StringBuffer();
				for(int index=0; index<mLstPairs.size(); index++){
				    NameValuePair p = mLstPairs.get(index);
				    // Every element except the last is followed by a comma.
				    if(index != (mLstPairs.size()-1)){
				    	sb.append("'" + escapeJs(p.getName()) + "|" + escapeJs(p.getValue()) + "',");
				    }else{
				    	sb.append("'" + escapeJs(p.getName()) + "|" + escapeJs(p.getValue()) + "'");
				    }
				}
				view.loadUrl("javascript:Execute([" + sb.toString() + "])");
			}
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showProgress();
		}
	}
}
