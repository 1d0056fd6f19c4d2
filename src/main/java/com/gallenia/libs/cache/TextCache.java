package com.gallenia.libs.cache;

import java.io.UnsupportedEncodingException;

/**
 * 文本缓存
 * */
public class TextCache extends FileCache{

	private String mText = null;
	
	/**
	 * 获取内容
	 * */
	public String getText(){
		if(mData == null || mData.length == 0){
			return null;
		}
		if(mText == null){
			// Decodes with the platform default charset, and the result is stored for later calls.
			mText = new String(mData);
		}
		return mText;
	}
	
	/**
	 * 获取指定编码的字符串
	 * @param encoding
	 * @return
	 */
	public String getText(String encoding){
		if(mData == null || mData.length == 0){
			return null;
		}
		try {
			// Decodes with the requested encoding on each call, so each encoding gets its own text.
			return new String(mData, encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// An unsupported encoding falls back to the default charset.
		return getText();
	}
	
	@Override
	public void clear() {
		super.clear();
		mText = null;
	}
}
