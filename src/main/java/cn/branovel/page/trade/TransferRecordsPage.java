/*
 * Shows a paged list of transfer records between bank and securities accounts for a date range
 * picked in a date bar, which defaults to the seven days up to today. The query button, the
 * refresh item and each page resume all go through requestData, which empties the list and
 * requests rows from offset zero; the list footer requests the next page, starting at the current
 * row count. Replies arrive in updateFromTrade, which appends rows, keeps the label pairs of the
 * first reply, and shows the footer only while more rows remain. Tapping a row pairs each label
 * with that row's value and opens a detail page.
 */
package cn.branovel.page.trade;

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
import cn.branovel.http.trade.pkg.QueryTransfersPackage;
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

public class TransferRecordsPage extends PageImpl {

	private ListView mListView = null;
	private MySimpleAdapter mAdapter = null;
	/**
	 * Rows shown by the list, one map per record; the adapter reads this same list, so each change
	 * to it is followed by notifyDataSetChanged.
	 */
	private List<Map<String, String>> mLstData = new ArrayList<Map<String, String>>();
	private Calendar mStartCalendar = null;
	private Calendar mEndCalendar = null;
	private TextView mTvStartDate = null;
	private TextView mTvEndDate = null;
	private TextView mTvQuery = null;
	private String mStartDate = "";
	private String mEndDate = "";
	private BarMenuGroupItem mRefreshItem = null;
	private AnimationDrawable mAnimRefresh = null;
	private TextView mTvFooterView = null;
	/**
	 * Label pairs taken from the first reply after each reset; each pair's value names the row key
	 * whose value is shown under that label on the detail page.
	 */
	private List<NameValuePair> mLstPairs = new ArrayList<NameValuePair>();

	@Override
	protected void initPage() {
		setContentView(R.layout.layout_transferrecordspage);

		mStartCalendar = Calendar.getInstance();
		mEndCalendar = Calendar.getInstance();

		mTvStartDate = (TextView) findViewById(R.id.datebar_tv_startdate);
		if (mTvStartDate != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			// default range starts one week back
			int date = mStartCalendar.get(Calendar.DATE);
			// Calendar is lenient by default, so a day number of zero or below rolls back into the
			// previous month, e.g. 3 March minus 7 becomes 24 February in a non-leap year.
			mStartCalendar.set(Calendar.DATE, date - 7);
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

		mListView = (ListView) findViewById(R.id.transferrecordspage_listview);
		if (mListView != null) {
			View footerView = View.inflate(getContext(),
					R.layout.layout_footer, null);
			footerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passing the row count as the start offset fetches the page after the rows
					// already shown, e.g. with 20 rows loaded the next request starts at 20.
					requestTransfers(mLstData.size());
				}
			});
			mTvFooterView = (TextView) footerView
					.findViewById(R.id.listview_tv_footer);
			mListView.addFooterView(footerView);
			mAdapter = new MySimpleAdapter(getActivity(), mLstData,
					R.layout.layout_transferrecordspage_listitem, new String[] {
							"occur_date", "occur_time", "transfer_balance",
							"status_name" }, new int[] { R.id.item_tv_date,
							R.id.item_tv_time, R.id.item_tv_balance,
							R.id.item_tv_status });
			mListView.setAdapter(mAdapter);

