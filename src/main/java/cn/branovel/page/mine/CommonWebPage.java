/*
 * Extends WebPage to enable JavaScript and register a JavaScriptObject under the name "pledge",
 * with this page as its listener. Page script can then call back into onLoad(url), which opens a
 * popup web view with the risk explanation. The title comes from the bundle key in receiveData and
 * is used when the title bar menu is built. Page load start and finish show and hide a progress
 * dialog through mHandler.
 */
package cn.branovel.page.mine;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.branovel.R;
import cn.branovel.page.pledge.open.JavaScriptObject;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.page.WebPage;

/**
 * 
 * @类名 CommonWebPage
 * @描述 通用网页页面，可弹出风险解释窗口
 */
public class CommonWebPage extends WebPage implements JavaScriptObject.OnLoadRiskExplainListener {

	/**
	 * Callers put the title under this key in the bundle passed to receiveData.
	 */
	public static final String EXTRA_KEY_TITLE = "key_title";
	/**
	 * Defaults to empty, so the title bar is blank if the bundle has no title.
	 */
	private String mTitle = "";

	protected Handler mTaskHandler = new Handler();

	/** 延时器 */
	protected Handler mHandler = new Handler();

	private ProgressDialog mProgressDialog = null; // 圆圈进度对话框

    // 风险解释弹窗对象
    private PopupWindow mShowRiskExplainWin = null;

    // 风险解释弹窗内容视图
    private View mRiskExplainView = null;

    // 风险解释网页对象
    private WebView mRiskExplainWebView = null;

	/**
	 * 初始化页面
	 */
	@Override
	protected void initPage() {
		super.initPage();
		// The JS bridge is only installed when super.initPage produced a web view; without it,
		// onLoad can never be triggered from page script.
		if (getWebView() != null) {
			getWebView().getSettings().setJavaScriptEnabled(true); // 支持Js
			getWebView().addJavascriptInterface(new JavaScriptObject(this),
					"pledge");
		}
		bindBar(R.id.mainpage_titlebar);
	}

	/**
	 * 延迟设置数据
	 * 
	 * @param bundle
	 *            暂存数据包
	 */
	@Override
	public void receiveData(Bundle bundle) {
		// A null bundle skips the super call as well, so WebPage receives no data at all.
		if (bundle != null) {
			super.receiveData(bundle);
			if (bundle.containsKey(EXTRA_KEY_TITLE)) {
				mTitle = bundle.getString(EXTRA_KEY_TITLE);
			}
		}
	}

	/**
	 * 菜单选择
	 * @param barId 标题栏编号
	 * @param menuitem 菜单项
	 */
	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		// Item id 0 is the back button added in onCreatePageBarMenu.
		if (menuitem.getItemId() == 0) {
			// 返回
			finish();
		}
	}

	/**
	 * 创建菜单
	 * @param barId 标题栏编号
	 * @param menu 菜单
	 */
	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		// 左侧按钮
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);

		// 标题文本
		BarMenuTextItem titleItem = new BarMenuTextItem(1, mTitle);
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(16);
		menu.addItem(titleItem);
		return true;
	}

	/**
	 * 安全显示进度
	 */
	public void showProgress() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The dialog is created once and reused for every later page load.
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(getActivity(), null,
							"正在请求数据中......", true);
				}
				if (mProgressDialog.isShowing() == false) {
					mProgressDialog.show();
				}
			}
		});
	}

	/**
	 * 安全取消进度
	 */
	public void dismissProgress() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The instance is kept after dismiss so the next load can show it again.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 开始加载
	 */
	@Override
	public void onStartLoad(WebView wv, String url) {
		showProgress();
	}

	/**
	 * 停止加载
	 */
	@Override
	public void onFinishLoad(WebView wv, String url) {
		dismissProgress();
	}

	/**
	 * 显示风险解释
	 * @param url 风险解释网址
	 */
	@Override
	public void onLoad(String url) {
		// The popup, its layout and the inner web view are built on the first call only and reused
		// afterwards.
		if (mShowRiskExplainWin == null) {
			// 加载弹窗视图
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

			mShowRiskExplainWin = new PopupWindow(getActivity());
			int w = dm.widthPixels;
			int h = dm.heightPixels;
			mShowRiskExplainWin.setWidth(w);
			// The popup takes the full screen width and three quarters of the height, e.g.
			// 1080×1920 gives 1080×1440.
			mShowRiskExplainWin.setHeight(h * 3 / 4);
			mShowRiskExplainWin.setFocusable(true);
			mShowRiskExplainWin.setTouchable(true);
			// Focusable plus outside-touchable lets taps outside the popup close it, besides the
			// close icon.
			mShowRiskExplainWin.setOutsideTouchable(true);
			mRiskExplainView = View.inflate(getContext(),
					R.layout.layout_dlg_riskexplain, null);
			// 获取网页
			mRiskExplainWebView = (WebView) mRiskExplainView
					.findViewById(R.id.riskexplain_webview);
			// 获取关闭图标
			ImageView ivClose = (ImageView) mRiskExplainView
					.findViewById(R.id.riskexplain_iv_close);
			if (ivClose != null) {
				ivClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mShowRiskExplainWin.dismiss();
					}
				});
			}

			mShowRiskExplainWin.setContentView(mRiskExplainView);
			// A transparent background leaves only the inflated layout visible.
			mShowRiskExplainWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		// A call while the popup is already open is ignored, including its new URL.
		if (mShowRiskExplainWin.isShowing() == false) {
			// mContentView is the anchor, and Gravity.CENTER with zero offsets centres the popup
			// on screen.
			mShowRiskExplainWin.showAtLocation(mContentView, Gravity.CENTER, 0, 0);
			if (mRiskExplainWebView != null) {
				// The URL is loaded each time the popup opens, so reopening refreshes the
				// explanation.
				mRiskExplainWebView.loadUrl(url);
			}
		}
	}

}
