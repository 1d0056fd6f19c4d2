/*
 * Hosts a tabbed screen of five new-stock pages. A NavigateBar of text tabs and a
 * LoopPageSwitcher, whose factory builds one child page per position, are kept in step: a tap on a
 * tab switches the page, and a swipe to a page selects its tab. initPage builds both views and
 * binds the title bar, then initData sets the page count and opens position 0. The title bar
 * carries back, title, a refresh group and search, and the refresh group doubles as the progress
 * indicator. requestData is handed to whichever child page is showing.
 */
package cn.branovel.page.newstock;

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

public class NewStockHome extends PageImpl {
	private BarMenuGroupItem mRefreshItem = null;
	private AnimationDrawable mAnimRefresh = null;
	
	private NavigateBar mNavigateBar = null;
	private LoopPageSwitcher mPageSwitcher = null;
	/**
	 * Tab labels; their order must match the positions in the page factory below, and their count
	 * sets the switcher's page count in initData.
	 */
	private final String[] 
			TITLE_NAMES = new String[]{" 预发行 ", "　申购　", "　配号　", "　中签　", "上市新股"};
	
	@Override
	protected void initPage() {
		setContentView(R.layout.layout_newstockhome);
		
		mNavigateBar = (NavigateBar) findViewById(R.id.newstockhome_navigatebar);
		if (mNavigateBar != null) {
			for (int i = 0; i < TITLE_NAMES.length; i++) {
				// Each tab's item id is its index, the same number the selection listener passes
				// on as the switcher position.
				BarMenuTextItem item = new BarMenuTextItem(i, TITLE_NAMES[i]);
				item.setItemBackgroundResource(R.drawable.btn_navigate);
				mNavigateBar.addMenuItem(item);
			}
			
			mNavigateBar.setOnBarMenuSelectedListener(new Bar.OnBarMenuSelectedListener() {
						@Override
						public void onItemSelected(int position, BarMenuItem item) {
							mPageSwitcher.setCurrentItem(position);
						}});
			mNavigateBar.setItemTextColor(getResources().getColor(R.color.txt_normal));
			mNavigateBar.setItemSelectedTextColor(Color.WHITE);
			mNavigateBar.setItemTextSize(15);
			int pads = FontUtils.dip2px(getContext(), 6);
			mNavigateBar.setItemPaddings(pads, pads, pads ,pads);
			int spc = FontUtils.dip2px(getContext(), 10);
			mNavigateBar.setItemSpace(spc);
			
			mNavigateBar.notifyBarSetChanged();
		}
		
		mPageSwitcher = (LoopPageSwitcher) findViewById(R.id.newstockhome_pageswitcher);
		if (mPageSwitcher != null) {
			mPageSwitcher.setSwitchable(true);
			mPageSwitcher.setPageFactory(new LoopPageSwitcher.IPageFactory() {
						@Override
						public Page createPage(int position) {
							// initData sets the count to TITLE_NAMES.length, which is 5, so
							// positions 0 to 4 are the ones in use; any other position gets null.
							return position == 0 ? new PrePublishPage() : 
								position == 1 ? new SubscribePage() : 
								position == 2 ? new PeiHaoPage() : 
								position == 3 ? new BallotPage() : 
								position == 4 ? new NewStockPage() : 
								null;
						}});
			
			mPageSwitcher.setOnPageSwitchListener(new LoopPageSwitcher.OnPageSwitchListener() {
						@Override
						public void onPageScrollStateChanged(int state) {
						}
						
						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						}
						
						@Override
						public void onPageSelected(int position) {
							// Keeps the tab bar in step when the page is changed by swiping rather
							// than by a tab tap.
							mNavigateBar.setCurrentItem(position);
						}
					});
		}
		
		bindBar(R.id.mainpage_titlebar);
	}
	
	@Override
	protected void initData() {
		// One page per tab label, and the first tab is opened straight away.
		mPageSwitcher.setPageCount(TITLE_NAMES.length);
		registViewWithPage(mPageSwitcher);
		mPageSwitcher.setCurrentItem(0);
	}
	
	@Override
	protected void onPageResume() {
		super.onPageResume();
		
		showStudyWin(mNavigateBar, View.inflate(getContext(), R.layout.layout_dlg_studynewtock, null), "newstock");
	}
	
	@Override
	public void requestData() {
		// Only a child that is a PageImpl can be refreshed; each of the five pages the factory
		// builds extends PageImpl.
		if (mPageSwitcher.getCurrentPage() instanceof PageImpl) {
			PageImpl page = (PageImpl) mPageSwitcher.getCurrentPage();
			page.requestData();
		}
	}
	
	@Override
	public void showProgress() {
		// mRefreshItem stays null until onCreatePageBarMenu has built the title bar, and until
		// then the base class progress display is used instead.
		if (mRefreshItem != null) {
			// Item 3 is the custom item holding the animated image, so the group shows the
			// spinning icon; dismissProgress switches back to item 2, the plain refresh button.
			mRefreshItem.showItem(3);
			if (mAnimRefresh != null) {
				mAnimRefresh.start();
			}
			return ;
		}
		
		super.showProgress();
	}
	
	@Override
	public void dismissProgress() {
		if (mRefreshItem != null) {
			mRefreshItem.showItem(2);
			if (mAnimRefresh != null) {
				mAnimRefresh.stop();
			}
			return ;
		}
		
		super.dismissProgress();
	}
	
	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		// Ids are the ones given in onCreatePageBarMenu: 0 back, 2 refresh, 4 search; the title
		// item 1 and the animation item 3 do nothing here.
		if (menuitem.getItemId() == 0) {
			finish();
		} else if (menuitem.getItemId() == 2) {
			requestData();
		} else if (menuitem.getItemId() == 4) {
			searchStock();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The search key is consumed here and never reaches the base class.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			result = true;
			searchStock();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		BarMenuImgItem backItem = new BarMenuImgItem(0, 
				R.drawable.btn_back);
		backItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(backItem);
		
		//修改标题
		BarMenuTextItem titleItem = new BarMenuTextItem(1, "新股申购");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);
		
		// A group of two items, the refresh button (id 2) and the animated image (id 3), placed on
		// the right; showProgress and dismissProgress pick which of the two is visible.
		mRefreshItem = new BarMenuGroupItem();
		BarMenuImgItem refreshItem = new BarMenuImgItem(2, 
				R.drawable.btn_refresh);
		mRefreshItem.addItem(refreshItem);
		
		BarMenuCustomItem customItem = new BarMenuCustomItem(3);
		ImageView refreshImg = new ImageView(getContext());
		refreshImg.setImageResource(R.drawable.anim_refresh);
		// The cast needs anim_refresh to be an animation-list drawable; the reference is kept so
		// the progress methods can start and stop it.
		mAnimRefresh = (AnimationDrawable) refreshImg.getDrawable();
		customItem.setCustomView(refreshImg);
		mRefreshItem.addItem(customItem);
		mRefreshItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(mRefreshItem);
		
		BarMenuImgItem searchItem = new BarMenuImgItem(4, R.drawable.btn_search);
		searchItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(searchItem);
		
		return true;
	}
}
