/*
 * Shows a quote screen for one goods item: a header with the current price, change and daily
 * figures, a toolbar of four period tabs, and a ViewFlipper holding one minute page and three
 * K-line pages. initPage builds the charts, toolbar and child pages, initData assigns the K-line
 * periods, and onPageResume pushes the goods id to every child page and starts requests.
 * requestData sends a quote request for the goods and asks the visible child page for its own
 * data. A FivePackage reply is kept in mLastData and drawn by updateQuote, which also forwards its
 * fields to the minute page, while K-line pages overwrite or restore the header through onChange
 * and onResetQuote.
 */
package cn.branovel.page.quote;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ViewFlipper;

import cn.branovel.R;
import cn.branovel.data.DataModule;
import cn.branovel.data.Goods;
import cn.branovel.http.quote.data.QuoteUtils;
import cn.branovel.http.quote.pkg.FivePackage;
import cn.branovel.http.quote.pkg.QuotePackageImpl;
import cn.branovel.page.PageImpl;
import cn.branovel.page.utils.FontUtils;
import cn.branovel.page.view.PriceLayer;

import com.gallenia.libs.bar.Bar;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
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

/*
 * 行情界面
 */
public class QuotePage extends PageImpl implements OnChangeQuoteListener {

    /**
     * Key under which receiveData reads the Parcelable Goods from a page Bundle.
     */
    public static final String EXTRA_KEY_GOODS = "key_goods";

    private ToolBar mToolBar = null;
    private ViewFlipper mPageSwitcher = null;

    private MinutePage mMinutePage = null;
    private KLinePage mKLineDayPage = null;
    private KLinePage mKLineWeekPage = null;
    private KLinePage mKlineMonthPage = null;
    /**
     * Period ids per tab; here each id equals its tab index, so period2Index(2) returns 2 and
     * selects the week tab and flipper child.
     */
    private int[] PERIOD_IDS = new int[] { 0, 1, 2, 3 };
    private String[] PERIOD_NAMES = new String[] { "分时", "日K", "周K", "月K" };
    /**
     * Static, so every QuotePage instance shares it; a page created later reopens on the last
     * selected tab, and setPeriod writes the same value.
     */
    private static int mCurrPeriod = 0;
    private Goods mCurrGoods = null;

    private String[] TAG_LBLS = new String[] {
            "O_LBL",
            "LC_LBL",
            "V_LBL",
            "A_LBL",
            "H_LBL",
            "L_LBL",
            "ZT_LBL",
            "DT_LBL", };

    private String[] TAG_VALS = new String[] {
            "C",
            "O",
            "H",
            "L",
            "ZT",
            "DT", };

    /**
     * First row of the latest FivePackage reply, kept so onResetQuote can redraw the header after
     * a K-line page has overwritten it.
     */
    private Map<String, String> mLastData = null;
    private KVTextAtom mTvOpen = null;
    private KVTextAtom mTvHigh = null;
    private KVTextAtom mTvLow = null;
    private KVTextAtom mTvZT = null;// 涨停价
    private KVTextAtom mTvDT = null;// 跌停价
    private KVTextAtom mTvLastClose = null;// 昨日收盘价
    private KVTextAtom mTvVolume = null; //成交量
    private KVTextAtom mTvMoney = null; //成交额
    private KVTextAtom mTvNP = null;
    private KVTextAtom mTvWP = null;
    /**
     * Child pages stored in the same order as the toolbar tabs and the ViewFlipper children, so
     * the displayed child index also indexes this array.
     */
    private PageImpl[] mLstPages = new PageImpl[4];
    private OnChangePeriodListener mChangePeriodListener = null;

    private ChartView mCvOHCL = null, mCvBaseInfo = null;

    /**
     * Size in sp; every use converts it with FontUtils.sp2px before handing it to a layer.
     */
    private final int TEXTSIZE = 14;

    /**
     * 2x2 grid of high, low, NP and WP shown instead of mOtherLayer when QuoteUtils.IsZS is true
     * for the goods id.
     */
    private KVTextLayer mZSLayer = null;

    private KVTextLayer mOtherLayer = null;

    private PriceLayer mPriceLayer = null;

    public QuotePage() {
        super();
    }

