/*
 * Draws a LabelView as a button: an outlined rectangle over the text bounds plus the text, with
 * both colors picked on each draw from the pressed flag.
 */
package com.gallenia.game.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class ButtonView extends LabelView {
	// 未选中状态文字颜色
	protected int mUnselectedTextColor = Color.RED;
	// 未选中状态背后颜色
	protected int mUnselectedBgColor = Color.WHITE;
	// 选中状态文字颜色
	protected int mSelectedTextColor = Color.WHITE;
	// 选中状态背后颜色
	protected int mSelectedBgColor = Color.RED;
	// 背景颜色
	protected int mBgColor = mUnselectedBgColor;
	
	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public ButtonView(Context context) {
		super(context);
		mTextColor = mUnselectedTextColor;
	}

	/**
	 * 画按钮视图
	 */
	@Override
	public void doDraw(Canvas canvas, Paint p) {
		// 选中或者未选中状态
		if (mIsPressed) {
			// Pressed, not selected, chooses the colors, and any color set through setTextColor is
			// replaced here on every draw.
			mTextColor = mSelectedTextColor;
			mBgColor = mSelectedBgColor;
		} else {
			mTextColor = mUnselectedTextColor;
			mBgColor = mUnselectedBgColor;
		}
		
		// 显示文本
		p.setStyle(Paint.Style.STROKE);
		p.setTextSize(mTextSize);
		
		// 画按钮
		p.setColor(mBgColor);
		p.setStyle(Paint.Style.STROKE);
		p.setTextAlign(Paint.Align.LEFT);
		canvas.drawRect(getLeft(), getTop(), getRight(), getBottom(), p);
		
		// 画文字
		p.setColor(mTextColor);
		// The baseline is centered vertically the same way as in LabelView.doDraw.
		canvas.drawText(mText, getX(), getY() + getHeight() / 2 + getTextOffsetY(), p);
	}

}