			mNoDataSwitcher = (ViewSwitcher) findViewById(R.id.transferrecordspage_viewswitcher);
			mListView.setEmptyView(mNoDataSwitcher);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int index, long arg3) {
					// The index maps straight into mLstData because no header view is added; the
					// footer comes after the last row.
					Map<String, String> map = mLstData.get(index);
					ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
					for (int i = 0; i < mLstPairs.size(); i++) {
						NameValuePair p = mLstPairs.get(i);
						// A pair whose key is absent from the row gets a null value.
						pairs.add(new NameValuePair(p.getName(), map.get(p
								.getValue())));
					}
					gotoRecordDetail("转账流水详情", pairs);
				}

			});
		}
	}

	@Override
	public void updateFromTrade(TradePackageImpl pkg) {
		if (pkg instanceof QueryTransfersPackage) {
			// Progress is dismissed before the error check, so a failed query also ends the
			// loading state.
			dismissNoDataProgress();
		}

		if (pkg.getErrCode() != 0) {
			// On error nothing is appended, so rows from earlier pages stay on screen.
			showTip(pkg.getErrMsg());
		} else {
			if (pkg instanceof QueryTransfersPackage) {
				List<Map<String, String>> data = pkg.getResponseData();
				mLstData.addAll(data);
				// Only the first reply after a reset supplies the pairs; adding them from every
				// page would repeat each label.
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
	}

	@Override
	protected void initData() {

	}

	@Override
	public void requestData() {
		// Both lists are cleared first, so the request starts at offset 0 and the pairs of the
		// next reply are taken afresh.
		mLstData.clear();
		mLstPairs.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		requestTransfers(mLstData.size());
	}

	private void requestTransfers(int startNum) {
		this.showNoDataProgress();
		// The dates are read from the text views rather than the calendars, so the query uses
		// whatever the views show; both views must have been found in initPage.
		mStartDate = mTvStartDate.getText().toString();
		mEndDate = mTvEndDate.getText().toString();
		Map<String, String> data = new HashMap<String, String>();
		data.put("fund_account", "");
		data.put("start_date", mStartDate);
		data.put("end_date", mEndDate);
		// The reply to this request comes back through updateFromTrade.
		requestTrade((short) 3221, data, startNum);
	}

	@Override
	protected void onPageResume() {
		super.onPageResume();
		// Each resume reloads from the first page and drops any further pages loaded before.
		requestData();
	}

	@Override
	public boolean needPauseAndResumeWhenSwitch() {
		return false;
	}

	@Override
	public void showProgress() {
		// mRefreshItem exists only after onCreatePageBarMenu; until then progress goes to the
		// parent page, or to the base page when there is no parent.
		if (mRefreshItem != null) {
			// Item 3 is the animated view built in onCreatePageBarMenu; dismissProgress switches
			// back to item 2, the static refresh button.
			mRefreshItem.showItem(3);
			if (mAnimRefresh != null) {
				mAnimRefresh.start();
			}
		} else if (getParent() != null) {
			PageImpl p = (PageImpl) getParent();
			p.showProgress();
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
		} else if (getParent() != null) {
			PageImpl p = (PageImpl) getParent();
			p.dismissProgress();
		} else {
			super.dismissProgress();
		}
	}

	@Override
	public void onPageBarMenuItemSelected(int actionId, BarMenuItem menuitem) {
		// Ids match those given in onCreatePageBarMenu: 0 goes back, 2 reloads, 4 searches; the
		// title (1) and the animation (3) do nothing.
		if (menuitem.getItemId() == 0) {
			finish();
		} else if (menuitem.getItemId() == 2) {
			requestData();
		} else if (menuitem.getItemId() == 4) {
			searchStock();
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int actionId, BarMenu menu) {
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);

		BarMenuTextItem titleItem = new BarMenuTextItem(1, "转账流水");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);

		mRefreshItem = new BarMenuGroupItem();
		BarMenuImgItem item1 = new BarMenuImgItem(2, R.drawable.btn_refresh);
		mRefreshItem.addItem(item1);
		BarMenuCustomItem item2 = new BarMenuCustomItem(3);
		ImageView iv = new ImageView(getActivity());
		iv.setImageResource(R.drawable.anim_refresh);
		// The cast needs anim_refresh to be an animation-list drawable; showProgress and
		// dismissProgress start and stop it.
		mAnimRefresh = (AnimationDrawable) iv.getDrawable();
		item2.setCustomView(iv);
		mRefreshItem.addItem(item2);

		mRefreshItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(mRefreshItem);

		BarMenuImgItem item3 = new BarMenuImgItem(4, R.drawable.btn_search);
		item3.setTag(TitleBar.Position.RIGHT);
		menu.addItem(item3);

		return true;
	}

	/**
	 * Adds a direction label to each row, on top of the four columns bound through the from and to
	 * arrays.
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
			Map<?, ?> item = (Map<?, ?>) getItem(position);
			String direction = (String) item.get("money_flow");
			TextView tvDirection = (TextView) v
					.findViewById(R.id.item_tv_direction);
			String entrustName;
			// Only the value O gives the securities-to-bank label; any other value, a missing
			// money_flow key included, gives bank-to-securities.
			if ("O".equals(direction)) {
				entrustName = "证券转银行";
			} else {
				entrustName = "银行转证券";
			}
			tvDirection.setText(entrustName);
			// The label picks the colour: securities-to-bank matches a fall keyword in FontUtils
			// and bank-to-securities a rise keyword.
			tvDirection.setTextColor(FontUtils.getColorByKeyWords(entrustName));

			return v;
		}

	}
}
