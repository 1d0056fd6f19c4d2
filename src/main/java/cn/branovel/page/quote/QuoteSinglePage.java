/*
 * Shows the live quote of one goods: a price box and base figures at the top, a flipper holding
 * one minute page and three K-line pages (day, week, month), a period tab bar and a
 * buy/sell/refresh/watchlist menu bar. initPage builds the views and child pages, initData gives
 * each K-line page its period string and selects the tab for mCurrPeriod, and onPageResume either
 * starts the repeating request task or calls requestData once. requestData needs mCurrGoods, set
 * through receiveData, onNewIntent or setGoods; it hands the goods id to all four child pages,
 * requests the quote and asks the visible child for its own data. Replies land in updateFromQuote,
 * which fills the shared text atoms and forwards the whole quote map to the minute page, while
 * K-line pages push their own figures back through onChange.
 */
package cn.branovel.page.quote;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.branovel.R;
import cn.branovel.data.DataModule;
import cn.branovel.data.Goods;
import cn.branovel.data.OptionalInfo;
import cn.branovel.http.quote.data.QuoteUtils;
import cn.branovel.http.quote.pkg.FivePackage;
import cn.branovel.http.quote.pkg.QuotePackageImpl;
import cn.branovel.page.OnZXGOperateListener;
import cn.branovel.page.PageImpl;
import cn.branovel.page.utils.FontUtils;
import cn.branovel.page.view.PriceLayer;

import com.gallenia.libs.bar.Bar;
import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuCustomItem;
import com.gallenia.libs.bar.BarMenuGroupItem;
import com.gallenia.libs.bar.BarMenuIconItem;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.bar.ToolBar;
import com.gallenia.libs.chart.ChartView;
import com.gallenia.libs.chart.layers.KVTextLayer;
import com.gallenia.libs.chart.layers.KVTextLayer.KVTextAtom;
import com.gallenia.libs.chart.layers.StackLayer;
import com.gallenia.libs.chart.layers.TableLayer;
import com.gallenia.libs.page.PageIntent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnChangeQuoteListener so the K-line pages can overwrite the header figures through
 * onChange and ask for the last live quote again through onResetQuote.
 */
public class QuoteSinglePage extends PageImpl implements OnChangeQuoteListener {

	// 键值
	/**商品*/
	public static final String EXTRA_KEY_GOODS = "key_goods";
	
	//K线周期值
	/**分时*/
	public static final int TYPE_MINUTE = 0;
	/**日K*/
	public static final int TYPE_DAY = 1;
	/**周K*/
	public static final int TYPE_WEEK = 2;
	/**月K*/
	public static final int TYPE_MONTH = 3;

	// 数据成员区
	private ToolBar mToolBar = null;
	/**
	 * Children are added in the order minute, day, week, month, so the displayed child index is
	 * also the index into mLstPages and the tab position.
	 */
	private ViewFlipper mPageSwitcher = null;
	//K线页面
	private MinutePage mMinutePage = null;
	private KLinePage mKLineDayPage = null;	 // 日K线
	private KLinePage mKLineWeekPage = null;	 // 周K
	private KLinePage mKlineMonthPage = null; // 月K
	/**当前周期*/
	private static int mCurrPeriod = 0;
	/**当前商品*/
	private Goods mCurrGoods = null;
	
	// 控件区
	private String[] TAG_LBLS = new String[] {"O_LBL", "LC_LBL", "V_LBL", "A_LBL", "H_LBL",
														 "L_LBL", "ZT_LBL", "DT_LBL" };
	private String[] TAG_VALS = new String[] { "C", "O", "H", "L", "ZT", "DT" };
	/**
	 * The first row of the latest successful quote reply, kept so onResetQuote can redraw the
	 * header after a K-line page has overwritten it.
	 */
	private Map<String, String> mLastData = null;
	// 基本信息
	private ChartView mCvBaseInfo = null;
	private KVTextAtom mTvOpen = null;
	/**
	 * mTvHigh, mTvLow, mTvNP and mTvWP are added to both mOtherLayer and mZSLayer, so one setText
	 * updates whichever layer is drawn.
	 */
	private KVTextAtom mTvHigh = null;
	private KVTextAtom mTvLow = null;
	private KVTextAtom mTvZT = null;
	private KVTextAtom mTvDT = null;
	private KVTextAtom mTvLastClose = null;
	private KVTextAtom mTvVolume = null;
	private KVTextAtom mTvMoney = null;
	private KVTextAtom mTvNP = null;
	private KVTextAtom mTvWP = null;	

	//页面对象
	private PageImpl[] mLstPages = new PageImpl[4];
	private OnChangePeriodListener mChangePeriodListener = null;
	
