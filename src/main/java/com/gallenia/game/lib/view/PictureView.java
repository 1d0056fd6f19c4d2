/*
 * An image view with two bitmaps loaded from resources at unscaled size: the unselected one alone
 * sets width and height, and doDraw shows the selected one only while the view is pressed. Until
 * setUnselectedImg is called the view is 0 by 0.
 */
package com.gallenia.game.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class PictureView extends BaseView {
	// 选中状态图片资源id
	protected int mSelectedImgId = 0;
	// 未选中状态图片资源id
	protected int mUnselectedImgId = 0;
	
	// 当前图片资源id
	protected int mImgId = mUnselectedImgId;

	// 选中状态图片
	protected Bitmap mSelectedImg = null;
	// 未选中状态图片
	protected Bitmap mUnselectedImg = null;

	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public PictureView(Context context) {
		super(context);
		
	}

	@Override
	public float getWidth() {
		return (mUnselectedImg != null) ? mUnselectedImg.getWidth() : 0;
	}

	@Override
	public float getHeight() {
		return (mUnselectedImg != null) ? mUnselectedImg.getHeight() : 0;
	}
	
	/**
	 *  设置选中状态图片
	 * @param selectedImgId
	 */
	public void setSelectedImg(int selectedImgId) {
		mSelectedImgId = selectedImgId;
		// getBitmap returns null when the view has no context, which leaves this image undrawn.
		mSelectedImg = getBitmap(selectedImgId);
	}
	
	/**
	 * 设置未选中状态图片
	 * @param unselectedImgId
	 */
	public void setUnselectedImg(int unselectedImgId) {
		mUnselectedImgId = unselectedImgId;
		mUnselectedImg = getBitmap(unselectedImgId);
	}

	@Override
	public void doDraw(Canvas canvas, Paint p) {
		// 显示图片
		p.setTextAlign(Paint.Align.LEFT);
		if (mIsPressed) {
			// No fallback: while pressed without a selected image, nothing is drawn.
			if (mSelectedImg != null) {
				canvas.drawBitmap(mSelectedImg, getLeft(), getTop(), p);
			}
		} else if (mUnselectedImg != null) {
			canvas.drawBitmap(mUnselectedImg, getLeft(), getTop(), p);
		}
	}

	@Override
	public void doLogic() {
	}
}
