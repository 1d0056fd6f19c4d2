/*
 * Text item with one compound drawable. The bar gives it a TextView because it is not an image,
 * group or custom item. bindView writes the name and puts the icon on the chosen side, clearing
 * the other three sides.
 */
package com.gallenia.libs.bar;

import android.widget.TextView;

/**
 * 图标加文字的菜单项
 */
public class BarMenuIconItem extends BarMenuItem {

	public enum IconPosition {
		LEFT, TOP, RIGHT, BOTTOM
	}

	private IconPosition mIconPosition = IconPosition.TOP;
	private int mIconRes = 0;
	private String mItemName = null;

	public BarMenuIconItem(int id, IconPosition pos, String name, int iconResId) {
		this.mItemId = id;
		this.mIconPosition = pos;
		this.mItemName = name;
		this.mIconRes = iconResId;
	}

	public void setIcon(IconPosition pos, int iconResId) {
		mIconPosition = pos;
		mIconRes = iconResId;
		bindView();
	}

	public void setItemName(String name) {
		mItemName = name;
		bindView();
	}

	@Override
	public TextView getItemView() {
		// Null until the bar builds the view.
		return (TextView) mItemView;
	}

	@Override
	void bindView() {
		// Setters called before the view exists only store their values; the bar's build calls
		// bindView later.
		if (mItemView instanceof TextView) {
			TextView tv = (TextView) mItemView;
			tv.setText(mItemName);
			// Resource 0 means no drawable, so TOP with icon R gives (0, R, 0, 0).
			tv.setCompoundDrawablesWithIntrinsicBounds(
					mIconPosition == IconPosition.LEFT ? mIconRes : 0,
					mIconPosition == IconPosition.TOP ? mIconRes : 0,
					mIconPosition == IconPosition.RIGHT ? mIconRes : 0,
					mIconPosition == IconPosition.BOTTOM ? mIconRes : 0);
		}
	}
}
