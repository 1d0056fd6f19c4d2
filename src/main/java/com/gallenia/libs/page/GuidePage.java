/*
 * Page that shows the views added with addView in a ViewPager, one per screen, and reports each
 * selected view to the listener. Views must be added before initPage runs, because the adapter is
 * not told about later additions; the first view is reported from initData and later ones when the
 * pager selects them.
 */
package com.gallenia.libs.page;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：左右滑动浏览加入的视图
 */
public class GuidePage extends Page {

	public interface OnGuideListener {
		public void onGuide(View view, int position);
	}

	private List<View> mLstViews = new ArrayList<View>();
	private OnGuideListener mListener = null;

	public GuidePage() {
	}

	public void addView(View view) {
		mLstViews.add(view);
	}

	public void setOnGuideListener(OnGuideListener listener) {
		mListener = listener;
	}

	@Override
	protected void initPage() {
		ViewPager pager = new ViewPager(getContext());
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mLstViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each item's key object is the view itself, so the test is identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A view can have only one parent, so it is added here and removed in destroyItem;
				// ViewPager keeps only the pages near the current one attached.
				container.addView(mLstViews.get(position));
				return mLstViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				guide(position);
			}
		});
		setContentView(pager);
	}

	@Override
	protected void initData() {
		guide(0);
	}

	private void guide(int position) {
		// The bound check keeps guide(0) from failing when no view was added.
		if (mListener != null && position < mLstViews.size()) {
			mListener.onGuide(mLstViews.get(position), position);
		}
	}
}
