/*
 * Lets the user pick, from their A-share holder accounts that lack the pledge right, which ones to
 * open it for, and submits that choice as one trade request. initData fills mLstData with one map
 * per such account, and the adapter, the item click listener and the next button all read and
 * change those same maps. When the trade response arrives, updateFromTrade lists each account's
 * result in a dialog and closes the page once the dialog is dismissed.
 */
package cn.branovel.page.pledge.open;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.branovel.R;
import cn.branovel.data.AccountInfo;
import cn.branovel.data.DataModule;
import cn.branovel.data.NameValuePair;
import cn.branovel.data.UserInfo;
import cn.branovel.dialog.ResponseListDialog;
import cn.branovel.http.trade.pkg.ApplyPledgeRightPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择开通质押业务的市场
 */
public class ChooseMarketPage extends PageImpl {
	public ChooseMarketPage() {		
	}

	/**
	 * Next button; its click gathers the checked rows and sends them, so it does nothing useful
	 * until initData has filled mLstData.
	 */
	private TextView mTvOk = null;	//下一步
	private ListView mListView = null;
	private MarketListAdapter mAdapter = null;
	/**
	 * One map per row, keyed by the ITEM_ constants: checked flag, label, market code, holder
	 * account and hint. The adapter draws straight from this list, so every change must be
	 * followed by notifyDataSetChanged.
	 */
	private List<Map<String,Object>> mLstData = new ArrayList<Map<String,Object>>();

