/*
 * Shows a watch list of stock entries with entry tiles for lending, repaying and new-stock pages,
 * sortable column headers, and a third column that cycles between three quote fields. On resume,
 * an optional first-time download replaces the stored list, then updateData fills mLstGoods from
 * OptionalInfo through doSort and starts the base class's request task. requestData sends every
 * entry's id with requestQuote, and updateFromQuote writes the returned fields into the matching
 * entries before sorting again. The sort mode lives in the static DataModule.G_ZXG_SORTTYPE, saved
 * under "key_zxg_sorttype"; the third-column mode is mCurrParamIndex, saved through OptionalInfo
 * under "key_optional_param".
 */
package cn.branovel.page.loan;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branovel.R;
import cn.branovel.data.DataModule;
import cn.branovel.data.Goods;
import cn.branovel.data.OptionalInfo;
import cn.branovel.http.quote.pkg.GridPackage;
import cn.branovel.http.quote.pkg.QuotePackageImpl;
import cn.branovel.http.trade.data.GoodsComparator;
import cn.branovel.page.OnZXGOperateListener;
import cn.branovel.page.PageImpl;
import cn.branovel.page.newstock.NewStockHome;
import cn.branovel.page.utils.DateUtils;
import cn.branovel.page.utils.FontUtils;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuCustomItem;
import com.gallenia.libs.bar.BarMenuGroupItem;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.page.PageIntent;
import com.gallenia.libs.widget.RefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Header clicks on the price, ratio and third-column areas land in this class's own onClick; the
 * tiles, footer and rows use their own listeners.
 */
public class LoanHome extends PageImpl implements OnClickListener{

	private LinearLayout mRlLend = null;//融资
	private LinearLayout mRlRepay = null;
	private LinearLayout mRlNewStock = null;//新股申购
	private RefreshListView mListView = null;
	private ZXGListAdapter mAdapter = null;
	/**
	 * Backing list for ZXGListAdapter, refilled from OptionalInfo by every doSort call;
	 * requestData and updateFromQuote both walk it.
	 */
	private ArrayList<Goods> mLstGoods = new ArrayList<Goods>();
	private OptionalInfo mOptionalInfo = null;
	private BarMenuGroupItem mRefreshItem = null;

	private String mCurrStockCode = "";

	/**
	 * Parallel to S_PARAM_VALUES and indexed by mCurrParamIndex: values are what gets saved, names
	 * are the header labels shown in mTvZDF.
	 */
	private final String S_PARAM_NAMES[] = {"涨幅" ,"涨跌", "成交额"};
	private final String S_PARAM_VALUES[] = {"ZF" ,"ZD", "A"};
	/**
	 * Ranges over 0..2; it picks what the third list column shows and which of sort types 1, 2 or
	 * 3 the third header toggles.
	 */
	private int mCurrParamIndex = 0;

	/**
	 * Taken from the title-bar custom item built in onCreatePageBarMenu, so it stays null until
	 * the bar menu exists.
	 */
	private AnimationDrawable mAnimRefresh = null;

	private LinearLayout mPriceArea = null;//最新价聚合
	private LinearLayout mRatioArea = null;
	private LinearLayout mZDFArea = null;

	private TextView mTvPrice = null;//最新价
	private TextView mTvRatio = null;
	private TextView mTvZDF = null;

