/*
 * Lists the logged-in user's accounts with market, account number, permission type and status.
 * initPage binds a SimpleAdapter to mLstData and sets an empty view. onPageResume rebuilds
 * mLstData from the accounts in DataModule's UserInfo each time the page is shown, then tells the
 * adapter to redraw.
 */
package cn.branovel.page.mine;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.branovel.R;
import cn.branovel.data.AccountInfo;
import cn.branovel.data.DataModule;
import cn.branovel.data.UserInfo;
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

public class MyAccountsPage extends PageImpl
{
	private ListView mListView = null;
	private SimpleAdapter mAdapter = null;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place rather than
	 * replaced; that is what lets notifyDataSetChanged show the new rows.
	 */
	private List<Map<String, String>> mLstData = new ArrayList<Map<String, String>>();
	private final String ITEM_SEC_ACCOUNT = "item_sec_account";
	private final String ITEM_MARKET_NAME = "item_market_name";
	private final String ITEM_TYPE = "item_type";
	private final String ITEM_STATUS = "item_status";
	@Override
	protected void initPage()
	{
		setContentView(R.layout.layout_myaccountspage);
		mListView = (ListView) findViewById(R.id.myaccountspage_listview);
		if(mListView != null)
		{
			// Keys and view ids are matched by position: ITEM_MARKET_NAME fills
			// item_tv_market_name, ITEM_SEC_ACCOUNT fills item_tv_sec_account, and so on.
			mAdapter = new SimpleAdapter(
				getActivity(),
				mLstData,
				R.layout.layout_myaccountspage_listitem,
				new String[]{ITEM_MARKET_NAME, ITEM_SEC_ACCOUNT, ITEM_TYPE, ITEM_STATUS},
				new int[]{
					R.id.item_tv_market_name,
					R.id.item_tv_sec_account,
					R.id.item_tv_type,
					R.id.item_tv_status}
			);
			mListView.setAdapter(mAdapter);
			LinearLayout emptyContent = (LinearLayout) findViewById(R.id.myaccountspage_emptycontent);
			// With no accounts the list is hidden and the empty-content layout shows instead.
			mListView.setEmptyView(emptyContent);
		}
		bindBar(R.id.mainpage_titlebar);
	}
	@Override
	protected void initData()
	{
		
	}
	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem)
	{
		if(menuitem.getItemId() == 0)
		{
			this.finish();
		}
	}
	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu)
	{
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);
		BarMenuTextItem titleItem = new BarMenuTextItem(1, "我的权限");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);
		return true;
	}
	@Override
	protected void onPageResume()
	{
		super.onPageResume();
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		List<AccountInfo> accounts = userInfo.getAccounts();
		Map<String, String> map = null;
		// Clearing first stops rows from piling up on each resume.
		mLstData.clear();
		for(int i = 0; i < accounts.size(); i ++)
		{
			map = new HashMap<String, String>();
			AccountInfo account= accounts.get(i);
			map.put(ITEM_MARKET_NAME, account.getMarketName());
			map.put(ITEM_SEC_ACCOUNT, account.getSecAccount());
			String marketCode = account.getMarketCode();
			// Only market codes "0" and "1" get the pledge type, with an opened or not-opened
			// status from hasPledgeRight; any other code shows "--" in both columns.
			if(marketCode.equals("0")||marketCode.equals("1"))
			{
				map.put(ITEM_TYPE, "股票质押");
				if(account.hasPledgeRight())
				{
					map.put(ITEM_STATUS, "已开通");
				}else
				{
					map.put(ITEM_STATUS, "未开通");
				}
			}else
			{
				map.put(ITEM_TYPE, "--");
				map.put(ITEM_STATUS, "--");
			}
			mLstData.add(map);
		}
		mAdapter.notifyDataSetChanged();
	}
}
