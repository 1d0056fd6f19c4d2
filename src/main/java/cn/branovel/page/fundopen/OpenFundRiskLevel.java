/*
 * Shows the user's risk assessment as a two-column list of labels and values. Every resume sends
 * trade request 3415 with no parameters. updateFromTrade turns the first row of the reply into one
 * list row per FIELDS entry, in FIELDS order, pairing each label with the reply value under that
 * entry's key.
 */
package cn.branovel.page.fundopen;

import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.branovel.R;
import cn.branovel.http.trade.pkg.OpenFundRiskLevelPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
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

/**
 * 风险等级
 */
public class OpenFundRiskLevel extends PageImpl {

	// 显示的字段及其名称
	private static final String[][] FIELDS = {
			{"sec_level_name", "证券风险等级"},
			{"sec_l_pass_name", "证券通过等级"},
			{"sec_test", "证券测评"},
			{"sec_test_date", "证券测评日期"},
			{"fund_level_name", "基金风险等级"},
			{"fund_l_pass_name", "基金通过等级"},
			{"fund_test", "基金测评"},
			{"fund_test_date", "基金测评日期"},
			{"margin_level_name", "融资融券风险等级"},
			{"margin_l_pass_name", "融资融券通过等级"},
			{"margin_test", "融资融券测评"},
			{"margin_test_date", "融资融券测评日期"}};

	/**
	 * Map keys that the adapter binds to the name and value text views.
	 */
	private final String ITEM_NAME = "item_name";
	private final String ITEM_VALUE = "item_value";

	private ListView mListView = null;
	private SimpleAdapter mAdapter = null;
	/**
	 * Cleared and refilled in place by updateFromTrade, so the adapter built over it sees the new
	 * rows.
	 */
	private List<Map<String, Object>> mLstData = new ArrayList<Map<String, Object>>();

	@Override
	protected void initPage() {
		setContentView(R.layout.layout_openfundrisklevel);
		mListView = (ListView) findViewById(R.id.openfundrisklevelpage_listview);
		if (mListView != null) {
			mAdapter = new SimpleAdapter(getActivity(), mLstData,
					R.layout.layout_openfundrisklevel_listitem,
					new String[]{ITEM_NAME, ITEM_VALUE},
					new int[]{R.id.item_tv_name, R.id.item_tv_value});
			mListView.setAdapter(mAdapter);
		}
		bindBar(R.id.mainpage_titlebar);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onPageResume() {
		super.onPageResume();
		// Requeries on every resume, so returning to the page refreshes the levels.
		requestData();
	}

	@Override
	public void requestData() {
		requestTrade((short) 3415, new HashMap<String, String>());
	}

	@Override
	protected void updateFromTrade(TradePackageImpl pkg) {
		if (pkg.getErrCode() != 0) {
			showTip(pkg.getErrMsg());
		} else if (pkg instanceof OpenFundRiskLevelPackage) {
			List<Map<String, String>> data = pkg.getResponseData();
			// Clearing first means an empty reply leaves the list empty rather than showing old
			// rows.
			mLstData.clear();
			if (data.size() > 0) {
				Map<String, String> map = data.get(0);
				// With twelve FIELDS entries this adds twelve rows; a key missing from the reply
				// row stores null, which SimpleAdapter shows as empty text.
				for (int i = 0; i < FIELDS.length; i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put(ITEM_NAME, FIELDS[i][1]);
					item.put(ITEM_VALUE, map.get(FIELDS[i][0]));
					mLstData.add(item);
				}
			} else {
				showTip("没有查询到您的风险等级信息!");
			}
			// Notifies in both branches, so an emptied list is redrawn too.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);
		BarMenuTextItem titleItem = new BarMenuTextItem(1, "风险等级");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);
		return true;
	}

	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		// Item 0 is the back image.
		if (menuitem.getItemId() == 0) {
			finish();
		}
	}
}
