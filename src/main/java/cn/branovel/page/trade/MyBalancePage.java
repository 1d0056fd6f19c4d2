/*
 * Shows account balances from trade function 3201 as a pinned-section list, where each fund
 * account in the reply becomes a section header followed by one detail row listing its other
 * fields. updateFromTrade rebuilds the whole list on each reply. The label-to-field pairs from the
 * first successful reply decide which fields the detail rows show and in what order. The page
 * reloads on every resume and from the refresh button, whose group doubles as the progress
 * indicator.
 */
package cn.branovel.page.trade;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.branovel.R;
import cn.branovel.data.NameValuePair;
import cn.branovel.http.trade.pkg.QueryBalancePackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuCustomItem;
import com.gallenia.libs.bar.BarMenuGroupItem;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 我的资产
 * </p>
 */
public class MyBalancePage extends PageImpl {

	private PinnedSectionListView mListView = null;
	private PinnedListAdapter mAdapter = null;
	/**
	 * Flattened rows for the adapter: section maps hold ITEM_IS_SECTION true and ITEM_NAME, and
	 * detail maps hold ITEM_IS_SECTION false plus the response fields keyed by field name.
	 */
	private List<Map<String, Object>> mLstData = new ArrayList<Map<String, Object>>();
	private final String ITEM_IS_SECTION = "item_is_section";
	private final String ITEM_NAME = "item_name";
	private final String ITEM_VALUE = "item_value";

	private BarMenuGroupItem mRefreshItem = null;
	private AnimationDrawable mAnimRefresh = null;

	/**
	 * Filled once from the first successful reply and never cleared, so later replies reuse those
	 * labels.
	 */
	private List<NameValuePair> mLstPairs = new ArrayList<NameValuePair>();

	public MyBalancePage() {
		mRefreshItem = null;
		mAnimRefresh = null;

		mLstPairs = new ArrayList<NameValuePair>();
	}