    @Override
    protected void initPage() {
        // Each section below is built only if its view exists in the layout, but later methods use
        // these fields without null checks.
        setContentView(R.layout.layout_quotepage);

        mCvBaseInfo = (ChartView) findViewById(R.id.quotepage_cv_baseinfo);
        final int equalColor = getContext().getResources()
                .getColor(R.color.txt_equal);
        final int grayColor = getContext().getResources().getColor(
                R.color.txt_gray);
        final int normalColor = getContext().getResources().getColor(
                R.color.txt_normal);
        if (mCvBaseInfo != null) {
            KVTextLayer kvTextLayer = new KVTextLayer();
            kvTextLayer.setCol(2);
            kvTextLayer.setRow(2);
            kvTextLayer.setTextSize(FontUtils
                    .sp2px(getContext(), TEXTSIZE));
            kvTextLayer.setOrientation(1);

            mTvOpen = new KVTextAtom("今开", "--", equalColor);
            mTvOpen.setLabelColor(grayColor);
            kvTextLayer.addText(0, 0, mTvOpen);
            mTvLastClose = new KVTextAtom("昨收", "--", normalColor);
            mTvLastClose.setLabelColor(grayColor);
            kvTextLayer.addText(0, 1, mTvLastClose);

            mTvVolume = new KVTextAtom("成交量", "--", normalColor);
            mTvVolume.setLabelColor(grayColor);
            kvTextLayer.addText(1, 0, mTvVolume);
            mTvMoney = new KVTextAtom("成交额", "--", normalColor);
            mTvMoney.setLabelColor(grayColor);
            kvTextLayer.addText(1, 1, mTvMoney);
            kvTextLayer.setBorderColor(Color.TRANSPARENT);

            mPriceLayer = new PriceLayer();
            mPriceLayer.setPriceTextSize(FontUtils
                    .sp2px(getContext(), 42));

            mPriceLayer.setZDTextSize(FontUtils
                    .sp2px(getContext(), 18));
            mPriceLayer.setZFTextSize(FontUtils
                    .sp2px(getContext(), 18));
            mPriceLayer.setPadding(FontUtils
                    .sp2px(getContext(), 12));

            // One row, two columns: the big price layer in column 0 and the 2x2 figures in column
            // 1.
            TableLayer tableLayer = new TableLayer();
            tableLayer.setCol(2);
            tableLayer.setRow(1);
            tableLayer.setBorderColor(Color.TRANSPARENT);

            tableLayer.addLayer(0, 0, mPriceLayer);
            tableLayer.addLayer(0, 1, kvTextLayer);

            mCvBaseInfo.addLayer(tableLayer);
            mCvBaseInfo.postInvalidate();
        }

        mCvOHCL = (ChartView) findViewById(R.id.quotepage_cv_ohcl);
        if (mCvOHCL != null) {
            mTvHigh = new KVTextAtom(" 最高", "--", equalColor);
            mTvHigh.setLabelColor(grayColor);
            mTvZT = new KVTextAtom(" 涨停", "--", equalColor);
            mTvZT.setLabelColor(grayColor);
            mTvNP = new KVTextAtom(" 内盘", "--", equalColor);
            mTvNP.setLabelColor(grayColor);
            mTvLow = new KVTextAtom(" 最低", "--", equalColor);
            mTvLow.setLabelColor(grayColor);
            mTvDT = new KVTextAtom(" 跌停", "--", equalColor);
            mTvDT.setLabelColor(grayColor);
            mTvWP = new KVTextAtom(" 外盘", "--", equalColor);
            mTvWP.setLabelColor(grayColor);

            mOtherLayer = new KVTextLayer();
            mOtherLayer.setCol(3);
            mOtherLayer.setRow(2);
            mOtherLayer.setTextSize(FontUtils
                    .sp2px(getContext(), TEXTSIZE));
            mOtherLayer.addText(0, 0, mTvHigh);
            mOtherLayer.addText(0, 1, mTvZT);
            mOtherLayer.addText(0, 2, mTvNP);
            mOtherLayer.addText(1, 0, mTvLow);
            mOtherLayer.addText(1, 1, mTvDT);
            mOtherLayer.addText(1, 2, mTvWP);
            mOtherLayer.setOrientation(0);
            mOtherLayer.setBorderColor(Color.TRANSPARENT);
            // mOtherLayer starts visible and mZSLayer hidden; onPageResume swaps them per goods.
            mOtherLayer.show(true);

            mZSLayer = new KVTextLayer();
            mZSLayer.setCol(2);
            mZSLayer.setRow(2);
            mZSLayer.setTextSize(FontUtils
                    .sp2px(getContext(), TEXTSIZE));
            // The same atom objects are added to both layers, so a single setText call updates
            // whichever layer is shown.
            mZSLayer.addText(0, 0, mTvHigh);
            mZSLayer.addText(0, 1, mTvNP);

            mZSLayer.addText(1, 0, mTvLow);
            mZSLayer.addText(1, 1, mTvWP);
            mZSLayer.setOrientation(0);
            mZSLayer.setBorderColor(Color.TRANSPARENT);
            mZSLayer.show(false);

            // Stacks both grids in one chart; switching between them is done only through their
            // show flags.
            StackLayer layer = new StackLayer();
            layer.setBorderColor(Color.TRANSPARENT);
            layer.addLayer(mOtherLayer);
            layer.addLayer(mZSLayer);

            mCvOHCL.addLayer(layer);
            mCvOHCL.postInvalidate();
        }

        mToolBar = (ToolBar) findViewById(R.id.quotepage_toolbar);
        if (mToolBar != null) {
            mToolBar
                    .setSliderBackgroundResource(R.drawable.bg_titlebar_quote_tabitem);
            final int padding = FontUtils.dip2px(getContext(),
                    4);
            mToolBar.setItemPaddings(0, padding, 0, padding);// 设置内部边框
            mToolBar.setItemTextSize(16);
            mToolBar.setItemTextColor(Color.BLACK);

            // Item ids run 0 to 3 in the same order the pages are added to the flipper below, so a
            // tab index is also a child index.
            for (int i = 0; i < PERIOD_NAMES.length; i++) {
                BarMenuTextItem item = new BarMenuTextItem(i, PERIOD_NAMES[i]);
                mToolBar.addMenuItem(item);
            }
            mToolBar.setItemSelectedTextColor(getResources().getColor(
                    R.color.txt_rise));
            mToolBar
                    .setOnBarMenuSelectedListener(new Bar.OnBarMenuSelectedListener() {
                        @Override
                        public void onItemSelected(int index, BarMenuItem elem) {
                            // Relies on mPageSwitcher, which is assigned later in initPage, being
                            // set before the user can select a tab.
                            mCurrPeriod = ((int)PERIOD_IDS[index]);
                            mPageSwitcher.setDisplayedChild(index);
                            if (mChangePeriodListener != null) {
                                mChangePeriodListener.onChangePeriod(mCurrPeriod);
                            }
                            // Only the newly shown page is asked for data; the header quote keeps
                            // its last values until the next requestData.
                            requestItem(index);
                            // Period 0 (the minute tab) gets the minute study window; every other
                            // period gets the K-line one.
                            if (mCurrPeriod == 0) {
                                showStudyWin(
                                        mToolBar,
                                        View.inflate(getContext(),
                                                R.layout.layout_dlg_studyminute,
                                                null), "minute");
                            } else {
                                showStudyWin(
                                        mToolBar,
                                        View.inflate(getContext(),
                                                R.layout.layout_dlg_studykline,
                                                null), "kline");
                            }
                        }
                    });
            mToolBar.notifyBarSetChanged();
        }

        mPageSwitcher = (ViewFlipper) findViewById(R.id.quotepage_pageswitcher);
        if (mPageSwitcher != null) {
            // The minute page gets no listener or parent; only K-line pages report back through
            // onChange and onResetQuote.
            mMinutePage = new MinutePage();
            mLstPages[0] = mMinutePage;
            mPageSwitcher.addView(mMinutePage.convertToView(this,
                    getActivity().getLayoutInflater(), null, null));

            mKLineDayPage = new KLinePage();
            mKLineDayPage.setOnChangeQuoteListener(this);
            mKLineDayPage.setParent(this);
            mLstPages[1] = mKLineDayPage;
            mPageSwitcher.addView(mKLineDayPage.convertToView(this,
                    getActivity().getLayoutInflater(), null, null));

            mKLineWeekPage = new KLinePage();
            mKLineWeekPage.setOnChangeQuoteListener(this);
            mKLineWeekPage.setParent(this);
            mLstPages[2] = mKLineWeekPage;
            mPageSwitcher.addView(mKLineWeekPage.convertToView(this,
                    getActivity().getLayoutInflater(), null, null));

            mKlineMonthPage = new KLinePage();
            mKlineMonthPage.setOnChangeQuoteListener(this);
            mKlineMonthPage.setParent(this);
            mLstPages[3] = mKlineMonthPage;
            mPageSwitcher.addView(mKlineMonthPage.convertToView(this,
                    getActivity().getLayoutInflater(), null, null));
        }
    }

