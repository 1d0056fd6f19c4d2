/*
 * Pager adapter that shows pages as fragments, batching all fragment changes from one pager update
 * into a single transaction that finishUpdate commits. instantiateItem adds or re-attaches a page,
 * and destroyItem removes or detaches it as releasePage decides. setPrimaryItem moves the visible
 * hint and pause/resume state from the old current page to the new one, resuming only while the
 * owner page is itself resumed. resumeCurrent and pauseCurrent let the hosting pager pass the
 * owner's lifecycle on to the current page.
 */
package com.gallenia.libs.widget;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.gallenia.libs.page.Page;

/**
 * 把页面作为Fragment放入ViewPager，当前页切换时暂停旧页、恢复新页
 */
abstract class PagesAdapter extends PagerAdapter {

	private final FragmentManager mFragmentManager;
	private final Page mOwner;
	private FragmentTransaction mTransaction = null;
	private Page mCurrent = null;

	PagesAdapter(FragmentManager fm, Page owner) {
		mFragmentManager = fm;
		mOwner = owner;
	}

	/**
	 * 取得（必要时创建）该位置的页面
	 */
	abstract Page getPage(int position);

	/**
	 * 离开缓存范围的页面：true时移除，false时只拆下视图
	 */
	abstract boolean releasePage(int position, Page page);

	Page getCurrent() {
		return mCurrent;
	}

	/**
	 * Opened lazily and shared by every call until finishUpdate commits it and sets it back to
	 * null.
	 */
	private FragmentTransaction transaction() {
		if (mTransaction == null) {
			mTransaction = mFragmentManager.beginTransaction();
		}
		return mTransaction;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Page page = getPage(position);
		page.setParent(mOwner);
		if (page.isDetached()) {
			transaction().attach(page);
		} else if (!page.isAdded()) {
			// Added into the pager itself, which is why both switchers give themselves a generated
			// id.
			transaction().add(container.getId(), page);
		}
		if (page != mCurrent) {
			page.setUserVisibleHint(false);
		}
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Page page = (Page) object;
		if (releasePage(position, page)) {
			transaction().remove(page);
		} else {
			transaction().detach(page);
		}
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Page page = (Page) object;
		if (page != mCurrent) {
			if (mCurrent != null) {
				mCurrent.setUserVisibleHint(false);
				mCurrent.dispatchPagePause();
			}
			page.setUserVisibleHint(true);
			mCurrent = page;
			if (mOwner.isPageResumed()) {
				page.dispatchPageResume();
			}
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mTransaction != null) {
			// commitAllowingStateLoss does not throw if the host has already saved its state.
			mTransaction.commitAllowingStateLoss();
			mTransaction = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Page) object).getView() == view;
	}

	void resumeCurrent() {
		if (mCurrent != null) {
			mCurrent.dispatchPageResume();
		}
	}

	void pauseCurrent() {
		if (mCurrent != null) {
			mCurrent.dispatchPagePause();
		}
	}

	/**
	 * 拥有者销毁时移除所有页面
	 */
	void removePages(Iterable<Page> pages) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		for (Page page : pages) {
			// Skips pages the fragment manager never received.
			if (page.isAdded() || page.isDetached()) {
				ft.remove(page);
			}
		}
		ft.commitAllowingStateLoss();
	}
}