	//笔图
	private ChartView mCvOHCL = null;
	/**
	 * In sp; converted to pixels with FontUtils.sp2px wherever it is applied.
	 */
	private final int TEXTSIZE = 14;
	private KVTextLayer mZSLayer = null;
	private KVTextLayer mOtherLayer = null;
	private PriceLayer mPriceLayer = null;
	
	// TitleBar显示控件
	private BarMenuGroupItem mRefreshItem = null;
	private TextView mTvStockName = null;
	private TextView mTvStockCode = null;
	
	// MenuBar显示控件
	private ToolBar mMenuBar = null;
	private BarMenuIconItem mZxgMenuItem = null;
	private BarMenuIconItem mBuyMenuItem = null;
	private BarMenuIconItem mSellMenuItem = null;
	private AnimationDrawable mAnimRefresh = null;
	
	/**
	 * Maps tab position to period value; because the TYPE_ constants are 0 to 3 in tab order, each
	 * position maps to the same number, and period2Index turns a period back into a position.
	 */
	private int[] PERIOD_IDS;
	private String[] PERIOD_NAMES;
	
	public QuoteSinglePage(){
		PERIOD_IDS = new int[] { TYPE_MINUTE, TYPE_DAY, TYPE_WEEK, TYPE_MONTH };
		PERIOD_NAMES = new String[] { "分时", "日K", "周K", "月K" };
	}
	