    @Override
    protected void initData() {
        // K-line periods are the strings 0, 1 and 2 for day, week and month, a separate numbering
        // from PERIOD_IDS 1 to 3.
        mKLineDayPage.setPeriod("0");
        mKLineWeekPage.setPeriod("1");
        mKlineMonthPage.setPeriod("2");
        // Requires initPage to have found the toolbar and flipper, since both are dereferenced
        // without checks.
        mToolBar.setCurrentItem(period2Index(mCurrPeriod));
        mPageSwitcher.setDisplayedChild(period2Index(mCurrPeriod));
    }

    /**
     * Linear search from id back to tab index; an unknown id falls back to tab 0, e.g. 3 gives 3
     * but 7 gives 0.
     */
    private int period2Index(int period) {
        for (int i = 0; i < PERIOD_IDS.length; i++) {
            if (PERIOD_IDS[i] == period) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onNewIntent(PageIntent intent) {
        if (intent != null && intent.getArguments() != null) {
            receiveData(intent.getArguments());
        }
    }

    @Override
    public void receiveData(Bundle bundle) {
        // A Bundle without the key leaves the current goods unchanged.
        if (bundle != null && bundle.containsKey(EXTRA_KEY_GOODS)) {
            mCurrGoods = ((Goods)bundle.getParcelable(EXTRA_KEY_GOODS));
        }
    }

    @Override
    public void stopRequest() {
        cancelRequestTask();
    }

    @Override
    public void requestData() {
        // Nothing is requested until a goods with a nonzero id has been set.
        if (mCurrGoods != null && mCurrGoods.getGoodsId() != 0) {
            final PageImpl p = mLstPages[mPageSwitcher.getDisplayedChild()];
            if (p instanceof KLinePage) {
                // K线放大时，首页不立即刷新数据
                KLinePage klinePage = (KLinePage) p;
                // While a K-line page is zooming, both the header quote and the child refresh are
                // skipped for this round.
                if (klinePage.isInZooming()) {
                    return;
                }
            }

            final int goodsId = mCurrGoods.getGoodsId();
            Map<String, String> map = new HashMap<String, String>();
            // The goods id is sent as a decimal string under the Codes key with request type 9800.
            map.put("Codes", String.valueOf(goodsId));
            requestQuote((short) 9800,
                    map);
            requestItem(mPageSwitcher.getDisplayedChild());

        }
    }

    private void requestItem(int index) {
        mLstPages[index].requestData();
    }

    @Override
    protected void updateFromQuote(QuotePackageImpl pkg) {
        // A nonzero error code only shows the message; the header keeps its previous values.
        if (pkg.getErrCode() != 0) {
            showTip(pkg.getErrMsg());
        } else {
            if (pkg instanceof FivePackage) {
                List<Map<String, String>> lstData = pkg.getResponseData();
                // Only the first row is used; an empty list leaves mLastData and the header
                // untouched.
                if (lstData.size() > 0) {
                    mLastData = lstData.get(0);
                    updateQuote(mLastData);
                }
            }
        }
    }

    /**
     * Uses LC as the reference price for every colour; e.g. with LC 10.00, an O of 10.20 gets
     * -2617585, the same colour a positive ZD gets.
     */
    private void updateQuote(Map<String, String> data) {
        if (data != null) {

            final Bundle bundle = new Bundle();
            final String lcPrice = data
                    .get("LC");
            // Float.parseFloat throws on a missing or non-numeric LC, so the row must carry a
            // numeric LC (and ZD below).
            float price = Float.parseFloat(lcPrice);

            // Copies every field, not just the displayed ones, so the minute page receives the
            // whole row.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                bundle.putString(key, value);
            }
            mTvLastClose.setText(String.valueOf(price));

            // A percent sign is appended to ZF here, e.g. 1.25 becomes 1.25%.
            mPriceLayer.setZFText(new StringBuilder(String.valueOf(data.get("ZF"))).append("%").toString());
            mPriceLayer.setZDText(data.get("ZD"));

            // The sign of ZD picks one colour for both change texts: above zero -2617585, below
            // zero -15890147, zero -7697782, the same three constants getColor uses.
            final float zdVal = Float.parseFloat(data.get("ZD"));
            int color;
            if (zdVal > 0) {
                color = -2617585;
            } else if (zdVal < 0) {
                color = -15890147;
            } else {
                color = -7697782;
            }

            mPriceLayer.setZFTextColor(color);
            mPriceLayer.setZDTextColor(color);

            // Volume and amount are shown exactly as received here, while onChange abbreviates
            // them with formatData.
            mTvVolume.setText(data.get("V"));
            mTvMoney.setText(data.get("A"));

            mPriceLayer.setPriceText(data.get("C"));
            mPriceLayer.setPriceTextColor(getColor(data
                    .get("C"), price));

            mTvOpen.setText(data.get("O"));
            mTvOpen.setTextColor(getColor(data.get("O"),
                    price));
            mTvHigh.setText(data.get("H"));
            mTvHigh.setTextColor(getColor(data.get("H"),
                    price));
            mTvLow.setText(data.get("L"));
            mTvLow.setTextColor(getColor(data.get("L"),
                    price));
            // ZT, DT, NP and WP get fixed colours rather than being compared with LC.
            mTvZT.setText(data.get("ZT"));
            mTvZT.setTextColor(-2617585);
            mTvDT.setText(data.get("DT"));
            mTvDT.setTextColor(-15890147);

            mTvNP.setText(data.get("NP"));
            mTvNP.setTextColor(-15890147);

            mTvWP.setText(data.get("WP"));
            mTvWP.setTextColor(-2617585);
            // Both charts are invalidated because their atoms changed text and colour.
            mCvOHCL.postInvalidate();
            mCvBaseInfo.postInvalidate();

            // Forwards the full row to the minute page as a new intent.
            if (mMinutePage != null) {
                PageIntent intent = new PageIntent();
                intent.setArguments(bundle);
                mMinutePage.dispatchNewIntent(intent);
            }
        }
    }

    @Override
    public void showProgress() {
        // When nested inside another page, the parent shows and hides the progress indicator
        // instead of this page.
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
    protected void onPageResume() {
        super.onPageResume();
        // Restores the tab and visible child from the static period, so a period set elsewhere
        // takes effect here.
        mToolBar.setCurrentItem(period2Index(mCurrPeriod));
        mPageSwitcher.setDisplayedChild(period2Index(mCurrPeriod));

        if (mCurrGoods != null && mCurrGoods.getGoodsId() != 0) {
            final int goodsId = mCurrGoods.getGoodsId();
            // Chooses between the 2x2 grid and the 3x2 grid that also shows ZT and DT.
            if (QuoteUtils.IsZS(goodsId)) {
                mZSLayer.show(true);
                mOtherLayer.show(false);
            } else {
                mZSLayer.show(false);
                mOtherLayer.show(true);
            }

            // Every child page gets the goods id before any request below is started.
            mMinutePage.setGoodsId(goodsId);
            mKLineDayPage.setGoodsId(goodsId);
            mKLineWeekPage.setGoodsId(goodsId);
            mKlineMonthPage.setGoodsId(goodsId);
        }

        // When visible, starts the request task with DataModule.G_REFRESHTIME; otherwise requests
        // once directly.
        if (getUserVisibleHint()) {
            startRequestTask(DataModule.G_REFRESHTIME);
        } else {
            requestData();
        }
        // Same study window choice as the tab listener, keyed on the restored period.
        if (mCurrPeriod == 0) {
            showStudyWin(
                    mToolBar,
                    View.inflate(getContext(),
                            R.layout.layout_dlg_studyminute, null),
                    "minute");
        } else {
            showStudyWin(
                    mToolBar,
                    View.inflate(getContext(),
                            R.layout.layout_dlg_studykline, null),
                    "kline");
        }
    }

    @Override
    protected void onPageResult(int requestCode, int resultCode, Bundle data) {
        super.onPageResult(requestCode, resultCode, data);
        // Only resultCode 1000 acts: requestCode 600 opens buy and 700 opens sell, with the
        // current goods code or null when no goods is set.
        if (resultCode == 1000) {
            if (requestCode == 600) {// 买入后
                if (mCurrGoods != null) {
                    gotoBuy(mCurrGoods.getGoodsCode());
                } else {
                    gotoBuy(null);
                }
            } else if (requestCode == 700) {// 卖出后
                if (mCurrGoods != null) {
                    gotoSell(mCurrGoods.getGoodsCode());
                } else {
                    gotoSell(null);
                }
            }
        }
    }

    /**
     * The placeholder -- gets the neutral colour -7697782; otherwise e.g. 9.80 against 10.00 gives
     * -15890147 and an equal price stays neutral. Any other non-numeric text makes parseFloat
     * throw.
     */
    private int getColor(String strPrice, float price) {
        int color = -7697782;
        if (!"--".equals(strPrice)) {
            float p = Float.parseFloat(strPrice);
            if (p > price) {
                color = -2617585;
            } else if (p < price) {
                color = -15890147;
            }
        }
        return color;
    }

    /**
     * Called by K-line pages, which registered this page as their listener, with a row, a
     * reference price and preformatted change texts; it rewrites the price, change, open, high,
     * low, volume and amount but leaves ZT, DT, NP, WP and the minute page untouched.
     */
    @Override
    public void onChange(Map<String, String> data, float price, String zf,
            String zd) {
        mTvLastClose.setText(String.valueOf(price));
        mPriceLayer.setZFText(zf);
        mPriceLayer.setZDText(zd);
        final float zdVal = Float.parseFloat(zd);
        int color;
        if(zdVal > 0){
            color = -2617585;
        }else if(zdVal < 0){
            color = -15890147;
        }else{
            color = -7697782;
        }
        mPriceLayer.setZFTextColor(color);
        mPriceLayer.setZDTextColor(color);
        // V and A must be numeric strings here; they are parsed as doubles and abbreviated.
        mTvVolume.setText(formatData(Double.parseDouble(data
                .get("V"))));
        mTvMoney.setText(formatData(Double.parseDouble(data
                .get("A"))));
        mPriceLayer.setPriceText(data
                .get("C"));
        mPriceLayer.setPriceTextColor(getColor(data
                .get("C"), price));

        mTvOpen.setText(data
                .get("O"));
        mTvOpen.setTextColor(getColor(data
                .get("O"), price));
        mTvHigh.setText(data
                .get("H"));
        mTvHigh.setTextColor(getColor(data
                .get("H"), price));
        mTvLow.setText(data
                .get("L"));
        mTvLow.setTextColor(getColor(data
                .get("L"), price));

        mCvOHCL.postInvalidate();
        mCvBaseInfo.postInvalidate();
    }

    /**
     * Truncates to a whole number, then below 100000 prints it plain, up to 999999999 divides by
     * 10000 with 万, and from 1000000000 divides by 100000000 with 亿; e.g. 99999 gives 99999,
     * 1234567 gives 123万 and 2500000000 gives 25亿, with remainders dropped.
     */
    private String formatData(double dValue) {
        Long val = (Double.valueOf(dValue)).longValue();
        String s;
        if (val < 100000) {
            s = String.valueOf(val);
        } else if (val >= 100000 && val < 1000000000) {
            val = val / 10000;
            s = new StringBuilder().append(val).append("万").toString();
        } else if (val >= 1000000000) {
            val = val / 100000000;
            s = new StringBuilder().append(val).append("亿").toString();
        } else {
            s = String.valueOf(val);
        }

        return s;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key opens stock search and consumes the event; other keys go to the base
        // page.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            searchStock();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResetQuote() {
        updateQuote(mLastData);
    }

    /**
     * Only stores the goods; child pages receive its id in the next onPageResume.
     */
    public void setGoods(Goods goods){
        mCurrGoods = goods;
    }
    
    public Goods getGoods(){
    	return mCurrGoods;
    }
    
    public void setOnChangePeriodListener(OnChangePeriodListener listener){
        mChangePeriodListener = listener;
    }
    
    /**
     * Writes the shared static period, which initData and onPageResume apply to the toolbar and
     * flipper.
     */
    public void setPeriod(int period){
        mCurrPeriod = period;        
    }
    
    /**
     * Puts the -- placeholder in every header field, which getColor treats as neutral; colours and
     * chart redraws are left as they were.
     */
    private void reset() {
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
