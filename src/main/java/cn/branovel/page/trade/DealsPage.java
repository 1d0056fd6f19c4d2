/*
 * Lists trade execution records for a date range, with paging and per-record detail. The range
 * defaults to the last seven days. requestData clears the list and asks for trade package 3205
 * from offset zero, and the footer asks for the next page from the current row count.
 * updateFromTrade appends each page, keeps the field label/key pairs from the first reply, and
 * shows the footer only while the server reports more rows. Tapping a row turns those pairs into
 * label/value pairs for the detail page.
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
import cn.branovel.http.trade.pkg.QueryDealsPackage;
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

/**
 * 成交记录
 */
public class DealsPage extends PageImpl
{
	private ListView mListView = null;
	private MySimpleAdapter mAdapter = null;
	private List<Map<String, String>> mLstData = new ArrayList<Map<String, String>>();
	/**
	 * The start calendar is kept after being shifted back seven days, so the date dialog opens on
	 * the shifted day rather than today.
	 */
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
	 * Pairs of display label and row-map key, taken from the first response after each reset. Row
	 * clicks look up each key in the clicked row.
	 */
	private List<NameValuePair> mLstPairs = new ArrayList<NameValuePair>();

	@Override
	protected void initPage()
	{
		setContentView(R.layout.layout_dealspage);
		mStartCalendar = Calendar.getInstance();
		mEndCalendar = Calendar.getInstance();

		mTvStartDate = (TextView) findViewById(R.id.datebar_tv_startdate);
		if (mTvStartDate != null)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			int cur_day = mStartCalendar.get(Calendar.DAY_OF_MONTH);
			// Calendar is lenient by default, so a negative day rolls into the previous month. On
			// the 3rd, 3 - 7 = -4 gives the 26th of a 30-day previous month.
			mStartCalendar.set(Calendar.DAY_OF_MONTH, cur_day - 7);
			mStartDate = sdf.format(mStartCalendar.getTime());
			mTvStartDate.setText(mStartDate);

			mTvStartDate.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showDateChooseDlg("yyyyMMdd", mStartCalendar, mTvStartDate);
				}
			});

		}

		mTvEndDate = (TextView) findViewById(R.id.datebar_tv_enddate);
		if (mTvEndDate != null)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			mEndDate = sdf.format(mEndCalendar.getTime());
			mTvEndDate.setText(mEndDate);
			mTvEndDate.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showDateChooseDlg("yyyyMMdd", mEndCalendar, mTvEndDate);
				}
			});
		}
		mTvQuery = (TextView) findViewById(R.id.datebar_tv_query);
		if (mTvQuery != null)
		{
			mTvQuery.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					requestData();
				}
			});
		}

		mListView = (ListView) findViewById(R.id.dealspage_listview);
		if (mListView != null)
		{
			// 添加尾部
			View mFooterView = View.inflate(getContext(),
					R.layout.layout_footer, null);
			mFooterView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The offset is the number of rows already loaded, so each footer tap appends
					// the next page. With 20 rows shown, it requests from offset 20.
					requestDeals(mLstData.size());
				}
			});
			mTvFooterView = (TextView) mFooterView
					.findViewById(R.id.listview_tv_footer);
			mListView.addFooterView(mFooterView);

			/**
			 * 初始化适配器
			 */
			mAdapter = new MySimpleAdapter(getActivity(), mLstData,
					R.layout.layout_dealspage_listitem, new String[]
					{ "sec_name", "sec_code", "business_amt", "business_price",
							"entrust_name", "business_time", "business_date" },
					new int[]
					{ R.id.item_tv_stockname, R.id.item_tv_stockcode,
							R.id.item_tv_business_amt,
							R.id.item_tv_business_price,
							R.id.item_tv_entrust_name,
							R.id.item_tv_business_time,
							R.id.item_tv_business_date });

			mListView.setAdapter(mAdapter);

			mNoDataSwitcher = (ViewSwitcher) findViewById(R.id.dealspage_viewswitcher);
			// The view switcher replaces the list while it has no rows.
			mListView.setEmptyView(mNoDataSwitcher);

			mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int index, long arg3)
						{
							Map<String, String> map = mLstData.get(index);

							ArrayList<NameValuePair> lstPairs = new ArrayList<NameValuePair>();
							for (int i = 0; i < mLstPairs.size(); i++)
							{
								NameValuePair pair = mLstPairs.get(i);
								// Each label is paired with the clicked row's value for that key.
								// A key missing from the row gives a null value.
								lstPairs.add(new NameValuePair(pair.getName(),
										map.get(pair.getValue())));
							}
							gotoRecordDetail("成交记录详情", lstPairs);
						}
					});
		}

		bindBar(R.id.mainpage_titlebar);
	}

	@Override
	protected void initData()
	{

	}

	@Override
	protected void updateFromTrade(TradePackageImpl pkg)
	{
		// The no-data spinner is stopped for every deals reply, including errors, so a failed
		// query does not leave it spinning.
		if (pkg instanceof QueryDealsPackage)
		{
			dismissNoDataProgress();
		}
		if (pkg.getErrCode() != 0)
		{
			showTip(pkg.getErrMsg());
		} else
		{
			if (pkg instanceof QueryDealsPackage)
			{
				mLstData.addAll(pkg.getResponseData());
				// Pairs are filled only once per reset. Later pages reuse the first page's pairs,
				// and requestData clears them for a new query.
				if (mLstPairs.isEmpty())
				{
					mLstPairs.addAll(pkg.getPairs());
				}
				// The footer, and with it further paging, is only visible while the server says
				// more rows exist.
				if (pkg.hasMore())
				{
					mTvFooterView.setVisibility(View.VISIBLE);
				} else
				{
					mTvFooterView.setVisibility(View.GONE);
				}

				if (mAdapter != null)
				{
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void requestData()
	{
		// Rows and pairs are cleared before the request, so the list empties at once and the new
		// query starts at offset zero.
		mLstData.clear();
		mLstPairs.clear();
		if (mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
		requestDeals(mLstData.size());
	}

	/**
	 * 获取成交记录
	 * 
	 * @param start
	 *            起始数量
	 */
	private void requestDeals(int start)
	{
		showNoDataProgress();
		// Dates are read back from the text views at request time, so whatever the date views
		// currently show is what gets sent.
		mStartDate = mTvStartDate.getText().toString();
		mEndDate = mTvEndDate.getText().toString();

		Map<String, String> data = new HashMap<String, String>();
		// Market, security code and entrust number are sent empty, so only the date range narrows
		// the query.
		data.put("market_code", "");
		data.put("sec_code", "");
		data.put("entrust_no", "");
		data.put("start_date", mStartDate);
		data.put("end_date", mEndDate);
		requestTrade((short) 3205, data, start);
	}

	@Override
	protected void onPageResume()
	{
		super.onPageResume();
		requestData();
	}

	@Override
	public boolean needPauseAndResumeWhenSwitch()
	{
		return false;
	}

	@Override
	public void showProgress()
	{
		// Once the title bar has its refresh group, progress swaps item 2 (the refresh icon) for
		// item 3 (the spinning animation) instead of using the base progress display. Before the
		// bar menu exists, the base behaviour is used.
		if (mRefreshItem != null)
		{
			mRefreshItem.showItem(3);
			if (mAnimRefresh != null)
			{
				mAnimRefresh.start();
			}
		} else
		{
			super.showProgress();
		}
	}

	@Override
	public void dismissProgress()
	{
		if (mRefreshItem != null)
		{
			// This restores the refresh icon and stops the animation, reversing showProgress.
			mRefreshItem.showItem(2);
			if (mAnimRefresh != null)
			{
				mAnimRefresh.stop();
			}
		} else
		{
			super.dismissProgress();
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int id, BarMenu menu)
	{
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);

		BarMenuTextItem titleItem = new BarMenuTextItem(1, "成交记录");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);

		// The refresh group holds two items shown one at a time: id 2 is the tappable refresh
		// button, and id 3 is the animation shown while loading.
		mRefreshItem = new BarMenuGroupItem();
		BarMenuImgItem refreshItem = new BarMenuImgItem(2,
				R.drawable.btn_refresh);
		mRefreshItem.addItem(refreshItem);

		BarMenuCustomItem customItem = new BarMenuCustomItem(3);
		ImageView imgView = new ImageView(getActivity());
		imgView.setImageResource(R.drawable.anim_refresh);
		// The animation is kept from the image view's drawable so showProgress and dismissProgress
		// can start and stop it.
		mAnimRefresh = (AnimationDrawable) imgView.getDrawable();
		customItem.setCustomView(imgView);
		mRefreshItem.addItem(customItem);
		mRefreshItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(mRefreshItem);

		BarMenuImgItem searchItem = new BarMenuImgItem(4,
				R.drawable.btn_search);
		searchItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(searchItem);
		return true;
	}

	@Override
	public void onPageBarMenuItemSelected(int id, BarMenuItem item)
	{
		// Id 0 goes back, 2 runs a fresh query from offset zero, and 4 opens stock search. Other
		// ids are ignored.
		if (item.getItemId() == 0)
		{
			finish();
		} else if (item.getItemId() == 2)
		{
			requestData();
		} else if (item.getItemId() == 4)
		{
			searchStock();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		// The hardware search key opens the same search as bar item 4 and consumes the event.
		// Other keys go to the base page.
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			searchStock();
			ret = true;
		} else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * A SimpleAdapter that also colours each row's entrust name according to its text.
	 */
	class MySimpleAdapter extends SimpleAdapter
	{
		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to)
		{
			super(context, data, resource, from, to);
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = super.getView(position, convertView, parent);
			// The item is the row map from mLstData, so the unchecked cast matches the list passed
			// to the constructor.
			Map<String, String> map = (Map<String, String>) getItem(position);
			TextView tvEntrustName = (TextView) v
					.findViewById(R.id.item_tv_entrust_name);
			String entrustName = map.get("entrust_name");
			// The colour is reapplied on every bind because recycled row views keep the colour of
			// the row they last showed.
			tvEntrustName.setTextColor(FontUtils
					.getColorByKeyWords(entrustName));
			return v;
		}
	}
}