	@Override
	protected void initPage() {
		//设置总页面
		setContentView(R.layout.layout_quotesinglepage);
		
		// 构建基本信息部分
		mCvBaseInfo = (ChartView) findViewById(R.id.quotepage_cv_baseinfo);
		// Colors are read once here and shared by every atom created below.
		int clr_norm = getContext().getResources().getColor(R.color.txt_equal);
		int clr_gray = getContext().getResources().getColor(R.color.txt_gray);
		int clr_dp_norm = getContext().getResources().getColor(R.color.txt_normal);
		// Each section is built only when its view exists in the layout; later methods use these
		// fields directly, so the layout is expected to provide all of them.
		if (mCvBaseInfo != null) {
			// KVTextLayer部分
			KVTextLayer tlBaseInfo = new KVTextLayer();
			// A 2 by 2 grid filled at (0,0), (0,1), (1,0) and (1,1) with open, last close, volume
			// and amount.
			tlBaseInfo.setCol(2);
			tlBaseInfo.setRow(2);
			tlBaseInfo.setTextSize(FontUtils.sp2px(getContext(), TEXTSIZE));
			tlBaseInfo.setOrientation(1);

			// 基本信息
			mTvOpen = new KVTextAtom("今开", "--", clr_norm);
			mTvOpen.setLabelColor(clr_gray);
			tlBaseInfo.addText(0, 0, mTvOpen);
			mTvLastClose = new KVTextAtom("昨收", "--", clr_dp_norm);
			mTvLastClose.setLabelColor(clr_gray);
			tlBaseInfo.addText(0, 1, mTvLastClose);
			mTvVolume = new KVTextAtom("成交量", "--", clr_dp_norm);
			mTvVolume.setLabelColor(clr_gray);
			tlBaseInfo.addText(1, 0, mTvVolume);
			mTvMoney = new KVTextAtom("成交额", "--", clr_dp_norm);
			mTvMoney.setLabelColor(clr_gray);
			tlBaseInfo.addText(1, 1, mTvMoney);
			tlBaseInfo.setBorderColor(Color.TRANSPARENT);

			// 设置价格盒子
			mPriceLayer = new PriceLayer();
			mPriceLayer.setPriceTextSize(FontUtils.sp2px(getContext(), 42));
			mPriceLayer.setZDTextSize(FontUtils.sp2px(getContext(), 18));
			mPriceLayer.setZFTextSize(FontUtils.sp2px(getContext(), 18));
			mPriceLayer.setPadding(FontUtils.sp2px(getContext(), 12));

			// 添加TableLayer作为主Layer
			TableLayer tableLayer = new TableLayer();
			tableLayer.setCol(2);
			tableLayer.setRow(1);
			tableLayer.setBorderColor(Color.TRANSPARENT);
			tableLayer.addLayer(0, 0, mPriceLayer);
			tableLayer.addLayer(0, 1, tlBaseInfo);
			mCvBaseInfo.addLayer(tableLayer);
			mCvBaseInfo.postInvalidate();
		}

		// 构建OHCL部分
		mCvOHCL = (ChartView) findViewById(R.id.quotepage_cv_ohcl);
		if (mCvOHCL != null) {
			// 初始化值
			mTvHigh = new KVTextAtom(" 最高", "--", clr_norm);
			mTvHigh.setLabelColor(clr_gray);
			mTvZT = new KVTextAtom(" 涨停", "--", clr_norm);
			mTvZT.setLabelColor(clr_gray);
			mTvNP = new KVTextAtom(" 内盘", "--", clr_norm);
			mTvNP.setLabelColor(clr_gray);

			mTvLow = new KVTextAtom(" 最低", "--", clr_norm);
			mTvLow.setLabelColor(clr_gray);
			mTvDT = new KVTextAtom(" 跌停", "--", clr_norm);
			mTvDT.setLabelColor(clr_gray);
			mTvWP = new KVTextAtom(" 外盘", "--", clr_norm);
			mTvWP.setLabelColor(clr_gray);

			// 个股
			mOtherLayer = new KVTextLayer();
			mOtherLayer.setCol(3);
			mOtherLayer.setRow(2);
			mOtherLayer.setTextSize(FontUtils.sp2px(getContext(), TEXTSIZE));
			
			mOtherLayer.addText(0, 0, mTvHigh);
			mOtherLayer.addText(0, 1, mTvZT);
			mOtherLayer.addText(0, 2, mTvNP);
			mOtherLayer.addText(1, 0, mTvLow);
			mOtherLayer.addText(1, 1, mTvDT);
			mOtherLayer.addText(1, 2, mTvWP);
			mOtherLayer.setOrientation(0);
			mOtherLayer.setBorderColor(Color.TRANSPARENT);
			mOtherLayer.show(true);
			// 指数
			mZSLayer = new KVTextLayer();
			mZSLayer.setCol(2);
			mZSLayer.setRow(2);
			mZSLayer.setTextSize(FontUtils.sp2px(getContext(), TEXTSIZE));
			
			mZSLayer.addText(0, 0, mTvHigh);
			mZSLayer.addText(0, 1, mTvNP);
			mZSLayer.addText(1, 0, mTvLow);
			mZSLayer.addText(1, 1, mTvWP);
			mZSLayer.setOrientation(0);
			mZSLayer.setBorderColor(Color.TRANSPARENT);
			mZSLayer.show(false);
			
			// StackLayer draws both layers in the same area, so the show flags decide which set is
			// visible.
			StackLayer sLayer = new StackLayer();
			sLayer.setBorderColor(Color.TRANSPARENT);
			sLayer.addLayer(mOtherLayer);
			sLayer.addLayer(mZSLayer);
			mCvOHCL.addLayer(sLayer);
			mCvOHCL.postInvalidate();
		}
		
		// TooBar部分
		mToolBar = (ToolBar) findViewById(R.id.quotepage_toolbar);
		if (mToolBar != null) {
			mToolBar.setSliderBackgroundResource(R.drawable.bg_titlebar_quote_tabitem);
			mToolBar.setItemPaddings(0, 6, 0, 6);
			mToolBar.setItemTextSize(16);
			mToolBar.setItemTextColor(Color.BLACK);
			// Each tab item's id equals its index in PERIOD_NAMES.
			for (int idx = 0; idx < PERIOD_NAMES.length; idx++) {
				BarMenuTextItem switchItem = new BarMenuTextItem(idx, PERIOD_NAMES[idx]);
				mToolBar.addMenuItem(switchItem);
			}
			mToolBar.setItemSelectedTextColor(getResources().getColor(R.color.txt_rise));
			mToolBar.setOnBarMenuSelectedListener(new Bar.OnBarMenuSelectedListener() {

				@Override
				public void onItemSelected(int pos, BarMenuItem item) {
					// The same pos picks the period from PERIOD_IDS and the flipper child, so the
					// tab order, PERIOD_IDS and the order children are added below must stay
					// aligned; the listener hears of the new period before requestItem asks that
					// child for data.
					mCurrPeriod = PERIOD_IDS[pos];
					mPageSwitcher.setDisplayedChild(pos);
					if(mChangePeriodListener != null)
						mChangePeriodListener.onChangePeriod(mCurrPeriod);
					requestItem(pos);
					
					// A study window is inflated on every tab change: the "minute" layout for the
					// minute period and the "kline" layout for any K-line period.
					if(mCurrPeriod == TYPE_MINUTE){
						View viewMinuteStudy = View.inflate(getContext(), R.layout.layout_dlg_studyminute, null);
						showStudyWin(mToolBar, viewMinuteStudy, "minute");
					}else{
						View viewStudy = View.inflate(getContext(), R.layout.layout_dlg_studykline, null);
						showStudyWin(mToolBar, viewStudy, "kline");
					}
				}
			});
			mToolBar.notifyBarSetChanged();
		}
		
		// Each page is stored in mLstPages at its TYPE_ index, in the same order it is added to
		// the flipper, so index and period value match.
		mPageSwitcher = (ViewFlipper) findViewById(R.id.quotepage_pageswitcher);
		if (mPageSwitcher != null) {
			// Only the K-line pages get this page as listener and parent; the minute page receives
			// data through dispatchNewIntent in updateQuote.
			mMinutePage = new MinutePage(); // 分时
			mLstPages[TYPE_MINUTE] = mMinutePage;
			mPageSwitcher.addView(mMinutePage.convertToView(this, getActivity().getLayoutInflater(), null, null));

			mKLineDayPage = new KLinePage(); // 日K
			mKLineDayPage.setOnChangeQuoteListener(this);
			mKLineDayPage.setParent(this);
			mLstPages[TYPE_DAY] = mKLineDayPage;
			mPageSwitcher.addView(mKLineDayPage.convertToView(this, getActivity().getLayoutInflater(), null, null));
			
			mKLineWeekPage = new KLinePage(); // 周K
			mKLineWeekPage.setOnChangeQuoteListener(this);
			mKLineWeekPage.setParent(this);
			mLstPages[TYPE_WEEK] = mKLineWeekPage;
			mPageSwitcher.addView(mKLineWeekPage.convertToView(this, getActivity().getLayoutInflater(), null, null));
			
			mKlineMonthPage = new KLinePage(); // 月K
			mKlineMonthPage.setOnChangeQuoteListener(this);
			mKlineMonthPage.setParent(this);
			mLstPages[TYPE_MONTH] = mKlineMonthPage;
			mPageSwitcher.addView(mKlineMonthPage.convertToView(this, getActivity().getLayoutInflater(), null, null));
		}
		
		// 构建MenuBar部分
		mMenuBar = (ToolBar) findViewById(R.id.quotepage_menubar);
		if (mMenuBar != null) {
			mMenuBar.setItemPaddings(0, 3, 0, 3);
			mMenuBar.setItemTextSize(12);
			mMenuBar.setItemTextColor(Color.BLACK);
			// Items act as plain buttons and keep no selected state.
			mMenuBar.setItemSelectable(false);
			mBuyMenuItem = new BarMenuIconItem(0, BarMenuIconItem.IconPosition.TOP,
					"买入", R.drawable.icon_menuitem_buy);
			mMenuBar.addMenuItem(mBuyMenuItem);

			mSellMenuItem = new BarMenuIconItem(1,
					BarMenuIconItem.IconPosition.TOP, "卖出",
					R.drawable.icon_menuitem_sell);
			mMenuBar.addMenuItem(mSellMenuItem);

			BarMenuIconItem refreshMenuItem = new BarMenuIconItem(2,
					BarMenuIconItem.IconPosition.TOP, "刷新",
					R.drawable.icon_menuitem_refresh);
			mMenuBar.addMenuItem(refreshMenuItem);

			mZxgMenuItem = new BarMenuIconItem(3,
					BarMenuIconItem.IconPosition.TOP, "加自选",
					R.drawable.icon_menuitem_zxg_add);
			mMenuBar.addMenuItem(mZxgMenuItem);

			mMenuBar.setOnBarMenuSelectedListener(new Bar.OnBarMenuSelectedListener() {

				@Override
				public void onItemSelected(int pos, BarMenuItem item) {
					int itemId = item.getItemId();
					// Buy and sell first need isChecked, then isLogined; a goods code is passed
					// only when a goods is set and QuoteUtils.IsZS is false for its id, otherwise
					// null is passed.
					if (itemId == 0 || itemId == 1) {// 买入卖出先验证登录
						if (isChecked()) {// 已验证
							if (mCurrGoods != null && !QuoteUtils.IsZS(mCurrGoods.getGoodsId())) {
								if (itemId == 0) {
									if (isLogined()) {
										gotoBuy(mCurrGoods.getGoodsCode());
									} else {
										// Request code 600 (buy) and 700 (sell) bring the user
										// back here, where onPageResult repeats the matching
										// action.
										gotoLoginForResult(600);
									}
								} else if (itemId == 1) {
									if (isLogined()) {
										gotoSell(mCurrGoods.getGoodsCode());
									} else {
										gotoLoginForResult(700);
									}
								}
							} else {
								if (itemId == 0) {
									if (isLogined()) {
										gotoBuy(null);
									} else {
										gotoLoginForResult(600);
									}
								} else if (itemId == 1) {
									if (isLogined()) {
										gotoSell(null);
									} else {
										gotoLoginForResult(700);
									}
								}
							}
						} else {// 未验证
							// When the check fails, only gotoCheck runs and no buy or sell page
							// opens.
							gotoCheck();
						}
					} else if (itemId == 2) {
						// Same refresh as the title bar button with id 2.
						requestData();
					} else if (itemId == 3) {// 加自选
						addOrDelZxg();
					}
				}
			});
			mMenuBar.notifyBarSetChanged();
		}
		// 绑定TitleBar
		bindBar(R.id.mainpage_titlebar);
	}

