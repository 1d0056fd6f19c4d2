package com.gallenia.libs.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.gallenia.libs.module.Module;
import com.gallenia.libs.page.Page;
import com.gallenia.libs.page.i.OnPageViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面切换器：页面由工厂按位置创建，只保留当前页和相邻页
 */
public class LoopPageSwitcher extends ViewPager implements OnPageViewListener {

	public interface IPageFactory {
		public Page createPage(int position);
	}

	public interface OnPageSwitchListener {
		public void onPageSelected(int index);

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		public void onPageScrollStateChanged(int state);
	}

	private IPageFactory mFactory = null;
	private SparseArray<Page> mPages = new SparseArray<Page>();
	private int mPageCount = 0;
	private Page mOwner = null;
	private PagesAdapter mAdapter = null;
	private boolean mSwitchable = true;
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

	public void setSwitchable(boolean switchable) {
		mSwitchable = switchable;
	}

	public void setOnPageSwitchListener(OnPageSwitchListener listener) {
		mListener = listener;
	}

	public Page getCurrentPage() {
		return mPages.get(getCurrentItem());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mSwitchable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mSwitchable && super.onTouchEvent(ev);
	}

	@Override
	public void registToPage(Page page) {
		mOwner = page;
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
					page = mFactory.createPage(position);
					mPages.put(position, page);
				}
				return page;
			}

			@Override
			boolean releasePage(int position, Page page) {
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
				if (!mPreload && position != getCurrentItem()) {
					return new Object();
				}
				return super.instantiateItem(container, position);
			}

			@Override
			public void destroyItem(android.view.ViewGroup container, int position, Object object) {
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
	public void onViewResume() {
		if (mAdapter != null) {
			mAdapter.resumeCurrent();
		}
	}

	@Override
	public void onViewPause() {
		if (mAdapter != null) {
			mAdapter.pauseCurrent();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Page page = getCurrentPage();
		return page != null && page.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Page page = getCurrentPage();
		return page != null && page.onKeyUp(keyCode, event);
	}

	@Override
	public void onViewResult(int requestCode, int resultCode, Bundle args) {
		Page page = getCurrentPage();
		if (page != null) {
			page.dispatchViewResult(requestCode, resultCode, args);
		}
	}

	@Override
	public void onViewDestroy() {
		if (mAdapter != null) {
			List<Page> pages = new ArrayList<Page>();
			for (int i = 0; i < mPages.size(); i++) {
				pages.add(mPages.valueAt(i));
			}
			mPages.clear();
			mAdapter.removePages(pages);
		}
	}
}
