/*
 * Hosts the security category pages: a tab bar holds one text tab per ObjectsPage.SORT_NAMES
 * entry, and a looping page switcher builds one ObjectsPage per position. Selecting a tab moves
 * the switcher, and switching pages moves the tab bar, so the two stay in step. The sort type and
 * order last reported by a child through onChangeSort are kept here and handed to each page the
 * factory creates. The title bar has a refresh group and a search button. The group swaps a static
 * image for an animated spinner while a child's request runs, and both the refresh button and the
 * search key act on the current child.
 */
package cn.branovel.page.pledge;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.branovel.R;
import cn.branovel.page.PageImpl;
import cn.branovel.page.utils.FontUtils;

import com.gallenia.libs.bar.Bar;
import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuCustomItem;
import com.gallenia.libs.bar.BarMenuGroupItem;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.NavigateBar;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.page.Page;
import com.gallenia.libs.widget.LoopPageSwitcher;

/**
 * 标的证券容器，初始化标签切换容器、并处理主体事务：添加子页面、查询标的证券、切换子页面、切换到搜索页面、进入学习、其他...
 *
 */
public class ObjectsHome extends PageImpl implements OnChangeSortListener{

	/**
	 * Group holding item 2 (the refresh image) and item 3 (the animated custom view), and showItem
	 * picks which of them is visible. It stays null until onCreatePageBarMenu runs, and until then
	 * the base progress display is used.
	 */
	private BarMenuGroupItem mRefreshItem = null; // 刷新按钮
	private AnimationDrawable mAnimRefresh = null; // 刷新动画
	
	/**
	 * Copy of the sort the child pages use, starting as the ratio sort with order 1. Only
	 * onChangeSort changes it.
	 */
	private String mSortType = ObjectsPage.SORTTYPE_RATIO; // 当前排序的对象：涨跌幅？维持比例？价格？
	private int mSortOrder = 1; // 当前排序的顺序
	
	private NavigateBar mNavigateBar = null; // 标签切换容器
	private LoopPageSwitcher mPageSwitcher = null; // 子页面切换
	