	/**添加删除自选*/
	private void addOrDelZxg(){
		// A goods id of 0 is treated like no goods.
		if (mCurrGoods == null || mCurrGoods.getGoodsId() == 0)
			return;

		final int goodsId = mCurrGoods.getGoodsId();
		final OptionalInfo optionalInfo = DataModule.getInstance().getOptionalInfo();
		// The local OptionalInfo decides whether this is a delete or an add; the local list
		// changes only after the remote call reports success, and a false from the local update
		// still shows the failure tip.
		if (optionalInfo.hasGoods(goodsId)) {
			deleteZXG(goodsId, new OnZXGOperateListener() {

				@Override
				public void onOperate(String stockCode, boolean result, int[] currZids) {
					if (result) {
						if (optionalInfo.delGoods(goodsId)) {
							mZxgMenuItem.setIcon(BarMenuIconItem.IconPosition.TOP, R.drawable.icon_menuitem_zxg_add);
							mZxgMenuItem.setItemName("加自选");
							showTip("删除自选成功!");
							mMenuBar.notifyBarSetChanged();
						} else {
							showTip("删除自选失败!");
						}
					} else {
						showTip("删除自选失败!");
					}
				}
			});
		} else {
			addZXG(goodsId, new OnZXGOperateListener() {

				@Override
				public void onOperate(String stockCode, boolean result, int[] currZids) {
					if (result) {
						// Both the menu icon and its label are switched only after the local list
						// accepts the goods.
						if (optionalInfo.addGoods(0, mCurrGoods)) {
							mZxgMenuItem.setIcon(BarMenuIconItem.IconPosition.TOP, R.drawable.icon_menuitem_zxg_del);
							showTip("添加自选成功!");
							mZxgMenuItem.setItemName("删自选");
							mMenuBar.notifyBarSetChanged();
						} else {
							showTip("添加自选失败!");
						}
					} else {
						showTip("添加自选失败!");
					}
				}
			});
		}
	}
	
