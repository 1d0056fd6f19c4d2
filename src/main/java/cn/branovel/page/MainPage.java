/*
 * Hosts the four home tabs in a PageSwitcher and keeps it and the bottom ToolBar on the same
 * index: selecting a toolbar item switches the page, and a page switch updates the toolbar. Each
 * tab page shares the title bar and registers its own toolbar item. A tab can also be chosen by a
 * page result, or by EXTRA_KEY_SELECTED_ITEM in a bundle passed to receiveData or a new intent.
 * Back asks for confirmation, then saves user and optional data before clearing DataModule and
 * finishing.
 */
package cn.branovel.page;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.branovel.R;
import cn.branovel.data.DataModule;
import cn.branovel.dialog.ConfirmDialog;
import cn.branovel.page.loan.LoanHome;
import cn.branovel.page.mine.MineHome;
import cn.branovel.page.pledge.ObjectsHome;
import cn.branovel.page.trade.TradeHome;

import com.gallenia.libs.bar.Bar;
import com.gallenia.libs.bar.BarMenuIconItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.bar.ToolBar;
import com.gallenia.libs.page.Page;
import com.gallenia.libs.page.PageIntent;
import com.gallenia.libs.widget.PageSwitcher;

public class MainPage extends PageImpl {

	/*
	 * 选择的主页标签
	 */
	public static final int ITEM_LEND 		= 0;
	/**
	 * ITEM_LEND through ITEM_MINE equal the order in which pages are added to mPageSwitcher, which
	 * the index-based switching depends on.
	 */
	public static final int ITEM_OBJECTS 	= 1;
	public static final int ITEM_TRADE 		= 2;
	public static final int ITEM_MINE 		= 3;

	/**
	 * Bundle key for an int tab index, read by receiveData and onNewIntent.
	 */
	public static final String EXTRA_KEY_SELECTED_ITEM 	= "key_selected_item";

	private TitleBar 		mTitleBar 		= null;
	private ToolBar 		mToolBar 		= null;
	private PageSwitcher 	mPageSwitcher	= null;

	@Override
	protected void initPage() {
		setContentView(R.layout.layout_mainpage);

		mTitleBar = (TitleBar) findViewById(R.id.mainpage_titlebar);
		if (mTitleBar != null) {
			mTitleBar.setItemPaddings(5, 5, 5, 5);
			mTitleBar.setItemTextSize(16);
		}

		mToolBar = (ToolBar) findViewById(R.id.mainpage_toolbar);
		if (mToolBar != null) {
			mToolBar.setItemPaddings(0, 3, 0, 0);
			mToolBar.setItemTextSize(12);
			mToolBar.setItemTextColor(getResources().getColor(R.color.txt_normal));
			mToolBar.setItemSelectedTextColor(getResources().getColor(R.color.txt_rise));
			// The toolbar index is used directly as the switcher index, without animation.
			mToolBar.setOnBarMenuSelectedListener(new Bar.OnBarMenuSelectedListener() {

				@Override
				public void onItemSelected(int index, BarMenuItem item) {
					mPageSwitcher.setCurrentItem(index, false);
				}

			});
		}

		mPageSwitcher = (PageSwitcher) findViewById(R.id.mainpage_pageswitcher);
		if (mPageSwitcher != null) {
			mPageSwitcher.setSwitchable(false);

			// Each tab binds to the shared title bar, enables the log flag, registers a toolbar
			// item with its ITEM_ id and is then added to the switcher; the adding order sets each
			// page's index.
			final LoanHome loanhome = new LoanHome();
			loanhome.bindBar(R.id.mainpage_titlebar);
			loanhome.needPringLog(true);
			final BarMenuIconItem item1 = new BarMenuIconItem(ITEM_LEND, BarMenuIconItem.IconPosition.TOP, "速融", R.drawable.btn_menuitem_home);
			loanhome.registBar(mToolBar, item1);
			mPageSwitcher.addPage(loanhome);

			final ObjectsHome pledgehome = new ObjectsHome();
			pledgehome.bindBar(R.id.mainpage_titlebar);
			pledgehome.needPringLog(true);
			final BarMenuIconItem item2 = new BarMenuIconItem(ITEM_OBJECTS, BarMenuIconItem.IconPosition.TOP, "标的券", R.drawable.btn_menuitem_pledge);
			pledgehome.registBar(mToolBar, item2);
			mPageSwitcher.addPage(pledgehome);

			final TradeHome tradehome = new TradeHome();
			tradehome.bindBar(R.id.mainpage_titlebar);
			final BarMenuIconItem item3 = new BarMenuIconItem(ITEM_TRADE, BarMenuIconItem.IconPosition.TOP, "交易", R.drawable.btn_menuitem_quote);
			tradehome.registBar(mToolBar, item3);
			tradehome.needPringLog(true);
			mPageSwitcher.addPage(tradehome);

			final MineHome minehome = new MineHome();
			minehome.bindBar(R.id.mainpage_titlebar);
			final BarMenuIconItem item4 = new BarMenuIconItem(ITEM_MINE, BarMenuIconItem.IconPosition.TOP, "我", R.drawable.btn_menuitem_mine);
			minehome.registBar(mToolBar, item4);
			minehome.needPringLog(true);
			mPageSwitcher.addPage(minehome);

			// Reflects the switcher selection back onto the toolbar; the scroll callbacks are left
			// empty.
			mPageSwitcher.setOnPageSwitchListener(new PageSwitcher.OnPageSwitchListener() {

				@Override
				public void onPageSelected(int index) {
					mToolBar.setCurrentItem(index);
				}
				@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
				@Override public void onPageScrollStateChanged(int state) {}

			});

			registViewWithPage(mPageSwitcher);
		}
	}

