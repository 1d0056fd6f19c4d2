/*
 * A text view whose size is measured from its string and text size with a fresh Paint on each
 * call, so width and height follow the current text. setText keeps the horizontal center fixed,
 * and doDraw places the baseline so the text sits vertically centered in its box.
 */
package com.gallenia.game.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class LabelView extends BaseView {
	// 文本
	protected String mText = "";
	// 文字大小
	protected int mTextSize = 18;
	// 文字颜色
	protected int mTextColor = Color.RED;
	
	public LabelView(Context context) {
		super(context);
	}
	
	/**
	 * 设置文字
	 * @param text 文字
	 */
	public void setText(String text) {
		float w = getWidth();
		
		// 当前文字宽度
		mText = text;
		Paint p = new Paint();
		p.setTextSize(mTextSize);
		float currW = p.measureText(mText);
		// Old width 40 and new width 60 give offsetW 20, so mX moves left by 10 and the text stays
		// centered; mCenterX itself is not touched.
		float offsetW = currW - w;
		
		// 调整位置，保证中心不动。
		mX = getX() - offsetW * 0.5f;
	}
	
	/**
	 * 获取文字
	 * @return 文字
	 */
	public String getText() {
		return mText;
	}
	
	/**
	 * 设置文字大小
	 * @param size 文字大小
	 */
	public void setTextSize(int size) {
		mTextSize = size;
	}
	
	/**
	 * 设置文字颜色
	 * @param color 文字颜色
	 */
	public void setTextColor(int color) {
		mTextColor = color;
	}
	
	/**
	 * 获取文字颜色
	 * @return 文字颜色
	 */
	public int getTextColor() {
		return mTextColor;
	}

	@Override
	public float getHeight() {
		Paint p = new Paint();
		p.setTextSize(mTextSize);
		Paint.FontMetrics fm = p.getFontMetrics();  
        // ascent is negative, so this is the full line height, rounded up.
        return (float) Math.ceil(fm.descent - fm.ascent);
	}
	
	/**
	 * 获取文字y坐标偏移
	 * @return y坐标偏移
	 */
	public float getTextOffsetY() {
		Paint p = new Paint();
		p.setTextSize(mTextSize);
		Paint.FontMetrics fm = p.getFontMetrics();  
		// With ascent -14 and descent 4 this gives 5; the baseline at top + 9 + 5 puts the glyph
		// top at the box top.
		float offsetY = -(fm.ascent + fm.descent) / 2;
		return offsetY;
	}
	
	@Override
	public float getWidth() {
		Paint p = new Paint();
		p.setTextSize(mTextSize);
		
		return p.measureText(mText);
	}

	@Override
	public void doDraw(Canvas canvas, Paint p) {
		// 显示文本
		p.setStyle(Paint.Style.FILL);
		p.setTextSize(mTextSize);

		p.setColor(mTextColor);
		p.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(mText, getLeft(), getTop() + getHeight() / 2 + getTextOffsetY(), p);
	}

	@Override
	public void doLogic() {
		
	}

}
