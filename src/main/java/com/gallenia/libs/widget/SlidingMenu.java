/*
 * Holds up to three child views, a primary menu, a secondary menu and a content view, and reveals
 * a menu by animating the content view sideways off it. Each setter swaps its child through
 * replace, which brings the content view to the front so it covers the menus. Whether a menu shows
 * is read from the content's translation rather than stored.
 */
package com.gallenia.libs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单: 内容视图盖在左侧菜单(第一个)和右侧菜单(第二个)之上, 显示菜单时内容视图滑开
 */
public class SlidingMenu extends FrameLayout {

	private static final int DURATION = 250;

	/** 内容视图滑开后留在屏幕上的宽度比例 */
	private static final float CONTENT_VISIBLE = 0.2f;

	private View mMenu = null;
	private View mSecondaryMenu = null;
	private View mContent = null;

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenu(View menu) {
		mMenu = replace(mMenu, menu);
	}

	public void setSecondaryMenu(View menu) {
		mSecondaryMenu = replace(mSecondaryMenu, menu);
	}

	public void setContent(View content) {
		mContent = replace(mContent, content);
	}

	/**
	 * Removes the old child before adding the new one, so calling a setter twice never leaves both
	 * in the layout; passing null just clears the slot.
	 */
	private View replace(View old, View view) {
		if (old != null) {
			removeView(old);
		}
		if (view != null) {
			addView(view);
		}
		// 内容视图始终在最上层
		if (mContent != null) {
			mContent.bringToFront();
		}
		return view;
	}

	public boolean isMenuShowing() {
		// Any nonzero translation counts, so this is already true while the open animation is
		// still running.
		return mContent != null && mContent.getTranslationX() != 0;
	}

	public void showMenu() {
		slideContent(mMenu, 1);
	}

	public void showSecondaryMenu() {
		slideContent(mSecondaryMenu, -1);
	}

	public void showContent() {
		if (mContent != null) {
			mContent.animate().translationX(0).setDuration(DURATION).start();
		}
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void slideContent(View menu, int direction) {
		if (mContent == null || menu == null) {
			return;
		}
		if (mMenu != null) {
			// Hides whichever menu was not asked for, so the menu under the moved content is the
			// one the caller picked.
			mMenu.setVisibility(menu == mMenu ? View.VISIBLE : View.INVISIBLE);
		}
		if (mSecondaryMenu != null) {
			mSecondaryMenu.setVisibility(menu == mSecondaryMenu ? View.VISIBLE : View.INVISIBLE);
		}
		// For a 1000 px wide layout and the primary menu, this is 1000 × 0.8 × 1 = 800 px to the
		// right, leaving 200 px of content visible; the secondary menu gives -800 px.
		float offset = getWidth() * (1 - CONTENT_VISIBLE) * direction;
		mContent.animate().translationX(offset).setDuration(DURATION).start();
	}
}
