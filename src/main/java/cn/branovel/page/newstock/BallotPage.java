/*
 * Lists a user's new-share ballot records, loaded page by page through trade requests, and adds
 * ballot rate and ballot content from a quote request. On resume the page makes sure the server
 * check and login have run, then calls requestData, which empties the list and asks for the first
 * page. Each trade reply appends rows, shows the footer when more exist, and sends a quote request
 * keyed by market plus code. The quote reply is matched back to rows by that key and fills the RT
 * and CNT columns.
 */
package cn.branovel.page.newstock;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.branovel.R;
import cn.branovel.data.NameValuePair;
import cn.branovel.http.quote.pkg.NewStockBallotRatePackage;
import cn.branovel.http.quote.pkg.QuotePackageImpl;
import cn.branovel.http.trade.pkg.QueryBallotPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description:     查询新股配号
 */
public class BallotPage extends PageImpl {

	/**
	 * Both dates start empty and are sent as given in every ballot request.
	 */
	private String mStartDate = "";
	private String mEndDate = "";
	
	private BallotAdapter mAdapter = null;
	private ListView mListView = null;
	private TextView mTvFooterView = null;
	
	/**
	 * Name/value pairs taken from the first reply only, since requestData clears them.
	 */
	private List<NameValuePair> mLstPairs = new ArrayList<NameValuePair>();
	private List<Map<String, String>> mLstData = new ArrayList<Map<String, String>>();
	/**
	 * These flags record that a login or server check has been launched, so the next resume can
	 * tell a returning failure from a first visit.
	 */
	private boolean mHasRequestLogin = false;
	private boolean mHasRequestCheck = false;
	
