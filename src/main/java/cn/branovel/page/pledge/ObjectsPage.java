/*
 * Shows one category of securities as a pull-to-refresh list that loads 20 rows per page from a
 * quote request, sorted by price, change percentage or maintenance ratio. requestPledgeObjects
 * sends a from/to range, and updateFromQuote merges each reply into mLstData. mFrom tells it
 * whether to replace or append and gives the start of the next page. Tapping a column header
 * changes the sort, reloads from row 0 and reports the new sort to the listener that ObjectsHome
 * registers. Progress is forwarded to the parent page when one exists.
 */
package cn.branovel.page.pledge;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.branovel.R;
import cn.branovel.data.DataModule;
import cn.branovel.data.Goods;
import cn.branovel.http.quote.data.QuoteUtils;
import cn.branovel.http.quote.pkg.ObjectListPackage;
import cn.branovel.http.quote.pkg.QuotePackageImpl;
import cn.branovel.page.PageImpl;
import cn.branovel.page.utils.DateUtils;
import cn.branovel.page.utils.FontUtils;

import com.gallenia.libs.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 标的证券子页面（从 ObjectsHome 容器中切换）：数据类型包括：沪深A/中小/创业/国债/企业债/...
 *
 */
public class ObjectsPage extends PageImpl implements View.OnClickListener{

	// 涨跌幅
	public static final String SORTTYPE_ZF = "-140";
	// 维持比例
	public static final String SORTTYPE_RATIO = "616";
	// 现价
	public static final String SORTTYPE_PRICE = "4";
	
	// 标的券分类名称：沪深A股/中小板/创业板/国债/企业债/ETF基金/LOF基金/其他
	public static final String[] SORT_NAMES = { "沪深A股", " 中小板 ", " 创业板 ", "　国债　",
			" 企业债 ", "ETF基金", "LOF基金", "　其他　" };

	// 排序类型及顺序设定，默认按维持比例排序
	private static String mSortType = SORTTYPE_RATIO;
	/**
	 * Together with mSortType, this field is static, so every ObjectsPage instance shares one sort
	 * type and order. A header tap or setSort on any page changes what every page sends with its
	 * next request.
	 */
	private static int mSortOrder = 1;
	
	private RefreshListView mListView = null;
	private PledgeObjectsAdapter mAdapter = null;
	/**
	 * Rows exactly as received, each a map keyed by reply field codes (NM, NC, C, A, ZF, RT) plus
	 * an added sec_code. Both the adapter and the row click handler read it.
	 */
	private List<Map<String, String>> mLstData = new ArrayList<Map<String, String>>();
	private TextView mTvFooterView = null; // 点击查看更多
	private final int PAGE_NUM = 20; // 每页20条数据
	
	/**
	 * The category code sent as sortclass, indexed by the position passed to setSort. Each entry
	 * equals its index, so page 3 sends 3.
	 */
	private final int[] SORT_IDS = {0, 1, 2, 3,
			4, 5, 6, 7};
	private int mSortIndex = 0;
	/**
	 * Start row of the latest request. A successful reply advances it by the number of rows
	 * received, so it ends up as the start of the next page.
	 */
	private int mFrom = 0; // 分页起点
	
	/************ 点击切换数据排序 ************/
	private TextView mTvPrice = null; // 点击切换到 现价
	private LinearLayout mPriceArea = null;  // 点击切换到 现价
	private TextView mTvRatio = null; // 点击切换到 维持比例
	private LinearLayout mRatioArea = null; // 点击切换到 维持比例
	private TextView mTvZF = null; // 点击切换到 涨跌幅
	private LinearLayout mZFArea = null; // 点击切换到 涨跌幅
	
	private OnChangeSortListener mChangeSortListener = null; // 注册响应切换排序事件
	
