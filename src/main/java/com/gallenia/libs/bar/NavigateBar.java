/*
 * Lays out wrap-size items in a row with a left margin between neighbours; selection, colors and
 * taps all come from Bar.
 */
package com.gallenia.libs.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 导航栏：一排可选中的标签
 */
public class NavigateBar extends Bar {

	private int mItemSpace = 0;

	public NavigateBar(Context context) {
		super(context);
	}

	public NavigateBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 标签间距，单位px
	 */
	public void setItemSpace(int space) {
		// Read at the next rebuild.
		mItemSpace = space;
	}

	@Override
	protected void placeItemView(int index, BarMenuItem item, View view) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (index > 0) {
			// The margin goes only between items: three items with space 10 get margins 0, 10 and
			// 10.
			lp.leftMargin = mItemSpace;
		}
		addView(view, lp);
	}
}
