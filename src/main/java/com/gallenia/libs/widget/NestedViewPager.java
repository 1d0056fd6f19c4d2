/*
 * Keeps a horizontally swiping pager usable inside a parent that would otherwise intercept its
 * drags. On touch down it forbids the parent to intercept. Once a move has gone further vertically
 * than horizontally from the down point, it allows interception again, and up or cancel always
 * hands control back.
 */
package com.gallenia.libs.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 嵌在可滑动容器中的ViewPager：手指按下后横向拖动由自己处理，不被外层拦截
 */
public class NestedViewPager extends ViewPager {

	public NestedViewPager(Context context) {
		super(context);
	}

	public NestedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Like later ViewPagers, reports the page settled once laid out, which r7 does only after a scroll. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			onPageScrolled(getCurrentItem(), 0, 0);
		}
	}

	private float mDownX;
	private float mDownY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (getParent() != null) {
			int action = ev.getAction() & MotionEvent.ACTION_MASK;
			if (action == MotionEvent.ACTION_DOWN) {
				mDownX = ev.getRawX();
				mDownY = ev.getRawY();
				getParent().requestDisallowInterceptTouchEvent(true);
			} else if (action == MotionEvent.ACTION_MOVE) {
				// E.g. 30 px down and 10 px across returns the gesture to the parent, while 10
				// down and 30 across keeps it with the pager.
				if (Math.abs(ev.getRawY() - mDownY) > Math.abs(ev.getRawX() - mDownX)) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
