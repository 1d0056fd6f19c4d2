/*
 * Shows the account's positions in a sliding list whose rows expose action buttons. The refresh
 * cycle matches the order list: `requestData` empties `mLstData` and `mLstPairs` and requests from
 * offset 0. `updateFromTrade` appends each position reply page, keeps the first reply's label
 * pairs and toggles the load-more footer. `PositionAdapter` reads `mLstData` directly, colours
 * profit figures by sign and wires each row's buttons to the quote, buy, sell, detail, lend and
 * repay flows. Resuming the page, or tapping the title-bar refresh item, reloads from the start.
 */
package cn.branovel.page.trade;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.branovel.R;
import cn.branovel.data.Goods;
import cn.branovel.data.NameValuePair;
import cn.branovel.http.trade.data.TradeUtils;
import cn.branovel.http.trade.pkg.QueryPositionPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;
import cn.branovel.page.loan.LendPage;
import cn.branovel.page.loan.RepayPage;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuCustomItem;
import com.gallenia.libs.bar.BarMenuGroupItem;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.page.PageIntent;
import com.gallenia.libs.slidelistview.ActionSlideListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的持仓
 */
public class PositionPage extends PageImpl {

	private ActionSlideListView			mListView 			= null;
	private PositionAdapter				mAdapter			= null;
	/**
	 * Read live by `PositionAdapter` for its count and items, so each change must be followed by
	 * `notifyDataSetChanged`.
	 */
	private List<Map<String, String>>	mLstData			= new ArrayList<Map<String, String>>();
	private BarMenuGroupItem 			mRefreshItem 		= null;
	private AnimationDrawable 			mAnimRefresh 		= null;
	private TextView					mTvFooterView		= null;
	/**
	 * Labels paired with row keys, used to build the detail screen; taken from the first reply
	 * after each reset.
	 */
	private List<NameValuePair> 		mLstPairs			= new ArrayList<NameValuePair>();
	
