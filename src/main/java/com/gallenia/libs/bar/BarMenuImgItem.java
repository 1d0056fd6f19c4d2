/*
 * Menu item that carries an image resource id and exposes its inherited view as an ImageView.
 */
package com.gallenia.libs.bar;

import android.widget.ImageView;

/**
 * 图片菜单项
 */
public class BarMenuImgItem extends BarMenuItem {

	private int mItemImg = 0;

	public BarMenuImgItem(int id, int imgId) {
		this.mItemId = id;
		this.mItemImg = imgId;
	}
	
	public int getItemImg() {
		return mItemImg;
	}
	@Override
	public ImageView getItemView(){
		return (ImageView) mItemView;
	}
}
