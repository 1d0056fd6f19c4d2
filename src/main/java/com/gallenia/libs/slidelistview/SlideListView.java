/*
 * Turns a ListView into an accordion where at most one row shows its expandable part. setAdapter
 * wraps the caller's adapter so that each row it builds is shown or collapsed to match
 * mOpenPosition, and its toggle view is wired to toggleItem. toggleItem updates mOpenPosition and
 * re-applies visibility to the rows already on screen. Recycled rows pick up the right state the
 * next time getView runs.
 */
package com.gallenia.libs.slidelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可展开列表: 点击行内toggle视图展开/收起该行的expandable视图, 同时只展开一行
 */
public class SlideListView extends ListView {

	private int mExpandableViewId = 0;
	/**
	 * Adapter position of the open row, not counting header views; -1 means every row is
	 * collapsed.
	 */
	private int mOpenPosition = -1;

	public SlideListView(Context context) {
		super(context);
	}

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(ListAdapter adapter, final int toggleButtonId, final int expandableViewId) {
		mExpandableViewId = expandableViewId;
		// Reset so a new adapter starts with all rows collapsed.
		mOpenPosition = -1;
		super.setAdapter(new WrapperListAdapterImpl(adapter) {

			@Override
			public View getView(final int position, View view, ViewGroup viewGroup) {
				View row = wrapped.getView(position, view, viewGroup);
				View toggle = row == null ? null : row.findViewById(toggleButtonId);
				View expandable = row == null ? null : row.findViewById(expandableViewId);
				// Rows lacking either view are returned unchanged and can never be toggled.
				if (toggle != null && expandable != null) {
					expandable.setVisibility(position == mOpenPosition ? View.VISIBLE : View.GONE);
					toggle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toggleItem(position);
						}
					});
				}
				return row;
			}
		});
	}

	/**
	 * 展开position行(已展开则收起), 并收起其它行
	 */
	private void toggleItem(int position) {
		mOpenPosition = mOpenPosition == position ? -1 : position;
		// Child i is adapter row first + i; e.g. first visible list position 5 with 1 header gives
		// first 4, so child 2 is row 6.
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		for (int i = 0; i < getChildCount(); i++) {
			View expandable = getChildAt(i).findViewById(mExpandableViewId);
			if (expandable != null) {
				expandable.setVisibility(first + i == mOpenPosition ? View.VISIBLE : View.GONE);
			}
		}
		if (mOpenPosition >= 0) {
			// Header views are added back because smoothScrollToPosition takes a list position.
			smoothScrollToPosition(mOpenPosition + getHeaderViewsCount());
		}
	}
}
