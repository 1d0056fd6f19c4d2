/*
 * Shows upcoming new-stock issues from quote request 10001, reloaded in full each time the page
 * resumes. updateFromQuote turns each row's goods ids into stock codes in place and then replaces
 * mLstData, which a SimpleAdapter binds to five row views by key; progress is shown by the parent
 * page when there is one.
 */
package cn.branovel.page.newstock;

import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.ViewSwitcher;

import cn.branovel.R;
import cn.branovel.http.quote.data.QuoteUtils;
import cn.branovel.http.quote.pkg.NewStockPrepublishPackage;
import cn.branovel.http.quote.pkg.QuotePackageImpl;
import cn.branovel.page.PageImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrePublishPage extends PageImpl {
	private ListView mListView = null;
	private SimpleAdapter mAdapter = null;
	private List<Map<String, String>> mLstData = new ArrayList<Map<String, String>>();
	
	@Override
	protected void initPage() {
		setContentView(R.layout.layout_prepublishpage);
		mListView = (ListView) findViewById(R.id.prepublishpage_listview);
		if (mListView != null) {
			// sec_code is added by updateFromQuote, and CC is overwritten there with a converted
			// code, so both columns show stock codes.
			mAdapter = new SimpleAdapter(getActivity(), 
					mLstData, 
					R.layout.layout_prepublishpage_listitem, 
					new String[]{"sec_code", "NM", "T", "C", "CC"}, 
					new int[]{R.id.item_tv_stockcode, R.id.item_tv_stockname, R.id.item_tv_subscribe_date, R.id.item_tv_subscribe_price, R.id.item_tv_subscribe_code});
			mListView.setAdapter(mAdapter);
			mNoDataSwitcher = (ViewSwitcher) findViewById(R.id.prepublishpage_viewswitcher);
			mListView.setEmptyView(mNoDataSwitcher);
		}
	}
	
	@Override
	protected void initData() {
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
	public void requestData() {
		requestPrepublish();
	}
	
	private void requestPrepublish() {
		showNoDataProgress();
		requestQuote((short) 10001);
	}
	
	@Override
	protected void onPageResume() {
		super.onPageResume();
		requestData();
	}
	
	@Override
	protected void updateFromQuote(QuotePackageImpl pkg) {
		// The spinner stops only for this page's response type, and before the error check so
		// failures clear it too.
		if (pkg instanceof NewStockPrepublishPackage) {
			dismissNoDataProgress();
		}
		
		if (pkg.getErrCode() != 0) {
			showTip(pkg.getErrMsg());
		} else {
			if (pkg instanceof NewStockPrepublishPackage) {
				List<Map<String, String>> data = pkg.getResponseData();
				// Each response replaces the whole list, since this request carries no range.
				mLstData.clear();
				for (int i = 0; i < data.size(); i++) {
					Map<String, String> map = data.get(i);
					String nc = map.get("NC");
					String stockCode = QuoteUtils.getStockCodeByGoodsId(nc);
					map.put("sec_code", stockCode);
					
					// CC holds a second goods id, converted the same way and written back under
					// the same key.
					String cc = map.get("CC");
					String sgCode = QuoteUtils.getStockCodeByGoodsId(cc);
					map.put("CC", sgCode);
				}
				mLstData.addAll(data);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
