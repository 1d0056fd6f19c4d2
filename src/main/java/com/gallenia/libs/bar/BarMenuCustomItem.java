/*
 * Menu item whose caller-supplied view the bar places but leaves unstyled and without a click
 * listener.
 */
package com.gallenia.libs.bar;

import android.view.View;

/**
 * 自定义视图菜单项
 */
public class BarMenuCustomItem extends BarMenuItem {

	public BarMenuCustomItem(int id) {
		this.mItemId = id;
	}

	public void setCustomView(View view) {
		mItemView = view;
	}
}
