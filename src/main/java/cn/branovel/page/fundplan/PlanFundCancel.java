/*
 * Lists the user's fund plan orders from a paged query, lets the user tick rows, and sends the
 * ticked agreements in one cancel request. Each row is a server map to which the page adds its own
 * "0"/"1" tick flag. Row clicks flip that flag, and updateCheckNum rebuilds mLstChecked and the
 * button count from the flags. requestData clears everything and asks for the first page, and the
 * footer asks for more from the current row count. updateFromTrade appends query results, or after
 * a successful cancel shows the reply and reloads once the alert is dismissed.
 */
package cn.branovel.page.fundplan;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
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
import cn.branovel.http.trade.pkg.PlanFundUnregistPackage;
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

/**
 * 中止定投
 */
public class PlanFundCancel extends PageImpl {

	private ListView							mListView			= null;
	private MyCancelsAdapter					mAdapter			= null;
	/**
	 * Holds every loaded row in server order; the adapter reads this same list, so changes show
	 * only after notifyDataSetChanged.
	 */
	private List<Map<String, String>>			mLstData			= new ArrayList<Map<String, String>>();
	// 是否选中
	private final String						ITEM_ISCHECKED		= "item_ischecked";
	// 委托里，选中的项
	private List<Map<String, String>>			mLstChecked			= new ArrayList<Map<String, String>>();

	// 右上角，刷新按钮
	private BarMenuGroupItem					mRefreshItem		= null;
	private AnimationDrawable					mAnimRefresh		= null;

	private TextView							mTvFooterView		= null;

	private TextView mTvCancel = null;
	/**
	 * Base label of the cancel button; updateCheckNum appends the ticked count in brackets.
	 */
	private String mCancel = "中止";
	
