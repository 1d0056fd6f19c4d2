/*
 * Items share the width equally, each filling the height. When a slider resource is set, the
 * selected item's background becomes the slider and the others return to their own backgrounds.
 */
package com.gallenia.libs.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 工具栏：菜单项等分宽度，选中项显示滑块背景
 */
public class ToolBar extends Bar {

	private int mSliderRes = 0;

	public ToolBar(Context context) {
		super(context);
	}

	public ToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSliderBackgroundResource(int resId) {
		mSliderRes = resId;
		// Applies to existing views at once.
		updateSelection();
	}

	/**
	 * false时菜单项只作按钮，没有选中状态
	 */
	public void setItemSelectable(boolean selectable) {
		mSelectable = selectable;
		// With false no item is selected, so with a slider every item shows its own background.
		updateSelection();
	}

	@Override
	protected void placeItemView(int index, BarMenuItem item, View view) {
		// Width 0 with weight 1 splits the width evenly: four items each get a quarter.
		addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	@Override
	protected void onItemSelectionChanged(BarMenuItem item, View view, boolean selected) {
		// With no slider set, item backgrounds are left untouched.
		if (mSliderRes != 0) {
			view.setBackgroundResource(selected ? mSliderRes : item.mBackgroundRes);
		}
	}
}
