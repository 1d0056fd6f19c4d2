/*
 * Lists the orders that can still be withdrawn, lets the user tick rows and sends one batch
 * request to withdraw the ticked ones. requestData clears the list and the selection, then asks
 * for the first page. Each QueryOrdersPackage reply is appended to mLstData with every new row
 * unticked, and tapping the footer asks for the next page starting at the current row count. A row
 * tap flips a flag stored inside that row's map; updateCheckNum then rebuilds mLstChecked from
 * those flags, and requestCancelEntrust reads mLstChecked to build the batch. A CancelPackage
 * reply shows a result for each order in a dialog, and closing the dialog reloads the list from
 * scratch.
 */
package cn.branovel.page.trade;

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
import cn.branovel.http.trade.pkg.CancelPackage;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CancelsPage extends PageImpl
{

	 // listview
    private ListView mListView = null;
    
    private MyCancelsAdapter mAdapter = null;

    /**
     * The same list object is handed to the adapter, so it is changed in place with clear and
     * addAll rather than replaced. Each row map also carries the ITEM_ISCHECKED flag.
     */
    private List<Map<String, String>> mLstData = new ArrayList<Map<String,String>>();
    
	/**
	 * Extra key put into every row map: "1" means ticked and "0" unticked. It is not one of the
	 * adapter's from-columns, so only getView and the tap handler read it.
	 */
	private final String ITEM_ISCHECKED ="item_ischecked";
    
    /**
     * Rebuilt from mLstData by updateCheckNum and holding the same map objects, so it reflects the
     * row flags as of the last rebuild.
     */
    private List<Map<String, String>> mLstChecked = new ArrayList<Map<String, String>>();
    
    /**
     * Set in onCreatePageBarMenu. While it is null, showProgress and dismissProgress fall back to
     * the base page's indicator.
     */
    private BarMenuGroupItem mRefreshItem = null;
    
    private TextView mTvCancel = null;
    
    private AnimationDrawable mAnimRefresh = null;
    
    private TextView mTvFooterView = null;
    
    /**
     * Used both as the title text and as the button label, which gets the ticked count appended.
     */
    private String mCancel = "撤单";

	public CancelsPage()
	{
	}

	@Override
	protected void initPage()
	{
		setContentView(R.layout.layout_cancelspage);
		
		// cancel button
		mTvCancel = (TextView) findViewById(R.id.cancelspage_tv_entrust);
		if(mTvCancel != null)
		{
			mTvCancel.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// The count is only current because updateCheckNum runs after every row tap.
					// An empty selection is split into "nothing to withdraw" and "nothing
					// selected" by whether any rows are loaded.
					int size = mLstChecked.size();
					if(size == 0)
					{
						if(mLstData.size() == 0)
						{
							showTip("您没有可撤委托!");
						}
						else
						{
							showTip("请选择您需要撤销的委托！");
						}
					}
					else
					{
						// The request is only sent from the confirm callback, so declining leaves
						// the selection untouched.
						showConfirm("是否确定撤销这" + size + "条委托?", 
								new View.OnClickListener(){

									@Override
									public void onClick(View v)
									{
										requestCancelEntrust();
									}
						});
					}
				}
			});
		}
		
		mListView = (ListView) findViewById(R.id.cancelspage_listview);
		
		if(mListView != null)
		{
			// The footer pages through results, using the loaded row count as the offset. For
			// example, with 20 rows loaded the next query starts at 20.
			View footerView = View.inflate(getContext(), R.layout.layout_footer, null);
			footerView.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					requestCancels(mLstData.size());
				}
			});
			 mTvFooterView = (TextView) footerView.findViewById(R.id.listview_tv_footer);
			mListView.addFooterView(footerView);
			mAdapter = new MyCancelsAdapter(getContext(),
					mLstData,
					 R.layout.layout_cancelspage_listitem,
					new String[]{
							"sec_code", 
							"sec_name",
							"entrust_amt",
							"entrust_name",
							"entrust_price",
							"entrust_date",
							"entrust_time"},
					new int[]{
							R.id.item_tv_stockcode,
							R.id.item_tv_stockname,
							R.id.item_tv_entrust_amt,
							R.id.item_tv_entrust_name,
							R.id.item_tv_entrust_price,
							R.id.item_tv_entrust_date,
							R.id.item_tv_entrust_time});
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int index, long arg3) 
				{
					// A value other than "0" counts as ticked and is cleared, so repeated taps
					// alternate between "1" and "0".
					Map<String,String> map = mLstData.get(index);
					String isChecked = map.get(ITEM_ISCHECKED);
					if("0".equals(isChecked))
					{
						map.put(ITEM_ISCHECKED, "1");
					}
					else
					{
						map.put(ITEM_ISCHECKED, "0");
					}
					
					// 刷新列表
					if(mAdapter != null)
					{
						// Redrawing makes getView re-read the flag and update the tick image.
						mAdapter.notifyDataSetChanged();
					}
					
					// Keeps mLstChecked and the button label in step with the flag that was just
					// flipped.
					updateCheckNum();
				}
			});
		
			mNoDataSwitcher = (ViewSwitcher) findViewById(R.id.cancelspage_viewswitcher);
			mListView.setEmptyView(mNoDataSwitcher);
		}
	

		 bindBar(R.id.mainpage_titlebar);
		
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void updateFromTrade(TradePackageImpl pkg) {
	    
		// Progress and button state are restored before the error check. That way a failed reply
		// still hides the loading indicator and re-enables the button that requestCancelEntrust
		// disabled.
		if(pkg instanceof QueryOrdersPackage)
		{
			dismissNoDataProgress();
		}
		else if(pkg instanceof CancelPackage)
		{
			mTvCancel.setEnabled(true);
		}
		if(pkg.getErrCode() != 0)
		{
			showTip(pkg.getErrMsg());
		}
		else
		{
			if(pkg instanceof QueryOrdersPackage)
			{
				List<Map<String, String>> data = pkg.getResponseData();
				for(int i = 0; i < data.size(); i++)
				{
					Map<String, String> map = data.get(i);
					// New rows always start unticked, so fetched rows never arrive pre-selected.
					map.put(ITEM_ISCHECKED, "0");
				}
				// Rows are appended, so paging accumulates results. A full reload relies on
				// requestData clearing the list first.
				mLstData.addAll(data);
				// The footer stays visible only while the reply reports more rows.
				if(pkg.hasMore())
				{
					mTvFooterView.setVisibility(View.VISIBLE);
				}
				else
				{
					mTvFooterView.setVisibility(View.GONE);
				}
				
				if(mAdapter!= null)
				{
					mAdapter.notifyDataSetChanged();
				}
			}
			else if(pkg instanceof CancelPackage)
			{
				List<Map<String, String>> lstData = pkg.getResponseData();
				
				ResponseListDialog dlg = new ResponseListDialog();
				// The first pair acts as a header row, followed by one order number and result
				// message per returned entry.
				dlg.addPair(new NameValuePair("委托号", "撤单结果"));
				for(int i = 0; i < lstData.size(); i++)
				{
					Map<String, String> map = lstData.get(i);
					String marketCode = map.get("market_code");
					String result = map.get("ret_msg");
					String retCode = map.get("ret_code");
					String entrustNo = map.get("entrust_no");
					dlg.addPair(new NameValuePair(entrustNo, result));
				}
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					
					@Override
					public void onDismiss(DialogInterface arg0)
					{
						// Reloading after the dialog closes drops the withdrawn orders and resets
						// the selection and label.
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
		// Clearing happens before the request, so the offset passed below is 0 and the list
		// restarts at its first page.
		mLstData.clear();
		mLstChecked.clear();
		mTvCancel.setText(mCancel);
		if(mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
		requestCancels(mLstData.size());
	}
	
	private void requestCancels(int startNum)
	{
		showNoDataProgress();
		// Every filter field is sent empty except withdraw_flag. The start row travels as a
		// separate argument to requestTrade.
		Map<String, String> data = new HashMap<String, String>();
		data.put("market_code", "");
		data.put("sec_account", "");
		data.put("sec_code", "");
		data.put("entrust_no", "");
		data.put("start_date", "");
		data.put("end_date", "");
		data.put("withdraw_flag", "1");
		// query cancellable orders
		requestTrade((short) 3207, data,startNum);
	}
	

    @Override
    protected void onPageResume()
    {
        super.onPageResume();
        // The list is refetched each time the page resumes, discarding any previous selection.
        requestData();
    }

	private void requestCancelEntrust()
	{
		// Builds one entry per ticked row by copying its identifying fields. The entry date is
		// sent blank.
		List<Map<String,String>> data =  new ArrayList<Map<String,String>>();
		for(int i =0; i < mLstChecked.size(); i++){
			Map<String,String> d = mLstChecked.get(i);
			Map<String,String> map = new HashMap<String, String>();
			map.put("market_code", d.get("market_code"));
			map.put("sec_account", d.get("sec_account"));
			map.put("entrust_no", d.get("entrust_no"));
			map.put("entrust_date", "");/* 委托日期可空 */
			map.put("withdraw_cate", d.get("withdraw_cate"));
			data.add(map);
		}
		// Stays disabled until updateFromTrade receives the CancelPackage reply, which blocks a
		// second submission of the same batch meanwhile.
		mTvCancel.setEnabled(false);
		// cancel the selected orders
		requestTrade((short) 3013, data);
	}
	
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
			ImageView ivChecked = (ImageView) v.findViewById(R.id.item_iv_ischecked);
			// getItem returns the row map from mLstData. The tick image is selected for any flag
			// other than "0".
			Map<String,String> map = (Map<String, String>) getItem(position);
			String isChecked = map.get(ITEM_ISCHECKED);
			ivChecked.setSelected(!("0".equals(isChecked)));
			
			// change color
			TextView tvEntrustName = (TextView) v.findViewById(R.id.item_tv_entrust_name);
			String entrustName = map.get("entrust_name");
			// The text colour is chosen by FontUtils from keywords in the entry's name.
			tvEntrustName.setTextColor(FontUtils.getColorByKeyWords(entrustName));
			return v;
		}
		
	}


	@Override
	public void showProgress()
	{
		if(mRefreshItem != null)
		{
			// 3 and 2 are the ids of the animation item and the refresh button inside
			// mRefreshItem, so progress swaps the button for the spinning image and back.
			mRefreshItem.showItem(3);
			if(mAnimRefresh != null)
			{
				mAnimRefresh.start();
			}
		}
		else
		{
			super.showProgress();
		}
	}

	@Override
	public void dismissProgress()
	{
		if(mRefreshItem != null)
		{
			mRefreshItem.showItem(2);
			if(mAnimRefresh != null)
			{
				mAnimRefresh.stop();
			}
		}
		else
		{
			super.dismissProgress();
		}
		
	}


	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem)
	{
		// Ids match those created in onCreatePageBarMenu: 0 back, 2 refresh, 4 search. The title
		// (1) and the animation (3) are not handled.
		if(menuitem.getItemId() == 0)
		{
			finish();
		}
		else if(menuitem.getItemId() == 2)
		{
		    requestData();
		}
		else if(menuitem.getItemId() == 4)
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
		
		BarMenuTextItem titleItem = new BarMenuTextItem(1, mCancel);
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);
		
		// The refresh button and its animation share one group slot on the right, letting
		// showProgress and dismissProgress switch between them.
		mRefreshItem = new BarMenuGroupItem();
		
		BarMenuImgItem refreshBtnItem = new BarMenuImgItem(2,R.drawable.btn_refresh);
		mRefreshItem.addItem(refreshBtnItem);
		
		BarMenuCustomItem refreshAnimItem = new BarMenuCustomItem(3);
		ImageView iv = new ImageView(getActivity());
		iv.setImageResource(R.drawable.anim_refresh);
		// The anim_refresh resource must be an AnimationDrawable for this cast to succeed. It is
		// kept so progress can start and stop it.
		mAnimRefresh = (AnimationDrawable) iv.getDrawable();
		refreshAnimItem.setCustomView(iv);
		mRefreshItem.addItem(refreshAnimItem);
		mRefreshItem.setTag(TitleBar.Position.RIGHT);
		
		menu.addItem(mRefreshItem);
		
		BarMenuImgItem searchItem = new BarMenuImgItem(4,R.drawable.btn_search);
		searchItem.setTag(TitleBar.Position.RIGHT);
		
		menu.addItem(searchItem);
		
		return true;
	}
	
	private void updateCheckNum()
	{
		// The selection is recomputed from scratch on every call rather than tracked
		// incrementally. For example, 3 ticked rows give the label mCancel followed by "(3)".
		mLstChecked.clear();
		for(int i =0 ; i < mLstData.size(); i++)
		{
			Map<String,String> map = mLstData.get(i);
			String isChecked = map.get(ITEM_ISCHECKED);
			if("1".equals(isChecked))
			{
				mLstChecked.add(map);
			}
		}
		
		if(mLstChecked.size() == 0)
		{
			mTvCancel.setText(mCancel);
		}
		else
		{
			mTvCancel.setText(mCancel+"("+mLstChecked.size()+")");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// The hardware search key opens stock search, like the title bar's search item. Every
		// other key goes to the base page.
		if(keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			searchStock();
			handled = true;
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
