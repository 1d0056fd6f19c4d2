/*
 * Adds pull-to-refresh through a header row hidden above the list by a negative top padding equal
 * to its measured height. While the list is at its first row, onTouchEvent turns downward finger
 * travel into header padding. It shows the pull or release prompt depending on whether the full
 * header height has been pulled. Lifting the finger past that point enters the refreshing state
 * and calls onRefresh, and onRefreshFinished hides the header again. initWithHeader must run
 * first; until then, every touch goes straight to ListView.
 */
package com.gallenia.libs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新列表
 * <p>
 * initWithHeader加载的头部布局中: 第一个ImageView为下拉箭头, 第一个ProgressBar为刷新进度,
 * 第一个TextView显示状态提示, 第二个TextView显示updateRefreshDate的内容。头部占列表第0行。
 */
public class RefreshListView extends ListView {

	public interface OnRefreshListener {
		/** 松手后开始刷新 */
		void onRefresh();

		/** 开始下拉, 可在此更新刷新时间 */
		void beforeRefresh();

		/** 刷新结束, 头部已收起 */
		void afterRefresh();
	}

	/**
	 * States run DONE, PULL or RELEASE, REFRESHING, then DONE again; PULL and RELEASE fall back to
	 * DONE when the finger moves back up or the gesture is cancelled.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	/** 手指移动距离与头部下拉距离之比 */
	private static final int RATIO = 2;

	private OnRefreshListener mRefreshListener = null;

	private View mHeaderView = null;
	private ImageView mIvHandle = null;
	private ProgressBar mProgressBar = null;
	private TextView mTvTip = null;
	private TextView mTvDate = null;
	private int mHandleImgRes = 0;
	private int mHeaderHeight = 0;

	private int mState = STATE_DONE;
	private boolean mTracking = false;
	/**
	 * Y where tracking began, reset when the list first reaches its top in the middle of a
	 * gesture.
	 */
	private float mStartY = 0;

	public RefreshListView(Context context) {
		super(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRefreshHeaderHandleImg(int drawableRes) {
		mHandleImgRes = drawableRes;
		if (mIvHandle != null) {
			mIvHandle.setImageResource(drawableRes);
		}
	}

	public void initWithHeader(int headerLayoutRes) {
		mHeaderView = View.inflate(getContext(), headerLayoutRes, null);
		mIvHandle = (ImageView) findFirst(mHeaderView, ImageView.class, 0);
		mProgressBar = (ProgressBar) findFirst(mHeaderView, ProgressBar.class, 0);
		mTvTip = (TextView) findFirst(mHeaderView, TextView.class, 0);
		mTvDate = (TextView) findFirst(mHeaderView, TextView.class, 1);
		if (mIvHandle != null && mHandleImgRes != 0) {
			mIvHandle.setImageResource(mHandleImgRes);
		}
		// Measured unconstrained while still parentless, because its height is needed to hide it.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		addHeaderView(mHeaderView, null, false);
		setState(STATE_DONE);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mRefreshListener = l;
	}

	public void updateRefreshDate(String text) {
		if (mTvDate != null) {
			mTvDate.setText(text);
		}
	}

	/**
	 * 数据刷新完成, 收起头部
	 */
	public void onRefreshFinished() {
		if (mState != STATE_DONE) {
			setState(STATE_DONE);
			if (mRefreshListener != null) {
				mRefreshListener.afterRefresh();
			}
		}
	}

	private static View findFirst(View view, Class<?> type, int skip) {
		// One-element array so the count of matches left to skip is shared across the recursion;
		// skip 1 returns the second match in depth-first order.
		int[] counter = new int[] { skip };
		return findFirst(view, type, counter);
	}

	private static View findFirst(View view, Class<?> type, int[] counter) {
		// Post-decrement: a view is returned only when the counter reads zero, and each earlier
		// match of the type lowers it by one.
		if (type.isInstance(view) && counter[0]-- == 0) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findFirst(group.getChildAt(i), type, counter);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void setState(int state) {
		mState = state;
		switch (state) {
		case STATE_DONE:
			// Negative padding equal to the header height hides it completely.
			setHeaderPadding(-mHeaderHeight);
			showProgress(false);
			setTip("下拉刷新");
			break;
		case STATE_PULL:
			showProgress(false);
			rotateHandle(0);
			setTip("下拉刷新");
			break;
		case STATE_RELEASE:
			showProgress(false);
			rotateHandle(180);
			setTip("松开刷新");
			break;
		case STATE_REFRESHING:
			setHeaderPadding(0);
			showProgress(true);
			setTip("正在刷新...");
			break;
		}
	}

	private void setHeaderPadding(int top) {
		mHeaderView.setPadding(mHeaderView.getPaddingLeft(), top, mHeaderView.getPaddingRight(),
				mHeaderView.getPaddingBottom());
	}

	private void showProgress(boolean show) {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		if (mIvHandle != null) {
			mIvHandle.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	private void rotateHandle(float degrees) {
		if (mIvHandle != null) {
			mIvHandle.setRotation(degrees);
		}
	}

	private void setTip(String tip) {
		if (mTvTip != null) {
			mTvTip.setText(tip);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// During a refresh, touches pass straight to ListView, so a second pull cannot start.
		if (mHeaderView == null || mState == STATE_REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A pull only counts when the first row is on screen.
			mTracking = getFirstVisiblePosition() == 0;
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (getFirstVisiblePosition() != 0) {
				mTracking = false;
			} else if (!mTracking) {
				mTracking = true;
				mStartY = ev.getY();
			}
			if (mTracking) {
				// E.g. 300 px of finger travel pulls 150 px; with a 120 px header that is past
				// full height, giving the release state and top padding 30.
				int pulled = (int) (ev.getY() - mStartY) / RATIO;
				if (pulled > 0) {
					if (mState == STATE_DONE && mRefreshListener != null) {
						// Fires once per pull, when leaving DONE.
						mRefreshListener.beforeRefresh();
					}
					setState(pulled >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
					setHeaderPadding(pulled - mHeaderHeight);
					// Holds the list at its top while the header stretches.
					setSelection(0);
					// Consumed so the list does not also scroll by this motion.
					return true;
				} else if (mState != STATE_DONE) {
					setState(STATE_DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			if (mState == STATE_PULL || mState == STATE_RELEASE) {
				// A cancel never starts a refresh, even past the release point.
				boolean refresh = mState == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP;
				setState(refresh ? STATE_REFRESHING : STATE_DONE);
				if (refresh && mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
				// 下拉手势不当作行点击
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
