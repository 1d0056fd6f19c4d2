/*
 * Describes a page to start, given by Class, by class name or as a ready instance, together with
 * arguments, flags and an animation switch. The target instance is created lazily on the first
 * getTargetInstance call and then kept, so every later call, including PageManager's stack
 * lookups, sees the same object. The package-private fields record where PageManager placed the
 * page and who receives its result.
 */
package com.gallenia.libs.page;

import android.os.Bundle;

/**
 * 页面跳转意图
 */
public class PageIntent {

	/**
	 * 不保留在页面栈中，下一个页面启动时移除
	 */
	public static final int FLAG_NO_HISTORY = 0x1;
	/**
	 * 启动时先清空所在容器中的页面
	 */
	public static final int FLAG_CLEAR_FRAME = 0x2;

	private PageContext mFrom = null;
	private Class<? extends Page> mPageClass = null;
	private String mPageClassName = null;
	private Page mInstance = null;
	private Bundle mArguments = null;
	/**
	 * A bit set of the FLAG_ values, tested with &; setFlags replaces the whole set, and the flags
	 * combine, as in 0x1 | 0x2.
	 */
	private int mFlags = 0;
	private boolean mSupportAnimation = true;

	// 由PageManager填写
	int mFrameId = 0;
	int mRequestCode = -1;
	Page mCaller = null;
	/**
	 * True while PageManager has hidden this page under a newer one in the same container.
	 */
	boolean mHidden = false;

	public PageIntent() {
	}

	public PageIntent(PageContext from, Class<? extends Page> cls) {
		mFrom = from;
		mPageClass = cls;
	}

	public PageIntent(PageContext from, Page instance) {
		mFrom = from;
		mInstance = instance;
	}

	public PageIntent(PageContext from, String pageClassName) {
		mFrom = from;
		mPageClassName = pageClassName;
	}

	public PageContext getFrom() {
		return mFrom;
	}

	public void setArguments(Bundle bundle) {
		mArguments = bundle;
	}

	public Bundle getArguments() {
		return mArguments;
	}

	public void setFlags(int flags) {
		mFlags = flags;
	}

	public int getFlags() {
		return mFlags;
	}

	public void setSupportAnimation(boolean support) {
		mSupportAnimation = support;
	}

	public boolean isSupportAnimation() {
		return mSupportAnimation;
	}

	/**
	 * 目标页面的类，意图只带实例时为null
	 */
	Class<?> getTargetClass() {
		if (mPageClass == null && mPageClassName != null) {
			try {
				// asSubclass throws ClassCastException when the named class is not a Page; a
				// missing class becomes an IllegalArgumentException.
				mPageClass = Class.forName(mPageClassName).asSubclass(Page.class);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException("page class not found: " + mPageClassName, e);
			}
		}
		return mPageClass;
	}

	/**
	 * 目标页面实例，按类启动时第一次调用创建
	 */
	public Page getTargetInstance() {
		if (mInstance == null) {
			Class<?> cls = getTargetClass();
			if (cls != null) {
				try {
					// newInstance needs an accessible no-argument constructor; otherwise the
					// failure is rethrown as an IllegalArgumentException.
					mInstance = (Page) cls.newInstance();
				} catch (InstantiationException e) {
					throw new IllegalArgumentException("cannot create page " + cls.getName(), e);
				} catch (IllegalAccessException e) {
					throw new IllegalArgumentException("cannot create page " + cls.getName(), e);
				}
			}
		}
		return mInstance;
	}
}
