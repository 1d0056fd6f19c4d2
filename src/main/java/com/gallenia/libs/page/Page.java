/*
 * Fragment base for a screen that builds its content once and tracks its own resumed state apart
 * from the Fragment lifecycle. createPage runs initPage, receiveData with the fragment arguments,
 * and initData a single time, called either from onCreateView or from convertToView when the page
 * is embedded as a plain view in a parent. dispatchPageResume and dispatchPagePause are called by
 * the Fragment callbacks and by PageManager when the stack changes, and they drive onPageResume,
 * onPagePause, the bound bar and every registered OnPageViewListener. Navigation goes through the
 * Module's PageManager, which is reached directly or through the parent chain.
 */
package com.gallenia.libs.page;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallenia.libs.bar.Bar;
import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.log.Tracer;
import com.gallenia.libs.module.Module;
import com.gallenia.libs.page.i.OnPageViewListener;
import com.gallenia.libs.page.i.PageAnimationI;
import com.gallenia.libs.page.i.PageBarI;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面：由Module的PageManager放入容器，或由PageSwitcher切换显示
 */
public abstract class Page extends Fragment implements PageContext, PageBarI, PageAnimationI {

	/**
	 * Set by setContentView during initPage and null until then; it must be set before
	 * findViewById or findViewByTag is called.
	 */
	protected View mContentView = null;

	private LayoutInflater mInflater = null;
	private ViewGroup mPageContainer = null;
	private Page mParent = null;
	private int mBarId = 0;
	/**
	 * The resume, pause, destroy and result loops iterate over a copy, so listeners can register
	 * more views while they are being called.
	 */
	private List<OnPageViewListener> mLstViews = new ArrayList<OnPageViewListener>();

	/**
	 * Set once createPage has run; it stops the page from being built twice when its view is
	 * recreated.
	 */
	private boolean mCreated = false;
	private boolean mPageResumed = false;
	/**
	 * Makes the first resume always call onPageResume, whatever needPauseAndResumeWhenSwitch
	 * returns.
	 */
	private boolean mResumedOnce = false;
	/**
	 * Records a resume requested before creation, so that onResume can replay it once the page is
	 * built.
	 */
	private boolean mResumePending = false;
	private boolean mSupportAnimation = true;
	private boolean mNeedPrintLog = false;

	/**
	 * Handed to the caller's onPageResult by PageManager.finishPage; these stay 0 and null unless
	 * setResult was called.
	 */
	int mResultCode = 0;
	Bundle mResultData = null;

	/**
	 * 初始化页面，需调用setContentView
	 */
	protected abstract void initPage();

	/**
	 * 初始化数据，在receiveData之后调用
	 */
	protected void initData() {
	}

	/**
	 * 接收启动参数
	 */
	public void receiveData(Bundle bundle) {
	}

	/**
	 * 页面显示到前台
	 */
	protected void onPageResume() {
		printLog("onPageResume");
	}

	/**
	 * 页面离开前台
	 */
	protected void onPagePause() {
		printLog("onPagePause");
	}

	/**
	 * 页面销毁
	 */
	protected void onPageDestroy() {
		printLog("onPageDestroy");
	}

	/**
	 * 以startPageForResult启动的页面关闭时回调
	 */
	protected void onPageResult(int requestCode, int resultCode, Bundle data) {
		printLog("onPageResult " + requestCode + "," + resultCode);
	}

	/**
	 * 页面已在栈中时再次被启动
	 */
	protected void onNewIntent(PageIntent intent) {
	}

	/**
	 * 页面切换时是否暂停和恢复，第一次显示时总会恢复
	 */
	public boolean needPauseAndResumeWhenSwitch() {
		return true;
	}

	public void setContentView(int layoutResId) {
		// Inflates against the container to get its layout params without attaching, because the
		// fragment manager or the parent page attaches the view.
		LayoutInflater inflater = mInflater != null ? mInflater : LayoutInflater.from(getContext());
		mContentView = inflater.inflate(layoutResId, mPageContainer, false);
	}

	public void setContentView(View view) {
		mContentView = view;
	}

	public View findViewById(int id) {
		return mContentView.findViewById(id);
	}