	@Override
	protected void initData() {
		// "0"代表日K，"1"代表周K，"2"代表月K
		mKLineDayPage.setPeriod("0");
		mKLineWeekPage.setPeriod("1");
		mKlineMonthPage.setPeriod("2");

		// Tab and flipper are both set from the stored period so the highlighted tab and visible
		// chart agree.
		mToolBar.setCurrentItem(period2Index(mCurrPeriod));
		mPageSwitcher.setDisplayedChild(period2Index(mCurrPeriod));
	}
	
	/**
	 * Linear search over PERIOD_IDS; a period that is not found falls back to position 0, so
	 * period 2 gives 2 but period 9 gives 0 (minute).
	 */
	private int period2Index(int period){
		for(int index = 0; index < PERIOD_IDS.length; index++){
			if(PERIOD_IDS[index] == period)
				return index;
		}
		return 0;
	}
	
	@Override
	public void onNewIntent(PageIntent intent) {
		// Only stores the goods from the arguments; no request is made here.
		if(intent != null && intent.getArguments() != null){
			Bundle params = intent.getArguments();
			receiveData(params);
		}
	}

	@Override
	public void receiveData(Bundle args) {
		// Arguments without EXTRA_KEY_GOODS leave the previous goods in place.
		if (args != null && args.containsKey(EXTRA_KEY_GOODS)) {
			mCurrGoods = args.getParcelable(EXTRA_KEY_GOODS);
		}

	}

	@Override
	public void stopRequest() {
		this.cancelRequestTask();
	}
	
