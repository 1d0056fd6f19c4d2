/*
 * Base Activity that hosts Pages through a PageManager. It creates the manager in onCreate and
 * then calls beforeCreate, initModule and initData in that order, so subclasses can use
 * getPageManager and startPage in any of these hooks. Key events and activity results go first to
 * the top page of the stack; the back key closes that page through the manager, and the Activity
 * itself handles it only when no page is left.
 */
package com.gallenia.libs.module;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.gallenia.libs.page.Page;
import com.gallenia.libs.page.PageIntent;
import com.gallenia.libs.page.PageManager;

/**
 * 模块：承载页面的Activity
 */
public abstract class Module extends FragmentActivity {

	private PageManager mPageManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageManager = new PageManager(this);
		beforeCreate(savedInstanceState);
		initModule();
		initData();
	}

	/**
	 * 在initModule之前调用
	 */
	protected void beforeCreate(Bundle savedInstanceState) {
	}

	/**
	 * 初始化模块，需调用setContentView
	 */
	public abstract void initModule();

	/**
	 * 初始化数据，一般在此启动第一个页面
	 */
	public abstract void initData();

	public PageManager getPageManager() {
		return mPageManager;
	}

	public void startPage(int frameId, PageIntent intent) {
		// A requestCode of -1 and a null caller mean that no page receives onPageResult.
		mPageManager.startPage(frameId, intent, -1, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Page top = mPageManager.getTopPage();
		if (top != null) {
			if (top.onKeyDown(keyCode, event)) {
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// 返回键不调用可被重写的finish()
				mPageManager.finishPage(top);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Page top = mPageManager.getTopPage();
		if (top != null && top.onKeyUp(keyCode, event)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (mPageManager.getTopPage() == null) {
			super.onBackPressed();
		} else {
			// Routed through onKeyDown so that a page or its registered views can still consume
			// the back press before the page is closed.
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Page top = mPageManager.getTopPage();
		if (top != null) {
			top.dispatchViewResult(requestCode, resultCode, data == null ? null : data.getExtras());
		}
	}
}