	@Override
	protected void initPage() {
		setContentView(R.layout.layout_mybalancepage);

		mListView = (PinnedSectionListView) findViewById(R.id.mybalancepage_listview);
		if (mListView != null) {
			mAdapter = new PinnedListAdapter();
			mListView.setAdapter(mAdapter);

			mNoDataSwitcher = (ViewSwitcher) findViewById(R.id.mybalancepage_nodataswitcher);
			mListView.setEmptyView(mNoDataSwitcher);
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	public void requestData() {
		requestBalance();
	}

	private void requestBalance() {
		showNoDataProgress();

		Map<String, String> data = new HashMap<String, String>();
		data.put("currency", "");
		// No offset is passed, and updateFromTrade replaces the whole list with each reply.
		requestTrade((short) 3201, data);
	}

	@Override
	public void updateFromTrade(TradePackageImpl pkg) {
		if (pkg instanceof QueryBalancePackage) {
			dismissNoDataProgress();
		}
		if (pkg.getErrCode() != 0) {
			showTip(pkg.getErrMsg());
		} else if (pkg instanceof QueryBalancePackage) {
			List<Map<String, String>> data = pkg.getResponseData();
			// Cleared before rebuilding so a refresh never duplicates accounts.
			mLstData.clear();

			if (mLstPairs.isEmpty()) {
				mLstPairs.addAll(pkg.getPairs());
			}
			// 每个资金账号一个分组标题，后跟一个明细项
			for (int i = 0; i < data.size(); i++) {
				Map<String, String> map = data.get(i);
				Map<String, Object> dataSection = new HashMap<String, Object>();
				dataSection.put(ITEM_NAME, map.get("fund_account"));
				dataSection.put(ITEM_IS_SECTION, true);
				mLstData.add(dataSection);

				Map<String, Object> dataItem = new HashMap<String, Object>();
				dataItem.put(ITEM_IS_SECTION, false);

				for (int j = 0; j < mLstPairs.size(); j++) {
					NameValuePair pair = mLstPairs.get(j);
					pair.getName();
					String strValue = pair.getValue();
					// fund_account already heads the section, so it is left out of the detail.
					if (strValue.equals("fund_account")) {
						continue;
					} else {
						// A field absent from the reply is stored as null and shows as empty text.
						dataItem.put(strValue, map.get(strValue));
					}
				}

				mLstData.add(dataItem);
			}

			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onPageResume() {
		super.onPageResume();

		// Each resume queries balances again.
		requestData();
	}

	@Override
	public void onPageBarMenuItemSelected(int menuid, BarMenuItem menuitem) {
		if (menuitem.getItemId() == 0) {
			finish();
		} else if (menuitem.getItemId() == 2) {
			// 刷新
			requestData();
		}
	}

	@Override
	public void showProgress() {
		// 改变 刷新 按钮状态
		if (mRefreshItem != null) {
			// Item 3 is the animated image and item 2 the refresh button inside mRefreshItem.
			mRefreshItem.showItem(3);

			if (mAnimRefresh != null) {
				mAnimRefresh.start();
			}
		} else {
			// Before the bar menu exists, progress is shown by the parent page if there is one,
			// else by the base class.
			if (getParent() != null) {
				PageImpl p = (PageImpl) getParent();
				p.showProgress();
			} else {
				super.showProgress();
			}
		}
	}

	@Override
	public void dismissProgress() {
		// 改变 刷新 按钮状态
		if (mRefreshItem != null) {
			mRefreshItem.showItem(2);

			if (mAnimRefresh != null) {
				mAnimRefresh.stop();
			}
		} else {
			if (getParent() != null) {
				PageImpl p = (PageImpl) getParent();
				p.dismissProgress();
			} else {
				super.dismissProgress();
			}
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		// 左侧菜单项
		BarMenuImgItem bi = new BarMenuImgItem(0,
				R.drawable.btn_back);
		bi.setTag(TitleBar.Position.LEFT);
		menu.addItem(bi);

		mRefreshItem = new BarMenuGroupItem();
		// 刷新
		BarMenuImgItem ii = new BarMenuImgItem(2, R.drawable.btn_refresh);
		mRefreshItem.addItem(ii);
		BarMenuCustomItem pi = new BarMenuCustomItem(3);
		ImageView iv = new ImageView(getActivity());
		iv.setImageResource(R.drawable.anim_refresh);
		mAnimRefresh = (AnimationDrawable) iv.getDrawable();
		pi.setCustomView(iv);
		mRefreshItem.addItem(pi);
		mRefreshItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(mRefreshItem);

		// 中间菜单项
		BarMenuTextItem tt = new BarMenuTextItem(1, "我的资产");
		tt.setTag(TitleBar.Position.CENTER);
		tt.setTextSize(18);
		menu.addItem(tt);

		return true;
	}

	class PinnedListAdapter extends BaseAdapter implements
			PinnedSectionListView.PinnedSectionListAdapter {
		private static final int TYPE_ITEM = 0;
		private static final int TYPE_GROUP = 1;

		@Override
		public int getItemViewType(int position) {
			Map<String, Object> data = (Map<String, Object>) getItem(position);
			// Every row built in updateFromTrade sets this flag, so the unboxing always finds a
			// value.
			boolean bSection = (Boolean) data.get(ITEM_IS_SECTION);
			return bSection ? TYPE_GROUP : TYPE_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			// Must exceed the largest type value, here TYPE_GROUP = 1.
			return 2;
		}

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
			Map<String, Object> data = (Map<String, Object>) getItem(position);

			int viewType = getItemViewType(position);

			View view = null;
			switch (viewType) {
			case TYPE_ITEM:
				// A detail row stacks one name/value line per pair in pair order, skipping
				// fund_account.
				LinearLayout line = new LinearLayout(getActivity());
				line.setOrientation(LinearLayout.VERTICAL);

				for (int i = 0; i < mLstPairs.size(); i++) {
					NameValuePair pair = mLstPairs.get(i);
					String strKey = pair.getValue();
					if (strKey.equals("fund_account")) {
						continue;
					}
					String strName = pair.getName();
					View v = View.inflate(getContext(),
							R.layout.layout_mybalancepage_listitem, null);
					TextView tvName = (TextView) v.findViewById(R.id.item_tv_name);
					TextView tvValue = (TextView) v.findViewById(R.id.item_tv_value);
					String strValue = (String) data.get(strKey);
					tvName.setText(strName);
					tvValue.setText(strValue);
					line.addView(v);
				}

				view = line;
				break;
			case TYPE_GROUP:
				view = View.inflate(getContext(), R.layout.layout_mybalancepage_groupitem, null);
				TextView tv = (TextView) view.findViewById(R.id.item_tv_name);
				String strValue = (String) data.get(ITEM_NAME);
				tv.setText(strValue);
				break;
			default:
				break;
			}
			return view;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Only account headers stay pinned at the top.
			return viewType == TYPE_GROUP;
		}
	}
}
