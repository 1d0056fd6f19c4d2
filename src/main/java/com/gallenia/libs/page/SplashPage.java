/*
 * Page whose content view is set from outside before it starts. When created, it reports the start
 * to the listener and then, after the set delay on the main thread, reports the finish. Destroying
 * the page cancels a finish that has not yet been delivered.
 */
package com.gallenia.libs.page;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * 闪屏页：显示内容视图，延时后通知结束
 */
public class SplashPage extends Page {

	public interface OnSplashListener {
		public void onSplashStarted(View view);

		public void onSplashFinished(View view);
	}

	private int mDelayedTime = 0;
	private OnSplashListener mListener = null;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mFinishTask = new Runnable() {
		@Override
		public void run() {
			if (mListener != null) {
				mListener.onSplashFinished(mContentView);
			}
		}
	};

	public SplashPage() {
	}

	public void setDelayedTime(int ms) {
		mDelayedTime = ms;
	}

	public void setOnSplashListener(OnSplashListener listener) {
		mListener = listener;
	}

	@Override
	protected void initPage() {
		// 内容视图由setContentView(View)预先设置
	}

	@Override
	protected void initData() {
		if (mListener != null) {
			mListener.onSplashStarted(mContentView);
		}
		// With the default delay of 0, the finish is posted to run on a later pass of the main
		// loop rather than at once.
		mHandler.postDelayed(mFinishTask, mDelayedTime);
	}

	@Override
	protected void onPageDestroy() {
		super.onPageDestroy();
		mHandler.removeCallbacks(mFinishTask);
	}
}
