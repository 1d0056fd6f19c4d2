/*
 * Child items share one bar slot: the bar builds each child's view into a FrameLayout, then
 * bindView shows one child and sets the rest to GONE. Until showItem is called, the first child
 * shows.
 */
package com.gallenia.libs.bar;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组菜单项占一个位置，每次只显示其中一项
 */
public class BarMenuGroupItem extends BarMenuItem {

	private List<BarMenuItem> mLstItems = new ArrayList<BarMenuItem>();
	private int mShownId = 0;
	/**
	 * Tells "no choice yet" apart from a choice of id 0, the starting value of mShownId.
	 */
	private boolean mShownSet = false;

	public BarMenuGroupItem() {
	}

	public void addItem(BarMenuItem item) {
		mLstItems.add(item);
	}

	List<BarMenuItem> getItems() {
		return mLstItems;
	}

	/**
	 * 只显示指定Id的子项
	 */
	public void showItem(int childItemId) {
		mShownId = childItemId;
		mShownSet = true;
		bindView();
	}

	@Override
	void bindView() {
		for (int i = 0; i < mLstItems.size(); i++) {
			BarMenuItem item = mLstItems.get(i);
			if (item.mItemView != null) {
				// With duplicate ids every match shows; an id that matches no child hides them
				// all.
				boolean shown = mShownSet ? item.getItemId() == mShownId : i == 0;
				item.mItemView.setVisibility(shown ? View.VISIBLE : View.GONE);
			}
		}
	}
}
