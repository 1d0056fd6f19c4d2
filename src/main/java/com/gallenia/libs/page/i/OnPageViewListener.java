package com.gallenia.libs.page.i;

import android.os.Bundle;
import android.view.KeyEvent;

import com.gallenia.libs.page.Page;

/**
 * 
 * 页面视图事件监听 
 *
 */
public interface OnPageViewListener {
	
	/**
	 * pause
	 */
	public void onViewPause();
	
	/**
	 * resume
	 */
	public void onViewResume();
	
	/**
	 * 如果需要处理KeyDown事件，需要返回true
	 * @see Activity#onKeyDown(int, KeyEvent)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event);
	
	/**
	 * 如果需要处理KeyUp事件，需要返回true
	 * @see Activity#onKeyUp(int, KeyEvent)
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event);
	
	/**
	 * @see Activity#onActivityResult(int, int, Intent)
	 */
	public void onViewResult(int requestCode, int resultCode, Bundle args);
	
	/**
	 * destroy
	 */
	public void onViewDestroy();
	
	/**
	 * 
	 * 注册跟Module的关系
	 * 
	 */
	public void registToModule(com.gallenia.libs.module.Module module);
	
	/**
	 * 
	 * 注册跟Page的关系
	 * 
	 */
	public void registToPage(Page page);
}
