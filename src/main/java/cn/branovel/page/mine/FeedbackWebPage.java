package cn.branovel.page.mine;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import cn.branovel.R;
import cn.branovel.data.DataModule;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.page.WebPage;

/**
 * 意见反馈网页
 */
public class FeedbackWebPage extends WebPage {

	protected Handler mHandler = new Handler();

	private ProgressDialog mProgressDialog = null;

	@Override
	protected void initPage() {
		super.initPage();
		if (getWebView() != null) {
			getWebView().getSettings().setJavaScriptEnabled(true);
		}
		bindBar(R.id.mainpage_titlebar);
	}

	/**
	 * 启动时不带参数，网址固定为意见反馈页
	 */
	@Override
	public void receiveData(Bundle bundle) {
		Bundle data = (bundle != null) ? bundle : new Bundle();
		if (!data.containsKey("key_url")) {
			data.putString("key_url", DataModule.HTTP_FEEDBACK_WEB);
		}
		super.receiveData(data);
	}

	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		if (menuitem.getItemId() == 0) {
			finish();
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);

		BarMenuTextItem titleItem = new BarMenuTextItem(1, "意见反馈");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);
		return true;
	}

	public void showProgress() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(getActivity(), null,
							"正在请求数据中......", true);
				}
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			}
		});
	}

	public void dismissProgress() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onStartLoad(WebView wv, String url) {
		showProgress();
	}

	@Override
	public void onFinishLoad(WebView wv, String url) {
		dismissProgress();
	}
}
