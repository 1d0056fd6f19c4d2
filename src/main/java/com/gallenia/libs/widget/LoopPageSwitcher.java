/*
 * Pager whose pages a factory builds on demand. The first time the adapter asks for a position,
 * the page is created and cached in mPages until the adapter releases it, and then it is removed
 * from the fragment manager. With preload off, every position but the current item gets a bare
 * placeholder object, and each selection triggers a data change. Because getItemPosition answers
 * POSITION_NONE for placeholders, the pager drops them and instantiates that position again, this
 * time building the real page. registToModule creates the adapter, and setPageFactory must be
 * called before any page is needed.
 */
package com.gallenia.libs.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.gallenia.libs.module.Module;
import com.gallenia.libs.page.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面切换器：页面由工厂按位置创建，只保留当前页和相邻页
 */
public class LoopPageSwitcher extends PagesPager {

	public interface IPageFactory {
		public Page createPage(int position);
	}

	public interface OnPageSwitchListener {
		public void onPageSelected(int index);

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		public void onPageScrollStateChanged(int state);
	}

	private IPageFactory mFactory = null;
	/**
	 * Pages keyed by position; entries leave when the adapter releases them or the view is
	 * destroyed.
	 */
	private SparseArray<Page> mPages = new SparseArray<Page>();
	private int mPageCount = 0;
	private boolean mPreload = false;
	private OnPageSwitchListener mListener = null;

	public LoopPageSwitcher(Context context) {
		this(context, null);
	}

	public LoopPageSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				if (mListener != null) {
					mListener.onPageSelected(index);
				}
				if (!mPreload && mAdapter != null) {
					// 未预加载的当前页在切换完成后创建
					post(new Runnable() {
						@Override
						public void run() {
							mAdapter.notifyDataSetChanged();
						}
					});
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
		});
	}

	public void setPageFactory(IPageFactory factory) {
		mFactory = factory;
	}

	public void setPageCount(int count) {
		mPageCount = count;
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * true时相邻页面预先创建；false时页面在成为当前页时才创建
	 */
	public void setPreload(boolean preload) {
		mPreload = preload;
	}

	public void setOnPageSwitchListener(OnPageSwitchListener listener) {
		mListener = listener;
	}

	@Override
	public Page getCurrentPage() {
		return mPages.get(getCurrentItem());
	}

	/** Like later ViewPagers, reports the page settled once laid out, which r7 does only after a scroll. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// Only on a size or position change, not on every layout pass.
			onPageScrolled(getCurrentItem(), 0, 0);
		}
	}

	@Override
	public void registToModule(Module module) {
		// 同一布局可能被多个页面使用，容器Id须唯一
		setId(View.generateViewId());
		mAdapter = new PagesAdapter(module.getSupportFragmentManager(), mOwner) {
			@Override
			Page getPage(int position) {
				Page page = mPages.get(position);
				if (page == null) {
					// A null factory throws here, so setPageFactory has to come first.
					page = mFactory.createPage(position);
					mPages.put(position, page);
				}
				return page;
			}

			@Override
			boolean releasePage(int position, Page page) {
				// The entry is dropped only if it still holds this very page, so a newer page at
				// the same position survives. Returning true makes the base adapter remove the
				// fragment.
				if (mPages.get(position) == page) {
					mPages.remove(position);
				}
				return true;
			}

			@Override
			public int getCount() {
				return mPageCount;
			}

			@Override
			public Object instantiateItem(android.view.ViewGroup container, int position) {
				// Placeholder with no view; isViewFromObject never matches it.
				if (!mPreload && position != getCurrentItem()) {
					return new Object();
				}
				return super.instantiateItem(container, position);
			}

			@Override
			public void destroyItem(android.view.ViewGroup container, int position, Object object) {
				// Placeholders have no fragment to detach or remove.
				if (object instanceof Page) {
					super.destroyItem(container, position, object);
				}
			}

			@Override
			public void setPrimaryItem(android.view.ViewGroup container, int position, Object object) {
				if (object instanceof Page) {
					super.setPrimaryItem(container, position, object);
				}
			}

			@Override
			public int getItemPosition(Object object) {
				return object instanceof Page ? POSITION_UNCHANGED : POSITION_NONE;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return object instanceof Page && super.isViewFromObject(view, object);
			}
		};
		setAdapter(mAdapter);
	}

	@Override
	public void onViewDestroy() {
		if (mAdapter != null) {
			// Copied out first because the cache is cleared before removePages runs.
			List<Page> pages = new ArrayList<Page>();
			for (int i = 0; i < mPages.size(); i++) {
				pages.add(mPages.valueAt(i));
			}
			mPages.clear();
			mAdapter.removePages(pages);
		}
	}
}
