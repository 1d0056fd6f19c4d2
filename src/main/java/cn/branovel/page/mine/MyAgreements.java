/*
 * Lists the signed agreements of the current user and opens the chosen one in a web page. Each
 * resume sends the trade request and shows the no-data progress. updateFromTrade turns the
 * agreement_cate field of the first response row into rows of mLstData. The SimpleAdapter shows
 * those rows, and a click passes the row's title and URL to CommonWebPage.
 */
package cn.branovel.page.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.ViewSwitcher;

import cn.branovel.R;
import cn.branovel.data.DataModule;
import cn.branovel.http.trade.pkg.QueryUserParamPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.page.PageIntent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAgreements extends PageImpl {

	private ListView mListView = null;
	private SimpleAdapter mAdapter = null;

	/**
	 * Backing list given to the SimpleAdapter. It is changed in place and then
	 * notifyDataSetChanged is called, because the adapter reads this same list object.
	 */
	private List<Map<String, String>> mLstData = new ArrayList<Map<String, String>>();

	/**
	 * Row map keys. Only the name is bound to the row text view; the title and URL are read back
	 * only when a row is clicked.
	 */
	private final String ITEM_NAME = "item_name";
	private final String ITEM_TITLE = "item_title";
	private final String ITEM_URL = "item_url";

	@Override
	protected void initPage() {
		setContentView(R.layout.layout_myagreementspage);
		mListView = (ListView) findViewById(R.id.myagreementspage_listview);
		if (mListView != null) {
			mAdapter = new SimpleAdapter(getActivity(), mLstData, R.layout.layout_myagreementspage_listitem,
					new String[] { ITEM_NAME }, new int[] { R.id.item_tv_name });
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					// The clicked position indexes straight into mLstData. The stored URL and
					// title become the key_url and key_title arguments of a CommonWebPage opened
					// in the main content area.
					Map<String, String> map = mLstData.get(index);
					String title = map.get(ITEM_TITLE);
					String url = map.get(ITEM_URL);
					Bundle bundle = new Bundle();
					PageIntent intent = new PageIntent(MyAgreements.this, CommonWebPage.class);
					intent.setSupportAnimation(false);
					bundle.putString("key_url", url);
					bundle.putString("key_title", title);
					intent.setArguments(bundle);
					startPage(R.id.mainpage_content, intent);
				}
			});
			mNoDataSwitcher = (ViewSwitcher) findViewById(R.id.myagreementspage_viewswitcher);
			// This switcher takes the list's place whenever the adapter has no rows.
			mListView.setEmptyView(mNoDataSwitcher);
		}
		bindBar(R.id.mainpage_titlebar);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void showProgress() {
	}

	@Override
	public void dismissProgress() {
	}

	@Override
	protected void updateFromTrade(TradePackageImpl pkg) {
		// The no-data progress is dismissed for any reply of the query type, whether or not it
		// carries an error.
		if (pkg instanceof QueryUserParamPackage) {
			dismissNoDataProgress();
		}
		if (pkg.getErrCode() != 0) {
			// 错误
			showTip(pkg.getErrMsg());
		} else {
			// 处理结果
			if (pkg instanceof QueryUserParamPackage) {
				List<Map<String, String>> data = pkg.getResponseData();
				// An empty response leaves the earlier rows as they are. A non-empty one clears
				// the list first, so repeated resumes do not duplicate entries.
				if (data.size() > 0) {
					mLstData.clear();
					Map<String, String> rsp = data.get(0);
					String agreements = rsp.get("agreement_cate");
					// Each code found in the agreement_cate text inserts one row at index 0. The
					// codes are checked from highest to lowest, so the rows end up in ascending
					// code order. For example, "101,103" yields the 101 row and then the 103 row.
					if (agreements.contains("104")) {
						HashMap<String, String> map = new HashMap<>();
						map.put(ITEM_NAME, "电子签名约定书");
						map.put(ITEM_TITLE, "电子签名约定书");
						map.put(ITEM_URL, DataModule.HTTP_PLEDGE_ELEC_SIGN);
						mLstData.add(0, map);
					}
					if (agreements.contains("103")) {
						HashMap<String, String> map = new HashMap<>();
						map.put(ITEM_NAME, "股票质押式回购交易业务规则及风险揭示");
						map.put(ITEM_TITLE, "股票质押式回购交易业务规则\n及风险揭示");
						map.put(ITEM_URL, DataModule.HTTP_PLEDGE_CONTRACT);
						mLstData.add(0, map);
					}
					if (agreements.contains("102")) {
						HashMap<String, String> map = new HashMap<>();
						map.put(ITEM_NAME, "股票质押式回购交易业务协议");
						map.put(ITEM_TITLE, "股票质押式回购交易业务协议");
						map.put(ITEM_URL, DataModule.HTTP_PLEDGE_BUSINESS_AGREEMENT);
						mLstData.add(0, map);
					}
					if (agreements.contains("101")) {
						HashMap<String, String> map = new HashMap<>();
						map.put(ITEM_NAME, "股票质押式回购交易风险揭示书");
						map.put(ITEM_TITLE, "股票质押式回购交易风险揭示书");
						map.put(ITEM_URL, DataModule.HTTP_PELDGE_TRADE_RISK_AGREEMENT);
						mLstData.add(0, map);
					}
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	protected void onPageResume() {
		super.onPageResume();
		// The list is requested again on every resume, and the no-data progress shows until the
		// reply arrives.
		requestData();
	}

	@Override
	public void requestData() {
		requestMyAgreements();
	}

	private void requestMyAgreements() {
		showNoDataProgress();
		requestTrade((short) 4425);
	}

	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		// Id 0 is the back image added in onCreatePageBarMenu. Selecting the centred title, id 1,
		// does nothing.
		if (menuitem.getItemId() == 0) {
			finish();
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		BarMenuImgItem item_back = new BarMenuImgItem(0, R.drawable.btn_back);
		item_back.setTag(TitleBar.Position.LEFT);
		menu.addItem(item_back);
		BarMenuTextItem item_title = new BarMenuTextItem(1, "我的协议");
		item_title.setTag(TitleBar.Position.CENTER);
		item_title.setTextSize(18);
		menu.addItem(item_title);
		return true;
	}

	@Override
	public boolean needPauseAndResumeWhenSwitch() {
		return false;
	}

}
