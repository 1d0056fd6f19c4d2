/*
 * Base class for dialog fragments. onCreateView runs a fixed setup sequence: it drops the window
 * title, calls initDialog to build the content view, calls receiveData with the fragment
 * arguments, calls initData, and returns whatever content view the subclass set. Dismissal runs
 * the onDialogDestory hook and then an optional dismiss listener, and cancellation forwards to an
 * optional cancel listener. Both single-argument show overloads use the instance hash code as the
 * fragment tag and absorb IllegalStateException. getModule and getPageManager work only when the
 * host activity is a Module.
 */
package com.gallenia.libs.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.gallenia.libs.log.Tracer;
import com.gallenia.libs.module.Module;
import com.gallenia.libs.page.PageManager;

public abstract class CustomDialog extends DialogFragment {

	protected View mContentView = null;
	
	/**
	 * Usable only during or after onCreateView, because mInflater and mPageContainer are captured
	 * there; called earlier, mInflater is still null and the call throws.
	 */
	public void setContentView(int layoutId) {
		mContentView = mInflater.inflate(layoutId, mPageContainer);  
	}
	
	public void setContentView(View view) {
		mContentView = view;
	}
	
	/**
	 * Both lookups need a content view to be set first; while mContentView is still null they
	 * throw NullPointerException.
	 */
	public View findViewById(int id) {
		return mContentView.findViewById(id);
	}
	
	public View findViewByTag(Object tag) {
		return mContentView.findViewWithTag(tag);
	}
	
	protected Context getContext() {
		// Before a content view exists, this falls back to the host activity, which is itself null
		// while the fragment is detached.
		return mContentView == null ? getActivity() : mContentView.getContext();
	}
	
	/**
	 * 是否打印日志
	 */
	private boolean mNeedPrintLog = false;

	private LayoutInflater mInflater = null;
	private ViewGroup mPageContainer = null;
	private OnDismissListener mDismissListener = null;
	private OnCancelListener mCancelListener = null;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		// Window features must be requested before any content is added to the window, so this
		// call stays ahead of initDialog.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE); // 无标题
		mPageContainer = container;
		initDialog();
		// Arguments are delivered after initDialog, so the views already exist, and before
		// initData, so data setup can use them; getArguments is null when no arguments were set.
		receiveData(getArguments());
		initData();
		printLog("onCreateDialog");
		return mContentView;
	}
	
	protected void receiveData(Bundle bundle){
		
	}

	private void printLog(String str) {
		if (mNeedPrintLog) {
			Tracer.V(getClass().getSimpleName(), str);
		}
	}

	public Module getModule() {
		Activity acti = getActivity();
		// A null activity, as when the fragment is not attached, also fails this test, so the
		// exception covers detachment as well as a wrong host type.
		if (!(acti instanceof Module)) {
			throw new IllegalArgumentException("not available module!");
		}
		return (Module) acti;
	}

	/**
	 * 返回对话框的信息
	 */
	public String getStackKey() {
		// This string becomes the fragment tag in both single-argument show overloads.
		return String.valueOf(this.hashCode());
	}

	public PageManager getPageManager() {
		return getModule().getPageManager();
	}

	/**
	 * 将对话框加入动态栈并显示
	 * 
	 * @param dialogMgr
	 *            Fragment管理器
	 */
	public void show(FragmentManager dialogMgr) {
		String key = getStackKey();
		show(dialogMgr, key);
	}

	/**
	 * 将对话框加入动态栈并显示
	 * 
	 * @param trans
	 *            事务
	 */
	public int show(FragmentTransaction trans) {
		String key = getStackKey();
		return show(trans, key);
	}

	/**
	 * 对话框销毁时调用 此方法回收对话框的资源
	 */
	protected void onDialogDestory() {
	}

	@Override
	public void onDismiss(final DialogInterface dlg) {
		// The hook runs after the base dismissal and before the external listener, so the listener
		// is called once onDialogDestory has finished.
		super.onDismiss(dlg);
		onDialogDestory();
		if (mDismissListener != null) {
			mDismissListener.onDismiss(dlg);
		}
	}

	@Override
	public void onCancel(final DialogInterface dlg) {
		if (mCancelListener != null) {
			mCancelListener.onCancel(dlg);
		}
	}

	/**
	 * 初始化对话框
	 */
	protected abstract void initDialog();

	/**
	 * 对话框数据初始化
	 */
	protected abstract void initData();

	/**
	 * 对话框精确关闭
	 */
	public void finish() {
		dismiss();
	}

	public void setOnDismissListener(OnDismissListener dismissListener) {
		mDismissListener = dismissListener;
	}

	public void setOnCancelListener(OnCancelListener cancelListener) {
		mCancelListener = cancelListener;
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		int index = -1;
		try {
			// A commit that throws IllegalStateException leaves index at -1 instead of crashing,
			// so callers should treat a negative result as not shown.
			index = super.show(transaction, tag);
		} catch (IllegalStateException e) {
		}
		return index;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		try {
			super.show(manager, tag);
		} catch (IllegalStateException e) {

		}
	}

}
