/*
 * Shows a pageable list of fund companies with a fixed first row meaning all companies, and
 * returns the picked company's ta_code and ta_name through setResult before closing. Pages are
 * requested with the current row count as start offset and appended to mLstData in
 * updateFromTrade; the footer fetches the next page and is hidden once the reply reports no more.
 * The list reloads from zero on every resume and on the refresh bar item. updateFromTrade also
 * handles an account-opening reply by listing the returned order numbers in a dialog and reloading
 * when it closes.
 */
package cn.branovel.page.fundopen;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.branovel.R;
import cn.branovel.data.NameValuePair;
import cn.branovel.dialog.ResponseListDialog;
import cn.branovel.http.trade.pkg.OpenFundOpenAccountPackage;
import cn.branovel.http.trade.pkg.OpenFundQueryCompanyPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;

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

public class OpenFundCompany extends PageImpl
{
	private ListView				mListView		= null;
	private SimpleAdapter				mAdapter		= null;
	private TextView					mTvFooterView   = null;
	/**
	 * Only appended to or cleared, so its size is always the offset of the next page.
	 */
	private List<Map<String,String>> mLstData		= new ArrayList<Map<String,String>>();
	private BarMenuGroupItem			mRefreshItem	= null;
	private AnimationDrawable		mAnimRefresh	= null;
	@Override
	public void initPage()
	{
		setContentView(R.layout.layout_openfundcompany);
		// 基金列表
		mListView = (ListView)findViewById(R.id.openfundcompany_listview);
		if (mListView!=null)
		{
			// add listview footer view
			View footerView = View.inflate(getContext(), R.layout.layout_footer, null);
			// Asks for the page after the rows already loaded, e.g. with 15 rows the request
			// starts at 15.
			footerView.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					requestFundCompany(mLstData.size());
				}
			});
			mTvFooterView = (TextView)footerView.findViewById(R.id.listview_tv_footer);
			mListView.addFooterView(footerView);
			// add listview header view
			View headerView = View.inflate(getContext(), R.layout.layout_openfundcompany_listitem, null);
			((TextView)headerView.findViewById(R.id.item_tv_ta_name)).setText("所有基金公司");
			((TextView)headerView.findViewById(R.id.item_tv_ta_fullname)).setText("所有基金公司");
			// The header occupies list position 0, so every company row sits one place after its
			// index in mLstData.
			mListView.addHeaderView(headerView);
			mAdapter = new SimpleAdapter(getActivity(), mLstData, R.layout.layout_openfundcompany_listitem,
					new String[]{"ta_name", "ta_full_name"},
					new int[] {R.id.item_tv_ta_name, R.id.item_tv_ta_fullname});
			mListView.setAdapter(mAdapter);
			mNoDataSwitcher = (ViewSwitcher)findViewById(R.id.openfundcompany_viewswitcher);
			mListView.setEmptyView(mNoDataSwitcher);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index,long id)
				{
					Bundle bundle = new Bundle();
					// The header row returns an empty ta_code together with the all-companies
					// label.
					if (index ==0)
					{
						bundle.putString("ta_code","");
						bundle.putString("ta_name", "所有基金公司");
					}
					else
					{
						// Subtracts one to skip the header, e.g. list position 3 reads mLstData
						// index 2.
						Map<String,String> map = mLstData.get(index-1);
						bundle.putString("ta_code", map.get("ta_code"));
						// The full company name, not the short ta_name column, is what gets
						// returned as ta_name.
						bundle.putString("ta_name", map.get("ta_full_name"));
					}
					setResult(30, bundle);
					finish();
				}
			});
		}
		bindBar(R.id.mainpage_titlebar);
	}

	@Override
	public void initData()
	{
		
	}
	@Override
	public void onPageResume()
	{
		super.onPageResume();
		requestData();
	}
	
	@Override
	public void showProgress()
	{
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
	public void requestData()
	{
		// Emptying the list first makes the following request start at offset 0.
		mLstData.clear();
		if (mAdapter!=null)
		{
			mAdapter.notifyDataSetChanged();
		}
		requestFundCompany(mLstData.size());
	}
	
	private void requestFundCompany(int startNum)
	{
		Map<String,String> data = new HashMap<String,String>();
		data.put("ta_code", "");
		// query fund companies
		requestTrade((short) 3409,data,startNum);
	}
	
	@Override
	protected void updateFromTrade(TradePackageImpl pkg)
	{
		// Only the company query dismisses the no-data progress; errors from any reply are shown
		// as a tip and nothing else changes.
		if (pkg instanceof OpenFundQueryCompanyPackage)
		{
			dismissNoDataProgress();
		}
		if (pkg.getErrCode()!=0)
		{
			showTip(pkg.getErrMsg());
		}
		else
		if (pkg instanceof OpenFundQueryCompanyPackage)
		{
			List<Map<String,String>> data = pkg.getResponseData();
			mLstData.addAll(data);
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
		if(pkg instanceof OpenFundOpenAccountPackage)
		{
			// Each returned order number is paired with a fixed submitted message rather than a
			// per-order server result.
			List<Map<String,String>> data = pkg.getResponseData();
			ResponseListDialog dlg = new ResponseListDialog();
			dlg.addPair(new NameValuePair("委托号","开户请求结果"));
			for (int i=0;i<data.size();i++)
			{
				String entrustNo = data.get(i).get("entrust_no");
				dlg.addPair(new NameValuePair(entrustNo,"开户请求已提交!"));
			}
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// Reloads the company list once the user closes the dialog.
					requestData();
				}
			});
			dlg.setTitle("开户请求结果提示");
			dlg.show(getFragmentManager());
		}
	}
	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem)
	{
		// Ids match those assigned in onCreatePageBarMenu: 0 goes back, 2 refreshes; other items
		// do nothing.
		if (menuitem.getItemId()==0)
		{
			finish();
		}
		else
		if (menuitem.getItemId()==2)
			requestData();
		
	}
	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu)
	{
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);
		
		BarMenuTextItem titleItem = new BarMenuTextItem(1,"选择基金公司");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);
		
		// Refresh button (id 2) and animated image (id 3) share one group so showProgress and
		// dismissProgress can swap them; mAnimRefresh keeps the drawable for starting and
		// stopping.
		mRefreshItem = new BarMenuGroupItem();
		BarMenuImgItem refreshButton = new BarMenuImgItem(2, R.drawable.btn_refresh);
		mRefreshItem.addItem(refreshButton);
		
		BarMenuCustomItem progressItem = new BarMenuCustomItem(3);
		ImageView animImage = new ImageView(getContext());
		animImage.setImageResource(R.drawable.anim_refresh);
		mAnimRefresh = (AnimationDrawable)animImage.getDrawable();
		progressItem.setCustomView(animImage);
		mRefreshItem.addItem(progressItem);
		mRefreshItem.setTag(TitleBar.Position.RIGHT);	
		menu.addItem(mRefreshItem);
		return true;
	}
}
