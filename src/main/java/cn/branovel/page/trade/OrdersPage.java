/*
 * Lists order records for a date range chosen in two date views, which default to one week ago and
 * today. `requestData` empties `mLstData` and `mLstPairs` and asks for rows from offset 0. Each
 * reply page is appended by `updateFromTrade`, which keeps the label pairs from the first reply
 * and shows the load-more footer only while the reply reports more rows. Tapping the footer asks
 * for the next page, starting at the current row count. The list is rebuilt on every resume, on
 * the query button and on the title-bar refresh item.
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
import cn.branovel.http.trade.pkg.QueryOrdersPackage;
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
 * 委托记录
 */
public class OrdersPage extends PageImpl {
	
	private ListView					mListView 			= null;
	private MySimpleAdapter				mAdapter			= null;
	/**
	 * Start and end calendars are handed to the date dialog along with their text views; requests
	 * read the text views, not these calendars.
	 */
	private Calendar					mStartCalendar		= null;
	private Calendar					mEndCalendar		= null;
	/**
	 * Backing list given to the adapter by reference, so it is changed in place and every change
	 * is followed by `notifyDataSetChanged`.
	 */
	private List<Map<String, String>>	mLstData			= new ArrayList<Map<String, String>>();
	private TextView					mTvStartDate		= null;
	private TextView					mTvEndDate			= null;
	private TextView					mTvQuery			= null;
	/**
	 * Both date strings are overwritten from the text views at the start of each request.
	 */
	private String 						mStartDate			= "";
	private String 						mEndDate			= "";
	/**
	 * Title-bar group that toggles between the refresh button and the spinning image while a
	 * request runs.
	 */
	private BarMenuGroupItem 			mRefreshItem 		= null;
	private AnimationDrawable 			mAnimRefresh 		= null;
	private TextView					mTvFooterView		= null;
	/**
	 * Each pair's name is a display label and its value is a key into a row map; these are filled
	 * once per refresh from the first reply.
	 */
	private List<NameValuePair> 		mLstPairs			= new ArrayList<NameValuePair>();
	
