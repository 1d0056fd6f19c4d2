/*
 * Shows a paged list of delivery orders for a date range picked in a date bar, which starts as
 * seven days ago through today. requestData resets the rows and field-name pairs and asks for the
 * first page, while the list footer asks for the next page; both go through requestDeliveryOrders,
 * which reads the dates from the text views and sends trade request 3211. Replies land in
 * updateFromTrade, which appends rows, stores the field-name pairs once per query, shows or hides
 * the footer and refreshes the adapter. Tapping a row turns those pairs into labelled values for a
 * detail page, and the title bar's refresh button swaps with an animated spinner during progress.
 */
package cn.branovel.page.trade;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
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
import cn.branovel.http.trade.pkg.QueryDeliveryOrdersPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;
import cn.branovel.page.utils.FontUtils;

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

public class DeliveryOrdersPage extends PageImpl {

	private ListView mListView = null;

	private MySimpleAdapter mAdapter = null;

	private Calendar mStartCalendar = null;

	private Calendar mEndCalendar = null;

	/**
	 * Backing list handed to the adapter itself, so every change here must be followed by
	 * notifyDataSetChanged to reach the screen.
	 */
	private List<Map<String, String>> mLstData = new ArrayList<Map<String, String>>();

	private TextView mTvStartDate = null;

	private TextView mTvEndDate = null;

	private TextView mTvQuery = null;

	/**
	 * Refreshed from the date text views at each request, so the query uses whatever the views
	 * show at that moment.
	 */
	private String mStartDate = "";

	private String mEndDate = "";

	private BarMenuGroupItem mRefreshItem = null;

	private AnimationDrawable mAnimRefresh = null;

	private TextView mTvFooterView = null;
	
	/**
	 * Each pair holds a display label as name and a row-map key as value; filled from the first
	 * reply after each reset.
	 */
	private List<NameValuePair> mLstPairs = new ArrayList<>();

