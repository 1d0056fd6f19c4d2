/*
 * Shows the user's pledge repurchase records as a single-choice list and submits a repurchase for
 * the chosen record. Loading is a chain of trade requests driven by updateFromTrade: balance
 * (3201), then product parameters (4407), then pages of records (4401). Each request is sent only
 * after the previous reply succeeds, so an error reply stops the chain. Raw rows collect in
 * mRawData, are enriched in place by updateData and shown through mLstData, while mLstChecked
 * holds the selected row that the list, the radio buttons and the totals share. A repurchase goes
 * through a confirmation dialog to trade 4325, and its success reloads everything.
 */
package cn.branovel.page.loan;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.branovel.R;
import cn.branovel.dialog.ConfirmDialog;
import cn.branovel.http.trade.data.PledgeDetailsComparator;
import cn.branovel.http.trade.pkg.QueryBalancePackage;
import cn.branovel.http.trade.pkg.QueryPledgeDetailsPackage;
import cn.branovel.http.trade.pkg.QueryPledgeParamPackage;
import cn.branovel.http.trade.pkg.RepayPledgePackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;
import cn.branovel.page.trade.TransferPage;
import cn.branovel.page.utils.DataUtils;
import cn.branovel.page.utils.DateUtils;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuCustomItem;
import com.gallenia.libs.bar.BarMenuGroupItem;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.page.PageIntent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepayPage extends PageImpl{

	private ListView mListView = null;
	private RepayAdapter mAdapter = null;
	
	/**
	 * Product parameters from the 4407 reply, led by an entry for all products. This class only
	 * fills the list.
	 */
	private List<LendPage.PledgeParam> mLstPledgeParams = new ArrayList<>();
	/**
	 * Rows on screen. They are the same map objects as in mRawData, so flags and derived values
	 * written here also change the raw rows.
	 */
	private List<Map<String, String>> mLstData = new ArrayList<>();
	/**
	 * Keys for values derived per row. The adapter puts each map value into the view whose tag
	 * equals its key, so these names also serve as view tags.
	 */
	private final String ITEM_ISCHECKED = "item_ischecked";
	private final String ITEM_INTEREST = "item_interest";
	private final String ITEM_DAYS = "item_days";
	private final String ITEM_FEE = "item_fee";
	private final String ITEM_DATE = "item_date";
	/**
	 * Holds at most one row, because every selection path clears it before adding. That row's
	 * ITEM_ISCHECKED is "1" and the other shown rows' flags are "0".
	 */
	private List<Map<String, String>> mLstChecked = new ArrayList<>();
	
	private TextView mTvOk = null;
	private TextView mTvRepayMoney = null;
	private TextView mTvBalance = null;
	private TextView mTvInterest = null;
	private LinearLayout mChargeArea = null;
	private TextView mTvCharge = null;
	
	private BarMenuGroupItem mRefreshItem = null;
	private AnimationDrawable mAnimRefresh = null;
	private TextView mTvFooterView = null;
	
	/**
	 * Maps product number to trade days. It is rebuilt from each 4407 reply and used by updateData
	 * to fill ITEM_DAYS.
	 */
	private Map<String, String> mMapProductDays = new HashMap<>();
	
	/**
	 * Every record page received since the last requestData, kept sorted. Its size is the start
	 * index for the next page.
	 */
	private List<Map<String, String>> mRawData = new ArrayList<>();
	
	private PopupWindow mCheckTypeWin = null;
	private ListView mLvChoose = null;
	private SimpleAdapter mChooseAdapter = null;
	private List<Map<String, String>> mLstChooseData = new ArrayList<>();
	
	@Override
	protected void initPage() {
		setContentView(R.layout.layout_repaypage);
		
		mChargeArea = (LinearLayout)findViewById(R.id.repaypage_chargearea);
		mTvRepayMoney = (TextView)findViewById(R.id.repaypage_tv_repaymoney);
		mTvBalance = (TextView)findViewById(R.id.repaypage_tv_availmoney);
		mTvInterest = (TextView)findViewById(R.id.repaypage_tv_interest);
		mTvCharge = (TextView)findViewById(R.id.repaypage_tv_charge);
		if(mTvCharge != null){
			// Shown only when the balance cannot cover the selection; opens the transfer page in
			// the main content area with transfer type "I".
			mTvCharge.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PageIntent intent = new PageIntent(RepayPage.this, TransferPage.class);
					Bundle bundle = new Bundle();
					bundle.putString("key_transfertype", "I");
					intent.setArguments(bundle);
					startPage(R.id.mainpage_content, intent);
				}
			});
		}
		
		mTvOk = (TextView)findViewById(R.id.repaypage_tv_ok);
		if(mTvOk != null){
			mTvOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An empty list gives a different tip from having rows but no selection.
					if(mLstData.size() == 0){
						showTip("您没有需要购回的记录！");
					}else if(mLstChecked.size() == 0){
						showTip("您还未选择需要购回的记录！");
					}else{
						requestRepayPledge(mLstChecked);
					}
				}
			});
		}
		
		mListView = (ListView)findViewById(R.id.repaypage_listview);
		if(mListView != null){
			// Tapping the footer asks for the next page starting after the rows already held; for
			// example, with 20 loaded it requests from 20.
			View footerView = View.inflate(getContext(), R.layout.layout_footer, null);
			footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestPledgeDetails(mRawData.size());
				}
			});
			mTvFooterView = (TextView)footerView.findViewById(R.id.listview_tv_footer);
			mListView.addFooterView(footerView);
			mAdapter = new RepayAdapter();
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long id) {
					Map<String, String> map = mLstData.get(index);
					String isChecked = map.get(ITEM_ISCHECKED);
					// Only an unselected row changes the selection. Tapping the selected row keeps
					// it and just recomputes the totals.
					if("0".equals(isChecked)){
						for(int i = 0; i < mLstChecked.size(); i++){
							mLstChecked.get(i).put(ITEM_ISCHECKED, "0");
						}
						mLstChecked.clear();
						map.put(ITEM_ISCHECKED, "1");
						mLstChecked.add(map);
					}
					updateInterestAndMoney();
					if(mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
				}
			});
			
			// The switcher replaces the list while it has no rows.
			mNoDataSwitcher = (ViewSwitcher)findViewById(R.id.repaypage_viewswitcher);
			mListView.setEmptyView(mNoDataSwitcher);
		}
		


		
		bindBar(R.id.mainpage_titlebar);
	}
	


	@Override
	protected void initData() {
	}

	
	/**
	 * Rebuilds the shown rows from mRawData, keeping rows whose product_no equals no, or all rows
	 * when no is null. It always clears the selection.
	 */
	private void updateData(String no){
		if(mRawData == null) return;
		
		mLstData.clear();
		mLstChecked.clear();
		for(int i = 0; i < mRawData.size(); i++){
			Map<String, String> map = mRawData.get(i);
			String productNo = map.get("product_no");
			if(no == null || productNo.equals(no)){
				map.put(ITEM_ISCHECKED, "0");
				
				String repurBalance = map.get("repur_balance");
				String businessBalance = map.get("business_balance");
				double repurMoney = Double.parseDouble(repurBalance);
				double businessMoney = Double.parseDouble(businessBalance);
				// Interest is the repurchase amount minus the original amount. For example,
				// 10100.50 - 10000 gives 100.50.
				String interest = DataUtils.formatMoney(repurMoney - businessMoney);
				map.put(ITEM_INTEREST, interest);
				
				// Fee is trade fee plus book fee; for example, 5 + 1 gives 6.00 after formatting.
				String tradeFee = map.get("trade_fee");
				String bookFee = map.get("book_fee");
				double tFee = Double.parseDouble(tradeFee);
				double bFee = Double.parseDouble(bookFee);
				map.put(ITEM_FEE, DataUtils.formatMoney(tFee + bFee));
				
				// Reformats the date from FORMATTER_DATE to FORMATTER_DATE_EN; if parsing fails,
				// the raw string is shown.
				String strDate = map.get("est_repur_date");
				try {
					Date date = DateUtils.FORMATTER_DATE.parse(strDate);
					map.put(ITEM_DATE, DateUtils.FORMATTER_DATE_EN.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
					map.put(ITEM_DATE, strDate);
				}
				
				// Products missing from the last 4407 reply show a placeholder instead of a day
				// count.
				if(mMapProductDays.containsKey(productNo)){
					map.put(ITEM_DAYS, mMapProductDays.get(productNo));
				}else{
					map.put(ITEM_DAYS, "未知");
				}
				mLstData.add(map);
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void updateFromTrade(TradePackageImpl pkg) {
		// Dismissed before the error check so the progress also stops when the reply fails.
		if(pkg instanceof QueryPledgeDetailsPackage){
			dismissNoDataProgress();
		}
		
		if(pkg.getErrCode() != 0){
			showTip(pkg.getErrMsg());
		}else{
			if(pkg instanceof QueryPledgeDetailsPackage){
				// New pages are appended and the whole list is re-sorted, so rows from different
				// pages merge in comparator order.
				mRawData.addAll(pkg.getResponseData());
				
				Collections.sort(mRawData, new PledgeDetailsComparator());
				
				if(pkg.hasMore()){
					mTvFooterView.setVisibility(View.VISIBLE);
				}else{
					mTvFooterView.setVisibility(View.GONE);
				}
				
				// Rebuilding with no filter drops any selection the user had made.
				updateData(null);
			}else if(pkg instanceof QueryPledgeParamPackage){
				List<Map<String, String>> data = pkg.getResponseData();
				if(data.size() > 0){
					mLstPledgeParams.clear();
					// First entry stands for all products, with zero rate and empty product
					// number.
					mLstPledgeParams.add(new LendPage.PledgeParam(0f, "0", "", "全部"));
					mMapProductDays.clear();
					for(int i = 0; i < data.size(); i++){
						Map<String, String> map = data.get(i);
						String szRate = map.get("rate");
						float rate = Float.parseFloat(szRate);
						String days = map.get("trade_days");
						String productNo = map.get("product_no");
						String productName = map.get("product_name");
						LendPage.PledgeParam param = new LendPage.PledgeParam(rate, days, productNo, productName);
						mLstPledgeParams.add(param);
						
						mMapProductDays.put(productNo, days);
					}
					updatePeriodList();
				}
				// Records are requested even when no parameters came back; the days column then
				// shows the placeholder.
				requestPledgeDetails(mRawData.size());
			}else if(pkg instanceof RepayPledgePackage){
				List<Map<String, String>> data = pkg.getResponseData();
				if(data.size() > 0){
					Map<String, String> map = data.get(0);
					String entrustNo = map.get("entrust_no");
					// Dismissing the alert reloads balance and records so the repaid row
					// disappears.
					showAlert("您的委托已提交，委托号:" + entrustNo, new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							requestData();
						}
					});
				}
			}else if(pkg instanceof QueryBalancePackage){
				List<Map<String, String>> data = pkg.getResponseData();
				for(int i = 0; i < data.size(); i++){
					Map<String, String> map = data.get(i);
					String flag = map.get("main_account_flag");
					// Only the main account's fetchable balance is shown, and the loop stops at
					// the first such account.
					if("1".equals(flag)){
						String balance = map.get("fetch_balance");
						double val = Double.parseDouble(balance);
						mTvBalance.setText(balance);
						if(val > 0){
							mTvBalance.setTextColor(0xFFD80F0F);
						}else{
							mTvBalance.setTextColor(0xFF8A8A8A);
						}
						break;
					}
				}
				// Parameters are requested only after the balance reply, because the charge check
				// in updateInterestAndMoney reads the displayed balance.
				requestPledgeParam();
			}
		}
	}
	

	/**
	 * Requests one page of records of type "53" with every other filter empty. startNum is the
	 * number of rows already loaded.
	 */
	public void requestPledgeDetails(int startNum){
		showNoDataProgress();
		Map<String, String> data = new HashMap<String, String>();
		data.put("market_code", "");
		data.put("sec_account", "");
		data.put("sec_code", "");
		data.put("serial_no", "");
		data.put("agreement_no", "");
		data.put("start_date", "");
		data.put("end_date", "");
		data.put("delivery_flag", "");
		data.put("qry_logical", "");
		data.put("aplly_flag", "");
		data.put("init_agrmt_no", "");
		data.put("entrust_type", "53");
		requestTrade((short) 4401, data, startNum);
	}
	
	/**
	 * Copies only the fields the repurchase needs, so the derived display keys are not sent.
	 */
	private void requestRepayPledge(List<Map<String, String>> lstData){
		int count = lstData.size();
		if(count == 0 ) return;
		
		List<Map<String, String>> data = new ArrayList<Map<String,String>>();
		for(int i = 0; i < count; i++){
			Map<String, String> d = lstData.get(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put("market_code", d.get("market_code"));
			map.put("sec_account", d.get("sec_account"));
			map.put("sec_code", d.get("sec_code"));
			map.put("sec_name", d.get("sec_name"));
			map.put("product_name", d.get("product_name"));
			map.put("agreement_no", d.get("agreement_no"));
			map.put("business_balance", d.get("business_balance"));
			map.put("serial_no", d.get("serial_no"));
			data.add(map);
		}
		showRepayDlg(data);
	}
	
	/**
	 * The message names the first entry's security, which is the chosen row since the selection
	 * holds one row.
	 */
	private void showRepayDlg(final List<Map<String, String>> data){
		if(data.size() == 0){
			showTip("您尚未选择需要购回的证券!");
		}else{
			ConfirmDialog dlg = new ConfirmDialog();
			dlg.setTitle("购回确认");
			dlg.setMessage("确认购回" + data.get(0).get("sec_name") + "？");
			dlg.setOnOkListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					requestTrade((short) 4325, data);
				}
			});
			dlg.show(getFragmentManager());
		}
	}
	
	private void updatePeriodList(){
	}
	
	/**
	 * Sums the selected rows and shows the charge area when the balance falls short. For example,
	 * balance 5000 with repurchase 10100.50, interest 100.50 and fees 5 + 1 totals 10207, so the
	 * area is shown.
	 */
	private void updateInterestAndMoney(){
		double interest = 0;
		double money = 0;
		double tradeFee = 0;
		double bookFee = 0;
		for(int i = 0; i < mLstChecked.size(); i++){
			Map<String, String> map = mLstChecked.get(i);
			interest += Double.parseDouble(map.get(ITEM_INTEREST));	//利息
			money += Double.parseDouble(map.get("repur_balance"));	//购回金额
			tradeFee += Double.parseDouble(map.get("trade_fee"));	//成交服务费
			bookFee += Double.parseDouble(map.get("book_fee"));		//回籍费
		}
		
		// Uses the balance text set by the 3201 reply rather than a stored number.
		String availMoney = mTvBalance.getText().toString();
		double balance = Double.parseDouble(availMoney);
		if(balance < (interest + money + tradeFee + bookFee)){
			mChargeArea.setVisibility(View.VISIBLE);
		}else{
			mChargeArea.setVisibility(View.GONE);
		}
		
		mTvInterest.setText(DataUtils.formatMoney(interest));
		if(interest > 0){
			mTvInterest.setTextColor(0xFF0D891D);
		}else{
			mTvInterest.setTextColor(0xFF8A8A8A);
		}
		
		mTvRepayMoney.setText(DataUtils.formatMoney(money));
		if(money > 0){
			mTvRepayMoney.setTextColor(0xFF0D891D);
		}else{
			mTvRepayMoney.setTextColor(0xFF8A8A8A);
		}
	}
	
	public void requestBalance(){
		Map<String, String> data = new HashMap<String, String>();
		data.put("currency", "0");
		requestTrade((short)3201, data);
	}
	
	private void requestPledgeParam(){
		Map<String, String> data = new HashMap<String, String>();
		data.put("product_no", "");
		data.put("trade_days", "");
		requestTrade((short) 4407, data);
	}
	
	/**
	 * Every return to the page restarts the whole load chain.
	 */
	@Override
	protected void onPageResume() {
		super.onPageResume();
		requestData();
	}
	
	/**
	 * Clearing the raw rows makes the next record request start at 0 instead of appending.
	 */
	@Override
	public void requestData() {
		mRawData.clear();
		requestBalance();
	}
	
	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		// Ids match the items built in onCreatePageBarMenu: 0 is back and 2 is refresh.
		if(menuitem.getItemId() == 0){
			finish();
		}else if(menuitem.getItemId() == 2){
			requestData();
		}
	}
	
	/**
	 * While loading, the refresh group shows the animated item 3 in place of the button. Before
	 * the bar exists, the base progress is used.
	 */
	@Override
	public void showProgress() {
		if(mRefreshItem != null){
			mRefreshItem.showItem(3);
			if(mAnimRefresh != null){
				mAnimRefresh.start();
			}
		}else{
			super.showProgress();
		}
	}
	
	@Override
	public void dismissProgress() {
		if(mRefreshItem != null){
			mRefreshItem.showItem(2);
			if(mAnimRefresh != null){
				mAnimRefresh.stop();
			}
		}else{
			super.dismissProgress();
		}
	}
	
	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);
		
		// Groups the refresh button (2) and its animated spinner (3) so only one shows at a time.
		mRefreshItem = new BarMenuGroupItem();
		BarMenuImgItem item1 = new BarMenuImgItem(2, R.drawable.btn_refresh);
		mRefreshItem.addItem(item1);
		BarMenuCustomItem item2 = new BarMenuCustomItem(3);
		ImageView iv = new ImageView(getActivity());
		iv.setImageResource(R.drawable.anim_refresh);
		mAnimRefresh = (AnimationDrawable) iv.getDrawable();
		item2.setCustomView(iv);
		mRefreshItem.addItem(item2);
		mRefreshItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(mRefreshItem);
		
		BarMenuTextItem titleItem = new BarMenuTextItem(1, "购回交易");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);
		
		return true;
	}
	
	/**
	 * Binds mLstData rows to list items and lets the radio button select a row.
	 */
	class RepayAdapter extends BaseAdapter{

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
			if(convertView == null){
				convertView = View.inflate(getContext(), R.layout.layout_repaypage_listitem, null);
			}
			
			// Each map entry is written to the view tagged with its key; keys with no such view
			// are skipped.
			final Map<String, String> map = (Map<String, String>) getItem(position);
			for(Map.Entry<String, String> entry : map.entrySet()){
				String key = entry.getKey();
				String value = entry.getValue();
				View v = convertView.findViewWithTag(key);
				if(v instanceof TextView){
					TextView tv = (TextView)v;
					tv.setText(value);
				}else if(v instanceof EditText){
					EditText edt = (EditText)v;
					edt.setText(value);
				}
			}
			
			RadioButton cbIsChecked = (RadioButton)convertView.findViewById(R.id.item_rb_ischecked);
			String isChecked = map.get(ITEM_ISCHECKED);
			// The listener is attached before setChecked, so restoring a recycled view's state can
			// fire it for this row. Re-selecting an already selected map leaves the selection
			// unchanged.
			cbIsChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						for(int i = 0; i < mLstChecked.size(); i++){
							mLstChecked.get(i).put(ITEM_ISCHECKED, "0");
						}
						mLstChecked.clear();
						map.put(ITEM_ISCHECKED, "1");
						mLstChecked.add(map);
					}
					
					notifyDataSetChanged();
					updateInterestAndMoney();
				}
			});
			cbIsChecked.setChecked(isChecked.equals("1"));
			
			return convertView;
		}
		
	}
	
}