	public View findViewByTag(Object tag) {
		return mContentView.findViewWithTag(tag);
	}

	/**
	 * Tries the content view, the activity, the inflater and then the parent page, so an embedded
	 * page with no activity still gets a context; returns null when all of these are absent.
	 */
	public Context getContext() {
		if (mContentView != null) {
			return mContentView.getContext();
		}
		if (getActivity() != null) {
			return getActivity();
		}
		if (mInflater != null) {
			return mInflater.getContext();
		}
		return mParent != null ? mParent.getContext() : null;
	}

	public Module getModule() {
		FragmentActivity acti = getActivity();
		if (acti instanceof Module) {
			return (Module) acti;
		}
		if (mParent != null) {
			return mParent.getModule();
		}
		if (getContext() instanceof Module) {
			return (Module) getContext();
		}
		// Reached only when neither the activity, the parent chain nor the context gives a Module.
		throw new IllegalArgumentException("not available module!");
	}

	public Page getParent() {
		return mParent;
	}

	public void setParent(Page parent) {
		mParent = parent;
	}

	public void needPringLog(boolean need) {
		mNeedPrintLog = need;
	}

	public void setSupportAnimation(boolean support) {
		mSupportAnimation = support;
	}

	public boolean isSupportAnimation() {
		return mSupportAnimation;
	}

	public boolean isPageResumed() {
		return mPageResumed;
	}

	/**
	 * 作为普通View嵌入父页面
	 */
	public View convertToView(Page parent, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent link lets getModule, getContext, getFrameId and finish reach the host through
		// the parent.
		setParent(parent);
		mInflater = inflater;
		mPageContainer = container;
		if (!mCreated) {
			createPage();
		}
		return mContentView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mPageContainer = container;
		// The first call builds the page; later calls reuse mContentView and first detach it from
		// its old parent, because a view that still has a parent cannot be attached again.
		if (!mCreated) {
			createPage();
		} else if (mContentView != null && mContentView.getParent() instanceof ViewGroup) {
			((ViewGroup) mContentView.getParent()).removeView(mContentView);
		}
		return mContentView;
	}

	private void createPage() {
		// initPage sets the content view, receiveData then sees the arguments, and initData runs
		// with both in place; mCreated is set only after all three have returned.
		initPage();
		receiveData(getArguments());
		initData();
		mCreated = true;
		printLog("createPage");
	}

