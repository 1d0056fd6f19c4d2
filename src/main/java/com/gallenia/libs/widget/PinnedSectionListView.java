/*
 * Draws a copy of the current section's header row over the top of the list, pushed up as the next
 * header scrolls in. The scroll listener set in the constructors calls updatePinnedShadow on every
 * scroll. That method searches back from the first visible row for the nearest pinned row, builds
 * a detached copy with createPinnedView when the section changes, and works out mTranslateY. A
 * data-set observer on the adapter rebuilds the copy after any change. dispatchDraw paints the
 * copy after the rows, and dispatchTouchEvent swallows gestures that start on it.
 */
package com.gallenia.libs.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题悬停的列表: 当前分组的标题行固定在列表顶部, 被下一分组标题推出
 */
public class PinnedSectionListView extends ListView {

	/**
	 * isItemViewTypePinned返回true的类型为分组标题
	 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	/**
	 * Caller's listener; the public setOnScrollListener only stores it here, so the internal
	 * listener is never replaced.
	 */
	private OnScrollListener mDelegateScrollListener = null;

	private View mPinnedView = null;
	/**
	 * Position of the header currently pinned, -1 when none.
	 */
	private int mPinnedPosition = -1;
	/**
	 * Zero or negative: how far the pinned copy is pushed up by the next header.
	 */
	private int mTranslateY = 0;
	private boolean mTouchOnPinned = false;

	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			recreatePinnedShadow();
		}

		@Override
		public void onInvalidated() {
			recreatePinnedShadow();
		}
	};

	private final OnScrollListener mOnScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mDelegateScrollListener != null) {
				mDelegateScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mDelegateScrollListener != null) {
				mDelegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			updatePinnedShadow(firstVisibleItem, visibleItemCount);
		}
	};

	public PinnedSectionListView(Context context) {
		super(context);
		// Goes to super because this class's override only stores a delegate.
		super.setOnScrollListener(mOnScrollListener);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(mOnScrollListener);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mDelegateScrollListener = l;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		ListAdapter old = getAdapter();
		if (old != null) {
			old.unregisterDataSetObserver(mDataSetObserver);
		}
		if (adapter != null) {
			adapter.registerDataSetObserver(mDataSetObserver);
		}
		// Cleared so the first scroll with the new adapter builds a fresh copy.
		mPinnedView = null;
		mPinnedPosition = -1;
		super.setAdapter(adapter);
	}

	private boolean isPinned(ListAdapter adapter, int position) {
		return adapter instanceof PinnedSectionListAdapter
				&& ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
	}

	private void recreatePinnedShadow() {
		mPinnedView = null;
		mPinnedPosition = -1;
		if (getChildCount() > 0) {
			updatePinnedShadow(getFirstVisiblePosition(), getChildCount());
		}
		invalidate();
	}

	private void updatePinnedShadow(int firstVisibleItem, int visibleItemCount) {
		ListAdapter adapter = getAdapter();
		if (adapter == null || visibleItemCount == 0 || firstVisibleItem >= adapter.getCount()) {
			mPinnedView = null;
			return;
		}
		// 第一可见行的顶端已到列表顶端时, 它所在分组的标题悬停
		int section = -1;
		// Backward search, e.g. first visible row 7 with headers at 0 and 4 pins row 4.
		for (int i = firstVisibleItem; i >= 0; i--) {
			if (isPinned(adapter, i)) {
				section = i;
				break;
			}
		}
		// No pin when no header lies above, or when the header is itself the first visible row and
		// still fully in view, so the real row shows instead.
		if (section < 0 || (section == firstVisibleItem && getChildAt(0).getTop() >= getPaddingTop())) {
			mPinnedView = null;
			mPinnedPosition = -1;
			return;
		}
		// The built copy is reused while the same section stays pinned.
		if (section != mPinnedPosition || mPinnedView == null) {
			createPinnedView(adapter, section);
		}
		// 下一分组标题到达时把悬停标题向上推
		mTranslateY = 0;
		for (int i = 1; i < visibleItemCount && firstVisibleItem + i < adapter.getCount(); i++) {
			if (isPinned(adapter, firstVisibleItem + i)) {
				// E.g. a 40 px pinned copy with the next header 25 px below the padded top gives
				// mTranslateY 25 - 40 = -15, sliding the copy up 15 px.
				int top = getChildAt(i).getTop() - getPaddingTop();
				if (top < mPinnedView.getHeight()) {
					mTranslateY = top - mPinnedView.getHeight();
				}
				break;
			}
		}
	}

	private void createPinnedView(ListAdapter adapter, int position) {
		// A null convertView asks the adapter for a new view, kept apart from any visible row.
		View view = adapter.getView(position, null, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// A fixed layout height is used exactly; otherwise the copy takes its natural height.
		if (view.getLayoutParams() != null && view.getLayoutParams().height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(view.getLayoutParams().height, MeasureSpec.EXACTLY);
		}
		view.measure(widthSpec, heightSpec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		mPinnedView = view;
		mPinnedPosition = position;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPinnedView != null) {
			canvas.save();
			// The clip keeps a pushed-up copy out of the top padding.
			canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight());
			canvas.translate(getPaddingLeft(), getPaddingTop() + mTranslateY);
			drawChild(canvas, mPinnedView, getDrawingTime());
			canvas.restore();
		}
	}

	/**
	 * 悬停标题挡住的触摸不传给下面的行
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The hit area follows the copy's pushed-up position.
			mTouchOnPinned = mPinnedView != null
					&& ev.getY() < getPaddingTop() + mTranslateY + mPinnedView.getHeight();
		}
		// Every event of a gesture begun on the copy is consumed until up or cancel.
		if (mTouchOnPinned) {
			if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				mTouchOnPinned = false;
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