	@Override
	protected void initPage() {
		setContentView(R.layout.layout_objectshome);
		
		mNavigateBar = (NavigateBar)findViewById(R.id.objectshome_navigatebar);
		if(mNavigateBar != null){
			// Each menu item id equals its tab index, so tab i and switcher page i refer to the
			// same category.
			for (int i = 0; i < ObjectsPage.SORT_NAMES.length; i++) {
				BarMenuTextItem item = new BarMenuTextItem(i,
						ObjectsPage.SORT_NAMES[i]);
				item.setItemBackgroundResource(R.drawable.btn_navigate);
				mNavigateBar.addMenuItem(item);
			}
			
			// 标签响应切换
			mNavigateBar.setOnBarMenuSelectedListener(new Bar.OnBarMenuSelectedListener() {
				@Override
				public void onItemSelected(int index, BarMenuItem item) {
					mPageSwitcher.setCurrentItem(index);
				}
			});
			
			// 设置标签样式
			mNavigateBar.setItemTextColor(getResources().getColor(R.color.txt_normal));
			mNavigateBar.setItemSelectedTextColor(Color.WHITE);
			mNavigateBar.setItemTextSize(15);
			// Padding and spacing are given in dip and converted to pixels for the screen density.
			int paddings = FontUtils.dip2px(getContext(), 6);
			mNavigateBar.setItemPaddings(paddings, paddings, paddings, paddings);
			int space = FontUtils.dip2px(getContext(), 10);
			mNavigateBar.setItemSpace(space);
			mNavigateBar.notifyBarSetChanged();
		}
		
		mPageSwitcher = (LoopPageSwitcher)findViewById(R.id.objectshome_pageswitcher);
		if(mPageSwitcher != null){
			mPageSwitcher.setPreload(true);
			mPageSwitcher.setSwitchable(true);
			
			mPageSwitcher.setPageFactory(new LoopPageSwitcher.IPageFactory() { // 初始化切换页面
				
				@Override
				public Page createPage(int position) {
					// Each position gets a new page carrying its category index plus the sort
					// remembered here. A page built after the user re-sorted another page
					// therefore opens with that same sort.
					ObjectsPage objsPage = new ObjectsPage();
					objsPage.setSort(position, mSortType, mSortOrder); // 设置：排序方式
					objsPage.setOnChangeSortListener(ObjectsHome.this); // 子页面切换排序时回调本页
					return objsPage;
				}
			});
			
			mPageSwitcher.setOnPageSwitchListener(new LoopPageSwitcher.OnPageSwitchListener() { // 切换标签
				@Override
				public void onPageSelected(int index) {
					mNavigateBar.setCurrentItem(index);
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
		}
		bindBar(R.id.mainpage_titlebar);
	}
	
	/**
	 * 请求刷新数据
	 */
	public void requestData() {
		// Only a current page that is a PageImpl is refreshed; otherwise the refresh button does
		// nothing.
		if(mPageSwitcher.getCurrentPage() instanceof PageImpl){
			PageImpl page = (PageImpl)mPageSwitcher.getCurrentPage();
			page.requestData();
		}
	}
	
	@Override
	protected void initData() {
		// One page per category name, built through the factory set in initPage, which also
		// assigned mPageSwitcher.
		mPageSwitcher.setPageCount(ObjectsPage.SORT_NAMES.length);
		registViewWithPage(mPageSwitcher);
		
		mPageSwitcher.setCurrentItem(0);
	}
	
	@Override
	protected void onPageResume() {
		super.onPageResume();
		showStudyWin(mNavigateBar, View.inflate(getContext(), R.layout.layout_dlg_studyobjects, null), "objects");
	}
	
	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		// These ids match the ones given in onCreatePageBarMenu: 2 is the refresh image and 4 is
		// the search image. Any other id is ignored.
		if (menuitem.getItemId() == 2) { // 刷新
			requestData();
		} else if (menuitem.getItemId() == 4) { // 搜索
			searchStock();
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, final BarMenu menu) {
		BarMenuTextItem titleItem = new BarMenuTextItem(1, "标的券");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);
		
		mRefreshItem = new BarMenuGroupItem();
        BarMenuImgItem refreshImgItem = new BarMenuImgItem(2, R.drawable.btn_refresh);
        mRefreshItem.addItem(refreshImgItem);
        BarMenuCustomItem refreshCustomItem = new BarMenuCustomItem(3);
        ImageView iv = new ImageView(getActivity());
        iv.setImageResource(R.drawable.anim_refresh);
        mAnimRefresh = (AnimationDrawable)iv.getDrawable();
        refreshCustomItem.setCustomView(iv);
        mRefreshItem.addItem(refreshCustomItem);
        mRefreshItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(mRefreshItem);
		
		BarMenuImgItem searchItem = new BarMenuImgItem(4,
				R.drawable.btn_search);
		searchItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(searchItem);
		return true;
	}

	@Override
	public void showProgress() {
		if (mRefreshItem != null) {
			// While loading, the spinner view (id 3) replaces the refresh image and its frame
			// animation runs. dismissProgress reverses both.
			mRefreshItem.showItem(3);
			if (mAnimRefresh != null) {
				mAnimRefresh.start();
			}
		} else {
			super.showProgress();
		}
	}

	@Override
	public void dismissProgress() {
		if (mRefreshItem != null) {
			mRefreshItem.showItem(2);
			if (mAnimRefresh != null) {
				mAnimRefresh.stop();
			}
		} else {
			super.dismissProgress();
		}
	}

	// 处理搜索按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			searchStock();
			handled = true;
		}else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 响应 ObjectsPage 中切换排序类型
	 */
	@Override
	public void onChangeSort(String sortType, int sortOrder) {
		// The values are only stored for the page factory, and nothing is reloaded here.
		mSortType = sortType;
		mSortOrder = sortOrder;
	}
}
