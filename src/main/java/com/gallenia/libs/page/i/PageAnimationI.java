package com.gallenia.libs.page.i;

/***
 * Page切换动画接口
 */
public interface PageAnimationI {
	/**
	 * enterAnimation
	 * 
	 */
	public int enterAnimation();

	/**
	 * exitAnimation
	 * 
	 */
	public int exitAnimation();

	/**
	 * popEnterAnimation
	 * 
	 */
	public int popEnterAnimation();

	/**
	 * popExitAnimation
	 * 
	 */
	public int popExitAnimation();
}
