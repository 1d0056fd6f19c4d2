package com.gallenia.game.lib.view;

import android.content.Context;
import android.graphics.Color;

/**
 * A base for simple shapes with state-dependent fill colours and a fixed-size box.
 */
public abstract class ShapeView extends BaseView {
	// 边框颜色
	protected int mBorderColor = Color.RED;
	// 边框宽度（像素）。
	protected int mBorderWidth = 1;
	// 形状内填充的普遍颜色
	protected int mColorNormal = 0xFF00FF00;
	// 形状内填充的点击状态颜色
	protected int mColorPressed = 0xFF0000FF;
	// 形状内填充的选中状态颜色
	protected int mColorSelected = 0xFFFF0000;
	// 宽度
	protected float mWidth = 10;
	// 高度
	protected float mHeight = 10;
	
	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public ShapeView(Context context) {
		super(context);
	}
	
	/**
	 * 设置边框颜色
	 * @param color 边框颜色
	 */
	public void setBorderColor(int color) {
		mBorderColor = color;
	}
	
	/**
	 * 设置边框宽度
	 * @param width 边框宽度
	 */
	public void setBorderWidth(int width) {
		mBorderWidth = width;
	}
	
	/**
	 * 设置普遍状态的颜色
	 * @param color 普遍状态的颜色
	 */
	public void setColorNormal(int color) {
		mColorNormal = color;
	}
	
	/**
	 * 设置点击状态的颜色
	 * @param color 点击状态的颜色
	 */
	public void setColorPressed(int color) {
		mColorPressed = color;
	}
	
	/**
	 * 设置选中状态的颜色
	 * @param color 选中状态的颜色
	 */
	public void setColorSelected(int color) {
		mColorSelected = color;
	}

	@Override
	public void doLogic() {

	}

	@Override
	public float getWidth() {
		return mWidth;
	}

	@Override
	public float getHeight() {
		return mHeight;
	}
}
