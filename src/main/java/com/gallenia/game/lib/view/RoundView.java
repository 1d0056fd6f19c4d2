/*
 * A circle shape drawn at the view's center, filled with the pressed, selected or normal color in
 * that priority, then outlined with the border color.
 */
package com.gallenia.game.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class RoundView extends ShapeView {
	// 圆形半径。
	private float mRadius = 5;
	
	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public RoundView(Context context) {
		super(context);
	}

	@Override
	public void doDraw(Canvas canvas, Paint p) {
		// 初始化颜色
		if (isPressed()) {
			p.setColor(mColorPressed);
		} else if (isSelected()) {
			p.setColor(mColorSelected);
		} else {
			p.setColor(mColorNormal);
		}
		
		// 画圆内部颜色
		p.setStyle(Paint.Style.FILL);
		canvas.drawCircle(getCenterX(), getCenterY(), mRadius, p);
		
		// 画边框
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(mBorderWidth);
		p.setColor(mBorderColor);
		canvas.drawCircle(getCenterX(), getCenterY(), mRadius, p);
	}

	@Override
	public void doLogic() {

	}
	
	/**
	 * 设置半径
	 * @param radius
	 */
	public void setRadius(float radius) {
		mRadius = radius;
		mWidth = 2 * radius;
		// Bounds follow the diameter, but the stored center is not recomputed, so set the position
		// after the radius.
		mHeight = mWidth;
	}
}