	@Override
	protected void initPage() {
		setContentView(R.layout.layout_planfundcancel);

		mTvCancel = (TextView) findViewById(R.id.planfundcancel_tv_entrust);
		if (mTvCancel != null) {
			mTvCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The count comes from mLstChecked, so it is only as current as the last
					// updateCheckNum call, which each row click makes.
					int nNum = mLstChecked.size();
					if (nNum == 0) {
						// 没选择
						if(mLstData.size() == 0){
							showTip("您没有可中止的定投!");
						}else{
							showTip("请选择您需要中止的定投！");
						}
						return;
					} else {
						showConfirm("是否确定中止这" + nNum + "条定投?",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Runs only after the user confirms; the request is built
										// from mLstChecked as it is at that moment.
										requestCancelEntrust();
									}
								});
					}
				}
			});

		}

		mListView = (ListView) findViewById(R.id.planfundcancel_listview);

		if (mListView != null) {

			View footerView = View.inflate(getContext(),
					R.layout.layout_footer, null);
			footerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the number of rows already loaded as the start position, so with 20
					// rows shown the next query starts at 20 and its results are appended.
					requestOrders(mLstData.size());
				}
			});
			mTvFooterView = (TextView) footerView
					.findViewById(R.id.listview_tv_footer);
			mListView.addFooterView(footerView);

			mAdapter = new MyCancelsAdapter(getActivity(), mLstData,
					R.layout.layout_planfundcancel_listitem, new String[] {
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
							Map<String, String> map = mLstData.get(index);
							// 判断是否已选中
							String strFlag = map.get(ITEM_ISCHECKED);
							// Only an exact "0" ticks the row; any other value, including a
							// missing flag, unticks it, which matches the adapter drawing every
							// non-"0" value as ticked.
							if ("0".equals(strFlag)) {
								// 没有选中
								map.put(ITEM_ISCHECKED, "1");
							} else {
								map.put(ITEM_ISCHECKED, "0");
							}
							if (mAdapter != null) {
								// Redraws so the row's check icon follows the new flag.
								mAdapter.notifyDataSetChanged();
							}
							updateCheckNum();
						}
					});

			mNoDataSwitcher = (ViewSwitcher) findViewById(R.id.planfundcancel_viewswitcher);
			mListView.setEmptyView(mNoDataSwitcher);

		}
	}

	/**
	 * Rescans every row instead of adding or removing one entry, so mLstChecked cannot drift from
	 * the flags; rows flagged "1","0","1" give two entries and the label "中止(2)".
	 */
	private void updateCheckNum() {
		mLstChecked.clear();
		for (int i = 0; i < mLstData.size(); i++) {
			Map<String, String> map = mLstData.get(i);
			String strCheck = map.get(ITEM_ISCHECKED);
			if ("1".equals(strCheck)) {
				mLstChecked.add(map);
			}
		}
		if(mLstChecked.size() == 0){
			mTvCancel.setText(mCancel);
		}else{
			mTvCancel.setText(mCancel + "(" + mLstChecked.size() + ")");
		}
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
				List<Map<String, String>> _lst = pkg.getResponseData();
				// 初始化数据，表示未选中
				for (int i = 0; i < _lst.size(); i++) {
					Map<String, String> map = _lst.get(i);
					map.put(ITEM_ISCHECKED, "0");
				}
				mLstData.addAll(_lst);

				// The footer stays visible only while the server reports more rows, so load more
				// is offered only then.
				if (pkg.hasMore()) {
					mTvFooterView.setVisibility(View.VISIBLE);
				} else {
					mTvFooterView.setVisibility(View.GONE);
				}
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
			} else if (pkg instanceof PlanFundUnregistPackage) {
				// 中止定投
				showAlert(pkg.getErrMsg(), new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						requestData();
					}
				});
			}

		}
	}

	@Override
	public void requestData() {
		// Rows, ticks and the button label are reset before asking again, so the start position
		// below is 0.
		mLstData.clear();
		mLstChecked.clear();
		mTvCancel.setText(mCancel);
		
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

		requestOrders(mLstData.size());
	}

	private void requestOrders(int startNum) {
		showNoDataProgress();

		Map<String, String> map = new HashMap<String, String>();
		// Every filter is sent empty; only withdraw_flag is set.
		map.put("ta_code", "");
		map.put("fund_code", "");
		map.put("start_date", "");
		map.put("end_date", "");
		map.put("agreement_no", "");

		map.put("withdraw_flag", "1");
		// 基金定投业务-委托查询
		requestTrade((short) 3417, map, startNum);
	}

	private void requestCancelEntrust() {
		// Each request entry carries only the agreement_no of one ticked row, so two ticked rows
		// give a two-entry list.
		List<Map<String, String>> lstReq = new ArrayList<Map<String, String>>();
		for (int i = 0; i < mLstChecked.size(); i++) {
			Map<String, String> data = mLstChecked.get(i);
			Map<String, String> mapReq = new HashMap<String, String>();
			mapReq.put("agreement_no", data
					.get("agreement_no"));
			lstReq.add(mapReq);
		}

		// 基金定投业务-解约
		requestTrade((short) 3325, lstReq);
	}

	@Override
	protected void onPageResume() {
		super.onPageResume();
		// Reloads on each resume, which discards any ticks the user had made.
		requestData();
	}

	@Override
	public boolean needPauseAndResumeWhenSwitch() {
		return false;
	}

	@Override
	public void showProgress() {
		// While the title bar's refresh group exists, progress switches it to item 3, the animated
		// image, and dismissProgress switches back to item 2; otherwise it goes to a parent page
		// or the base class.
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
		// Ids follow onCreatePageBarMenu: 0 is back, 2 is refresh, 4 is search.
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

		BarMenuTextItem titleItem = new BarMenuTextItem(1, "中止");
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

		BarMenuImgItem searchImgItem = new BarMenuImgItem(4,
				R.drawable.btn_search);
		searchImgItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(searchImgItem);

		return true;
	}

	class MyCancelsAdapter extends SimpleAdapter {

		public MyCancelsAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base adapter fills the text fields from the from/to mapping; only the check icon
			// is set here.
			View v = super.getView(position, convertView, parent);

			ImageView ivChecked = (ImageView) v
					.findViewById(R.id.item_iv_ischecked);
			Map<String, String> data = (Map<String, String>) getItem(position);
			String checked = data.get(ITEM_ISCHECKED);

			// The icon's selected state mirrors the flag, so anything but "0" shows as ticked.
			ivChecked.setSelected(!"0".equals(checked));

			return v;
		}

	}
}
