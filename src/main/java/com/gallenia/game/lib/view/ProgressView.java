package com.gallenia.game.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 *  进度视图用来进度提示。
 *  
 *  具有如下功能：
 *    1.图片/背景颜色
 *    2.进度显示
 */
public class ProgressView extends BaseView {
	// 前景颜色
	protected int mForegroundColor = Color.GREEN;
	// 背景颜色
	protected int mBackgroundColor = Color.BLUE;
	// 前景图片
	protected int mForegroundImgId = 0;
	// 背景图片
	protected int mBackgroundImgId = 0;
	// 前景图片
	protected Bitmap mForegroundImg = null;
	// 背景图片
	protected Bitmap mBackgroundImg = null;
	
	// 进度总值
	protected int mMaxProgress = 100;
	// 当前进度
	protected int mCurrProgress = 0;
	// 宽度
	private float mWidth = 0;
	// 高度
	private float mHeight = 0;
	

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param width   宽度
	 * @param height  高度
	 */
	public ProgressView(Context context, float width, float height) {
		super(context);

		// 初始化宽度和高度
		mWidth = width;
		mHeight = height;
	}

	@Override
	public float getWidth() {
		return mWidth;
	}

	@Override
	public float getHeight() {
		return mHeight;
	}

	@Override
	public void doDraw(Canvas canvas, Paint p) {
		// 画背景图片或者背景颜色
		if (mBackgroundImg != null) {
			// 横向缩放图片至视图宽度
			canvas.save();
			
			// Scales only horizontally about the top-left corner, so the bitmap keeps its height
			// and stretches to the view width.
			canvas.scale(getWidth() / mBackgroundImg.getWidth(), 1, getLeft(), getTop());
			
			// 画背景
			canvas.drawBitmap(mBackgroundImg, getLeft(), getTop(), p);
			
			// Restore undoes the scale so later drawing is unaffected.
			canvas.restore();
		} else {
			// 设置背景色
			p.setColor(mBackgroundColor);
			p.setStyle(Paint.Style.FILL);
			
			// 画背景矩形
			canvas.drawRect(getLeft(), getTop(), getRight(), getBottom(), p);
		}
		
		// 画前景图片或者前景颜色
		if (mForegroundImg != null) {
			// e.g. progress 30 of 100 on width 200 gives 60. mMaxProgress must not be 0; progress
			// is not clamped, so values over the maximum overflow the bar.
			float currWidth = mCurrProgress * getWidth() / mMaxProgress;
			
			// 横向缩放图片至当前进度宽度
			canvas.save();
			
			// Progress 0 gives scale 0, drawing nothing.
			canvas.scale(currWidth / mForegroundImg.getWidth(), 1, getLeft(), getTop());
			
			// 画前景
			canvas.drawBitmap(mForegroundImg, getLeft(), getTop(), p);
			
			canvas.restore();
			
		} else {
			// 设置前景颜色
			p.setStyle(Paint.Style.FILL);
			p.setColor(mForegroundColor);
			
			// 画前景矩形 
			canvas.drawRect(getLeft() + 1, getTop() + 1, getLeft() + (mCurrProgress * getWidth()) / mMaxProgress - 1, getBottom() - 1, p);
		} 
	}
	
	/**
	 * 设置最大进度
	 * @param max 最大进度
	 */
	public void setMaxProgress(int max) {
		// Must be non-zero because drawing divides by it.
		mMaxProgress = max;
	}
	
	/**
	 * 设置进度数值
	 * @param progress 进度数值
	 */
	public void setProgress(int progress) {
		mCurrProgress = progress;
	}
	
	/**
	 * 获取进度数值
	 * @return 进度数值
	 */
	public int getProgress() {
		return mCurrProgress;
	}
	
	/**
	 * 设置前景颜色
	 * @param color 前景颜色
	 */
	public void setForegroundColor(int color) {
		mForegroundColor = color;
	}
	
	/**
	 * 设置背景颜色
	 * @param color 背景颜色
	 */
	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}
	
	/**
	 * 设置前景图片
	 * @param resId 前景图片资源Id
	 */
	public void setForegroundImg(int resId) {
		mForegroundImgId = resId;
		mForegroundImg = this.getBitmap(resId);
	}
	
	/**
	 * 设置背景图片
	 * @param resId 背景图片资源Id
	 */
	public void setBackgroundImg(int resId) {
		mBackgroundImgId = resId;
		mBackgroundImg = this.getBitmap(resId);
	}

	@Override
	public void doLogic() {
		
	}
}