	@Override
	protected void onPageResult(int requestCode, int resultCode, Bundle data) {
		super.onPageResult(requestCode, resultCode, data);
		// Request code 1 returning result 1000 switches to the objects tab.
		if (resultCode == 1000
				&& requestCode == 1) {
			mPageSwitcher.setCurrentItem(ITEM_OBJECTS, false);
		}
	}

	@Override
	public void requestData() {
		// Forwards the data refresh to whichever tab is showing, if it is a PageImpl; otherwise
		// nothing happens.
		if (mPageSwitcher != null && mPageSwitcher.getCurrentPage() != null) {
			Page page = mPageSwitcher.getCurrentPage();
			if (page instanceof PageImpl) {
				PageImpl p = (PageImpl) page;
				p.requestData();
			}
		}
	}

	@Override
	public void receiveData(Bundle bundle) {
		if (bundle != null) {
			if (bundle.containsKey(EXTRA_KEY_SELECTED_ITEM)) {
				int index = bundle.getInt(EXTRA_KEY_SELECTED_ITEM);
				// The index goes straight to the switcher, so callers are expected to pass one of
				// the ITEM_ values.
				mPageSwitcher.setCurrentItem(index, false);
			}
		}
	}

	@Override
	protected void onNewIntent(PageIntent intent) {
		if (intent != null && intent.getArguments() != null) {
			Bundle bundle = intent.getArguments();
			if (bundle.containsKey(EXTRA_KEY_SELECTED_ITEM)) {
				int index = bundle.getInt(EXTRA_KEY_SELECTED_ITEM);
				mPageSwitcher.setCurrentItem(index, false);
			}
		}
	}

	@Override
	protected void initData() {
		initHttpClient();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and only shows the exit confirmation; other keys go to the
		// superclass.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final ConfirmDialog dlg = new ConfirmDialog();
			dlg.setTitle("系统提示");
			dlg.setMessage("是否确定退出" + getResources().getString(R.string.app_name) + "?");
			dlg.setOnOkListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					quitApp();
				}

			});
			dlg.show(getFragmentManager());
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Saves optional and user info before DataModule.clear(), so what is written is the state
	 * before clearing; the page finishes last.
	 */
	private void quitApp() {
		DataModule.getInstance().getOptionalInfo().save(getDBHelper());
		DataModule.getInstance().getUserInfo().save(getDBHelper());
		DataModule.getInstance().clear();
		finish();
	}

}
