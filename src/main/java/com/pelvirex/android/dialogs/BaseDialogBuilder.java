/*
 * Fluent base for dialog builders. Subclasses supply self(), so the shared setters return the
 * subclass type, and prepareArguments() for their own fields. show() adds the request code and the
 * touch-outside flag to those arguments, creates the dialog class reflectively and shows it under
 * a fixed tag.
 */
package com.pelvirex.android.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Collects a dialog's arguments and shows a new instance of the dialog class with them.
 */
abstract class BaseDialogBuilder<T extends BaseDialogBuilder<T>> {
	static final String ARG_REQUEST_CODE = "request_code";
	static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_oto";
	static final String DEFAULT_TAG = "simple_dialog";
	static final int DEFAULT_REQUEST_CODE = -42;

	protected final Context mContext;
	protected final FragmentManager mFragmentManager;
	private final Class<? extends BaseDialogFragment> mClass;
	private int mRequestCode = DEFAULT_REQUEST_CODE;
	private boolean mCancelableOnTouchOutside = true;

	BaseDialogBuilder(Context context, FragmentManager fragmentManager, Class<? extends BaseDialogFragment> clazz) {
		mContext = context;
		mFragmentManager = fragmentManager;
		mClass = clazz;
	}

	protected abstract T self();

	protected abstract Bundle prepareArguments();

	public T setRequestCode(int requestCode) {
		mRequestCode = requestCode;
		return self();
	}

	public T setCancelableOnTouchOutside(boolean cancelable) {
		mCancelableOnTouchOutside = cancelable;
		return self();
	}

	public DialogFragment show() {
		Bundle args = prepareArguments();
		// The common keys are written after the subclass's bundle is built, so a subclass entry
		// under the same key would be overwritten.
		args.putInt(ARG_REQUEST_CODE, mRequestCode);
		args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, mCancelableOnTouchOutside);
		BaseDialogFragment fragment;
		try {
			// Needs an accessible no-argument constructor on the class; any reflection failure is
			// rethrown as an unchecked IllegalStateException.
			fragment = mClass.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		fragment.setArguments(args);
		fragment.show(mFragmentManager, DEFAULT_TAG);
		return fragment;
	}
}