	@Override
	protected void initPage() {
		setContentView(R.layout.layout_ballotpage);
		
		mListView = (ListView)findViewById(R.id.ballotpage_listview);
		if(mListView!=null){
			View footer = View.inflate(getContext(), R.layout.layout_footer, null);
			footer.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Tapping the footer asks for the next page, using the rows already loaded as
					// the offset.
					requestBallots(mLstData.size());
				}
			});
			mTvFooterView = (TextView)footer.findViewById(R.id.listview_tv_footer);
			mListView.addFooterView(footer);
			
			mAdapter = new BallotAdapter(
					getActivity(),
					mLstData,
					R.layout.layout_ballotpage_listitem,
					new String[]{
							"sec_code",		//股票代码		
							"sec_name",		//股票名称	
							"entrust_name",	//委托类别
							"subscribe_date",	//申购日期
							"subscribe_balance",	//申购可用金额
							"subscribe_amt",	//申购数量
							"win_amt",		//中签数量
							"CNT",			//配号内容
							"RT",			//配号比例
					},
					new int[]{
							R.id.item_tv_stockcode,
							R.id.item_tv_stockname,
							R.id.item_tv_entrust_name,
							R.id.item_tv_subscribedate,
							R.id.item_tv_subscribebalance,
							R.id.item_tv_subscribeamt,
							R.id.item_tv_ballotamt,
							R.id.item_tv_ballotcontent,
							R.id.item_tv_ballotrate,
					}
			);
			
			mListView.setAdapter(mAdapter);
			
			// The switcher stands in as the list's empty view while no rows exist.
			mNoDataSwitcher = (ViewSwitcher)findViewById(R.id.ballotpage_viewswitcher);
			mListView.setEmptyView(mNoDataSwitcher);
		}
	}

	@Override
	protected void initData() {
	}

	private void requestBallots(int position){
		
		// The offset is passed with the request; the dates are the only query fields.
		showNoDataProgress();
		
		Map<String, String> data = new HashMap<String, String>();
		data.put("start_date", mStartDate);
		data.put("end_date", mEndDate);
		
		requestTrade((short) 3223, data, position);
	}
	
	private void requestBallotRate(){
		if(mLstData.size()==0)
			return;
		// Builds one request entry per loaded row, including rows from earlier pages.
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		
		for(int i=0; i<mLstData.size(); i++){
			Map<String, String> one = new HashMap<String, String>();
			
			String code = mLstData.get(i).get("sec_code");
			String market = mLstData.get(i).get("market_code");
			// Market code is put before the stock code; the same string is saved as CC so the
			// reply can be matched to the row.
			one.put("Codes", market+code);
			
			mLstData.get(i).put("CC", market+code);
			data.add(one);
		}
		
		requestQuote((short) 10003, data);
	}

	@Override
	public void requestData() {
		mLstData.clear();
		mLstPairs.clear();
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
		// After the clear the offset is 0, so the first page is loaded.
		requestBallots(mLstData.size());
	}

	@Override
	protected void onPageResume() {
		super.onPageResume();
		//进入页面时先检测服务器连接，再检测登录状态
		if(mHasRequestCheck){
			if(mHasRequestLogin){
				if(isChecked()){
					if(isLogined()){
						requestData();
					}else{
						mHasRequestLogin=false;
						dismissNoDataProgress();
					}
				}else{
					mHasRequestCheck=false;
					dismissNoDataProgress();
				}
			}else{
				if(isChecked()){
					if(isLogined()){
						requestData();
					}else{
						mHasRequestLogin=true;
						//需要登录，弹出登录界面
						gotoLoginForResult(1000);
					}
				}else{
					mHasRequestCheck=false;
					dismissNoDataProgress();
				}
			}
		}else{
			if(mHasRequestLogin){
				if(isChecked()){
					if(isLogined()){
						requestData();
					}else{
						mHasRequestLogin=false;
						dismissNoDataProgress();
					}
				}else{
					//检测服务器连接
					mHasRequestCheck=true;
					gotoCheck();
				}
			}else{
				if(isChecked()){
					if(isLogined()){
						requestData();
					}else{
						mHasRequestLogin=true;
						//需要登录，弹出登录界面
						gotoLoginForResult(1000);
					}
				}else{
					//检测服务器连接
					mHasRequestCheck=true;
					gotoCheck();
				}
			}
		}
	}
	
	@Override
	public void showProgress() {
		// When hosted inside another page, that parent shows and hides the progress.
		if(getParent()!=null){
			((PageImpl)getParent()).showProgress();
		}else{
			super.showProgress();
		}
	}
	
	@Override
	public void dismissProgress() {
		if(getParent()!=null){
			((PageImpl)getParent()).dismissProgress();
		}else{
			super.dismissProgress();
		}
	}
	
	@Override
	protected void updateFromQuote(QuotePackageImpl pkg) {
		if(pkg.getErrCode()!=0){
			showTip(pkg.getErrMsg());
		}else if(pkg instanceof NewStockBallotRatePackage){
			List<Map<String, String>> lstData = pkg.getResponseData();
			// Every reply row is compared with every list row, so a code that appears in several
			// rows updates all of them.
			for(int i=0; i<lstData.size(); i++){
				String code = lstData.get(i).get("CC");
				for(int j=0; j<mLstData.size(); j++){
					String curCode = mLstData.get(j).get("CC");
					if(code.equals(curCode)){
						mLstData.get(j).put("RT", lstData.get(i).get("RT"));
						
						String content = lstData.get(i).get("CNT");
						if(content!=null){
							// Both ASCII and full-width semicolons become line breaks so each
							// ballot number shows on its own line.
							content = content.replaceAll(";", "\n").replaceAll("；", "\n");
						}
						
						mLstData.get(j).put("CNT", content);
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void updateFromTrade(TradePackageImpl pkg) {
		if(pkg instanceof QueryBallotPackage){
			// The ballot progress is dismissed for any ballot reply, before the error check, so it
			// also clears on failure.
			dismissNoDataProgress();
		}
		
		if(pkg.getErrCode()!=0){
			showTip(pkg.getErrMsg());
		}else if(pkg instanceof QueryBallotPackage){
			mLstData.addAll(pkg.getResponseData());
			if(mLstPairs.isEmpty()){
				mLstPairs.addAll(pkg.getPairs());
			}
			// The footer shows only while the server says more pages exist.
			if(pkg.hasMore()){
				mTvFooterView.setVisibility(View.VISIBLE);
			}else{
				mTvFooterView.setVisibility(View.GONE);
			}
			if(mAdapter!=null){
				mAdapter.notifyDataSetChanged();
			}
			//配号返回后去获取配号比例
			requestBallotRate();
		}
	}

	class BallotAdapter extends SimpleAdapter{

		public BallotAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
	}
}