	@Override
	protected void initPage() {
		// Each view below is null-checked before a listener is set, so a layout without that view
		// only loses its click handling.
		setContentView(R.layout.layout_loanhome);

		mTvZDF = (TextView) findViewById(R.id.loanhome_tv_zf);
		mZDFArea = (LinearLayout) findViewById(R.id.loanhome_ll_zfarea);
		if(mZDFArea != null) 
			mZDFArea.setOnClickListener(this);
		
		mTvPrice = (TextView) findViewById(R.id.loanhome_tv_price);
		mPriceArea = (LinearLayout) findViewById(R.id.loanhome_ll_pricearea);
		if(mPriceArea != null)
			mPriceArea.setOnClickListener(this);
		
		mTvRatio = (TextView) findViewById(R.id.loanhome_tv_ratio);
		mRatioArea = (LinearLayout) findViewById(R.id.loanhome_ll_ratioarea);
		if (mRatioArea != null)
			mRatioArea.setOnClickListener(this);
		
		mRlLend = (LinearLayout) findViewById(R.id.loanhome_ll_lend);
		if(mRlLend != null){
			mRlLend.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Lending needs isChecked first, otherwise gotoCheck runs; after that, if the
					// user is not logged in, request code 800 is sent, and onPageResult opens
					// LendPage once that result comes back.
					boolean checked = isChecked();
					if(checked){
						//跳转到融资界面
						if(isLogined()){
							PageIntent intent = new PageIntent(LoanHome.this,LendPage.class);
							startPage(R.id.mainpage_content, intent);
						}else{
							gotoLoginForResult(800);
						}
					}else{
						gotoCheck();
					}
				}
			});
		}
		mRlRepay = (LinearLayout) findViewById(R.id.loanhome_ll_repay);
		if(mRlRepay != null){
			// Same flow as the lend tile, but with request code 900 and RepayPage.
			mRlRepay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean checked = isChecked();
					if(checked){
						//跳转到还款界面
						if(isLogined()){
							PageIntent intent = new PageIntent(LoanHome.this,RepayPage.class);
							startPage(R.id.mainpage_content, intent);
						}else{
							gotoLoginForResult(900);
						}
					}else{
						gotoCheck();
					}
				}
			});
		}
		mRlNewStock = (LinearLayout) findViewById(R.id.loanhome_ll_newstock);
		if(mRlNewStock != null){
			// Opens the new-stock page with no check or login step.
			mRlNewStock.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PageIntent intent = new PageIntent(LoanHome.this,NewStockHome.class);
					startPage(R.id.mainpage_content, intent);
				}
			});
		}
		
		mListView = (RefreshListView) findViewById(R.id.loanhome_listview);
		if(mListView != null){
			mListView.setRefreshHeaderHandleImg(R.drawable.img_refresh_arrowdown);

			mListView.initWithHeader(R.layout.layout_listview_header);
			mAdapter = new ZXGListAdapter();
			mListView.setAdapter(mAdapter);
			
			// The footer and the empty-view text both call searchStock, so a stock can be added
			// from either an empty or a filled list.
			View footer = View.inflate(getContext(), R.layout.layout_footer_addzxg, null);
			mListView.addFooterView(footer);
			
			// Pull-to-refresh sends a fresh quote request; beforeRefresh shows the time that
			// updateFromQuote last stored under "refresh_zxg", or "--" if none is saved.
			mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					requestData();
				}
				
				@Override
				public void beforeRefresh() {
					mListView.updateRefreshDate("最近更新:" + getDBHelper().getString("refresh_zxg", "--"));
				}

				@Override
				public void afterRefresh() {

				}
			});
			
			footer.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					searchStock();
				}
			});

			TextView tvEmpty = (TextView) findViewById(R.id.loanhome_tv_empty);
			tvEmpty.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					searchStock();
				}
			});

			LinearLayout emptyContent = (LinearLayout) findViewById(R.id.loanhome_emptycontent);
			// AdapterView shows emptyContent in place of the list whenever the adapter count is
			// zero.
			mListView.setEmptyView(emptyContent);
			mListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long id) {

					// index - 1 skips the refresh header
					gotoQuote(mLstGoods, index - 1);

				}
			});

		}
	}
	/**
	 * Finishes a lend or repay tap that had to log in first: only resultCode 1000 goes on, and the
	 * request code picks the page; other codes do nothing here.
	 */
	@Override
	protected void onPageResult(int requestCode, int resultCode, Bundle data) {
		super.onPageResult(requestCode, resultCode, data);

		if (resultCode == 1000) {
			if(requestCode == 800){
				PageIntent intent = new PageIntent(LoanHome.this,LendPage.class);
				startPage(R.id.mainpage_content, intent);
			}else if(requestCode == 900){
				PageIntent intent = new PageIntent(LoanHome.this,RepayPage.class);
				startPage(R.id.mainpage_content, intent);
			}
		}
	}

	/**
	 * Restores the saved sort type, keeping the current static value as the default, then maps the
	 * saved third-column value to an index. Example: stored "ZD" matches at i = 1, so the index is
	 * 1. An unknown value runs to the last i without a match, so it resets to 0 and saves "ZF"
	 * back. An empty value does the same.
	 */
	@Override
	protected void initData() {

		DataModule.G_ZXG_SORTTYPE = getDBHelper().getInt("key_zxg_sorttype", DataModule.G_ZXG_SORTTYPE);
		mOptionalInfo = DataModule.getInstance().getOptionalInfo();

		String currParam = mOptionalInfo.getOptionalParam();

		if(currParam.length() != 0){
			for(int i = 0; i < S_PARAM_VALUES.length; i++){
				if(currParam.equals(S_PARAM_VALUES[i])){
					mCurrParamIndex = i;
					break;
				}

				//not find
				if(i == (S_PARAM_VALUES.length - 1)){
					mCurrParamIndex = 0;
					currParam = S_PARAM_VALUES[mCurrParamIndex];
					mOptionalInfo.save(getDBHelper(), "key_optional_param", currParam);
				}
			}
		}else{
			mCurrParamIndex = 0;
			currParam = S_PARAM_VALUES[mCurrParamIndex];
			mOptionalInfo.save(getDBHelper(), "key_optional_param", currParam);
		}
		mTvZDF.setText(S_PARAM_NAMES[mCurrParamIndex]);
	}
	@Override
	protected void updateFromQuote(QuotePackageImpl pkg) {

		// A nonzero error code only shows the message; the entries, the timestamp and the sort
		// order stay as they were.
		if(pkg.getErrCode() != 0){
			showTip(pkg.getErrMsg());
		}
		else{
			if(pkg instanceof GridPackage){
				List<Map<String, String>> data = pkg.getResponseData();

				// Each response row is matched by its "NC" value against every entry's id as a
				// string, so entries sharing an id all get the same fields.
				for(int i = 0; i < data.size(); i++){
					Map<String, String> map = data.get(i);
					String code = map.get("NC");

					for(int j = 0; j < mLstGoods.size(); j++){
						Goods g = mLstGoods.get(j);

						if(code.equals(String.valueOf(g.getGoodsId()))){
							g.setGoodsName(map.get("NM"));
							g.setPrice(map.get("C"));
							g.setZD(map.get("ZD"));
							g.setZDF(map.get("ZF"));
							g.setAmount(map.get("A"));
							g.setRatio(map.get("RT"));
						}
					}
				}

				// The refresh time is stored only after a successful grid response and is read
				// back by beforeRefresh.
				getDBHelper().setString("refresh_zxg", DateUtils.getCurrentQuoteDate());
				doSort();
			}
		}
	}

	/**
	 * Builds one map per entry with the key "Codes"; when the list is empty, no request is sent.
	 */
	@Override
	public void requestData(){
		int size = mLstGoods.size();
		if (size > 0) {
			List<Map<String, String>> data = new ArrayList<Map<String, String>>();

			for (int i = 0; i < mLstGoods.size(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Codes", String.valueOf(mLstGoods.get(i).getGoodsId()));
				data.add(map);
			}

			requestQuote((short) 9850, data);
		}

	}

	/**
	 * Sorting first fills the list from OptionalInfo, so stored entries appear before the first
	 * quote arrives.
	 */
	protected void updateData(){
		doSort();
		startRequestTask(DataModule.G_REFRESHTIME);
	}

	@Override
	protected void onPageResume() {
		super.onPageResume();
		// downloadZXG returning false means no callback will come, so updateData runs right away;
		// otherwise the callback calls updateData whether or not the download worked.
		if (DataModule.G_IS_FIRST_DOWNLOAD) {
			boolean flag = downloadZXG(new OnZXGOperateListener() {

				@Override
				public void onOperate(String code, boolean isSuccess, int[] goodsIds) {
					// Only a successful download with at least one id replaces the stored list,
					// with each id added under an empty string. It also clears and saves the
					// first-download flag; an empty result leaves the flag set, so the next resume
					// tries again.
					if (isSuccess && goodsIds != null && goodsIds.length > 0) {

						mOptionalInfo = DataModule.getInstance().getOptionalInfo();
						mOptionalInfo.clear();

						for (int i = 0; i < goodsIds.length; i++) {
							mOptionalInfo.addGoods(goodsIds[i], "");
						}

						mOptionalInfo.save(getDBHelper());
						DataModule.G_IS_FIRST_DOWNLOAD = false;
						getDBHelper().setBoolean("key_is_first_download", DataModule.G_IS_FIRST_DOWNLOAD);
					}

					updateData();
				}
			});

			if (!flag) {
				updateData();
			}
		} else {
			updateData();
		}
	}

	/**
	 * Item ids match those built in onCreatePageBarMenu; ids 1 and 3 (title image and animation
	 * view) fall through with no action.
	 */
	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		// item ids: 0 edit, 2 refresh, 4 search
		if (menuitem.getItemId() == 0) {
			PageIntent intent = new PageIntent(LoanHome.this, OptionalPage.class);
			startPage(R.id.mainpage_content, intent);
		}

		if (menuitem.getItemId() == 2) {
			requestData();
		} else if (menuitem.getItemId() == 4) {
			searchStock();
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {

		// Left text item 0, center image 1, then a right-side group holding refresh image 2 and
		// animation view 3, and finally search item 4.
		BarMenuTextItem leftItem = new BarMenuTextItem(0, " 编辑 ");
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);

		BarMenuImgItem titleItem = new BarMenuImgItem(1, R.drawable.img_title);
		titleItem.setTag(TitleBar.Position.CENTER);
		menu.addItem(titleItem);

		// The group shows one child at a time; showProgress and dismissProgress switch it between
		// items 3 and 2.
		mRefreshItem = new BarMenuGroupItem();

		BarMenuImgItem refreshImgItem = new BarMenuImgItem(2, R.drawable.btn_refresh);
		mRefreshItem.addItem(refreshImgItem);

		BarMenuCustomItem refreshAnimItem = new BarMenuCustomItem(3);

		ImageView iv = new ImageView(getActivity());
		iv.setImageResource(R.drawable.anim_refresh);
		// The cast needs R.drawable.anim_refresh to be an animation-list drawable; any other
		// drawable type throws ClassCastException here.
		mAnimRefresh = (AnimationDrawable) iv.getDrawable();

		refreshAnimItem.setCustomView(iv);
		mRefreshItem.addItem(refreshAnimItem);

		mRefreshItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(mRefreshItem);

		BarMenuImgItem searchItem = new BarMenuImgItem(4, R.drawable.btn_search);
		searchItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(searchItem);

		return true;
	}
	@Override
	public void showProgress() {
		// Once the bar menu exists, the animated refresh item stands in for the base class's
		// progress display.
		if (mRefreshItem != null) {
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
		// Always ends the list's pull-to-refresh state, whichever progress display was used.
		mListView.onRefreshFinished();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// The search key opens the stock search; all other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			searchStock();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	// sort types: 0 default, 1 ZF, 2 ZD, 3 amount, 4 price, 5 ratio; negative means the reverse order
	@Override
	public void onClick(View v) {
		// Each header cycles its own sort type: any other type, then positive, then negative, then
		// 0. Example: with type 1 active, price clicks go 4, then -4, then 0. Every change is
		// saved and applied at once by doSort.
		if (v.equals(mPriceArea)) {
			if (DataModule.G_ZXG_SORTTYPE == 4) {
				DataModule.G_ZXG_SORTTYPE = -4;
			} else if (DataModule.G_ZXG_SORTTYPE == -4) {
				DataModule.G_ZXG_SORTTYPE = 0;
			} else {
				DataModule.G_ZXG_SORTTYPE = 4;
			}
			getDBHelper().setInt("key_zxg_sorttype", DataModule.G_ZXG_SORTTYPE);
			doSort();
		} else if (v.equals(mRatioArea)) {
			if (DataModule.G_ZXG_SORTTYPE == 5) {
				DataModule.G_ZXG_SORTTYPE = -5;
			} else if (DataModule.G_ZXG_SORTTYPE == -5) {
				DataModule.G_ZXG_SORTTYPE = 0;
			} else {
				DataModule.G_ZXG_SORTTYPE = 5;
			}
			getDBHelper().setInt("key_zxg_sorttype", DataModule.G_ZXG_SORTTYPE);
			doSort();
		} else if (v.equals(mZDFArea)) {
			// The third header toggles the sort type that matches the current column mode: index 0
			// toggles 1, index 1 toggles 2, index 2 toggles 3.
			if (mCurrParamIndex == 0) {

				if (DataModule.G_ZXG_SORTTYPE == 1) {
					DataModule.G_ZXG_SORTTYPE = -1;
				} else if (DataModule.G_ZXG_SORTTYPE == -1) {
					DataModule.G_ZXG_SORTTYPE = 0;
				} else {
					DataModule.G_ZXG_SORTTYPE = 1;
				}
				getDBHelper().setInt("key_zxg_sorttype", DataModule.G_ZXG_SORTTYPE);
				doSort();
			} else if (mCurrParamIndex == 1) {

				if (DataModule.G_ZXG_SORTTYPE == 2) {
					DataModule.G_ZXG_SORTTYPE = -2;
				} else if (DataModule.G_ZXG_SORTTYPE == -2) {
					DataModule.G_ZXG_SORTTYPE = 0;
				} else {
					DataModule.G_ZXG_SORTTYPE = 2;
				}
				getDBHelper().setInt("key_zxg_sorttype", DataModule.G_ZXG_SORTTYPE);
				doSort();
			} else if (mCurrParamIndex == 2) {

				if (DataModule.G_ZXG_SORTTYPE == 3) {
					DataModule.G_ZXG_SORTTYPE = -3;
				} else if (DataModule.G_ZXG_SORTTYPE == -3) {
					DataModule.G_ZXG_SORTTYPE = 0;
				} else {
					DataModule.G_ZXG_SORTTYPE = 3;
				}
				getDBHelper().setInt("key_zxg_sorttype", DataModule.G_ZXG_SORTTYPE);
				doSort();
			}
		}
	}
	/**
	 * Clears the right-hand arrow on the other two headers and sets a rise or fall arrow on the
	 * given one from the sign of the sort type; null clears all three.
	 */
	private void resetSortView(TextView tv) {
		if (tv == null) {
			mTvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mTvRatio.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mTvZDF.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else if (tv.equals(mTvPrice)) {
			mTvRatio.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mTvZDF.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			if (DataModule.G_ZXG_SORTTYPE == 4) {
				mTvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_rise, 0);
			} else if (DataModule.G_ZXG_SORTTYPE == -4) {
				mTvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_fall, 0);
			}
		} else if (tv.equals(mTvRatio)) {
			mTvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mTvZDF.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			if (DataModule.G_ZXG_SORTTYPE == 5) {
				mTvRatio.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_rise, 0);
			} else if (DataModule.G_ZXG_SORTTYPE == -5) {
				mTvRatio.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_fall, 0);
			}
		} else if (tv.equals(mTvZDF)) {
			mTvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mTvRatio.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// For the third header, an arrow shows only when the sort type matches the current
			// index; for example, index 1 with type 1 clears it.
			if (mCurrParamIndex == 0) {
				if (DataModule.G_ZXG_SORTTYPE == 1) {
					mTvZDF.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_rise, 0);
				} else if (DataModule.G_ZXG_SORTTYPE == -1) {
					mTvZDF.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_fall, 0);
				} else {
					mTvZDF.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
			} else if (mCurrParamIndex == 1) {
				if (DataModule.G_ZXG_SORTTYPE == 2) {
					mTvZDF.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_rise, 0);
				} else if (DataModule.G_ZXG_SORTTYPE == -2) {
					mTvZDF.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_fall, 0);
				} else {
					mTvZDF.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
			} else if (mCurrParamIndex == 2) {
				if (DataModule.G_ZXG_SORTTYPE == 3) {
					mTvZDF.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_rise, 0);
				} else if (DataModule.G_ZXG_SORTTYPE == -3) {
					mTvZDF.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_fall, 0);
				} else {
					mTvZDF.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
			}
		}
	}
	/**
	 * Both branches refill mLstGoods from OptionalInfo; a nonzero type updates the arrows and then
	 * sorts, while 0 keeps OptionalInfo's order and clears all arrows.
	 */
	private void doSort() {
		if (DataModule.G_ZXG_SORTTYPE != 0) {
			mLstGoods.clear();
			mOptionalInfo = DataModule.getInstance().getOptionalInfo();
			mLstGoods.addAll(mOptionalInfo.getAllGoods());

			if (DataModule.G_ZXG_SORTTYPE == 4 || DataModule.G_ZXG_SORTTYPE == -4) {
				resetSortView(mTvPrice);
			} else if (DataModule.G_ZXG_SORTTYPE == 5 || DataModule.G_ZXG_SORTTYPE == -5) {
				resetSortView(mTvRatio);
			} else if (DataModule.G_ZXG_SORTTYPE == 1 || DataModule.G_ZXG_SORTTYPE == -1 || 
					DataModule.G_ZXG_SORTTYPE == 2 || DataModule.G_ZXG_SORTTYPE == -2 ||
					DataModule.G_ZXG_SORTTYPE == 3 || DataModule.G_ZXG_SORTTYPE == -3) {
				resetSortView(mTvZDF);
			}

			// Collections.sort is a stable sort, so entries that compare equal keep their
			// OptionalInfo order.
			Collections.sort(mLstGoods, new GoodsComparator(DataModule.G_ZXG_SORTTYPE));
		} else {
			resetSortView(null);

			mOptionalInfo = DataModule.getInstance().getOptionalInfo();
			mLstGoods.clear();
			mLstGoods.addAll(mOptionalInfo.getAllGoods());
		}

		// mAdapter is null only when initPage found no list view.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Reads mLstGoods directly, so any change to that list must be followed by
	 * notifyDataSetChanged; item ids are just positions.
	 */
	private class ZXGListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mLstGoods.size();
		}

		@Override
		public Object getItem(int position) {
			return mLstGoods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every field below is rewritten on each call, so no
			// text from an earlier row stays behind.
			if(convertView == null){
				convertView = View.inflate(getContext(), R.layout.layout_loanhome_listitem, null);
			}

			Goods g = (Goods) getItem(position);

			TextView tvName = (TextView) convertView.findViewById(R.id.item_tv_stockname);
			tvName.setText(g.getGoodsName());

			TextView tvCode = (TextView) convertView.findViewById(R.id.item_tv_stockcode);
			tvCode.setText(g.getGoodsCode());

			TextView tvPrice = (TextView) convertView.findViewById(R.id.item_tv_price);
			tvPrice.setText(g.getPrice());

			TextView tvRatio = (TextView) convertView.findViewById(R.id.item_tv_ratio);
			// A "--" ratio shows gray "--%"; a numeric ratio of 0 shows a fixed gray label; any
			// other value shows in the ratio color with "%" added.
			if (g.getRatio().equals("--")) { 
				tvRatio.setTextColor(getResources().getColor(R.color.txt_gray));
				tvRatio.setText("--%");
			 }else {
				if (g.getRatioVal() == 0) {
					tvRatio.setTextColor(getResources().getColor(R.color.txt_gray));
					tvRatio.setText("非标的券");
				} else {
					tvRatio.setTextColor(getResources().getColor(R.color.txt_ratio));
					tvRatio.setText(g.getRatio() + "%");
				}
			}

			// A single value drives both the price text color and the third cell's background,
			// through FontUtils.
			float zd = g.getZDVal();
			int color = FontUtils.getColorByZD(zd);

			TextView tvZDF = (TextView) convertView.findViewById(R.id.item_tv_zdf);
			// Index 0 shows getZDF with "%", and index 1 shows getZD, each with "+" added when zd
			// > 0 (for example zd 0.5 at index 1 gives "+" plus getZD()); index 2 shows getAmount
			// with no sign.
			if (mCurrParamIndex == 0) {
				if (zd > 0) {
					tvZDF.setText("+" + g.getZDF() + "%");
				} else {
					tvZDF.setText(g.getZDF() + "%");
				}
			} else if (mCurrParamIndex == 1) {
				if (zd > 0) {
					tvZDF.setText("+" + g.getZD());
				} else {
					tvZDF.setText(g.getZD());
				}
			} else if (mCurrParamIndex == 2) {
				tvZDF.setText(g.getAmount());
			}

			// Tapping any row's third cell moves the mode 0→1→2→0, saves it, and relabels the
			// header. The sort type is left unchanged, so the order stays the same; resetSortView
			// then shows an arrow only if the type matches the new index. notifyDataSetChanged
			// redraws every row in the new mode.
			tvZDF.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mCurrParamIndex++;
					if(mCurrParamIndex > S_PARAM_VALUES.length - 1){
						mCurrParamIndex = 0;
					}
					mOptionalInfo.save(getDBHelper(), "key_optional_param", S_PARAM_VALUES[mCurrParamIndex]);
					mTvZDF.setText(S_PARAM_NAMES[mCurrParamIndex]);
					if (DataModule.G_ZXG_SORTTYPE == 3 || DataModule.G_ZXG_SORTTYPE == -3
							|| DataModule.G_ZXG_SORTTYPE == 1 || DataModule.G_ZXG_SORTTYPE == -1
							|| DataModule.G_ZXG_SORTTYPE == 2 || DataModule.G_ZXG_SORTTYPE == -2) {
						resetSortView(mTvZDF);
					}
					
				    notifyDataSetChanged();
				}
			});

			// The price color comes from the zd sign, not from the price value itself.
			tvPrice.setTextColor(color);
			tvZDF.setBackgroundResource(FontUtils.getBgByZD(zd));

			return convertView;
		}
	}
}
