/*
 * Shows the same paged fund plan order query as the cancel page and returns the row the user
 * picks. requestData clears the list and loads from position zero, and the footer loads more from
 * the current row count. updateFromTrade appends each reply and shows the footer only while more
 * rows exist. Clicking a row puts its fund_code and agreement_no into a Bundle, sets it as result
 * 40 and closes the page.
 */
package cn.branovel.page.fundplan;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.branovel.R;
import cn.branovel.http.trade.pkg.PlanFundQueryOrdersPackage;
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

//选择定投记录
public class PlanFundChooseOrder extends PageImpl {

	private ListView mListView = null;
	private MySimpleAdapter mAdapter = null;
	/**
	 * Backs the adapter directly, so every change here is followed by notifyDataSetChanged.
	 */
	private List<Map<String, String>> mLstData = new ArrayList<Map<String, String>>();
	// 右上角，刷新按钮
	private BarMenuGroupItem mRefreshItem = null;
	private AnimationDrawable mAnimRefresh = null;
	
	private TextView mTvFooterView = null;

	@Override
	protected void initPage() {
		setContentView(R.layout.layout_planfundchooseorder);

		mListView = (ListView) findViewById(R.id.planfundchooseorder_listview);

		if (mListView != null) {

			View footerView = View.inflate(getContext(),
					R.layout.layout_footer, null);
			footerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses the count already loaded as the start position, so replies append after
					// the existing rows.
					requestOrders(mLstData.size());
				}
			});
			mTvFooterView = (TextView) footerView
					.findViewById(R.id.listview_tv_footer);
			mListView.addFooterView(footerView);
			
			
			mAdapter = new MySimpleAdapter(getActivity(), mLstData,
					R.layout.layout_planfundchooseorder_listitem, new String[] {
							"fund_code", "fund_name",
							"entrust_balance",
							"deal_flag_name",
							"start_date", "end_date" },
					new int[] { R.id.item_tv_fundcode, R.id.item_tv_fundname, R.id.item_tv_entrust_balance,
							R.id.item_tv_deal_flagname, R.id.item_tv_start_date, R.id.item_tv_end_date });
			mListView.setAdapter(mAdapter);

			mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int index, long id) {
							// The index maps straight into mLstData since no header view is added.
							Map<String,String> map = mLstData.get(index);
							
							Bundle data = new Bundle();
							data.putString("fund_code", map.get("fund_code"));
							data.putString("agreement_no", map.get("agreement_no"));
							
							// Only these two fields go back to the caller, and the page finishes
							// right after setting them.
							setResult(40, data);
							finish();
						}
					});

			mNoDataSwitcher = (ViewSwitcher) findViewById(R.id.planfundchooseorder_viewswitcher);
			mListView.setEmptyView(mNoDataSwitcher);
		}

		// titlebar
		bindBar(R.id.mainpage_titlebar);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void updateFromTrade(TradePackageImpl pkg) {
		if (pkg instanceof PlanFundQueryOrdersPackage) {
			// Dismissed before the error check, so a failed query also clears the loading
			// indicator.
			dismissNoDataProgress();
		}

		if (pkg.getErrCode() != 0) {
			showTip(pkg.getErrMsg());
		} else {
			if (pkg instanceof PlanFundQueryOrdersPackage) {
				// Rows are appended, not replaced; requestData is what clears them for a fresh
				// load.
				mLstData.addAll(pkg.getResponseData());

				// Footer visibility tracks the server's more-rows flag, so load more is offered
				// only while it is set.
				if (pkg.hasMore()) {
					mTvFooterView.setVisibility(View.VISIBLE);
				} else {
					mTvFooterView.setVisibility(View.GONE);
				}
				
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
			}
			
		}
	}

	@Override
	public void requestData() {
		mLstData.clear();

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

		// The list was just cleared, so this requests from position 0.
		requestOrders(mLstData.size());
	}

	private void requestOrders(int startNum) {
		showNoDataProgress();
		
		Map<String, String> map = new HashMap<String, String>();
		// Filters go out empty and only withdraw_flag is set, the same query the cancel page
		// sends.
		map.put("ta_code", "");
		map.put("fund_code", "");
		map.put("start_date", "");
		map.put("end_date", "");
		map.put("agreement_no", "");
		
		map.put("withdraw_flag", "1");
		// 基金定投业务-委托查询
		requestTrade((short) 3417, map, startNum);
	}

	@Override
	protected void onPageResume() {
		super.onPageResume();
		// Each resume reloads the list from the first page.
		requestData();
	}


	@Override
	public void showProgress() {
		// With the title bar refresh group present, progress switches it between item 3, the
		// animation, and item 2, the refresh button; otherwise it is passed up to a parent page or
		// handled by the base class.
		if (mRefreshItem != null) {
			mRefreshItem.showItem(3);
			if (mAnimRefresh != null) {
				mAnimRefresh.start();
			}
		} else if (getParent() instanceof PageImpl) {

			PageImpl p = (PageImpl) getParent();
			p.showProgress();
		} else {
			super.showProgress();
		}
	}

	@Override
	public void dismissProgress() {
		if (mRefreshItem != null) {
			mRefreshItem.showItem(2);
			if (mAnimRefresh != null) {
				mAnimRefresh.stop();
			}
		} else if (getParent() instanceof PageImpl) {
			PageImpl p = (PageImpl) getParent();
			p.dismissProgress();
		} else {
			super.dismissProgress();
		}
	}


	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		// Ids follow onCreatePageBarMenu: 0 is back and 2 is refresh.
		if (menuitem.getItemId() == 0) {
			finish();
		} else if (menuitem.getItemId() == 2) {
			requestData();
		} else if (menuitem.getItemId() == 4) {
			searchStock();
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		BarMenuImgItem leftItem = new BarMenuImgItem(0,
				R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);

		BarMenuTextItem titleItem = new BarMenuTextItem(1, "选择定投记录");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);

		// Refresh
		mRefreshItem = new BarMenuGroupItem();

		BarMenuImgItem refreshImgItem = new BarMenuImgItem(2,
				R.drawable.btn_refresh);
		mRefreshItem.addItem(refreshImgItem);

		BarMenuCustomItem customItem = new BarMenuCustomItem(3);

		ImageView iv = new ImageView(getActivity());
		iv.setImageResource(R.drawable.anim_refresh);
		// Kept so showProgress and dismissProgress can start and stop the animation.
		mAnimRefresh = (AnimationDrawable) iv.getDrawable();
		customItem.setCustomView(iv);
		mRefreshItem.addItem(customItem);

		mRefreshItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(mRefreshItem);

		return true;
	}

	class MySimpleAdapter extends SimpleAdapter {

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Adds nothing to the base view; the text fields come from the from/to mapping given
			// at construction.
			View v = super.getView(position, convertView, parent);

			return v;
		}
	}
}