	@Override
	public void onResume() {
		super.onResume();
		// A resume also happens when one was requested before creation, or when this is the
		// Module's top page; pages hidden below the top stay paused.
		if (mResumePending || isTopPage()) {
			dispatchPageResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// dispatchPagePause returns early when the page is not resumed, so repeated pauses do
		// nothing.
		dispatchPagePause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pages that were never built get no destroy callbacks; a page still resumed is paused
		// first, so onPagePause comes before onPageDestroy.
		if (mCreated) {
			dispatchPagePause();
			onPageDestroy();
			for (OnPageViewListener v : new ArrayList<OnPageViewListener>(mLstViews)) {
				v.onViewDestroy();
			}
		}
	}

	private boolean isTopPage() {
		return getActivity() instanceof Module
				&& ((Module) getActivity()).getPageManager().getTopPage() == this;
	}

	/**
	 * 页面回到前台：重建绑定的标题栏，回调onPageResume，并通知注册的视图
	 */
	public void dispatchPageResume() {
		// Before creation only the flag is set, and onResume replays it.
		if (!mCreated) {
			mResumePending = true;
			return;
		}
		mResumePending = false;
		boolean first = !mResumedOnce;
		mPageResumed = true;
		mResumedOnce = true;
		// A bar id of 0 means no bar is bound; otherwise the bar is looked up in the Module's view
		// tree on each resume and bound to this page.
		if (mBarId != 0) {
			View v = getModule().findViewById(mBarId);
			if (v instanceof Bar) {
				((Bar) v).bindPage(this);
			}
		}
		// Example: with needPauseAndResumeWhenSwitch returning false, onPageResume runs only on
		// the first resume, yet the registered views are still notified every time.
		if (first || needPauseAndResumeWhenSwitch()) {
			onPageResume();
		}
		for (OnPageViewListener v : new ArrayList<OnPageViewListener>(mLstViews)) {
			v.onViewResume();
		}
	}

	/**
	 * 页面离开前台
	 */
	public void dispatchPagePause() {
		// Clearing the flag cancels a resume that was requested before creation.
		mResumePending = false;
		if (!mPageResumed) {
			return;
		}
		mPageResumed = false;
		// Views are paused before onPagePause, the reverse of the resume order.
		for (OnPageViewListener v : new ArrayList<OnPageViewListener>(mLstViews)) {
			v.onViewPause();
		}
		if (needPauseAndResumeWhenSwitch()) {
			onPagePause();
		}
	}

	public void dispatchNewIntent(PageIntent intent) {
		onNewIntent(intent);
	}

	/**
	 * 把Activity结果转给注册的视图
	 */
	public void dispatchViewResult(int requestCode, int resultCode, Bundle args) {
		for (OnPageViewListener v : new ArrayList<OnPageViewListener>(mLstViews)) {
			v.onViewResult(requestCode, resultCode, args);
		}
	}

	/**
	 * 按键，返回true表示已处理；未处理的返回键由Module关闭本页
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first view that returns true stops the loop, so registration order decides priority.
		for (OnPageViewListener v : mLstViews) {
			if (v.onKeyDown(keyCode, event)) {
				return true;
			}
		}
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		for (OnPageViewListener v : mLstViews) {
			if (v.onKeyUp(keyCode, event)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 页面显示时用onCreatePageBarMenu填充此标题栏
	 */
	public void bindBar(int barId) {
		mBarId = barId;
	}

	/**
	 * 把页面的菜单项加到一个栏上
	 */
	public void registBar(Bar bar, BarMenuItem item) {
		bar.addMenuItem(item);
	}

	public void registViewWithPage(OnPageViewListener view) {
		mLstViews.add(view);
		view.registToPage(this);
		// Needs a reachable Module, so registering before the page is attached or embedded throws
		// from getModule.
		view.registToModule(getModule());
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		return false;
	}

	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem item) {
	}

	public void startPage(int frameId, PageIntent intent) {
		// This page is passed as the caller, but with requestCode -1 it receives no result.
		getModule().getPageManager().startPage(frameId, intent, -1, this);
	}

	/**
	 * 在本页所在的容器中启动
	 */
	public void startPage(PageIntent intent) {
		// getFrameId walks up the parent chain, so a page embedded in a parent starts the new page
		// in the parent's container.
		startPage(getModule().getPageManager().getFrameId(this), intent);
	}

	public void startPageForResult(int frameId, PageIntent intent, int requestCode) {
		getModule().getPageManager().startPage(frameId, intent, requestCode, this);
	}

	public void startPageForResult(PageIntent intent, int requestCode) {
		startPageForResult(getModule().getPageManager().getFrameId(this), intent, requestCode);
	}

	public void setResult(int resultCode) {
		setResult(resultCode, null);
	}

	public void setResult(int resultCode, Bundle data) {
		mResultCode = resultCode;
		mResultData = data;
	}

	/**
	 * 关闭页面；嵌在切换器中的页面关闭其父页面
	 */
	public void finish() {
		// finishPage returns false for a page that is not on the stack, such as one embedded in a
		// parent, and the request then passes to the parent; with no parent, nothing happens.
		if (!getModule().getPageManager().finishPage(this) && mParent != null) {
			mParent.finish();
		}
	}

	@Override
	public int enterAnimation() {
		// The enter and exit animations apply when the page is pushed, and the pop animations
		// apply when it is finished.
		return android.R.anim.fade_in;
	}

	@Override
	public int exitAnimation() {
		return android.R.anim.fade_out;
	}

	@Override
	public int popEnterAnimation() {
		return android.R.anim.slide_in_left;
	}

	@Override
	public int popExitAnimation() {
		return android.R.anim.slide_out_right;
	}

	private void printLog(String str) {
		if (mNeedPrintLog) {
			Tracer.V(getClass().getSimpleName(), str);
		}
	}
}
