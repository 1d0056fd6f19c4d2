/*
 * Fills in the feedback URL and title when the caller's bundle lacks them or is null, keeps any
 * given values, then hands on to the common web page.
 */
package cn.branovel.page.mine;

import android.os.Bundle;

import cn.branovel.data.DataModule;

/**
 * 意见反馈网页：启动时不带参数，网址和标题固定
 */
public class FeedbackWebPage extends CommonWebPage {

	@Override
	public void receiveData(Bundle bundle) {
		Bundle data = (bundle != null) ? bundle : new Bundle();
		if (!data.containsKey("key_url")) {
			data.putString("key_url", DataModule.HTTP_FEEDBACK_WEB);
		}
		if (!data.containsKey(EXTRA_KEY_TITLE)) {
			data.putString(EXTRA_KEY_TITLE, "意见反馈");
		}
		super.receiveData(data);
	}
}
