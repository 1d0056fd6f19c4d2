/*
 * Turns a list of BarMenuItem into child views and tracks one selected index. notifyBarSetChanged
 * rebuilds in a fixed order: clearItemViews, then buildItemView and the subclass's placeItemView
 * for each item, then updateSelection. A tap goes through selectItem: first the selection, when
 * mSelectable, then the listener, then the bound page. The style setters only store values, which
 * the next rebuild reads; the colors are also read on a selection change.
 */
package com.gallenia.libs.bar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallenia.libs.page.i.PageBarI;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单栏：显示菜单项，点击时通知监听者和绑定的页面
 */
public abstract class Bar extends LinearLayout {

	public interface OnBarMenuSelectedListener {
		public void onItemSelected(int index, BarMenuItem item);
	}

	/**
	 * Positions in this list are the indexes passed to listeners and setCurrentItem.
	 */
	protected List<BarMenuItem> mLstItems = new ArrayList<BarMenuItem>();
	private OnBarMenuSelectedListener mListener = null;
	private PageBarI mPage = null;

	private int mTextColor = Color.BLACK;
	private int mSelectedTextColor = Color.BLACK;
	private int mTextSize = 14;
	/**
	 * Left, top, right and bottom padding in px, applied to every item except groups and custom
	 * items.
	 */
	private int[] mPaddings = new int[4];
	/**
	 * When false, items act as plain buttons with no selected state or color, but taps still
	 * notify.
	 */
	protected boolean mSelectable = true;
	/**
	 * Not checked against the list; an out-of-range index simply leaves no item selected.
	 */
	private int mCurrentIndex = 0;

	public Bar(Context context) {
		this(context, null);
	}

	public Bar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public void addMenuItem(BarMenuItem item) {
		mLstItems.add(item);
		notifyBarSetChanged();
	}

	/**
	 * 由页面的onCreatePageBarMenu填充本栏，返回false时保持原样
	 */
	public void bindPage(PageBarI page) {
		BarMenu menu = new BarMenu();
		// getId() lets one page fill several bars differently. On false, the page binding and the
		// items stay as they were.
		if (page.onCreatePageBarMenu(getId(), menu)) {
			mPage = page;
			mLstItems.clear();
			mLstItems.addAll(menu.getItems());
			mCurrentIndex = 0;
			notifyBarSetChanged();
		}
	}

	public void setOnBarMenuSelectedListener(OnBarMenuSelectedListener listener) {
		mListener = listener;
	}

	public void setItemTextColor(int color) {
		mTextColor = color;
	}

	public void setItemSelectedTextColor(int color) {
		mSelectedTextColor = color;
	}

	/**
	 * 单位sp
	 */
	public void setItemTextSize(int size) {
		mTextSize = size;
	}

	public void setItemPaddings(int left, int top, int right, int bottom) {
		mPaddings = new int[] { left, top, right, bottom };
	}

	/**
	 * 重建菜单项视图
	 */
	public void notifyBarSetChanged() {
		clearItemViews();
		for (int i = 0; i < mLstItems.size(); i++) {
			BarMenuItem item = mLstItems.get(i);
			placeItemView(i, item, buildItemView(i, item));
		}
		updateSelection();
	}

	protected void clearItemViews() {
		removeAllViews();
	}

	protected void placeItemView(int index, BarMenuItem item, View view) {
		addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private View buildItemView(final int index, final BarMenuItem item) {
		// Each item's view is created once and kept in the item, so later rebuilds reuse it along
		// with any state set on it.
		if (item.mItemView == null) {
			if (item instanceof BarMenuImgItem) {
				ImageView iv = new ImageView(getContext());
				iv.setImageResource(((BarMenuImgItem) item).getItemImg());
				item.mItemView = iv;
			} else if (item instanceof BarMenuGroupItem) {
				item.mItemView = new FrameLayout(getContext());
			} else {
				TextView tv = new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
				item.mItemView = tv;
			}
		}
		View view = item.mItemView;
		// A view can have only one parent, so it is detached before being added again.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		if (item instanceof BarMenuGroupItem) {
			FrameLayout group = (FrameLayout) view;
			group.removeAllViews();
			for (BarMenuItem child : ((BarMenuGroupItem) item).getItems()) {
				// Children get the group's index, so a tap on whichever child shows selects the
				// group's slot; bindView then hides all but one child.
				group.addView(buildItemView(index, child), new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			}
		} else if (!(item instanceof BarMenuCustomItem)) {
			view.setPadding(mPaddings[0], mPaddings[1], mPaddings[2], mPaddings[3]);
			if (view instanceof TextView) {
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectItem(index, item);
				}
			});
		}
		if (item.mBackgroundRes != 0) {
			view.setBackgroundResource(item.mBackgroundRes);
		}
		item.bindView();
		return view;
	}

	private void selectItem(int index, BarMenuItem item) {
		if (mSelectable) {
			// The selection is set first, so the listener and the page read the new
			// getCurrentItem.
			setCurrentItem(index);
		}
		if (mListener != null) {
			mListener.onItemSelected(index, item);
		}
		if (mPage != null) {
			mPage.onPageBarMenuItemSelected(getId(), item);
		}
	}

	/**
	 * 选中一项并通知监听者
	 */
	public void performItemClick(int index) {
		// Throws for an index outside the list, as ArrayList.get does.
		selectItem(index, mLstItems.get(index));
	}

	/**
	 * 只改变选中状态，不通知
	 */
	public void setCurrentItem(int index) {
		mCurrentIndex = index;
		updateSelection();
	}

	public int getCurrentItem() {
		return mCurrentIndex;
	}

	protected void updateSelection() {
		for (int i = 0; i < mLstItems.size(); i++) {
			View view = mLstItems.get(i).mItemView;
			boolean selected = mSelectable && i == mCurrentIndex;
			if (view != null && !(mLstItems.get(i) instanceof BarMenuCustomItem)) {
				view.setSelected(selected);
				if (view instanceof TextView) {
					((TextView) view).setTextColor(selected ? mSelectedTextColor : mTextColor);
				}
				// Called for every non-custom item that has a view, whether selected or not.
				onItemSelectionChanged(mLstItems.get(i), view, selected);
			}
		}
	}

	protected void onItemSelectionChanged(BarMenuItem item, View view, boolean selected) {
	}
}
