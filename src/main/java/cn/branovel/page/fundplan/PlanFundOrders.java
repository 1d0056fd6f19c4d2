/*
 * Shows a dated, paged list of fund-plan entrust records and opens a detail view for a tapped row.
 * The start and end date labels, the query button, page resume and the refresh menu item all lead
 * to requestData, which empties the list and asks for the first page. The footer asks for the next
 * page. updateFromTrade appends each page to mLstData, the list the adapter reads. It also keeps
 * the label/key pairs from the first page, which row clicks use to build the detail list. While a
 * request runs, the title bar's refresh slot shows an animation instead of the button.
 */
package cn.branovel.page.fundplan;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.branovel.R;
import cn.branovel.data.NameValuePair;
import cn.branovel.http.trade.pkg.PlanFundQueryOrdersPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuCustomItem;
import com.gallenia.libs.bar.BarMenuGroupItem;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基金计划委托记录
 */
public class PlanFundOrders extends PageImpl {

	private ListView mListView = null;
	private MySimpleAdapter mAdapter = null;
	private Calendar mStartCalendar = null;
	private Calendar mEndCalendar = null;
	/**
	 * Rows the adapter shows. requestData clears it and each response page is appended, so its
	 * size also serves as the start offset for the next page.
	 */
	private List<Map<String, String>> mLstData = new ArrayList<Map<String, String>>();
	private TextView mTvStartDate = null;
	private TextView mTvEndDate = null;
	private TextView mTvQuery = null;
	private String mStartDate = "";
	private String mEndDate = "";
	private BarMenuGroupItem mRefreshItem = null;
	private AnimationDrawable mAnimRefresh = null;

	private TextView mTvFooterView = null;

	/**
	 * Label/key pairs from the first response after a reset. Each pair's value is used as a key
	 * into a row map when a row is opened.
	 */
	private List<NameValuePair> mLstPairs = new ArrayList<NameValuePair>();

