/*
 * Plain text item whose TextView, made by the bar, gets mText in bindView.
 */
package com.gallenia.libs.bar;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * 文字菜单项
 */
public class BarMenuTextItem extends BarMenuItem {

	private String mText = null;
	/**
	 * 0 keeps the bar's size. bindView runs after the bar applies its size, so a positive value
	 * wins.
	 */
	float mTextSize = 0;

	public BarMenuTextItem(int id, String text) {
		this.mItemId = id;
		this.mText = text;
	}

	/**
	 * 单位sp，优先于栏的字号
	 */
	public void setTextSize(float size) {
		mTextSize = size;
		bindView();
	}

	@Override
	void bindView() {
		if (mItemView instanceof TextView) {
			TextView tv = (TextView) mItemView;
			tv.setText(mText);
			if (mTextSize > 0) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
			}
		}
	}
}
