/*
 * Base menu item holding an id, a tag, a background and the view the bar builds into mItemView;
 * subclasses override bindView to write their content onto that view.
 */
package com.gallenia.libs.bar;

import android.view.View;

/**
 * 菜单项，视图由所在的栏创建
 */
public abstract class BarMenuItem {

	protected int mItemId = 0;
	protected View mItemView = null;
	private Object mTag = null;
	/**
	 * 0 means none; ToolBar restores this background when an item loses the slider.
	 */
	int mBackgroundRes = 0;

	public int getItemId() {
		return mItemId;
	}

	/**
	 * TitleBar按TitleBar.Position放置
	 */
	public void setTag(Object tag) {
		mTag = tag;
	}

	public Object getTag() {
		return mTag;
	}

	public void setItemBackgroundResource(int resId) {
		mBackgroundRes = resId;
		if (mItemView != null) {
			mItemView.setBackgroundResource(resId);
		}
	}

	public View getItemView() {
		return mItemView;
	}

	/**
	 * 把菜单项内容写到已创建的视图上
	 */
	void bindView() {
	}
}
