/*
 * Shows a paged list of fund transfers between a securities account and a bank for a date range
 * picked in a date bar, queried with trade function 3209. requestData clears the rows and field
 * pairs and asks for the first page. The footer asks for the next page at an offset equal to the
 * rows already held. updateFromTrade appends each reply and shows the footer only while the reply
 * reports more. The field pairs from the first reply drive the detail view opened on item tap, and
 * the title bar's refresh group doubles as the progress indicator.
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
import cn.branovel.http.trade.pkg.QueryMoneyFlowPackage;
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
 * <p>
 * 资金流水
 * </p>
 */
public class MoneyFlowPage extends PageImpl {

	private ListView mListView = null;
	private MySimpleAdapter mAdapter = null;
	/**
	 * Rows shown by the adapter, one map per record keyed by response field name; it grows as
	 * pages are appended and is cleared only by requestData.
	 */
	private List<Map<String, String>> mLstData = new ArrayList<Map<String, String>>();

	private Calendar mStartCalendar = null;
	private Calendar mEndCalendar = null;
	private TextView mTvStartDate = null;
	private TextView mTvEndDate = null;
	private TextView mTvQuery = null;
	private String mStartDate = "";
	private String mEndDate = "";

	/**
	 * Created in onCreatePageBarMenu; while null, progress calls go to the parent page or the base
	 * class instead.
	 */
	private BarMenuGroupItem mRefreshItem = null;
	private AnimationDrawable mAnimRefresh = null;

	private TextView mTvFooterView = null;

	/**
	 * Label-to-field pairs taken from the first reply after each requestData; each pair's value is
	 * a key into a row map.
	 */
	private List<NameValuePair> mLstPairs = new ArrayList<NameValuePair>();

	@Override
	protected void initPage() {
		setContentView(R.layout.layout_moneyflowpage);

		mStartCalendar = Calendar.getInstance();
		mEndCalendar = Calendar.getInstance();

		mTvStartDate = (TextView) findViewById(R.id.datebar_tv_startdate);
		if (mTvStartDate != null) {
			// 默认起始日期为 7 天前
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			int iDay = mStartCalendar.get(Calendar.DATE);
			// Calendar is lenient by default, so going before the 1st rolls into the previous
			// month: on the 3rd, 3 - 7 = -4 gives the date seven days back in the previous month.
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

		mListView = (ListView) findViewById(R.id.transferrecordspage_listview);
		if (mListView != null) {
			// 添加footerview
			View footerView = View.inflate(getContext(), R.layout.layout_footer,
					null);
			footerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The row count is the offset of the next page, so with 20 rows held the
					// request starts at position 20.
					requestMoneyFlow(mLstData.size());
				}
			});
			mTvFooterView = (TextView) footerView
					.findViewById(R.id.listview_tv_footer);
			mListView.addFooterView(footerView);

			// 配置 ListView 与 adapter
			mAdapter = new MySimpleAdapter(
					getActivity(),
					mLstData,
					R.layout.layout_moneyflowpage_listitem,
					new String[] { "occur_date", "occur_time",
							"occur_balance", "currency_name" },
					new int[] { R.id.item_tv_date, R.id.item_tv_time,
							R.id.item_tv_balance, R.id.item_tv_currencyname });
			mListView.setAdapter(mAdapter);

			mNoDataSwitcher = (ViewSwitcher) findViewById(R.id.transferrecordspage_viewswitcher);
			mListView.setEmptyView(mNoDataSwitcher);

			// ListView Item Click Listener
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Map<String, String> data = mLstData.get(position);

