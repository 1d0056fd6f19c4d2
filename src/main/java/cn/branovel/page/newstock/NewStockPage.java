/*
 * Shows a paged list of listed new stocks fetched by quote request 10004 with from and to bounds,
 * twenty rows per page. requestData picks the range, requestPublished sends it, and
 * updateFromQuote replaces or extends mLstData, which the inner adapter renders. mFrom tracks the
 * next row offset: it is set when a request goes out and moved forward by the rows received. A
 * footer offers the next page until the total the server reports is reached. Pull-to-refresh
 * clears everything and starts over, and tapping a row opens quotes for the whole list at that
 * row.
 */
package cn.branovel.page.newstock;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.branovel.R;
import cn.branovel.data.Goods;
import cn.branovel.http.quote.data.QuoteUtils;
import cn.branovel.http.quote.pkg.NewStockPublishedPackage;
import cn.branovel.http.quote.pkg.QuotePackageImpl;
import cn.branovel.page.PageImpl;
import cn.branovel.page.utils.DataUtils;
import cn.branovel.page.utils.DateUtils;
import cn.branovel.page.utils.FontUtils;

import com.gallenia.libs.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewStockPage extends PageImpl {
	private final int PAGE_NUM = 20;
	
	private RefreshListView mListView = null;
	private NewStockAdapter mAdapter = null;
	private TextView mTvFooterView = null;
	private List<Map<String, String>> mLstData = new ArrayList<Map<String,String>>();
	
	/**
	 * Offset of the next row to fetch; while it is 0 a response replaces the list instead of
	 * extending it.
	 */
	private int mFrom = 0;
	@Override
	protected void initPage() {
		setContentView(R.layout.layout_newstockpage);
		mListView = (RefreshListView) findViewById(R.id.newstockpage_listview);
		if (mListView != null) {
			mListView.setRefreshHeaderHandleImg(R.drawable.img_refresh_arrowdown);
			mListView.initWithHeader(R.layout.layout_listview_header);
			
			mAdapter = new NewStockAdapter();
			
			View footerView = View.inflate(getContext(), R.layout.layout_footer, null);
			footerView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Loads the next page, starting after the rows already received.
							requestData(mFrom, mFrom + PAGE_NUM);
						}
					});
			mTvFooterView = (TextView) footerView.findViewById(R.id.listview_tv_footer);
			mListView.addFooterView(footerView);
			
			mListView.setAdapter(mAdapter);
			mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
						@Override
						public void onRefresh() {
							reRequestData();
						}
						
						@Override
						public void beforeRefresh() {
							// Shows the time stored by updateFromQuote under refresh_newstock, or
							// -- if none has been stored yet.
							mListView.updateRefreshDate("最近更新:" + 
									getDBHelper().getString("refresh_newstock", "--"));
						}
						
						@Override
						public void afterRefresh() {
							
						}});
			
			mNoDataSwitcher = (ViewSwitcher) findViewById(R.id.newstockpage_viewswitcher);
			mListView.setEmptyView(mNoDataSwitcher);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long id) {
					ArrayList<Goods> lstGoods = new ArrayList<Goods>();
					// Builds the full list from mLstData so the quote screen can move between
					// stocks; the tapped row only gives the start index.
					for (int i = 0; i < mLstData.size(); i++) {
						Map<String, String> map = mLstData.get(i);
						String goodsId = map.get("NC");
						String stockName = map.get("NM");
						lstGoods.add(new Goods(Integer.parseInt(goodsId), stockName));
					}
					
					// the list header occupies position 0
					gotoQuote(lstGoods, index - 1);
				}});
		}
	}

	@Override
	protected void initData() {
	}
	
	@Override
	public void requestData() {
		// The first load fetches one page; later refreshes request from 0 to size so the rows
		// already shown are fetched again.
		if (mLstData.size() == 0) {
			requestData(0, PAGE_NUM);	
		} else {
			requestData(0, mLstData.size());
		}
	}
	
	/**
	 * Setting mFrom to 0 and emptying the list first makes requestData take its first-page branch
	 * and ask for rows 0 to 20.
	 */
	private void reRequestData() {
		mFrom = 0;
		mLstData.clear();
		mAdapter.notifyDataSetChanged();
		requestData();
	}
	
	private void requestData(int from, int to) {
		mFrom = from;
		requestPublished(from, to);
	}
	
	@Override
	public void showProgress() {
		// When hosted by a parent page, progress is shown by the parent instead of by this page.
		if (getParent() != null) {
			((PageImpl) getParent()).showProgress();
		} else {
			super.showProgress();
		}
	}
	
	@Override
	public void dismissProgress() {
		if (getParent() != null) {
			((PageImpl) getParent()).dismissProgress();
		} else {
			super.dismissProgress();
		}
		
		// Also closes the list's pull-to-refresh header.
		mListView.onRefreshFinished();
	}
	
	private void requestPublished(int from, int to) {
		showNoDataProgress();
		
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("from", String.valueOf(from));
		pairs.put("to", String.valueOf(to));
		requestQuote((short) 10004, 
				pairs);
	}
	
	@Override
	protected void onPageResume() {
		super.onPageResume();
		requestData();
	}
	
	@Override
	protected void updateFromQuote(QuotePackageImpl pkg) {
		// The no-data spinner is dismissed only for this page's own response type, and before the
		// error check so it also goes away on failure.
		if (pkg instanceof NewStockPublishedPackage) {
			dismissNoDataProgress();
		}
		
		if (pkg.getErrCode() != 0) {
			showTip(pkg.getErrMsg());
		} else {
			if (pkg instanceof NewStockPublishedPackage) {
				List<Map<String, String>> data = pkg.getResponseData();
				NewStockPublishedPackage objPkg = (NewStockPublishedPackage) pkg;
				int sum = objPkg.getSum();
				// A request that started at 0 replaces the list; one that started later appends to
				// it.
				if (mFrom == 0) {
					mLstData.clear();
				}
				
				for (int i = 0; i < data.size(); i++) {
					Map<String, String> map = data.get(i);
					String nc = map.get("NC");
					String stockCode = QuoteUtils.getStockCodeByGoodsId(nc);
					map.put("sec_code", stockCode);
					
					mLstData.add(map);
				}
				/**
				 * 更新日期
				 */
				getDBHelper().setString("refresh_newstock", DateUtils.getCurrentQuoteDate());
				// Example: the first page asks for 0 to 20 and gets 20 of sum 35, so the footer
				// shows and mFrom becomes 20; the footer then asks for 20 to 40, gets 15, the list
				// reaches 35 and the footer hides.
				mTvFooterView.setVisibility(mLstData.size() >= sum ? View.GONE : View.VISIBLE);
				mFrom += data.size();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	private class NewStockAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mLstData.size();
		}

		@Override
		public Object getItem(int position) {
			return mLstData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.layout_newstockpage_listitem, 
						null);
			} 
			// Every field is set on every call because convertView may be a recycled row showing
			// another stock.
			Map<String, String> map = (Map<String, String>) getItem(position);
			TextView tvStockName = (TextView) convertView.findViewById(R.id.item_tv_stockname);
			tvStockName.setText(map.get("NM"));
			
			TextView tvStockCode = (TextView) convertView.findViewById(R.id.item_tv_stockcode);
			tvStockCode.setText(map.get("sec_code"));
			
			String strZdf = map.get("ZF");
			TextView tvZDF = (TextView) convertView.findViewById(R.id.item_tv_zdf);
			// A value that does not parse leaves zdf at 0, so the text gets no plus sign and the
			// colours for 0 are used.
			float zdf = 0;
			try {
				zdf = Float.parseFloat(strZdf);
			} catch (Exception e) {
			}
			if (zdf > 0) {
				tvZDF.setText("+" + strZdf + "%");
			} else {
				tvZDF.setText(strZdf + "%");
			}
			
			TextView tvPrice = (TextView) convertView.findViewById(R.id.item_tv_price);
			tvPrice.setText(map.get("C"));
			int textColor = FontUtils.getColorByZD(zdf);
			tvPrice.setTextColor(textColor);
			
			tvZDF.setBackgroundResource(FontUtils.getBgByZDF(zdf));
			
			TextView tvAmount = (TextView) convertView.findViewById(R.id.item_tv_amount);
			String strAmount = map.get("A");
			// An amount that does not parse is formatted as 0.
			long amount = 0;
			try {
				amount = Long.parseLong(strAmount);
			} catch (Exception e) {
			}
			tvAmount.setText(DataUtils.formatAmount(amount));
			
			return convertView;
		}
	}
}
