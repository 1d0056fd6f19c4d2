/*
 * Queries order records (trade request 3405) for a date range and shows the results page by page;
 * tapping a row opens a detail page built from label/key pairs that a response supplies. The range
 * starts seven days before today and ends today, both in yyyyMMdd, and the user can change either
 * date through a date dialog. requestOrders reads both dates back from their text views on each
 * call, so the text views hold the range used in queries. mLstData backs the adapter and its size
 * is the paging offset. Resume, the query button and the refresh button all clear the list and
 * start again from offset 0.
 */
package cn.branovel.page.fundopen;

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
import cn.branovel.http.trade.pkg.OpenFundQueryOrdersPackage;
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

public class OpenFundOrders extends PageImpl {
	private ListView mListView = null;
	private MySimpleAdapter mAdapter = null;
	/**
	 * Passed to showDateChooseDlg along with the text view it fills.
	 */
	private Calendar mStartCalendar = null;
	private Calendar mEndCalendar = null;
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
	 * Detail layout from a response: each name is a display label and each value is the key of the
	 * matching field in a row map.
	 */
	private List<NameValuePair> mLstPairs = new ArrayList<NameValuePair>();

	@Override
	protected void initPage() {
		setContentView(R.layout.layout_openfundorders);

		mTvStartDate = (TextView) findViewById(R.id.datebar_tv_startdate);
		mStartCalendar = Calendar.getInstance();
		mEndCalendar = Calendar.getInstance();
		if (mTvStartDate != null) {
			SimpleDateFormat simpledate = new SimpleDateFormat("yyyyMMdd");
			int date = mStartCalendar.get(Calendar.DATE);
			// Calendar's default lenient mode carries a day below 1 into the previous month; for
			// example, the 3rd of March minus 7 gives day -4, which becomes the 24th of February
			// in a non-leap year.
			mStartCalendar.set(Calendar.DATE, date - 7);
			mStartDate = simpledate.format(mStartCalendar.getTime());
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
			SimpleDateFormat simpledate = new SimpleDateFormat("yyyyMMdd");
			mEndDate = simpledate.format(mEndCalendar.getTime());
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

		mListView = (ListView) findViewById(R.id.openfundorders_listview);
		if (mListView != null) {
			View footerView = View.inflate(getContext(), R.layout.layout_footer,
					null);
			footerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Next page starts after the rows already loaded.
					requestOrders(mLstData.size());
				}
			});
			mTvFooterView = (TextView) footerView
					.findViewById(R.id.listview_tv_footer);
			mListView.addFooterView(footerView);

			mAdapter = new MySimpleAdapter(
					getActivity(),
					mLstData,
					R.layout.layout_openfundorders_listitem,
					new String[] { "fund_code", "fund_name", "entrust_name",
							"entrust_amt", "entrust_balance", "entrust_date",
							"entrust_time" },
					new int[] { R.id.item_tv_fundcode, R.id.item_tv_fundname,
							R.id.item_tv_entrust_name, R.id.item_tv_entrust_amt,
							R.id.item_tv_entrust_balance,
							R.id.item_tv_entrust_date, R.id.item_tv_entrust_time });
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int index, long arg3) {
					// Pairs each stored label with this row's value for its key, giving the detail
					// page label/value rows.
					Map<String, String> map = mLstData.get(index);
					ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
					for (int i = 0; i < mLstPairs.size(); i++) {
						NameValuePair p = mLstPairs.get(i);
						pairs.add(new NameValuePair(p.getName(), map.get(p
								.getValue())));
					}
					gotoRecordDetail("委托记录详情", pairs);
				}
			});
			mNoDataSwitcher = (ViewSwitcher) findViewById(R.id.openfundorders_viewswitcher);
			mListView.setEmptyView(mNoDataSwitcher);
		}
		bindBar(R.id.mainpage_titlebar);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void updateFromTrade(TradePackageImpl pkg) {
		if (pkg instanceof OpenFundQueryOrdersPackage) {
			// Ends the loading indicator started in requestOrders, before the error check, so it
			// also stops on failure.
			dismissNoDataProgress();
		}
		if (pkg.getErrCode() != 0) {
			showTip(pkg.getErrMsg());
			return;
		}
		if (pkg instanceof OpenFundQueryOrdersPackage) {
			mLstData.addAll(pkg.getResponseData());
			// Filled only while empty; requestData clears it, so each new query takes its layout
			// from its first response.
			if (mLstPairs.isEmpty()) {
				mLstPairs.addAll(pkg.getPairs());
			}
			if (pkg.hasMore()) {
				mTvFooterView.setVisibility(View.VISIBLE);
			} else {
				mTvFooterView.setVisibility(View.GONE);
			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void requestData() {
		mLstData.clear();
		// Both lists are cleared so the query restarts at offset 0 and the detail layout is
		// re-read.
		mLstPairs.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		requestOrders(mLstData.size());
	}

	private void requestOrders(int startNum) {
		showNoDataProgress();
		// Reads the dates from the text views each time, so a date picked in the dialog takes
		// effect on the next request, including footer paging.
		mStartDate = mTvStartDate.getText().toString();
		mEndDate = mTvEndDate.getText().toString();
		Map<String, String> data = new HashMap<String, String>();
		data.put("ta_code", "");
		data.put("fund_code", "");
		data.put("start_date", mStartDate);
		data.put("end_date", mEndDate);
		data.put("entrust_no", "");
		data.put("withdraw_flag", "");
		requestTrade((short) 3405, data,
				startNum);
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
	}

	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		// Ids come from onCreatePageBarMenu: 0 is back, 2 is refresh and 4 is search.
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
		BarMenuImgItem item1 = new BarMenuImgItem(0,
				R.drawable.btn_back);
		item1.setTag(TitleBar.Position.LEFT);
		menu.addItem(item1);

		BarMenuTextItem item12 = new BarMenuTextItem(1,
				"委托记录");
		item12.setTag(TitleBar.Position.CENTER);
		item12.setTextSize(18);
		menu.addItem(item12);

		// Group holding refresh button 2 and animated view 3, switched by showProgress and
		// dismissProgress.
		mRefreshItem = new BarMenuGroupItem();
		BarMenuImgItem item11 = new BarMenuImgItem(2,
				R.drawable.btn_refresh);
		mRefreshItem.addItem(item11);
		BarMenuCustomItem item2 = new BarMenuCustomItem(
				3);
		ImageView iv = new ImageView(getActivity());
		iv.setImageResource(R.drawable.anim_refresh);
		mAnimRefresh = (AnimationDrawable) iv.getDrawable();
		item2.setCustomView(iv);
		mRefreshItem.addItem(item2);
		mRefreshItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(mRefreshItem);

		BarMenuImgItem item31 = new BarMenuImgItem(4,
				R.drawable.btn_search);
		item31.setTag(TitleBar.Position.RIGHT);
		menu.addItem(item31);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		// The hardware search key does the same thing as search item 4 and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			searchStock();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * Sets the colour of the entrust_name text from the keywords in its value through FontUtils;
	 * all other fields are bound by SimpleAdapter.
	 */
	class MySimpleAdapter extends SimpleAdapter {

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			Map<String, String> map = (Map<String, String>) getItem(position);

			TextView tvEntrustName = (TextView) v
					.findViewById(R.id.item_tv_entrust_name);
			String entrustName = map.get("entrust_name");
			tvEntrustName.setTextColor(FontUtils.getColorByKeyWords(entrustName));
			return v;
		}
	}
}