	@Override
	protected void initPage() {
		setContentView(R.layout.layout_planfundorders);

		mTvStartDate = (TextView) findViewById(R.id.datebar_tv_startdate);
		mStartCalendar = Calendar.getInstance();
		mEndCalendar = Calendar.getInstance();
		if (mTvStartDate != null) {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
			// 默认设置7天前作为起始日期
			int date = mStartCalendar.get(Calendar.DATE) - 7;
			mStartCalendar.set(Calendar.DATE, date);
			mStartDate = sDateFormat.format(mStartCalendar.getTime());
			mTvStartDate.setText(mStartDate);
			mTvStartDate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// requestOrders reads the dates back from the text views, not from the
					// calendars. A chosen date takes effect on the next query.
					showDateChooseDlg("yyyyMMdd", mStartCalendar,
							mTvStartDate);
				}
			});
		}

		mTvEndDate = (TextView) findViewById(R.id.datebar_tv_enddate);
		if (mTvEndDate != null) {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
			mEndDate = sDateFormat.format(mEndCalendar.getTime());
			mTvEndDate.setText(mEndDate);
			mTvEndDate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showDateChooseDlg("yyyyMMdd", mEndCalendar, mTvEndDate);
				}
			});
		}

		mTvQuery = (TextView) findViewById(R.id.datebar_tv_query);
		if (mTvQuery != null) {
			mTvQuery.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					requestData();
				}
			});
		}

		mListView = (ListView) findViewById(R.id.planfundorders_listview);
		if (mListView != null) {
			// A tap on the footer loads the next page rather than reloading.
			View footerview = View.inflate(getContext(),
					R.layout.layout_footer, null);
			footerview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The offset is the number of rows already held. With 20 rows loaded, the next
					// request starts at 20.
					requestOrders(mLstData.size());
				}
			});
			mTvFooterView = (TextView) footerview
					.findViewById(R.id.listview_tv_footer);
			mListView.addFooterView(footerview);
			// The key array and the id array pair up by position: each response field is bound to
			// the item view at the same index.
			mAdapter = new MySimpleAdapter(
					getActivity(),
					mLstData,
					R.layout.layout_planfundorders_listitem,
					new String[] { "fund_code", "fund_name",
							"entrust_balance", "deal_flag_name", "start_date",
							"end_date" },
					new int[] { R.id.item_tv_fundcode, R.id.item_tv_fundname,
							R.id.item_tv_entrust_balance,
							R.id.item_tv_deal_flagname, R.id.item_tv_start_date,
							R.id.item_tv_end_date });
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int index, long arg3) {
					// No header views are added, so the click index is used directly as the row
					// index in mLstData.
					Map<String, String> item = (Map<String, String>) mLstData
							.get(index);
					ArrayList<NameValuePair> lst = new ArrayList<NameValuePair>();
					// Turns each stored pair into a display pair. The label is kept and the value
					// is replaced by that row's field, so the detail view shows this row's data.
					for (int i = 0; i < mLstPairs.size(); i++) {
						NameValuePair pair = mLstPairs.get(i);
						lst.add(new NameValuePair(pair.getName(), item.get(pair
								.getValue())));
					}
					gotoRecordDetail("委托记录详情", lst);
				}
			});

			mNoDataSwitcher = (ViewSwitcher) findViewById(R.id.planfundorders_viewswitcher);
			// The switcher replaces the list whenever the adapter has no rows, including right
			// after requestData clears it.
			mListView.setEmptyView(mNoDataSwitcher);
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void updateFromTrade(TradePackageImpl tradePack) {
		if (tradePack instanceof PlanFundQueryOrdersPackage) {
			// The no-data progress is dismissed before the error check, so a failed query also
			// stops the indicator.
			dismissNoDataProgress();
		}
		if (tradePack.getErrCode() != 0) {
			showTip(tradePack.getErrMsg());
			return;
		}
		if (tradePack instanceof PlanFundQueryOrdersPackage) {
			// Pages are appended, never replaced. Only requestData starts a fresh list.
			mLstData.addAll(tradePack.getResponseData());
			// Pairs are taken once per reset, so later pages do not add duplicates.
			if (mLstPairs.isEmpty()) {
				mLstPairs.addAll(tradePack.getPairs());
			}
			// The footer is shown only while the response reports more rows, which stops paging at
			// the last page.
			if (tradePack.hasMore()) {
				mTvFooterView.setVisibility(View.VISIBLE);
			} else {
				mTvFooterView.setVisibility(View.GONE);
			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * getView only delegates to SimpleAdapter, so rows render exactly as the from/to binding
	 * defines.
	 */
	class MySimpleAdapter extends SimpleAdapter {

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			return view;
		}

	}

	@Override
	public void requestData() {
		// Both lists are cleared and the adapter notified before the request, so old rows vanish
		// at once and the request starts at offset 0.
		mLstData.clear();
		mLstPairs.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		requestOrders(mLstData.size());
	}

	/** 请求委托记录 */
	private void requestOrders(final int startNum) {
		showNoDataProgress();
		// Dates are read from the labels at every request, so the footer's next page uses whatever
		// dates are shown at that moment.
		mStartDate = mTvStartDate.getText().toString();
		mEndDate = mTvEndDate.getText().toString();
		Map<String, String> paramMap = new HashMap<String, String>();
		// The other filters are sent as empty strings. Only the date range narrows the query.
		paramMap.put("ta_code", "");
		paramMap.put("fund_code", "");
		paramMap.put("start_date", mStartDate);
		paramMap.put("end_date", mEndDate);
		paramMap.put("agreement_no", "");
		paramMap.put("withdraw_flag", "");
		requestTrade((short) 3417, paramMap, startNum);
	}

	@Override
	protected void onPageResume() {
		super.onPageResume();
		requestData();
	}

	@Override
	public boolean needPauseAndResumeWhenSwitch() {
		return false;
	}

	@Override
	public void showProgress() {
		// Once the title bar menu exists, the refresh slot switches to item 3, the animation.
		// Before that, progress is forwarded to a parent PageImpl or to the base class.
		if (mRefreshItem != null) {
			mRefreshItem.showItem(3);
			if (mAnimRefresh != null) {
				mAnimRefresh.start();
			}
		} else {
			if (getParent() instanceof PageImpl) {
				PageImpl parentPage = (PageImpl) getParent();
				parentPage.showProgress();
			} else {
				super.showProgress();
			}
		}
	}

	@Override
	public void dismissProgress() {
		if (mRefreshItem != null) {
			// Switches back to item 2, the refresh button, and stops the animation that
			// showProgress started.
			mRefreshItem.showItem(2);
			if (mAnimRefresh != null) {
				mAnimRefresh.stop();
			}
		} else {
			if (getParent() instanceof PageImpl) {
				PageImpl parentPage = (PageImpl) getParent();
				parentPage.dismissProgress();
			} else {
				super.dismissProgress();
			}
		}
	}

	@Override
	public void onPageBarMenuItemSelected(int barid, BarMenuItem menuitem) {
		// The ids match the items built in onCreatePageBarMenu: 0 is back, 2 is refresh and 4 is
		// search. Item 1, the title, and item 3, the animation, do nothing here.
		if (menuitem.getItemId() == 0) {
			finish();
		} else if (menuitem.getItemId() == 2) {
			requestData();
		} else if (menuitem.getItemId() == 4) {
			searchStock();
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barid, BarMenu menu) {
		BarMenuImgItem barItemLeft = new BarMenuImgItem(
				0, R.drawable.btn_back);
		barItemLeft.setTag(TitleBar.Position.LEFT);
		menu.addItem(barItemLeft);

		BarMenuTextItem barItem = new BarMenuTextItem(
				1, "委托记录");
		barItem.setTag(TitleBar.Position.CENTER);
		barItem.setTextSize(18);
		menu.addItem(barItem);

		// 刷新按钮与刷新动画共用一个位置，按加载状态切换显示
		mRefreshItem = new BarMenuGroupItem();
		BarMenuImgItem refreshItem = new BarMenuImgItem(
				2, R.drawable.btn_refresh);
		mRefreshItem.addItem(refreshItem);
		BarMenuCustomItem barCustomItem = new BarMenuCustomItem(
				3);
		ImageView imageView = new ImageView(getActivity());
		imageView.setImageResource(R.drawable.anim_refresh);
		// The drawable is kept so showProgress and dismissProgress can start and stop the
		// animation without finding the view again.
		mAnimRefresh = (AnimationDrawable) imageView.getDrawable();
		barCustomItem.setCustomView(imageView);
		mRefreshItem.addItem(barCustomItem);
		mRefreshItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(mRefreshItem);

		BarMenuImgItem searchItem = new BarMenuImgItem(
				4, R.drawable.btn_search);
		searchItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(searchItem);

		return true;
	}
}