					ArrayList<NameValuePair> lstPairs = new ArrayList<NameValuePair>();
					// Rebuilds each pair as its label plus this row's value for that field; a
					// field missing from the row gives a null value.
					for (int i = 0; i < mLstPairs.size(); i++) {
						NameValuePair pair = mLstPairs.get(i);
						lstPairs.add(new NameValuePair(pair.getName(), data
								.get(pair.getValue())));
					}
					gotoRecordDetail("资金流水详情", lstPairs);
				}
			});
		}

		// 界面标题栏
		bindBar(R.id.mainpage_titlebar);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void requestData() {
		// Both lists are cleared so the next reply supplies fresh pairs, and the adapter is
		// notified before the request so stale rows vanish at once.
		mLstData.clear();
		mLstPairs.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// Always 0 here, because the list was just cleared.
		requestMoneyFlow(mLstData.size());
	}

	private void requestMoneyFlow(int nPosition) {
		showNoDataProgress();

		// Dates are read back from the text views, so whatever the date dialogs wrote there is
		// what gets queried.
		mStartDate = mTvStartDate.getText().toString();
		mEndDate = mTvEndDate.getText().toString();

		Map<String, String> data = new HashMap<String, String>();
		data.put("fund_account", "");
		data.put("start_date", mStartDate);
		data.put("end_date", mEndDate);
		// Trade function 3209 with the offset; the reply arrives in updateFromTrade.
		requestTrade((short) 3209, data, nPosition);
	}

	@Override
	protected void onPageResume() {
		super.onPageResume();

		// Each resume reloads from the first page, dropping any further pages already fetched.
		requestData();
	}

	@Override
	public boolean needPauseAndResumeWhenSwitch() {
		return false;
	}

	@Override
	public void updateFromTrade(TradePackageImpl pkg) {
		// Only a flow reply ends the no-data progress, yet an error from any package is shown as a
		// tip.
		if (pkg instanceof QueryMoneyFlowPackage) {
			dismissNoDataProgress();
		}
		if (pkg.getErrCode() != 0) {
			showTip(pkg.getErrMsg());
		} else if (pkg instanceof QueryMoneyFlowPackage) {
			List<Map<String, String>> data = pkg.getResponseData();
			mLstData.addAll(data);

			// Pairs are kept from the first page only; later pages do not replace them.
			if (mLstPairs.isEmpty()) {
				mLstPairs.addAll(pkg.getPairs());
			}
			// hasMore controls the footer, so another page can be fetched only while the server
			// reports more.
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
	public void showProgress() {
		// 改变 刷新 按钮状态
		if (mRefreshItem != null) {
			// Item id 3 is the animated image in the refresh group and id 2 the plain refresh
			// button, as built in onCreatePageBarMenu.
			mRefreshItem.showItem(3);

			if (mAnimRefresh != null) {
				mAnimRefresh.start();
			}
		} else {
			if (getParent() != null) {
				PageImpl p = (PageImpl) getParent();
				p.showProgress();
			} else {
				super.showProgress();
			}
		}
	}

	@Override
	public void dismissProgress() {
		// 改变 刷新 按钮状态
		if (mRefreshItem != null) {
			mRefreshItem.showItem(2);

			if (mAnimRefresh != null) {
				mAnimRefresh.stop();
			}
		} else {
			if (getParent() != null) {
				PageImpl p = (PageImpl) getParent();
				p.dismissProgress();
			} else {
				super.dismissProgress();
			}
		}
	}

	@Override
	public void onPageBarMenuItemSelected(int menuid, BarMenuItem menuitem) {
		// Ids follow onCreatePageBarMenu: 0 back, 2 refresh, 4 search; ids 1 and 3 do nothing
		// here.
		if (menuitem.getItemId() == 0) {
			finish();
		} else if (menuitem.getItemId() == 2) {
			// 刷新
			requestData();
		} else if (menuitem.getItemId() == 4) {
			// 搜索
			searchStock();
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		// 左侧菜单项
		BarMenuImgItem bi = new BarMenuImgItem(0,
				R.drawable.btn_back);
		bi.setTag(TitleBar.Position.LEFT);
		menu.addItem(bi);

		// 中间菜单项
		BarMenuTextItem tt = new BarMenuTextItem(1, "资金流水");
		tt.setTag(TitleBar.Position.CENTER);
		tt.setTextSize(18);
		menu.addItem(tt);

		// The group holds the refresh button (id 2) and the spinner (id 3), and showProgress and
		// dismissProgress switch between them.
		mRefreshItem = new BarMenuGroupItem();
		// 刷新
		BarMenuImgItem ii = new BarMenuImgItem(2, R.drawable.btn_refresh);
		mRefreshItem.addItem(ii);
		BarMenuCustomItem pi = new BarMenuCustomItem(3);
		ImageView iv = new ImageView(getActivity());
		iv.setImageResource(R.drawable.anim_refresh);
		// The drawable is kept so the progress methods can start and stop its frames.
		mAnimRefresh = (AnimationDrawable) iv.getDrawable();
		pi.setCustomView(iv);
		mRefreshItem.addItem(pi);
		mRefreshItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(mRefreshItem);
		// 搜索
		BarMenuImgItem ii1 = new BarMenuImgItem(4, R.drawable.btn_search);
		ii1.setTag(TitleBar.Position.RIGHT);
		menu.addItem(ii1);

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandled = true;
		// The search key is consumed here; all other keys go to the base page.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			searchStock();
		} else {
			bHandled = super.onKeyDown(keyCode, event);
		}
		return bHandled;
	}

	/**
	 * Adds the transfer direction column, which is derived from money_flow rather than copied
	 * through the from/to mapping.
	 */
	class MySimpleAdapter extends SimpleAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);

			Map<String, String> map = mLstData.get(position);
			String strValue = map.get("money_flow");
			TextView tvDirection = (TextView) v
					.findViewById(R.id.item_tv_direction);
			String strName = "";
			// "O" means securities to bank; any other value, including a missing field, is shown
			// as bank to securities.
			if ("O".equals(strValue)) {
				strName = "证券转银行";
			} else {
				strName = "银行转证券";
			}
			tvDirection.setText(strName);
			// The colour is chosen from the text just shown.
			tvDirection.setTextColor(FontUtils.getColorByKeyWords(strName));

			return v;
		}

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
	}
}