	@Override
	protected void initPage() {
		setContentView(R.layout.layout_objectspage);
		
		mListView = (RefreshListView)findViewById(R.id.objectspage_listview);
		if(mListView != null){
			mListView.setRefreshHeaderHandleImg(R.drawable.img_refresh_arrowdown);
			mListView.initWithHeader(R.layout.layout_listview_header);
			mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					reRequestData();
				}
				
				@Override
				public void beforeRefresh() {
					// Shows the time stored under refresh_pledge by the last successful reply, or
					// "--" if none has been stored.
					mListView.updateRefreshDate("最近更新:"+getDBHelper().getString("refresh_pledge", "--"));
				}
				
				@Override
				public void afterRefresh() {

				}
			});
			
			// 点击 查看更多
			View footerView = View.inflate(getContext(), R.layout.layout_footer, null);
			footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Asks for the next 20 rows from where the loaded data ends. After two full
					// pages mFrom is 40, so this requests 40 to 60 and the reply is appended.
					requestData(mFrom, mFrom+PAGE_NUM);
				}
			});
			mTvFooterView = (TextView) footerView.findViewById(R.id.listview_tv_footer);
			mListView.addFooterView(footerView);
			
			mAdapter = new PledgeObjectsAdapter();
			mListView.setAdapter(mAdapter);
			
			// 点击 item 切换到标的证券行情
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ArrayList<Goods> lstGoods = new ArrayList<Goods>();
					// Every loaded row becomes a Goods entry in list order, so the quote view can
					// page through all of them. Each NC value must parse as an int, or parseInt
					// throws.
					for (int i = 0; i < mLstData.size(); i++) {
						Map<String, String> map = mLstData.get(i);
						String goodsId = map.get("NC");
						String stockName = map.get("NM");
						lstGoods.add(new Goods(Integer.parseInt(goodsId),
								stockName));
					}
					gotoQuote(lstGoods, position - 1); // 列表头部占一个位置
				}
			});
			
			mNoDataSwitcher = (ViewSwitcher)findViewById(R.id.objectspage_viewswitcher);
			mListView.setEmptyView(mNoDataSwitcher);
		}
		
		mTvPrice = (TextView)findViewById(R.id.objectspage_tv_price);
		mPriceArea = (LinearLayout)findViewById(R.id.objectspage_ll_pricearea);
		if(mPriceArea != null){
			mPriceArea.setOnClickListener(this);
		}
		
		mTvRatio = (TextView)findViewById(R.id.objectspage_tv_ratio);
		mRatioArea = (LinearLayout)findViewById(R.id.objectspage_ll_ratioarea);
		if(mRatioArea != null){
			mRatioArea.setOnClickListener(this);
		}
		mTvZF = (TextView)findViewById(R.id.objectspage_tv_zf);
		mZFArea = (LinearLayout)findViewById(R.id.objectspage_ll_zfarea);
		if(mZFArea != null){
			mZFArea.setOnClickListener(this);
		}
	}
	
	/**
	 * 请求刷新数据
	 */
	public void requestData(){
		// With rows already loaded, the refresh re-asks for the loaded range so polling keeps the
		// list length. For example, 40 rows request from 0 to 40.
		if(mLstData.size() == 0){
			requestData(0, PAGE_NUM);
		}else{
			requestData(0, mLstData.size());
		}
	}
	
	/**
	 * 请求 分页数据 
	 * @param from 起点
	 * @param to 终点
	 */
	private void requestData(int from, int to) {
		// Recording the start here lets updateFromQuote tell a request from row 0, which replaces
		// the list, from a later page, which is appended.
		mFrom = from;
		requestPledgeObjects(from, to);
	}
	
	/**
	 * 刷新数据
	 */
	private void reRequestData() {
		mFrom = 0;
		// Clearing and notifying first empties the visible list. requestData then takes its empty
		// branch and asks for rows 0 to 20.
		mLstData.clear();
		mAdapter.notifyDataSetChanged();
		requestData();
	}

	@Override
	protected void onPageResume() {
		super.onPageResume();
		checkSortTitle(); // 重置头部排序标题
		// A page visible to the user polls on the shared refresh interval; a hidden page requests
		// once instead.
		if (getUserVisibleHint()) {
			startRequestTask(DataModule.G_REFRESHTIME); // 轮询请求数据
		} else {
			requestData(); // 轮询没有启动时，则通过重新进入该页面时再查询
		}
	}
	
	@Override
	protected void initData() {

	}
	
	@Override
	protected void stopRequest() {
		cancelRequestTask();
	}
	
	@Override
	protected void updateFromQuote(QuotePackageImpl pkg) {
		if (pkg instanceof ObjectListPackage) {
			// The no-data progress started in requestPledgeObjects is dismissed for this reply
			// whether it succeeded or failed.
			dismissNoDataProgress();
		}

		// A failed reply only shows its message; the list, mFrom and the footer are left
		// unchanged.
		if (pkg.getErrCode() != 0) {
			showTip(pkg.getErrMsg());
		} else {
			if (pkg instanceof ObjectListPackage) {
				// 接收行情数据
				List<Map<String, String>> data = pkg.getResponseData();
				ObjectListPackage objPkg = (ObjectListPackage)pkg;
				int sum = objPkg.getSum(); // 总数
				// A reply to a request from row 0 (first load, pull-to-refresh, resort or polling)
				// replaces the list. Any other start appends to it.
				if(mFrom == 0){
					mLstData.clear();
				}
				if (data.size() > 0) {
					for (int i = 0; i < data.size(); i++) {
						Map<String, String> map = data.get(i);
						
						String name = map.get("NM"); // 股票名称
						String nc = map.get("NC"); // 商品代码
						String closePrice  = map.get("C"); // 价格
						String amount = map.get("A");
						String zfValue = map.get("ZF"); // 涨跌幅
						String rtValue = map.get("RT"); // 维持比例
						
						// The derived code is put into the same map under sec_code, so a row view
						// whose TextView is tagged sec_code shows it.
						String stockCode = QuoteUtils.getStockCodeByGoodsId(nc);
						map.put("sec_code", stockCode);

						mLstData.add(map);
					}
				}
				getDBHelper().setString("refresh_pledge", DateUtils.getCurrentQuoteDate());
				// The footer stays until the loaded rows reach the total the reply reports. With a
				// total of 45, the third page brings the list to 45 and hides it.
				mTvFooterView.setVisibility(mLstData.size()>=sum?View.GONE:View.VISIBLE);
				// A request from 20 answered with 20 rows leaves mFrom at 40.
				mFrom += data.size();
				if(mAdapter != null){
					mAdapter.notifyDataSetChanged();
				}
			}
		}	
	}
	
	/**
	 * 请求标的证券
	 * @param from 起点
	 * @param to 终点
	 */
	private void requestPledgeObjects(int from, int to){
		showNoDataProgress();
		Map<String, String> map = new HashMap<String, String>();
		map.put("from", String.valueOf(from));
		map.put("to", String.valueOf(to));
		// type carries one of the SORTTYPE codes and orient carries mSortOrder. Both are read from
		// the shared static fields when the request is sent.
		map.put("type", mSortType); // 排序方式
		map.put("sortclass", String.valueOf(SORT_IDS[mSortIndex])); // 标的券分类
		map.put("orient", String.valueOf(mSortOrder)); // 排序顺序
		requestQuote((short) 9870, map);
	}
	
	@Override
	public void showProgress() {
		// When hosted, progress appears as the parent's title bar spinner instead of this page's
		// own indicator. The parent must be a PageImpl for the cast to succeed.
		if (getParent() != null) {
			((PageImpl)getParent()).showProgress();
		} else 
			super.showProgress();
	}

	@Override
	public void dismissProgress() {
		if (getParent() != null) {
			((PageImpl)getParent()).dismissProgress();
		} else 
			super.dismissProgress();
		
		// The pull-to-refresh header is ended whichever indicator was used.
		mListView.onRefreshFinished();
	}
	
	// 处理搜索按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			searchStock();
			handled = true;
		}else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * 更新头部样式信息：价格/涨跌幅/维持比例
	 */
	private void checkSortTitle(){
		// Only the active column gets a direction arrow: order 1 shows the falling icon and any
		// other order shows the rising icon. The other two columns are cleared, and an unknown
		// sort type leaves all three unchanged.
		if(mSortType.equals(SORTTYPE_ZF)){
			if(mSortOrder == 1){
				mTvZF.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_fall, 0);
			}else{
				mTvZF.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_rise, 0);
			}
			mTvRatio.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mTvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}else if(mSortType.equals(SORTTYPE_RATIO)){
			if(mSortOrder == 1){
				mTvRatio.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_fall, 0);
			}else{
				mTvRatio.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_rise, 0);
			}
			mTvZF.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mTvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}else if(mSortType.equals(SORTTYPE_PRICE)){
			if(mSortOrder == 1){
				mTvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_fall, 0);
			}else{
				mTvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_rise, 0);
			}
			mTvZF.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mTvRatio.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.equals(mPriceArea)){ // 点击切换到价格排序
			
			// Tapping the active column flips the order (1 becomes -1 and back again). Tapping
			// another column switches the type but keeps the current order.
			if (mSortType.equals(SORTTYPE_PRICE)) { // 在价格排序时，升序/降序切换
				mSortOrder = -mSortOrder;
			} else {
				mSortType = SORTTYPE_PRICE;
			}
			checkSortTitle();
			reRequestData();
		}else if(v.equals(mRatioArea)){ // 点击切换到维持比例排序
			if (mSortType.equals(SORTTYPE_RATIO)) {
				mSortOrder = -mSortOrder;
			} else {
				mSortType = SORTTYPE_RATIO;
			}
			checkSortTitle();
			reRequestData();
		}else if(v.equals(mZFArea)){ // 点击切换到涨跌幅排序
			if (mSortType.equals(SORTTYPE_ZF)) {
				mSortOrder = -mSortOrder;
			} else {
				mSortType = SORTTYPE_ZF;
			}
			checkSortTitle();
			reRequestData();
		}
		
		// 回调 ObjectsHome
		if(mChangeSortListener != null){
			// Runs after any click this page receives, so ObjectsHome passes the current sort to
			// the pages it builds later.
			mChangeSortListener.onChangeSort(mSortType, mSortOrder);
		}
	}
	
	/**
	 * 注册响应切换排序事件
	 * @param listener
	 */
	public void setOnChangeSortListener(OnChangeSortListener listener){
		mChangeSortListener = listener;
	}
	
	/**
	 * 设置标的券分类
	 * @param sortIndex
	 * @param sortType 价格/涨跌幅/维持比例
	 * @param sortOrder 升序/降序
	 */
	public void setSort(int sortIndex, String sortType, int sortOrder){
		// Called by the ObjectsHome page factory. Because the sort fields are static, writing them
		// here also changes the sort of every existing ObjectsPage.
		mSortType = sortType; // 排序方式、顺序
		mSortOrder = sortOrder;
		this.mSortIndex = sortIndex; // 排序分类：沪深A/中小/创业/国债/企业债/...
	}
	
	/**
	 * 标的券适配器
	 *
	 */
	private class PledgeObjectsAdapter extends BaseAdapter {

		public int getCount() {
			return mLstData.size();
		}

		public Object getItem(int position) {
			return mLstData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused as it is. A tagged view whose key is missing from this row
			// keeps the text from the row it showed before.
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.layout_objectspage_listitem, null);
			}
			Map<String, String> map = (Map<String, String>) getItem(position);

			Iterator<Entry<String, String>> iterator = map.entrySet()
					.iterator();
			// 更新至 listview item ：TextView tag 与 map.key 吻合
			float zdf = 0;
			// Each map key is matched to a view tagged with the same string. Keys without a
			// matching TextView are skipped.
			while (iterator.hasNext()) {
				Entry<String, String> entry = iterator.next();
				String key = entry.getKey();
				String value = entry.getValue();
				View v = convertView.findViewWithTag(key);

				if (v instanceof TextView) {
					TextView tv = (TextView) v;
					if ("ZF".equals(key)) {
						try {
							// A ZF value that fails to parse leaves zdf at 0, and a row without ZF
							// also colours with 0.
							zdf = Float.parseFloat(value);
						} catch (Exception e) {
						}
						// Only positive changes get a plus sign: 1.25 shows as +1.25%, -0.5 as
						// -0.5% and 0 as 0%.
						if (zdf > 0) {
							tv.setText("+" + value + "%");
						} else {
							tv.setText(value + "%");
						}
					} else if ("RT".equals(key)) {
						tv.setText(value + "%");
					}else {
						tv.setText(value);
					}
				}
			}

			// 依照涨跌幅，更新价格颜色、涨跌幅背景色
			TextView tvPrice = (TextView) convertView.findViewById(R.id.item_tv_price);
			TextView tvZDF = (TextView) convertView.findViewById(R.id.item_tv_zdf);
			// The price colour and the change background both follow the parsed ZF value.
			int color = FontUtils.getColorByZD(zdf);
			tvPrice.setTextColor(color);
			tvZDF.setBackgroundResource(FontUtils.getBgByZDF(zdf));
			return convertView;
		}
	}
}
