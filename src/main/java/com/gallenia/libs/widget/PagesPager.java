/*
 * Base for both page switchers. It gets its owner page through registToPage and lets swiping be
 * switched off. It passes the owner's view resume and pause, key events and results on to
 * whichever page getCurrentPage returns. Subclasses build mAdapter in registToModule; until then,
 * resume and pause are ignored.
 */
package com.gallenia.libs.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.gallenia.libs.page.Page;
import com.gallenia.libs.page.i.OnPageViewListener;

/**
 * 页面切换器的公共部分：滑动开关，生命周期与按键转给当前页
 */
abstract class PagesPager extends ViewPager implements OnPageViewListener {

	protected Page mOwner = null;
	protected PagesAdapter mAdapter = null;
	private boolean mSwitchable = true;

	PagesPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract Page getCurrentPage();

	/**
	 * 是否允许手指滑动切换
	 */
	public void setSwitchable(boolean switchable) {
		mSwitchable = switchable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With switching off, both interception and the pager's own touch handling return false,
		// so swipes never move pages while children still receive touches.
		return mSwitchable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mSwitchable && super.onTouchEvent(ev);
	}

	@Override
	public void registToPage(Page page) {
		mOwner = page;
	}

	@Override
	public void onViewResume() {
		if (mAdapter != null) {
			mAdapter.resumeCurrent();
		}
	}

	@Override
	public void onViewPause() {
		if (mAdapter != null) {
			mAdapter.pauseCurrent();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Page page = getCurrentPage();
		return page != null && page.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Page page = getCurrentPage();
		return page != null && page.onKeyUp(keyCode, event);
	}

	@Override
	public void onViewResult(int requestCode, int resultCode, Bundle args) {
		Page page = getCurrentPage();
		if (page != null) {
			page.dispatchViewResult(requestCode, resultCode, args);
		}
	}
}
