/*
 * Pager over a growing list of pages that are kept for its whole life. Each page added with
 * addPage stays in mLstPages. The off-screen limit is raised to cover them all, and releasePage
 * answering false means a page leaving range would only be detached. The shared PagesAdapter
 * pauses and resumes pages as the current item changes, while the switch listener only relays
 * pager callbacks. Pages added before registToModule are picked up when the adapter is built.
 */
package com.gallenia.libs.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.gallenia.libs.module.Module;
import com.gallenia.libs.page.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面切换器：加入的页面全部保留，切换时暂停和恢复页面
 */
public class PageSwitcher extends PagesPager {

	public interface OnPageSwitchListener {
		public void onPageSelected(int index);

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		public void onPageScrollStateChanged(int state);
	}

	private List<Page> mLstPages = new ArrayList<Page>();
	private OnPageSwitchListener mListener = null;

	public PageSwitcher(Context context) {
		this(context, null);
	}

	public PageSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPageChangeListener(new SwitchListener());
	}

	public void addPage(Page page) {
		mLstPages.add(page);
		if (mAdapter != null) {
			// The limit is the page count minus one, at least 1; e.g. 4 pages keep 3 off-screen,
			// so none is torn down.
			setOffscreenPageLimit(Math.max(1, mLstPages.size() - 1));
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public Page getCurrentPage() {
		int index = getCurrentItem();
		// Null instead of an exception when the current item lies past the list, as with no pages.
		return index < mLstPages.size() ? mLstPages.get(index) : null;
	}

	public void setOnPageSwitchListener(OnPageSwitchListener listener) {
		mListener = listener;
	}

	@Override
	public void registToModule(Module module) {
		// 同一布局可能被多个页面使用，容器Id须唯一
		setId(View.generateViewId());
		mAdapter = new PagesAdapter(module.getSupportFragmentManager(), mOwner) {
			@Override
			Page getPage(int position) {
				return mLstPages.get(position);
			}

			@Override
			boolean releasePage(int position, Page page) {
				return false;
			}

			@Override
			public int getCount() {
				return mLstPages.size();
			}
		};
		setOffscreenPageLimit(Math.max(1, mLstPages.size() - 1));
		setAdapter(mAdapter);
	}

	@Override
	public void onViewDestroy() {
		if (mAdapter != null) {
			mAdapter.removePages(mLstPages);
		}
	}

	private class SwitchListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int index) {
			if (mListener != null) {
				mListener.onPageSelected(index);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (mListener != null) {
				mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mListener != null) {
				mListener.onPageScrollStateChanged(state);
			}
		}
	}
}
