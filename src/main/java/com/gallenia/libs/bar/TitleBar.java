/*
 * Items go into three wrap-width areas, left, center and right, inside one RelativeLayout that
 * fills the bar; each item's tag (TitleBar.Position) picks the area. Items are never selectable,
 * and text defaults to white.
 */
package com.gallenia.libs.bar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 标题栏：菜单项按TitleBar.Position放在左、中、右
 */
public class TitleBar extends Bar {

	public enum Position {
		LEFT, CENTER, RIGHT
	}

	private LinearLayout mLeft = null;
	private LinearLayout mCenter = null;
	private LinearLayout mRight = null;

	public TitleBar(Context context) {
		this(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With this false, updateSelection never marks any item selected.
		mSelectable = false;
		setItemTextColor(Color.WHITE);
		RelativeLayout root = new RelativeLayout(context);
		mLeft = createArea(root, RelativeLayout.ALIGN_PARENT_LEFT);
		mCenter = createArea(root, RelativeLayout.CENTER_IN_PARENT);
		mRight = createArea(root, RelativeLayout.ALIGN_PARENT_RIGHT);
		// This root stays the bar's only direct child; clearItemViews empties the three areas
		// instead of removing the root.
		super.addView(root, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Each area fills the parent's height, its width wraps its items, and the rule places it.
	 */
	private LinearLayout createArea(RelativeLayout root, int rule) {
		LinearLayout area = new LinearLayout(getContext());
		area.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(rule);
		root.addView(area, lp);
		return area;
	}

	@Override
	protected void clearItemViews() {
		mLeft.removeAllViews();
		mCenter.removeAllViews();
		mRight.removeAllViews();
	}

	@Override
	protected void placeItemView(int index, BarMenuItem item, View view) {
		// Any tag other than CENTER or RIGHT, null included, puts the item on the left.
		LinearLayout area = mLeft;
		if (item.getTag() == Position.CENTER) {
			area = mCenter;
		} else if (item.getTag() == Position.RIGHT) {
			area = mRight;
		}
		area.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
