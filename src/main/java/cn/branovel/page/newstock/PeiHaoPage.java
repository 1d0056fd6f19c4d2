/*
 * Lists subscription number assignments through trade request 3213 with a start and end date, but
 * only after the user has passed a check and logged in. onPageResume works as a small state
 * machine on two flags, so each return to the page tells whether the check or login it launched
 * was completed or abandoned. Results are appended to mLstData, which backs a SimpleAdapter
 * mapping six response keys to row views. A footer asks for the next batch, offset by the rows
 * already held, while the response says more remain.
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
import cn.branovel.http.trade.pkg.QueryPeiHaoPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配号查询
 *
 */
public class PeiHaoPage extends PageImpl {
	private String mStartDate = "";
	private String mEndDate = "";
	
	private PeiHaoAdapter mAdapter = null;
	private ListView mListView = null;
	private TextView mTvFooterView = null;
	/**
	 * Filled from the first response after each requestData; later pages leave it as it is.
	 */
	private List<NameValuePair> mLstPairs = new ArrayList<NameValuePair>();
	private List<Map<String, String>> mLstData = new ArrayList<Map<String,String>>();
	
	@Override
	protected void initPage() {
		setContentView(R.layout.layout_peihaopage);
		mListView = (ListView) findViewById(R.id.peihaopage_listview);
		if (mListView != null) {
			View footerView = View.inflate(getContext(), R.layout.layout_footer, null);
			footerView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The offset is the number of rows held, so the next batch continues
							// after them.
							requestPeiHaos(mLstData.size());
						}
					});
			mTvFooterView = (TextView) footerView.findViewById(R.id.listview_tv_footer);
			mListView.addFooterView(footerView);
			mAdapter = new PeiHaoAdapter(getActivity(), mLstData, 
					R.layout.layout_peihaopage_listitem, 
					new String[]{"sec_code", "sec_name", "entrust_name", "subscribe_date", "assign_no", "subscribe_amt"}, 
					new int[]{R.id.item_tv_stockcode, R.id.item_tv_stockname, R.id.item_tv_entrust_name, R.id.item_tv_subscribedate, R.id.item_tv_subscribestartno, R.id.item_tv_subscribeamt});
			
			mListView.setAdapter(mAdapter);
			mNoDataSwitcher = (ViewSwitcher) findViewById(R.id.peihaopage_viewswitcher);
			mListView.setEmptyView(mNoDataSwitcher);
		}
	}
	
	@Override
	protected void initData() {
	}
	
	private void requestPeiHaos(int from) {
		showNoDataProgress();
		Map<String, String> data = new HashMap<String, String>();
		data.put("start_date", mStartDate);
		data.put("end_date", mEndDate);
		requestTrade((short) 3213, data, from);
	}
	
	@Override
	public void requestData() {
		// Clearing first makes the offset passed below 0, so a reload starts from the first row.
		mLstData.clear();
		mLstPairs.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		requestPeiHaos(mLstData.size());
	}
	
	/**
	 * Set when this page launches the login screen or the check, and read on the next resume to
	 * tell whether that step was finished or abandoned.
	 */
	private boolean mHasRequestLogin = false;
	private boolean mHasRequestCheck = false;
	@Override
	protected void onPageResume() {
		super.onPageResume();
		
		// Example: not checked on first resume, so mHasRequestCheck is set and gotoCheck runs; on
		// return, checked but not logged in sets mHasRequestLogin and opens login; on the next
		// return, logged in gives requestData, otherwise the login flag is cleared and the spinner
		// dismissed.
		if (mHasRequestCheck) {
			if (mHasRequestLogin) {
				if (isChecked()) {
					if (isLogined()) {
						requestData();
					} else {
						//取消登录
						mHasRequestLogin = false;
						
						dismissNoDataProgress();
					}
				} else {
					//取消检测
					mHasRequestCheck = false;
					
					dismissNoDataProgress();
				}
			} else {
				if (isChecked()) {
					if (isLogined()) {
						requestData();
					} else {
						//请求登录
						mHasRequestLogin = true;
						gotoLoginForResult(1000);
					}
				} else {
					//取消检测
					mHasRequestCheck = false;
					
					dismissNoDataProgress();
				}
			}
		} else {
			// A login was requested with no check pending; if isChecked is now false, the check is
			// started before anything else.
			if (mHasRequestLogin) {
				if (isChecked()) {
					if (isLogined()) {
						requestData();
					} else {
						//请求登录失败
						mHasRequestLogin = false;
						
						dismissNoDataProgress();
					}
				} else {
					//开始检测
					mHasRequestCheck = true;
					gotoCheck();
				}
			} else {
				if (isChecked()) {
					if (isLogined()) {
						requestData();
					} else {
						//请求登录
						mHasRequestLogin = true;
						gotoLoginForResult(1000);
					}
				} else {
					//开始检测
					mHasRequestCheck = true;
					gotoCheck();
				}
			}
		}
	}
	
	@Override
	public void showProgress() {
		if (getParent() != null) {
			((PageImpl) getParent()).showProgress();
		} else {
			super.showProgress();
		}
	}
	
	@Override
	public void dismissProgress() {
		if (getParent() != null) {
			((PageImpl) getParent()).dismissProgress();
		} else {
			super.dismissProgress();
		}
	}
	
	@Override
	protected void updateFromTrade(TradePackageImpl pkg) {
		//是否需要关闭进度条
		if (pkg instanceof QueryPeiHaoPackage) {
			dismissNoDataProgress();
		}
		
		if (pkg.getErrCode() != 0) {
			showTip(pkg.getErrMsg());
		} else {
			if (pkg instanceof QueryPeiHaoPackage) {
				mLstData.addAll(pkg.getResponseData());
				if (mLstPairs.isEmpty()) {
					mLstPairs.addAll(pkg.getPairs());
				}
				
				// The footer follows the server's more flag, not a row count.
				if (pkg.hasMore()) {
					mTvFooterView.setVisibility(View.VISIBLE);
				} else {
					mTvFooterView.setVisibility(View.GONE);
				}
				
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	class PeiHaoAdapter extends SimpleAdapter {

		public PeiHaoAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
	}
}
