/*
 * Decodes the inherited byte array mData into a Bitmap on the first getBitmap call and reuses that
 * Bitmap until clear, which runs the parent's clear first; null or empty data yields null.
 */
package com.gallenia.libs.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片缓存
 * */
public class ImageCache extends FileCache {

	private Bitmap mBitmap = null;

	/**
	 * 获取图片
	 * */
	public Bitmap getBitmap() {
		if (mData == null || mData.length == 0) {
			return null;
		}
		if (mBitmap == null) {
			mBitmap = BitmapFactory.decodeByteArray(mData, 0, mData.length);
		}
		return mBitmap;
	}

	@Override
	public void clear() {
		super.clear();
		mBitmap = null;
	}
}