	@Override
	protected void initPage() {
		
		setContentView(R.layout.layout_positionpage);
		mListView = (ActionSlideListView) findViewById(R.id.positionpage_listview);
		if(mListView != null) {
			
			View footerView = View.inflate(getContext(), R.layout.layout_footer, null);
			footerView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Loads the next page from the number of rows already held, e.g. offset 30
					// after three pages of 10.
					requestPosition(mLstData.size());
				}
			});
			mTvFooterView = (TextView) footerView.findViewById(R.id.listview_tv_footer);
			mListView.addFooterView(footerView);
			mNoDataSwitcher = (ViewSwitcher) findViewById(R.id.positionpage_viewswitcher);
			
			mAdapter = new PositionAdapter();
			mListView.setEmptyView(mNoDataSwitcher);
			mListView.setAdapter(mAdapter, R.id.positionpage_ll_firstline, R.id.positionpage_ll_secondline);
			
			TextView tvEmpty = (TextView) findViewById(R.id.positionpage_tv_empty);
		}
		
		bindBar(R.id.mainpage_titlebar);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void updateFromTrade(TradePackageImpl pkg) {

		if(pkg instanceof QueryPositionPackage) {
			
			// Progress for a position reply stops before the error check, so it ends on failure as
			// well as success.
			dismissNoDataProgress();
		}
		
		if(pkg.getErrCode() != 0) {
			
			showTip(pkg.getErrMsg());
		}
		else {
			
			if(pkg instanceof QueryPositionPackage)
			{
				List<Map<String, String>> data = pkg.getResponseData();
				mLstData.addAll(data);
				// Later pages never replace or duplicate the pairs captured from the first page.
				if(mLstPairs.isEmpty())
				{
					mLstPairs.addAll(pkg.getPairs());
				}
				
				// The footer, the only way to request further pages, is shown only while the reply
				// reports more rows.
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
	protected void onPageResume() {
		
		super.onPageResume();
		// Every resume discards the held rows and loads again from the first page.
		requestData();
	}
	
	@Override
	public boolean needPauseAndResumeWhenSwitch() {
		
		return false;
	}

	@Override
	public void requestData() {
		
		// Emptying and notifying first clears old rows from the screen and makes the request
		// offset 0.
		mLstData.clear();
		mLstPairs.clear();
		if(mAdapter != null) {
			
			mAdapter.notifyDataSetChanged();
		}
		requestPosition(mLstData.size());
	}
	
	private void requestPosition(int startNum) {
		
		showNoDataProgress();
		// Unlike the order query, no filter map is sent; only the request code and the start
		// offset.
		requestTrade((short) 3203, startNum);
	}
	
	@Override
	public void showProgress() {
		if(mRefreshItem != null) {
			// The animated image (item 3) replaces the refresh button while loading; pages without
			// the title bar fall back to the base progress.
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
			// Restores the refresh button (item 2) and stops the animation.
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
		
		// Ids follow `onCreatePageBarMenu`: 0 closes the page, 2 reloads, 4 opens stock search.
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
		
		BarMenuTextItem titleItem = new BarMenuTextItem(1, "我的持仓");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);
		
		// The group holds refresh button 2 and animated image 3, and the progress methods switch
		// between them.
		mRefreshItem = new BarMenuGroupItem();
		BarMenuImgItem refreshImgItem = new BarMenuImgItem(2, R.drawable.btn_refresh);
		mRefreshItem.addItem(refreshImgItem);
		BarMenuCustomItem refreshCustomItem = new BarMenuCustomItem(3);
		ImageView imageView = new ImageView(getActivity());
		imageView.setImageResource(R.drawable.anim_refresh);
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
		if(keyCode == KeyEvent.KEYCODE_SEARCH){
			searchStock();
			ret = true;
		}
		else {
			
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	private class PositionAdapter extends BaseAdapter {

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
		
		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A recycled row is reused as is, so every text, colour and listener below is set
			// again on each call to drop the previous row's values.
			if(convertView == null) {
				convertView = View.inflate(getContext(), R.layout.layout_positionpage_listitem, null);
			}
			// Kept final so the buy, sell and detail listeners read this row's values when tapped.
			final Map<String, String> map = (Map<String, String>) getItem(position);
			String profit = map.get("profit");
			String profitRatio = map.get("profit_ratio");
			
			TextView tvCode = (TextView) convertView.findViewById(R.id.item_tv_stockcode);
			tvCode.setText(map.get("sec_code"));
			TextView tvName = (TextView) convertView.findViewById(R.id.item_tv_stockname);
			tvName.setText(map.get("sec_name"));
			TextView tvProfit = (TextView) convertView.findViewById(R.id.item_tv_profit);
			tvProfit.setText(profit);
			TextView tvProfitRatio = (TextView) convertView.findViewById(R.id.item_tv_profitratio);
			tvProfitRatio.setText(profitRatio);
			TextView tvMarketValue = (TextView) convertView.findViewById(R.id.item_tv_marketvalue);
			tvMarketValue.setText(map.get("market_value"));
			TextView tvEnableAmt = (TextView) convertView.findViewById(R.id.item_tv_enableamt);
			tvEnableAmt.setText(map.get("enable_amt"));
			
			int color = 0;
			// The sign picks the colour, e.g. "12.5" is red, "-3.2" green and "0" grey; the colour
			// applies to profit, profit ratio and market value.
			float fProfit = Float.parseFloat(profit);
			if(fProfit > 0) {
				color = Color.rgb(216, 15, 15);
			}
			else if(fProfit < 0) {
				color = Color.rgb(13, 137, 29);
			}
			else {
				color = Color.rgb(138, 138, 138);
			}
			tvProfit.setTextColor(color);
			tvProfitRatio.setTextColor(color);
			tvMarketValue.setTextColor(color);
			
			// Captured so the quote screen opens at the tapped row's position.
			final int index = position;
			TextView tvMinute = (TextView) convertView.findViewById(R.id.positionpage_tv_minute);
			tvMinute.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Builds a goods list from every loaded row, not just this one, so the quote
					// screen gets the whole list and starts at `index`.
					ArrayList<Goods> lstGoods = new ArrayList<Goods>();
					for(int i = 0; i < mLstData.size(); i++) {
						
						Map<String, String> item = mLstData.get(i);
						String stockCode = item.get("sec_code");
						String marketCode = item.get("market_code");
						String stockName = item.get("sec_name");
						
						// The goods id comes from the market and stock codes through `TradeUtils`,
						// and the returned string is parsed as an int.
						int goodsId = Integer.parseInt(TradeUtils.getGoodsIdByMarket(marketCode, stockCode));
						Goods goods = new Goods(goodsId, stockName);
						lstGoods.add(goods);
					}
					
					gotoQuote(lstGoods, index, 0);
				}
			});
			TextView tvBuy = (TextView) convertView.findViewById(R.id.positionpage_tv_buy);
			tvBuy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Buy and sell receive only the stock code of this row.
					gotoBuy(map.get("sec_code"));
				}
			});
			TextView tvSell = (TextView) convertView.findViewById(R.id.positionpage_tv_sell);
			tvSell.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					gotoSell(map.get("sec_code"));
				}
			});
			TextView tvDetail = (TextView) convertView.findViewById(R.id.positionpage_tv_detail);
			tvDetail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Same label/value build as the order list: the label comes from `mLstPairs`,
					// and the value from this row by the pair's value used as key.
					ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
					for(int i = 0; i < mLstPairs.size(); i++)
					{
						NameValuePair p = mLstPairs.get(i);
						pairs.add(new NameValuePair(p.getName(), map.get(p.getValue())));
					}
					gotoRecordDetail("持仓详情", pairs);
				}
			});
			
			TextView tvLend = (TextView) convertView.findViewById(R.id.positionpage_tv_lend);
			tvLend.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Lend and repay open their pages in the main content area without passing any
					// row data.
					PageIntent intent = new PageIntent(PositionPage.this, LendPage.class);
					startPage(R.id.mainpage_content, intent);
				}
			});
			
			TextView tvRepay = (TextView) convertView.findViewById(R.id.positionpage_tv_repay);
			tvRepay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					PageIntent intent = new PageIntent(PositionPage.this, RepayPage.class);
					startPage(R.id.mainpage_content, intent);
				}
			});
			return convertView;
		}

	}

}