	@Override
	protected void initPage() {
		setContentView(R.layout.layout_deliveryorderspage);

		// 日期选择控件
		mTvStartDate = (TextView) findViewById(R.id.datebar_tv_startdate);
		mStartCalendar = Calendar.getInstance();
		mEndCalendar = Calendar.getInstance();

		if (mTvStartDate != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			int iDay = mStartCalendar.get(Calendar.DATE);
			// Calendar is lenient by default, so going below day 1 rolls into the previous month;
			// on the 3rd, 3 - 7 = -4 gives the 27th of a preceding 31-day month.
			mStartCalendar.set(Calendar.DATE, iDay - 7);
			mStartDate = sdf.format(mStartCalendar.getTime());
			mTvStartDate.setText(mStartDate);
			mTvStartDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDateChooseDlg("yyyyMMdd", mStartCalendar, mTvStartDate);
				}
			});
		}

		mTvEndDate = (TextView) findViewById(R.id.datebar_tv_enddate);
		if (mTvEndDate != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			mEndDate = sdf.format(mEndCalendar.getTime());
			mTvEndDate.setText(mEndDate);
			mTvEndDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDateChooseDlg("yyyyMMdd", mEndCalendar, mTvEndDate);
				}
			});

		}

		mTvQuery = (TextView) findViewById(R.id.datebar_tv_query);
		if (mTvQuery != null) {
			mTvQuery.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestData();
				}
			});
		}

		mListView = (ListView) findViewById(R.id.deliveryorderspage_listview);
		if (mListView != null) {
			View vFooter = View.inflate(getContext(),
					R.layout.layout_footer, null);
			vFooter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row count is the start offset of the next page, e.g. with 20 rows loaded
					// the request starts at 20.
					requestDeliveryOrders(mLstData.size());
				}
			});
			mTvFooterView = (TextView) vFooter
					.findViewById(R.id.listview_tv_footer);
			mListView.addFooterView(vFooter);
			mAdapter = new MySimpleAdapter(getActivity(), mLstData,
					R.layout.layout_deliveryorderspage_listitem, new String[] {
							"sec_code", "sec_name", "entrust_name",
							"business_amt", "business_price", "business_date",
							"business_time" }, new int[] {
							R.id.item_tv_stockcode, R.id.item_tv_stockname,
							R.id.item_tv_entrust_name, R.id.item_tv_entrust_amt,
							R.id.item_tv_entrust_price,
							R.id.item_tv_entrust_date,
							R.id.item_tv_entrust_time });
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// No header views are added, so the position indexes mLstData directly.
					Map<String, String> item = mLstData.get(position);
					ArrayList<NameValuePair> lstPairs = new ArrayList<NameValuePair>();
					for (int i = 0; i < mLstPairs.size(); i++) {
						NameValuePair pair = mLstPairs.get(i);
						// Looks up the row value under the pair's key; a key absent from the row
						// gives a null value next to its label.
						lstPairs.add(new NameValuePair(pair.getName(), item
								.get(pair.getValue())));
					}
					gotoRecordDetail("交割单记录详情", lstPairs);
				}
			});

			mNoDataSwitcher = (ViewSwitcher) findViewById(R.id.deliveryorderspage_viewswitcher);
			// The switcher stands in for the list whenever the adapter has no rows.
			mListView.setEmptyView(mNoDataSwitcher);
		}

		bindBar(R.id.mainpage_titlebar);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void updateFromTrade(TradePackageImpl response) {
		// Ends the loading state before the error check, so a failed reply clears it as well.
		if(response instanceof QueryDeliveryOrdersPackage){
			dismissNoDataProgress();
		}
		if (response.getErrCode() != 0) {
			showTip(response.getErrMsg());
		} else {
			if (response instanceof QueryDeliveryOrdersPackage) {
				QueryDeliveryOrdersPackage resp = (QueryDeliveryOrdersPackage) response;
				mLstData.addAll(resp.getResponseData());
				// Paging replies carry the same pairs, so they are only taken when empty;
				// requestData clears them so a new query loads them again.
				if(mLstPairs.isEmpty()){
					mLstPairs.addAll(resp.getPairs());
				}

				// The footer, and so the way to load more, is only offered while the server
				// reports more rows.
				if (resp.hasMore()) {
					mTvFooterView.setVisibility(View.VISIBLE);
				} else {
					mTvFooterView.setVisibility(View.GONE);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void requestData() {
		// Stale rows are cleared and the list redrawn before the request, so the first page starts
		// at offset 0.
		mLstData.clear();
		mLstPairs.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		requestDeliveryOrders(mLstData.size());
	}

	private void requestDeliveryOrders(int pos) {
		showNoDataProgress();
		mStartDate = mTvStartDate.getText().toString();
		mEndDate = mTvEndDate.getText().toString();
		Map<String, String> mapData = new HashMap<String, String>();
		mapData.put("start_date", mStartDate);
		mapData.put("end_date", mEndDate);
		// The position is passed on as the paging start offset for this request.
		requestTrade((short) 3211, mapData,
				pos);
	}

	@Override
	protected void onPageResume() {
		super.onPageResume();
		// Every resume reruns the query from the first page, dropping any pages loaded before.
		requestData();
	}

	@Override
	public boolean needPauseAndResumeWhenSwitch() {
		return false;
	}

	@Override
	public void showProgress() {
		if (mRefreshItem != null) {
			// Shows the spinner item, id 3, in the refresh group; before the bar menu exists this
			// falls back to the page's own progress.
			mRefreshItem.showItem(3);
			if (mAnimRefresh != null)
				mAnimRefresh.start();
		} else {
			super.showProgress();
		}
	}

	@Override
	public void dismissProgress() {
		if (mRefreshItem != null) {
			// Puts the refresh button, id 2, back in place of the spinner.
			mRefreshItem.showItem(2);
			if (mAnimRefresh != null)
				mAnimRefresh.stop();
		} else {
			super.dismissProgress();
		}
	}

	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		// Ids match those built in onCreatePageBarMenu: 0 back, 2 refresh, 4 search; the title (1)
		// and spinner (3) do nothing.
		if (menuitem.getItemId() == 0) {
			finish();
		} else if (menuitem.getItemId() == 2) {
			requestData();
		} else if (menuitem.getItemId() == 4) {
			searchStock();
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		BarMenuImgItem item0 = new BarMenuImgItem(0, R.drawable.btn_back);
		item0.setTag(TitleBar.Position.LEFT);
		menu.addItem(item0);
		BarMenuTextItem item1 = new BarMenuTextItem(1, "交割单");
		item1.setTag(TitleBar.Position.CENTER);
		item1.setTextSize(18);
		menu.addItem(item1);

		mRefreshItem = new BarMenuGroupItem();
		BarMenuImgItem item2 = new BarMenuImgItem(2, R.drawable.btn_refresh);
		mRefreshItem.addItem(item2);

		BarMenuCustomItem item3 = new BarMenuCustomItem(3);
		ImageView iv = new ImageView(getActivity());
		iv.setImageResource(R.drawable.anim_refresh);
		// The cast needs anim_refresh to be an animation-list drawable; the reference is kept so
		// progress can start and stop it.
		mAnimRefresh = (AnimationDrawable) iv.getDrawable();
		item3.setCustomView(iv);
		mRefreshItem.addItem(item3);
		mRefreshItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(mRefreshItem);

		BarMenuImgItem item4 = new BarMenuImgItem(4, R.drawable.btn_search);
		item4.setTag(TitleBar.Position.RIGHT);
		menu.addItem(item4);

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The search key opens stock search and is reported as handled; other keys go to the
		// page's default handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			searchStock();
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Adds keyword-based coloring of the entrust name on top of the plain key-to-view binding.
	 */
	class MySimpleAdapter extends SimpleAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// The item is the row map from mLstData at this position.
			Map<String, String> item = (Map<String, String>) getItem(position);
			TextView tvEntrustName = (TextView) view
					.findViewById(R.id.item_tv_entrust_name);
			String entrustName = item.get("entrust_name");
			// Color is chosen from the entrust name text, so rows of different entrust kinds can
			// be told apart at a glance.
			tvEntrustName.setTextColor(FontUtils
					.getColorByKeyWords(entrustName));

			return view;
		}

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

	}
}