	@Override
	public void requestData() {
		if (mCurrGoods == null || mCurrGoods.getGoodsId() == 0)
			return;
		// The displayed child picks the page, relying on mLstPages and the flipper sharing the
		// same order.
		PageImpl page = mLstPages[mPageSwitcher.getDisplayedChild()];

		// 如果页面缩放，暂时不刷新数据
		if (page instanceof KLinePage && ((KLinePage)page).isInZooming())
			return;
		
		int goodsId = mCurrGoods.getGoodsId();
		// Buy and sell buttons are hidden whenever QuoteUtils.IsZS is true for the goods and shown
		// again otherwise.
		if(QuoteUtils.IsZS(goodsId)){
			mBuyMenuItem.getItemView().setVisibility(View.GONE);
			mSellMenuItem.getItemView().setVisibility(View.GONE);
		}else{
			mBuyMenuItem.getItemView().setVisibility(View.VISIBLE);
			mSellMenuItem.getItemView().setVisibility(View.VISIBLE);
		}
		
		// All four children get the id even though only the displayed one is asked for data below,
		// so switching tabs later uses the same goods.
		mMinutePage.setGoodsId(goodsId);
		mKLineDayPage.setGoodsId(goodsId);
		mKLineWeekPage.setGoodsId(goodsId);
		mKlineMonthPage.setGoodsId(goodsId);
		// The goods id goes out as a decimal string under "Codes".
		Map<String, String> params = new HashMap<String, String>();
		params.put("Codes", String.valueOf(goodsId));

		// The reply arrives later through updateFromQuote.
		requestQuote((short) 9800, params);

		// 更改自选图标状态
		OptionalInfo optionalInfo = DataModule.getInstance().getOptionalInfo();
		TextView tvZXG = mZxgMenuItem.getItemView();
		// The watchlist item's TextView is updated directly here, while addOrDelZxg changes it
		// through setIcon and setItemName.
		if (optionalInfo.hasGoods(goodsId)) {
			tvZXG.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_menuitem_zxg_del, 0, 0);
			tvZXG.setText("删自选");
		} else {
			tvZXG.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_menuitem_zxg_add, 0, 0);
			tvZXG.setText("加自选");
		}

		// These title views exist only after onCreatePageBarMenu has run, hence the null checks.
		if (mTvStockName != null)
			mTvStockName.setText(mCurrGoods.getGoodsName());
		if (mTvStockCode != null)
			mTvStockCode.setText(mCurrGoods.getGoodsCode());
		
		requestItem(mPageSwitcher.getDisplayedChild());
	}
	
	private void requestItem(int index) {
		// index must be 0 to 3, the range of both mLstPages and the flipper children.
		mLstPages[index].requestData();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void updateFromQuote(QuotePackageImpl pkg) {
		// A nonzero error code shows the server message and leaves the header unchanged.
		if(pkg.getErrCode() != 0){
			showTip(pkg.getErrMsg());
			return;
		}
		// Only a FivePackage reply is handled; its first row becomes mLastData, and an empty list
		// changes nothing.
		if (pkg instanceof FivePackage) {
			FivePackage packageFive = (FivePackage) pkg;
			List<Map<String, String>> listData = (List<Map<String, String>>) packageFive.getResponseData();
			if (listData.size() > 0) {
				mLastData = listData.get(0);
				updateQuote(mLastData);
			}
		}
	}
	
	/**
	 * LC and ZD must hold numbers: Float.parseFloat throws on null or on text such as "--".
	 */
	private void updateQuote(Map<String, String> quote){
		if (quote == null)
			return;
		Bundle args = new Bundle();
		String strLastClose = quote.get("LC");
		float lastClose = Float.parseFloat(strLastClose);
		// Every key is copied into a Bundle so the minute page gets the whole quote.
		for (Map.Entry<String, String> entry : quote.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			args.putString(key, value);
		}

		// Last close is shown as a float string, so "12.50" appears as "12.5".
		mTvLastClose.setText(String.valueOf(lastClose));
		// ZF gets "%" appended, while ZD is shown as received.
		mPriceLayer.setZFText(quote.get("ZF") + "%");
		mPriceLayer.setZDText(quote.get("ZD"));
		
		// 设置涨跌幅颜色
		float zdVal = Float.parseFloat(quote.get("ZD"));
		int colorPER = 0;
		if (zdVal > 0)
			colorPER = 0xFFD80F0F;
		else if (zdVal < 0)
			colorPER = 0xFF0D891D;
		else
			colorPER = 0xFF8A8A8A;
		mPriceLayer.setZFTextColor(colorPER);
		mPriceLayer.setZDTextColor(colorPER);

		mTvVolume.setText(quote.get("V"));
		mTvMoney.setText(quote.get("A"));
		mPriceLayer.setPriceText(quote.get("C"));
		// Price, open, high and low are colored against last close through getColor; with C "10.2"
		// and LC 10.0 the price gets 0xFFD80F0F.
		mPriceLayer.setPriceTextColor(getColor(quote.get("C"), lastClose));
		mTvOpen.setText(quote.get("O"));
		mTvOpen.setTextColor(getColor(quote.get("O"), lastClose));
		mTvHigh.setText(quote.get("H"));
		mTvHigh.setTextColor(getColor(quote.get("H"), lastClose));
		mTvLow.setText(quote.get("L"));
		mTvLow.setTextColor(getColor(quote.get("L"), lastClose));

		// 涨停，跌停，内盘(红)，外盘(绿)
		mTvZT.setText(quote.get("ZT"));
		mTvZT.setTextColor(0xFFD80F0F);
		mTvDT.setText(quote.get("DT"));
		mTvDT.setTextColor(0xFF0D891D);
		mTvNP.setText(quote.get("NP"));
		mTvNP.setTextColor(0xFF0D891D);
		mTvWP.setText(quote.get("WP"));
		mTvWP.setTextColor(0xFFD80F0F);

		// postInvalidate lets both charts redraw with the new atom texts.
		mCvOHCL.postInvalidate();
		mCvBaseInfo.postInvalidate();

		if (mMinutePage != null) {
			PageIntent intent = new PageIntent();
			intent.setArguments(args);
			// The minute page receives the quote as the arguments of a new intent.
			mMinutePage.dispatchNewIntent(intent);
		}
	}
	
	@Override
	protected void onPageResume() {
		super.onPageResume();
		// The static mCurrPeriod restores the selected tab and chart after the page comes back.
		mToolBar.setCurrentItem(period2Index(mCurrPeriod));
		mPageSwitcher.setDisplayedChild(period2Index(mCurrPeriod));

		// A visible page starts the repeating request task with DataModule.G_REFRESHTIME;
		// otherwise a single requestData runs.
		if (getUserVisibleHint()) {
			startRequestTask(DataModule.G_REFRESHTIME);
		} else {
			// 根据周期请求数据
			requestData();
		}

		// The same study window choice as on a tab change, made from the restored period.
		if(mCurrPeriod == TYPE_MINUTE){
			View viewMinuteStudy = View.inflate(getContext(), R.layout.layout_dlg_studyminute, null);
			showStudyWin(mToolBar, viewMinuteStudy, "minute");
		}else{
			View viewStudy = View.inflate(getContext(), R.layout.layout_dlg_studykline, null);
			showStudyWin(mToolBar, viewStudy, "kline");
		}
	}
	
	@Override
	public void showProgress() {
		// 3 and 2 are the ids given to the progress image and the refresh button in
		// onCreatePageBarMenu; without that group the base progress display is used.
		if (mRefreshItem != null) {
			mRefreshItem.showItem(3);
			if(mAnimRefresh != null)
				mAnimRefresh.start();
		} else {
			super.showProgress();
		}
	}

	@Override
	public void dismissProgress() {
		if (mRefreshItem != null) {
			mRefreshItem.showItem(2);
			if(mAnimRefresh != null)
				mAnimRefresh.stop();
		} else {
			super.dismissProgress();
		}
	}
	
	@Override
	protected void onPageResult(int requestCode, int resultCode, Bundle result) {
		super.onPageResult(requestCode, resultCode, result);
		// Only resultCode 1000 repeats the action; here only whether mCurrGoods is null decides if
		// a goods code is passed, with no IsZS test.
		if (resultCode == 1000) {
			if (requestCode == 600) {
				if (mCurrGoods != null)
					gotoBuy(mCurrGoods.getGoodsCode());
				else
					gotoBuy(null);
			} else if (requestCode == 700) {
				if (mCurrGoods != null)
					gotoSell(mCurrGoods.getGoodsCode());
				else
					gotoSell(null);
			}
		}
	}

	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuItem) {
		// Ids match onCreatePageBarMenu: 0 back, 2 refresh, 6 search; items 1 and 3 do nothing
		// here.
		if(menuItem.getItemId() == 0)
			finish();
		else if (menuItem.getItemId() == 2) {
			requestData();
		} else if(menuItem.getItemId() == 6){
			searchStock();
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		// Left holds back, center holds the name/code view, right holds the refresh group and
		// search.
		BarMenuImgItem backImageItem = new BarMenuImgItem(0,R.drawable.btn_back);
		backImageItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(backImageItem);
		BarMenuCustomItem customItem = new BarMenuCustomItem(1);
		View viewCustom = View.inflate(getContext(), R.layout.layout_include_namecode, null);
		mTvStockName = (TextView) viewCustom.findViewById(R.id.item_tv_stockname);
		mTvStockCode = (TextView) viewCustom.findViewById(R.id.item_tv_stockcode);
		customItem.setCustomView(viewCustom);
		customItem.setTag(TitleBar.Position.CENTER);
		menu.addItem(customItem);

		// The group holds the refresh button (id 2) and the animated progress image (id 3);
		// showProgress and dismissProgress switch between them.
		mRefreshItem = new BarMenuGroupItem();
		BarMenuImgItem refreshBtnItem = new BarMenuImgItem(2, R.drawable.btn_refresh);
		mRefreshItem.addItem(refreshBtnItem);
		BarMenuCustomItem refreshProgressItem = new BarMenuCustomItem(3);
		ImageView ivRefresh = new ImageView(getActivity());
		ivRefresh.setImageResource(R.drawable.anim_refresh);
		// The cast needs anim_refresh to be an animation-list drawable.
		mAnimRefresh = (AnimationDrawable)ivRefresh.getDrawable();
		refreshProgressItem.setCustomView(ivRefresh);
		mRefreshItem.addItem(refreshProgressItem);
		mRefreshItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(mRefreshItem);
		
		BarMenuImgItem searchItem = new BarMenuImgItem(6,R.drawable.btn_search);
		searchItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(searchItem);
		return true;
	}

	/**
	 * Text "--" keeps 0xFF8A8A8A; otherwise the value is compared with baseVal, so "9.8" against
	 * 10.0 gives 0xFF0D891D and "10.0" keeps 0xFF8A8A8A.
	 */
	private int getColor(String strVal, float baseVal) {
		int color = 0xFF8A8A8A;
		if (!"--".equals(strVal)) {
			float zdVal = Float.parseFloat(strVal);
			if (zdVal > baseVal)
				color = 0xFFD80F0F;
			else if (zdVal < baseVal)
				color = 0xFF0D891D;
		}
		return color;
	}
	
	@Override
	public void onChange(Map<String, String> kv, float baseVal, String zfStr, String zdStr) {
		// Fills the same atoms as updateQuote but with values from a K-line page; zfStr is shown
		// as given without adding "%", and the limit prices and NP/WP keep their values.
		mTvLastClose.setText(String.valueOf(baseVal));
		mPriceLayer.setZFText(zfStr);
		mPriceLayer.setZDText(zdStr);

		// 设置涨跌幅颜色
		float zdVal = Float.parseFloat(zdStr);
		int colorPER = 0;
		if (zdVal > 0)
			colorPER = 0xFFD80F0F;
		else if (zdVal < 0)
			colorPER = 0xFF0D891D;
		else
			colorPER = 0xFF8A8A8A;
		mPriceLayer.setZFTextColor(colorPER);
		mPriceLayer.setZDTextColor(colorPER);

		// V and A must parse as doubles; they are shortened by formatData, unlike updateQuote,
		// which shows them raw.
		mTvVolume.setText(formatData(Double.parseDouble(kv.get("V"))));
		mTvMoney.setText(formatData(Double.parseDouble(kv.get("A"))));
		mPriceLayer.setPriceText(kv.get("C"));
		mPriceLayer.setPriceTextColor(getColor(kv.get("C"), baseVal));
		mTvOpen.setText(kv.get("O"));
		mTvOpen.setTextColor(getColor(kv.get("O"), baseVal));
		mTvHigh.setText(kv.get("H"));
		mTvHigh.setTextColor(getColor(kv.get("H"), baseVal));
		mTvLow.setText(kv.get("L"));
		mTvLow.setTextColor(getColor(kv.get("L"), baseVal));

		mCvOHCL.postInvalidate();
		mCvBaseInfo.postInvalidate();
	}

	/**
	 * Truncating thresholds: 99999 stays "99999", 123456 becomes 12 and "12万", 2500000000 becomes
	 * 25 and "25亿"; negative values fall into the first branch.
	 */
	private String formatData(double dValue) {
		String strResult = "";
		// longValue drops the fraction toward zero, so 1234.9 becomes 1234.
		Long val = Double.valueOf(dValue).longValue();
		if (val < 100000) {
			strResult = String.valueOf(val);
		} else if (val >= 100000 && val < 1000000000) {
			val = val / 10000;

			strResult = val + "万";
		} else if (val >= 1000000000) {
			val = val / 100000000;
			strResult = val + "亿";
		} else {
			strResult = String.valueOf(val);
		}

		return strResult;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// The search key opens stock search and is consumed; every other key goes to the base
		// page.
		case KeyEvent.KEYCODE_SEARCH:
			searchStock();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	@Override
	public void onResetQuote() {
		// Before the first successful reply mLastData is null and nothing is redrawn.
		if(mLastData != null)
			updateQuote(mLastData);
	}
	

	/**
	 * 设置商品
	 * @param goods 商品
	 */
	public void setGoods(Goods goods) {
		// Only stores the goods; nothing is fetched until requestData runs.
		mCurrGoods = goods;
	}
	
	/**
	 * 设置周期切换监听器
	 * @param listener 监听器
	 */
	public void setOnChangePeriodListener(OnChangePeriodListener listener) {
		mChangePeriodListener = listener;
	}
	
	/**设置周期*/
	public void setPeriod(int period){
		// mCurrPeriod is static, so this value is shared by every instance and is what initData
		// and onPageResume select next.
		mCurrPeriod = period;
	}
	
	/**
	 * Puts "--" back into every figure; text colors are left as they were.
	 */
	private void reset(){
		mTvLastClose.setText("--");
		mPriceLayer.setZFText("--%");
		mPriceLayer.setZDText("--");

		mTvVolume.setText("--");
		mTvMoney.setText("--");
		mPriceLayer.setPriceText("--");
		
		mTvOpen.setText("--");
		mTvHigh.setText("--");
		mTvLow.setText("--");
		mTvNP.setText("--");
		mTvWP.setText("--");
		mTvZT.setText("--");
		mTvDT.setText("--");
	}
}
