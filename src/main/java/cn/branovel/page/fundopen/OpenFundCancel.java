/*
 * Lists open-fund orders that can still be withdrawn, lets the user tick any number of them, and
 * sends one withdrawal request covering every ticked row. Query replies reach updateFromTrade and
 * are appended to mLstData, which backs the adapter; each row map also carries an ITEM_ISCHECKED
 * flag that list clicks toggle. updateCheckNum rebuilds mLstChecked from those flags and shows the
 * count on the withdraw button, and requestCancelEntrust builds its request from mLstChecked.
 * requestData clears both lists and reloads from offset zero on resume, on the refresh bar item,
 * and when the result dialog is dismissed.
 */
package cn.branovel.page.fundopen;

import android.content.Context;
import android.content.DialogInterface;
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
import cn.branovel.dialog.ResponseListDialog;
import cn.branovel.http.trade.pkg.OpenFundCancelPackage;
import cn.branovel.http.trade.pkg.OpenFundQueryOrdersPackage;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenFundCancel extends PageImpl
{
	private ListView				mListView		= null;
	private MyCancelsAdapter		mAdapter		= null;
	/**
	 * Query rows in arrival order; the footer uses its size as the next start offset, so rows are
	 * only ever appended or cleared.
	 */
	private List<Map<String,String>> mLstData		= new ArrayList<Map<String,String>>();
	/**
	 * Key added to each row map, holding "1" when ticked and "0" when not; the click handler,
	 * updateCheckNum and the adapter all compare these exact strings.
	 */
	private final String				ITEM_ISCHECKED	= "item_ischecked";
	/**
	 * Holds the same map objects as mLstData, not copies, and is rebuilt from scratch by
	 * updateCheckNum.
	 */
	private List<Map<String,String>> mLstChecked	= new ArrayList<Map<String,String>>();
	private BarMenuGroupItem			mRefreshItem 	= null;
	private TextView					mTvCancel 		= null;
	private AnimationDrawable		mAnimRefresh	= null;
	private TextView					mTvFooterView   = null;
	/**
	 * Base label of the withdraw button; updateCheckNum appends the tick count in parentheses,
	 * e.g. three ticked rows give the label followed by "(3)".
	 */
	private String 					mCancel			= "撤单";
	@Override
	protected void initPage()
	{
		setContentView(R.layout.layout_openfundcancel);
		// 撤单
		mTvCancel = (TextView)findViewById(R.id.openfundcancel_tv_entrust);
		if (mTvCancel!=null)
		{
			mTvCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// This count is only current because updateCheckNum runs after every toggle.
					int size = mLstChecked.size();
					if (size ==0)
					{
						// Tells an empty list apart from a list where nothing is ticked, so the
						// tip matches the situation.
						if (mLstData.size() ==0)
							showTip("您没有可撤委托!");
						else
							showTip("请选择您需要撤销的委托！");
					}
					else
					{
						showConfirm("是否确定撤销这"+size+"条委托?", new View.OnClickListener() {
							@Override
							public void onClick(View v)
							{
								// Runs only through the callback handed to showConfirm, never
								// directly from the button.
								requestCancelEntrust();
							}});
					}
				}
			});
		}
		// listview
		mListView = (ListView)findViewById(R.id.openfundcancel_listview);
		if (mListView!=null)
		{// 底部更多按钮
			View footerView = View.inflate(getContext(), R.layout.layout_footer, null);
			footerView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Passes the number of rows already loaded as the start offset, e.g. 20 loaded
					// rows ask for rows from 20 onward; the new page is appended in
					// updateFromTrade.
					requestCancels(mLstData.size());
				}
			});
			mTvFooterView = (TextView)footerView.findViewById(R.id.listview_tv_footer);
			mListView.addFooterView(footerView);
			// 撤单列表
			mAdapter = new MyCancelsAdapter(getContext(), mLstData, R.layout.layout_openfundcancel_listitem,
					new String[]{"fund_code", "fund_name", "entrust_amt", "entrust_name", "entrust_balance","entrust_date","entrust_time"},
					new int[] {R.id.item_tv_fundcode, R.id.item_tv_fundname, R.id.item_tv_entrust_amt, R.id.item_tv_entrust_name, R.id.item_tv_entrust_balance,R.id.item_tv_entrust_date,R.id.item_tv_entrust_time});
			mListView.setAdapter(mAdapter);		
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id)
				{
					// No header view is added, so the click index maps straight into mLstData.
					Map<String,String> map = mLstData.get(index);
					String isChecked = map.get(ITEM_ISCHECKED);
					// Any value other than "0", including a missing flag, counts as ticked and is
					// flipped to "0".
					if ("0".equals(isChecked))
					{					
						map.put(ITEM_ISCHECKED, "1");
					}
					else
					{
						map.put(ITEM_ISCHECKED, "0");
					}
					if (mAdapter!=null)
					{
						mAdapter.notifyDataSetChanged();
					}
					// Must follow the toggle so mLstChecked and the button label reflect it.
					updateCheckNum();
				}
			});
			mNoDataSwitcher = (ViewSwitcher)findViewById(R.id.openfundcancel_viewswitcher);
			mListView.setEmptyView(mNoDataSwitcher);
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
		// The no-data progress belongs to the query; a withdrawal reply instead re-enables the
		// button before the error check, so a failed withdrawal does not leave it disabled.
		if (pkg instanceof OpenFundQueryOrdersPackage)
		{
			dismissNoDataProgress();
		}
		else
		if(pkg instanceof OpenFundCancelPackage)
		{
			mTvCancel.setEnabled(true);
		}
		if (pkg.getErrCode() !=0)
		{
			showTip(pkg.getErrMsg());
		}
		else
		{
			if (pkg instanceof OpenFundQueryOrdersPackage)
			{
				List<Map<String,String>> data = pkg.getResponseData();
				// Each fetched row starts unticked, so a newly loaded page never arrives
				// pre-selected.
				for (int i=0; i<data.size(); i++)
				{
					data.get(i).put(ITEM_ISCHECKED, "0");
				}
				mLstData.addAll(data);
				// The footer stays visible only while the server reports more rows to page
				// through.
				if (pkg.hasMore())
					mTvFooterView.setVisibility(View.VISIBLE);
				else
					mTvFooterView.setVisibility(View.GONE);
				if (mAdapter!=null)
				{
					mAdapter.notifyDataSetChanged();
				}
			}
			else
			if (pkg instanceof OpenFundCancelPackage)
			{
				List<Map<String,String>> lstData = pkg.getResponseData();
				// Builds a two-column table: a header pair, then one pair per returned order with
				// its number and the server's message.
				ResponseListDialog dlg = new ResponseListDialog();
				dlg.addPair(new NameValuePair("委托号","撤单结果"));
				for (int i=0; i<lstData.size(); i++)
				{
					Map<String,String> map = lstData.get(i);
					String taCode = map.get("ta_code");
					String result = map.get("ret_msg");
					String retCode= map.get("ret_code");
					String entrustNo = map.get("entrust_no");
					dlg.addPair(new NameValuePair(entrustNo,result));
				}
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {					
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						// Reloading drops the withdrawn orders and clears every tick, since old
						// row maps are discarded.
						requestData();
					}
				});
				dlg.setTitle("撤单结果提示");
				dlg.show(getFragmentManager());
			}
		}
	}
	
	
	@Override
	public void requestData()
	{
		// Clearing mLstChecked and resetting the label keeps the button from counting rows that no
		// longer exist; the query then starts at offset 0 because mLstData was just emptied.
		mLstData.clear();
		mLstChecked.clear();
		mTvCancel.setText(mCancel);
		if (mAdapter!=null)
		{
			mAdapter.notifyDataSetChanged();
		}
		requestCancels(mLstData.size());
	}
	private void requestCancels(int startNum)
	{
		showNoDataProgress();
		Map<String,String> data = new HashMap<String,String>();
		data.put("ta_code", "");
		data.put("fund_code", "");
		data.put("start_date", "");
		data.put("end_date","");
		data.put("entrust_no", "");
		data.put("withdraw_flag", "1");
		// query cancellable entrusts
		requestTrade((short) 3405, data, startNum);
	}
	@Override
	protected void onPageResume()
	{
		super.onPageResume();
		requestData();
	}

	/**
	 * Builds one request map per ticked row from that row's own fields, then disables the button
	 * until the reply reaches updateFromTrade, which blocks a second submission meanwhile.
	 */
	private void requestCancelEntrust()
	{
		List<Map<String,String>> data = new ArrayList<Map<String,String>>();
		for (int i=0; i<mLstChecked.size(); i++)
		{
			Map<String,String> checked = mLstChecked.get(i);
			Map<String,String> map = new HashMap<String,String>();
			map.put("ta_code", 	checked.get("ta_code"));
			map.put("ta_account", 	checked.get("ta_account"));
			map.put("fund_code", 	checked.get("fund_code"));
			map.put("entrust_no", 	checked.get("entrust_no"));
			map.put("entrust_date","");
			data.add(map);
		}
		mTvCancel.setEnabled(false);
		// cancel the selected entrusts
		requestTrade((short) 3307, data);
	}
	@Override
	public void showProgress()
	{
		// Switches the refresh group from the button (id 2) to the animated image (id 3); before
		// onCreatePageBarMenu has built the group, the base progress display is used instead.
		if (mRefreshItem!=null)
		{
			mRefreshItem.showItem(3);
			if (mAnimRefresh!=null)
				mAnimRefresh.start();
		}
		else
			super.showProgress();
	}
	@Override
	public void dismissProgress()
	{
		// Reverses showProgress: shows the refresh button again and stops the animation.
		if (mRefreshItem!=null)
		{
			mRefreshItem.showItem(2);
			if (mAnimRefresh!=null)
				mAnimRefresh.stop();
		}
		else
			super.dismissProgress();
	}
	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem)
	{
		// Ids match those assigned in onCreatePageBarMenu: 0 back, 2 refresh, 4 search; the title
		// (1) and animation (3) are not acted on.
		if (menuitem.getItemId()==0)
		{
			finish();
		}
		else
		if (menuitem.getItemId()==2)
			requestData();
		else
		if (menuitem.getItemId()==4)
		{
			searchStock();
		}
	}
	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu)
	{
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);
		
		BarMenuTextItem titleItem = new BarMenuTextItem(1,"基金撤单");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);
		
		// Group holding the refresh button and the animated image, which showProgress and
		// dismissProgress switch between; mAnimRefresh keeps the drawable so it can be started and
		// stopped.
		mRefreshItem = new BarMenuGroupItem();
		BarMenuImgItem refreshButton = new BarMenuImgItem(2, R.drawable.btn_refresh);
		mRefreshItem.addItem(refreshButton);
		
		BarMenuCustomItem progressItem = new BarMenuCustomItem(3);
		ImageView animImage = new ImageView(getActivity());
		animImage.setImageResource(R.drawable.anim_refresh);
		mAnimRefresh = (AnimationDrawable)animImage.getDrawable();
		progressItem.setCustomView(animImage);
		mRefreshItem.addItem(progressItem);
		mRefreshItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(mRefreshItem);
		
		BarMenuImgItem searchItem = new BarMenuImgItem(4,R.drawable.btn_search);
		searchItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(searchItem);
		return true;
	}
	
	/**
	 * Recomputes the selection by scanning all rows rather than counting increments, e.g. 2 ticked
	 * out of 5 gives a two-entry mLstChecked and the label with "(2)".
	 */
	private void updateCheckNum()
	{
		mLstChecked.clear();
		for (int i=0; i<mLstData.size(); i++)
		{
			Map<String, String> map = mLstData.get(i);
			String isChecked = map.get(ITEM_ISCHECKED);
			if ("1".equals(isChecked))
				mLstChecked.add(map);
		}
		if (mLstChecked.size() ==0)
			mTvCancel.setText(mCancel);
		else
			mTvCancel.setText(mCancel+"("+mLstChecked.size()+")");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// The hardware search key does the same as the search bar item; every other key goes to
		// the base class.
		if (keyCode ==KeyEvent.KEYCODE_SEARCH)
		{
			handled =true;
			searchStock();
		}
		else
			handled =super.onKeyDown(keyCode, event);
		return handled;
	}
	/**
	 * After SimpleAdapter binds the text fields, each row also gets its tick image state and a
	 * colour for the entrust name.
	 */
	class MyCancelsAdapter extends SimpleAdapter
	{
		public MyCancelsAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to)
		{
			super(context, data, resource, from, to);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = super.getView(position, convertView, parent);
			ImageView ivChecked = (ImageView)v.findViewById(R.id.item_iv_ischecked);
			@SuppressWarnings("unchecked")
			Map<String,String> map = (Map<String,String>)getItem(position);
			String isChecked = map.get(ITEM_ISCHECKED);
			// The image is selected whenever the flag is not "0", matching the rule the click
			// handler uses.
			ivChecked.setSelected(!"0".equals(isChecked));
			TextView tvEntrustName = (TextView)v.findViewById(R.id.item_tv_entrust_name);
			String entrustName = map.get("entrust_name");
			// FontUtils picks the colour from the entrust name's text.
			tvEntrustName.setTextColor(FontUtils.getColorByKeyWords(entrustName));
			return v;
		}
	}
}