	@Override
	protected void initPage() {
		
		setContentView(R.layout.layout_orderspage);
		mTvStartDate = (TextView) findViewById(R.id.datebar_tv_startdate);
		mStartCalendar = Calendar.getInstance();
		mEndCalendar = Calendar.getInstance();
		if(mTvStartDate != null) {
			
			// Eight-digit year-month-day text; the same pattern is passed to the date dialog so
			// both views keep one format.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			int day = mStartCalendar.get(Calendar.DATE);
			// A day below 1 rolls back through the lenient calendar, e.g. March 3 minus 7 gives
			// February 24 in a non-leap year.
			mStartCalendar.set(Calendar.DATE, day - 7);
			mStartDate = formatter.format(mStartCalendar.getTime());
			mTvStartDate.setText(mStartDate);
			mTvStartDate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog gets the calendar and the view to show the picked date;
					// `requestOrders` later reads whatever text the view holds.
					showDateChooseDlg("yyyyMMdd", mStartCalendar, mTvStartDate);
				}
			});
		}
		
		mTvEndDate = (TextView) findViewById(R.id.datebar_tv_enddate);
		if(mTvEndDate != null) {
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			mEndDate = formatter.format(mEndCalendar.getTime());
			mTvEndDate.setText(mEndDate);
			mTvEndDate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDateChooseDlg("yyyyMMdd", mEndCalendar, mTvEndDate);
				}
			});
		}
		
		mTvQuery = (TextView) findViewById(R.id.datebar_tv_query);
		if(mTvQuery != null) {
			
			mTvQuery.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					requestData();
				}
			});
		}
		
		mListView = (ListView) findViewById(R.id.orderspage_listview);
		if(mListView != null) {
			
			View footerView = View.inflate(getContext(), R.layout.layout_footer, null);
			footerView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The offset is the number of rows already loaded, e.g. after 20 rows the next
					// page starts at 20.
					requestOrders(mLstData.size());
				}
			});
			mTvFooterView = (TextView) footerView.findViewById(R.id.listview_tv_footer);
			mListView.addFooterView(footerView);
			// Keys and view ids pair up by position: "sec_code" goes to the stock-code view, and
			// so on through "entrust_time".
			mAdapter = new MySimpleAdapter(getActivity(), mLstData, R.layout.layout_orderspage_listitem, 
					new String[] {
							"sec_code", "sec_name", "entrust_name", "entrust_amt", 
							"entrust_price", "entrust_date", "entrust_time"
							},
					new int[] {
							R.id.item_tv_stockcode, R.id.item_tv_stockname,
							R.id.item_tv_entrust_name, R.id.item_tv_entrust_amt,
							R.id.item_tv_entrust_price, R.id.item_tv_entrust_date,
							R.id.item_tv_entrust_time
							});
			
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long id) {
					
					Map<String, String> map = (Map<String, String>) mLstData.get(index);
					ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
					for(int i = 0; i < mLstPairs.size(); i++)
					{
						NameValuePair p = mLstPairs.get(i);
						// Each detail line takes its label from the reply's pairs and its value
						// from this row, looked up by the pair's value used as a key.
						pairs.add(new NameValuePair(p.getName(), map.get(p.getValue())));
					}
					gotoRecordDetail("委托记录详情", pairs);
				}
			});
			
			// `mNoDataSwitcher` comes from the base page; the list shows it in place of rows while
			// the adapter is empty.
			mNoDataSwitcher = (ViewSwitcher) findViewById(R.id.orderspage_viewswitcher);
			mListView.setEmptyView(mNoDataSwitcher);
		}
		
		bindBar(R.id.mainpage_titlebar);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void updateFromTrade(TradePackageImpl pkg) {

		// Progress for an orders reply stops before the error check, so both failed and successful
		// replies end it.
		if(pkg instanceof QueryOrdersPackage) {
			
			dismissNoDataProgress();
		}
		if(pkg.getErrCode() != 0) {
			showTip(pkg.getErrMsg());
		}
		else {
			
			if(pkg instanceof QueryOrdersPackage) {
				
				List<Map<String, String>> data = pkg.getResponseData();
				mLstData.addAll(data);
				// Only the first page after a reset supplies the pairs, so later pages do not add
				// duplicate labels.
				if(mLstPairs.isEmpty())
				{
					mLstPairs.addAll(pkg.getPairs());
				}
				
				// The footer stays visible only while the server reports more rows, which is what
				// allows another footer tap to load a page.
				if(pkg.hasMore()) {
					
					mTvFooterView.setVisibility(View.VISIBLE);
				}
				else {
					
					mTvFooterView.setVisibility(View.GONE);
				}
				
				if(mAdapter != null) {
					
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	public void requestData() {
		
		// Clearing and notifying first removes stale rows from the screen and makes the next
		// offset 0.
		mLstData.clear();
		mLstPairs.clear();
		if(mAdapter != null) {
			
			mAdapter.notifyDataSetChanged();
		}
		requestOrders(mLstData.size());
	}
	
	private void requestOrders(int startNum)
	{
		showNoDataProgress();
		// The current text of the date views becomes the query range, including any date picked in
		// the dialog.
		mStartDate = mTvStartDate.getText().toString();
		mEndDate = mTvEndDate.getText().toString();
		Map<String, String> data = new HashMap<String, String>();
		// The other filters are sent as empty strings; only the two dates and the offset vary.
		data.put("market_code", "");
		data.put("sec_account", "");
		data.put("sec_code", "");
		data.put("entrust_no", "");
		data.put("start_date", mStartDate);
		data.put("end_date", mEndDate);
		data.put("withdraw_flag", "");
		requestTrade((short) 3207, data, startNum);
	}
	
	@Override
	protected void onPageResume() {
		
		super.onPageResume();
		// Re-querying on every resume rebuilds the list from the first page.
		requestData();
	}
	
	@Override
	public boolean needPauseAndResumeWhenSwitch() {
		
		return false;
	}
	
	@Override
	public void showProgress() {
		// With a title bar, item 3 (the animated image) replaces the refresh button and its
		// animation runs; without one, the base progress is used.
		if(mRefreshItem != null) {
			mRefreshItem.showItem(3);
			if(mAnimRefresh != null) {
				mAnimRefresh.start();
			}
		}
		else {
			super.showProgress();
		}
	}
	
	@Override
	public void dismissProgress() {
		if(mRefreshItem != null) {
			// Switches back to item 2, the refresh button, and stops the animation.
			mRefreshItem.showItem(2);
			if(mAnimRefresh != null) {
				mAnimRefresh.stop();
			}
		}
		else {
			super.dismissProgress();
		}
	}
	
	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		// Ids match those given in `onCreatePageBarMenu`: 0 back, 2 refresh, 4 search; the title
		// (1) and spinner (3) trigger nothing.
		if(menuitem.getItemId() == 0) {
			finish();
		}
		else if(menuitem.getItemId() == 2) {
			requestData();
		}
		else if(menuitem.getItemId() == 4) {
			searchStock();
		}
	}
	
	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);
		BarMenuTextItem titleItem = new BarMenuTextItem(1, "委托记录");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);
		
		mRefreshItem = new BarMenuGroupItem();
		BarMenuImgItem refreshImgItem = new BarMenuImgItem(2, R.drawable.btn_refresh);
		mRefreshItem.addItem(refreshImgItem);
		BarMenuCustomItem refreshCustomItem = new BarMenuCustomItem(3);
		ImageView imageView = new ImageView(getActivity());
		imageView.setImageResource(R.drawable.anim_refresh);
		// The cast requires `anim_refresh` to be an animation drawable; the page keeps it so the
		// progress methods can start and stop it.
		mAnimRefresh = (AnimationDrawable) imageView.getDrawable();
		refreshCustomItem.setCustomView(imageView);
		mRefreshItem.addItem(refreshCustomItem);
		mRefreshItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(mRefreshItem);
		
		BarMenuImgItem searchItem = new BarMenuImgItem(4, R.drawable.btn_search);
		searchItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(searchItem);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean ret = false;
		// The hardware search key opens the same stock search as bar item 4; other keys go to the
		// base page.
		if(keyCode == KeyEvent.KEYCODE_SEARCH){
			searchStock();
			ret = true;
		}
		else {
			
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * Binds rows like a plain `SimpleAdapter`, then colours the order-name text by calling
	 * `FontUtils.getColorByKeyWords` on that name.
	 */
	class MySimpleAdapter extends SimpleAdapter {

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = super.getView(position, convertView, parent);
			Map<String, String> map = (Map<String, String>) getItem(position);
			TextView tvEntrustName = (TextView) view.findViewById(R.id.item_tv_entrust_name);
			String entrustName = map.get("entrust_name");
			tvEntrustName.setTextColor(FontUtils.getColorByKeyWords(entrustName));
			return view;
		}
	}
}