	@Override
	protected void initPage() {
		setContentView(R.layout.layout_choosemarketpage);
		mTvOk = (TextView) findViewById(R.id.choosemarketpage_tv_gonext);
		if(mTvOk!=null) {
			mTvOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//获取勾选的市场
					List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
					// Keeps only rows whose checked flag is true; with none checked a tip is shown
					// and no request is sent.
					for(int i=0; i<mLstData.size(); i++) {
						Map<String,Object> map = mLstData.get(i);
						boolean isChecked = (Boolean)map.get(ITEM_IS_CHECKED);
						if(isChecked) {
							data.add(map);
						}
					}
					if(data.size()==0) {
						showTip("您没有选择需要开通的股东账号!");
					} else {
						requestApplyPledgeRight(data);
					}
				}
			});
		}
		mListView = (ListView) findViewById(R.id.choosemarket_listview);
		if(mListView!=null) {
			mAdapter = new MarketListAdapter();
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// 切换选择状态
					Map<String,Object> map = mLstData.get(position);
					// Flips the row's flag in the shared map, and the redraw then makes the
					// checkbox match it.
					boolean isChecked = (Boolean)map.get(ITEM_IS_CHECKED);
					if(isChecked) {
						map.put(ITEM_IS_CHECKED, false);
					} else {
						map.put(ITEM_IS_CHECKED, true);
					}
					if(mAdapter!=null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}
		
		bindBar(R.id.mainpage_titlebar);
	}

	@Override
	protected void initData() {
		// Clearing first keeps a repeated initData call from adding each account a second time.
		mLstData.clear();
		/*
		 * 显示没有开通质押权限的股东账号
		 */
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		List<AccountInfo> accounts = userInfo.getAStockAccounts();
		for(int i=0; i<accounts.size(); i++) {
			AccountInfo account = accounts.get(i);
			// Accounts that already have the right are left out, so the list can be empty.
			if(!account.hasPledgeRight()) {
				Map<String,Object> map = new HashMap<String,Object>();
				map.put(ITEM_IS_CHECKED, false);
				map.put(ITEM_NAME, account.getMarketName()+" "+account.getSecAccount());
				String marketCode = account.getMarketCode();
				map.put(ITEM_MARKET_CODE, marketCode);	//市场代码
				map.put(ITEM_SEC_ACCOUNT, account.getSecAccount());	//股东账号
				// Market code "1" gets the same-day hint, "0" the next-trading-day hint, and any
				// other code an empty hint so the text view is still reset.
				if("1".equals(marketCode)) {
					map.put(ITEM_HINT, "深圳股东账号的股票质押权限当天就可以开通。");
				} else if("0".equals(marketCode)) {
					map.put(ITEM_HINT, "上海市场股票质押的权限需要下一个交易日开通。");
				} else {
					map.put(ITEM_HINT, "");
				}
				mLstData.add(map);
			}
		}
		// The adapter is null when the list view was not found in the layout.
		if(mAdapter!=null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 请求开通质押权限
	 */
	private void requestApplyPledgeRight(List<Map<String,Object>> mLstChecked) {
		// Turns each checked row into a request row with market_code and sec_account;
		// String.valueOf makes a missing value the text "null" rather than failing.
		List<Map<String,String>> data = new ArrayList<Map<String,String>>();
		for(int i=0; i<mLstChecked.size(); i++) {
			Map<String,Object> d = mLstChecked.get(i);
			Map<String,String> map = new HashMap<String, String>();
			map.put("market_code", String.valueOf(d.get(ITEM_MARKET_CODE)));
			map.put("sec_account", String.valueOf(d.get(ITEM_SEC_ACCOUNT)));
			data.add(map);
		}
		
		
		// The reply comes back through updateFromTrade.
		requestTrade((short) 4323, data);
	}
	
	/**
	 * Map keys shared by initData, the adapter and the click handlers; a row written under one key
	 * must be read under the same one.
	 */
	private final String ITEM_IS_CHECKED = "item_is_checked";
	private final String ITEM_NAME = "item_name";
	private final String ITEM_MARKET_CODE = "item_martket_code";
	private final String ITEM_SEC_ACCOUNT = "item_set_account";
	private final String ITEM_HINT = "item_hint";
	@Override
	protected void updateFromTrade(TradePackageImpl pkg) {
		// A nonzero error code shows the message and leaves the page open for another try.
		if(pkg.getErrCode()!=0) {
			showTip(pkg.getErrMsg());
		} else {
			// 请求开通权限的响应
			if(pkg instanceof ApplyPledgeRightPackage) {
				//开通权限的响应
				List<Map<String,String>> data = pkg.getResponseData();
				
				ResponseListDialog dlg = new ResponseListDialog();
				UserInfo userInfo = DataModule.getInstance().getUserInfo();
				for(int i=0; i<data.size(); i++) {
					Map<String,String> map = data.get(i);
					String secAccount = map.get("sec_account");
					String result = map.get("ret_msg");
					String code = map.get("ret_code");
					// Only rows with ret_code "0" add the right to the locally held account;
					// failed rows still appear in the dialog with their message.
					if("0".equals(code)) {
						//在本地的用户对象中更新状态
						userInfo.getAccount(secAccount).appendStockHolderRight("110");
					}
					dlg.addPair(new NameValuePair(secAccount, result));
				}
				// The page closes only when the dialog is dismissed, so the user sees every result
				// first.
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						ChooseMarketPage.this.finish();
					}
				});
				dlg.setTitle("开通结果提示");
				dlg.show(getFragmentManager());
			}
		}
	}
	
	//列表适配器
	class MarketListAdapter extends BaseAdapter {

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
				// Reuses a recycled row view when the list supplies one and inflates a new row
				// only otherwise.
				convertView = View.inflate(getContext(),
						R.layout.layout_choosemarketpage_listitem, null);
			}
			final Map<String,Object> map = (Map<String,Object>) getItem(position);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.item_cb_ischecked);
			TextView tvHint = (TextView) convertView.findViewById(R.id.item_tv_hint);
			String hint = (String)map.get(ITEM_HINT);
			tvHint.setText(hint);
			String text = (String)map.get(ITEM_NAME);
			final boolean isChecked = (Boolean)map.get(ITEM_IS_CHECKED);
			cb.setText(text);
			// The new listener is attached before setChecked, so a recycled view's old listener,
			// bound to another row's map, cannot write into that row when the state changes.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					map.put(ITEM_IS_CHECKED, isChecked);
					notifyDataSetChanged();
				}
			});
			cb.setChecked(isChecked);
			return convertView;
		}

	}
	
	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		// Id 0 is the back image added in onCreatePageBarMenu; the centre title, id 1, does
		// nothing.
		if(menuitem.getItemId()==0) {
			finish();
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);
		BarMenuTextItem centerItem = new BarMenuTextItem(1, "选择股东账号");
		centerItem.setTag(TitleBar.Position.CENTER);
		centerItem.setTextSize(18);
		menu.addItem(centerItem);
		return true;
	}

}
