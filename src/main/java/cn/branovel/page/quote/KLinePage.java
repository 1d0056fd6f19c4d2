/*
 * Shows a price candlestick (K-line) chart with MA5, MA10 and MA20 lines, and below it a swipeable
 * set of six index charts picked from a navigate bar. requestData sends a K-line request and an
 * index request. updateFromQuote then merges each response into mLstData, mLstVolData or the
 * per-index cache by matching the time key "T", writes the values into chart layers, and rescales
 * and redraws through resetLines or refreshIndex. The index0Layer, index1Layer, index2Layer,
 * textLayer and axis fields point at whichever index chart initChartView last bound, so index
 * rescaling only works after a page has been bound. Touching the K-line updates the text readouts
 * and notifies the quote listener; pinch zoom changes the column width and the number of visible
 * bars.
 */
package cn.branovel.page.quote;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.branovel.R;
import cn.branovel.http.quote.pkg.IndexPackage;
import cn.branovel.http.quote.pkg.KLinePackage;
import cn.branovel.http.quote.pkg.QuotePackageImpl;
import cn.branovel.page.PageImpl;
import cn.branovel.page.utils.DataUtils;
import cn.branovel.page.utils.FontUtils;

import com.gallenia.libs.bar.Bar;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.NavigateBar;
import com.gallenia.libs.chart.ChartView;
import com.gallenia.libs.chart.layers.ChartLayer;
import com.gallenia.libs.chart.layers.ColumnarLayer;
import com.gallenia.libs.chart.layers.GroupLayer;
import com.gallenia.libs.chart.layers.LineLayer;
import com.gallenia.libs.chart.layers.StackLayer;
import com.gallenia.libs.chart.layers.TextLayer;
import com.gallenia.libs.chart.layers.YAxisLayer;
import com.gallenia.libs.widget.NestedViewPager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * K-line chart page with a switchable index chart below it.
 */
public class KLinePage extends PageImpl{
	
	/**
	 * Bundle keys read by receiveData; each key overrides its field only when it is present.
	 */
	public static final String EXTRA_KEY_GOODSID = "key_goodsid";
	public static final String EXTRA_KEY_PERIOD = "key_period";
	
	/**
	 * Period values are sent unchanged as the "period" parameter of both the K-line and the index
	 * request.
	 */
	public static final String PERIOD_DAY = "0";
	public static final String PERIOD_WEEK = "1";
	public static final String PERIOD_MONTH = "2";		

	/**
	 * Static, so it is shared by every instance of this page. It holds the screen width in dip
	 * (px2dip at the end of initPage) and is divided by mBaseWidth to get KLINE_COUNT.
	 */
	private static int SCREEN_WIDTH = 0;
	private ChartView mChartView = null;
	private ColumnarLayer mKLineLayer = null;
	private LineLayer mMA5Layer = null;
	private LineLayer mMA10Layer = null;
	private LineLayer mMA20Layer = null;
	private GroupLayer mKLineGroupLayer = null;
	private YAxisLayer mKLineAxisLayer = null;
	
	private String mCurrPeriod = PERIOD_DAY;
	/**
	 * Zero means no goods selected; both request methods return early while it is zero.
	 */
	private int mGoodsId = 0;
	
	private TextLayer mKLineTextLayer = null;
	private TextLayer.TextAtom mMa5Text = null;
	private TextLayer.TextAtom mMa10Text = null;
	private TextLayer.TextAtom mMa20Text = null;
	private TextLayer.TextAtom mDateText = null;
	private StackLayer mKLineStackLayer = null;
	
	/**
	 * One raw response row per bar, kept at the same position as that bar in the K-line layer, so
	 * touch callbacks can read the row by layer position.
	 */
	private List<Map<String, String>> mLstData = new ArrayList<Map<String,String>>();

	/**
	 * Change amount uses two decimals and change ratio is shown as a percentage, e.g. 0.05 becomes
	 * "5.00%".
	 */
	private DecimalFormat mZDFormat = new DecimalFormat("0.00");
	private DecimalFormat mZDFFormat = new DecimalFormat("0.00%");

	/**
	 * Close of the bar before the newest one; Y-axis labels are colored red above it, green below
	 * it and grey when equal.
	 */
	private float mLastPrice = 0.0f;
	/**
	 * Number of bars visible at once. Field start is 30, but initPage replaces it with
	 * SCREEN_WIDTH / mBaseWidth, e.g. 360 / 10 = 36.
	 */
	private int KLINE_COUNT = 30;
	private static int mCurrIndex = 0;
	private DecimalFormat mFormat2Decimal = new DecimalFormat("0.00");
	private DecimalFormat mFormat3Decimal = new DecimalFormat("0.000");
	/**
	 * Axis label format, switched between two and three decimals by updateFromQuote according to
	 * the precision of a close price string.
	 */
	private DecimalFormat mCurrFormat = mFormat2Decimal;

	private int TEXTSIZE = 12;

	/**
	 * Pixel widths, converted from the dip constants below in initPage. The zoom callbacks keep
	 * mColumnWidth between the minimum and maximum.
	 */
	private float mColumnWidth = 0;   //K-line column width
	private float mMinColumnWidth = 0;  //minimum K-line column width
	private float mMidColumnWidth = 0;  //below this width the K-line is drawn as a line
	private float mMaxColumnWidth = 0;  //maximum K-line column width
	/**
	 * Per-bar width in the same unit as SCREEN_WIDTH. It is scaled by the same factor as
	 * mColumnWidth, so the visible bar count follows the zoom.
	 */
	private float mBaseWidth = 10;
	private static final int COLUMN_WIDTH = 7; //K-line column width in dip
	private static final int MIN_COLUMN_WIDTH = 1;
	private static final int MAX_COLUMN_WIDTH = 12;
	private static final int MID_COLUMN_WIDTH = 2;
	
	private NestedViewPager mIndexSwitcher = null;;
	private NavigateBar mIndexNavigateBar = null;
	private IndexChartAdapter mIndexAdapter = null;
	
	private ChartView mIndexChartView = null;  //ChartView of the index area
	/**
	 * Page selected in the index switcher; mLastPageIndex starts at -1 so the first settled scroll
	 * always binds that page's chart.
	 */
	private int mCurrPageIndex = 0;
	
	private int mLastPageIndex = -1;
	
	/**
	 * Position i ties the index page, its chart in mLstCharts and the "type" sent by requestIndex;
	 * type2Index maps a response type back to i. Entry 0 (VOL) is never requested, because its
	 * data comes from K-line volumes.
	 */
	private final String[] INDEX_IDS = new String[]{"-1", 
			"0",
			"1",
			"2",
			"3",
			"4"}; //index data ids
	/**
	 * Names shown in the navigate bar, in the same order as INDEX_IDS, so bar item i selects page
	 * i.
	 */
	private final String[] INDEX_NAMES = new String[]{
			"VOL",
			"MACD",
			"KDJ",
			"CCI",
			"ARBR",
			"BOLL"}; //index names
	
	/**
	 * resetIndexLines fills keys "ID0".."ID2" into index0Layer..index2Layer up to this count and
	 * hides the rest, e.g. ARBR's 2 fills two lines and hides index2Layer.
	 */
	private final int[] INDEX_LINECOUNT = new int[]{1, 3, 3, 1, 2, 3};//number of lines per index
	/**
	 * One color per drawn line of each index, in the same order as the layers index0..index2.
	 */
	private final int[][] INDEX_COLORS = new int[][]{
			{0xffeb6000},
			{0xfff078e1, 	0xffe94b35,     0xff8f3faf},
			{0xfff078e1, 	0xffe94b35,     0xff8f3faf},
			{0xfff078e1},
			{0xfff078e1, 	0xffe94b35},
			{0xfff078e1, 	0xffe94b35,     0xff8f3faf}
	};
	
	/**
	 * Set from INDEX_LINECOUNT when a page is bound; while still 0, resetIndexLines hides every
	 * index layer.
	 */
	private int mIndexLineCount = 0;
	
	/**
	 * One prebuilt chart per index page, reused by IndexChartAdapter instead of creating views on
	 * demand.
	 */
	private List<ChartView> mLstCharts = new ArrayList<ChartView>();
	/**
	 * Per-bar rows holding "T" and the volume under "ID0". initData stores this same list as cache
	 * slot 0, so K-line updates also feed the VOL page.
	 */
	private List<Map<String, String>> mLstVolData = new ArrayList<Map<String,String>>();
	
	/**
	 * Page index to rows of index values; each row holds "T" plus "ID0".."ID2".
	 */
	private Map<Integer, List<Map<String, String>>> mLstIndexCacheData 
		= new HashMap<Integer, List<Map<String,String>>>();
	/**
	 * Readout text atoms per page, created once so a page's text layer never gets duplicate atoms
	 * when it is bound again.
	 */
	private Map<Integer, List<TextLayer.TextAtom>> mLstIndexCacheTexts
		= new HashMap<Integer, List<TextLayer.TextAtom>>();
	
	/**
	 * Layers of the currently bound index chart, reassigned by initChartView on every page switch.
	 */
	private ColumnarLayer index0Layer = null;  //index line layer 0
	private LineLayer index1Layer = null;   //index line layer 1
	private LineLayer index2Layer = null;  //index line layer 2
	private YAxisLayer indexAxisLayer = null;
	private TextLayer textLayer = null;
	private StackLayer indexStackLayer = null;
	
	private OnChangeQuoteListener mChangeQuoteListener = null;
		
	@Override
	protected void initPage() {
		// The layout must be set before the findViewById calls below can find the chart and
		// switcher views.
		setContentView(R.layout.layout_klinepage);
		
		mColumnWidth = FontUtils.dip2px(getContext(), COLUMN_WIDTH);
		mMinColumnWidth = FontUtils.dip2px(getContext(), MIN_COLUMN_WIDTH);
		mMaxColumnWidth = FontUtils.dip2px(getContext(), MAX_COLUMN_WIDTH);
		mMidColumnWidth = FontUtils.dip2px(getContext(), MID_COLUMN_WIDTH);
		
		//index charts
		mIndexSwitcher = (NestedViewPager)findViewById(R.id.klinepage_index_switcher);
		if (mIndexSwitcher != null) {
			mIndexAdapter = new IndexChartAdapter();
			
			// Creates one chart for each index id, with a 1 px bottom padding.
			for (int i = 0; i < INDEX_IDS.length; i++) {
				ChartView cv = new ChartView(getContext());
				cv.setPadding(0, 0, 0, 1);
				mLstCharts.add(cv);
			}
			
			mIndexSwitcher.setAdapter(mIndexAdapter);
			mIndexSwitcher.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int index) {
					mCurrPageIndex = index;
					mIndexNavigateBar.setCurrentItem(index);
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
					// Runs once per page change, only after the scroll settles at offset 0. Line
					// count is set first because resetIndexLines reads it, and initChartView must
					// rebind the layer fields to this chart before it rescales. mLastPageIndex is
					// updated last so later scroll callbacks do nothing.
					if (mLastPageIndex != mCurrPageIndex) {
						if (positionOffsetPixels == 0) {
							ChartView chartView = mLstCharts.get(mCurrPageIndex);
							mIndexLineCount = INDEX_LINECOUNT[mCurrPageIndex];
							initChartView(chartView);
							mIndexChartView = chartView;
							mIndexChartView.forceAdjustLayers();
							resetIndexLines();
							mIndexChartView.postInvalidate();
							
							//page switch finished, request the index data
							requestIndex();
							
							mLastPageIndex = mCurrPageIndex;
						}
					}
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
			
		}
		
		mIndexNavigateBar = (NavigateBar)findViewById(R.id.klinepage_index_navigatebar);
		if (mIndexNavigateBar != null) {
			for (int i = 0; i < INDEX_NAMES.length; i++) {
				BarMenuTextItem item = new BarMenuTextItem(i, INDEX_NAMES[i]);
				mIndexNavigateBar.addMenuItem(item);
			}
			
			// Item paddings are 6 dip horizontally and 2 dip vertically; the selected item text is
			// red.
			int leftRight = FontUtils.dip2px(getContext(), 6);
			int topBottom = FontUtils.dip2px(getContext(), 2);
			mIndexNavigateBar.setItemPaddings(leftRight, topBottom, leftRight, topBottom);
			mIndexNavigateBar.setItemTextColor(0xff000000);
			mIndexNavigateBar.setItemSelectedTextColor(0xffd80f0f);
			mIndexNavigateBar.setOnBarMenuSelectedListener(
					new Bar.OnBarMenuSelectedListener() {
						
						@Override
						public void onItemSelected(int index, BarMenuItem item) {
							mIndexSwitcher.setCurrentItem(index);
						}
					});
			mIndexNavigateBar.notifyBarSetChanged();
		}
		
		//K-line chart
		mChartView = (ChartView)findViewById(R.id.klinepage_cv);
		if (mChartView != null) {
			createKLineLayer();
			
			//K-line zoom callbacks
			mChartView.setOnZoomActionListener(new ChartView.OnZoomActionListener() {
				
				@Override
				public void onStartZoom() {
					// Stops the enclosing QuoteHome from switching while a pinch runs;
					// onFinishZoom allows switching again.
					QuoteHome home = (QuoteHome)getParent().getParent();
					if (home != null) {
						home.disallowSwitch();
					}
				}
				
				@Override
				public void onFinishZoom(float scale) {
					// Clamps the final width and scales mBaseWidth by the same factor. Example in
					// px: width 14, max 24, scale 2 gives 28, so width becomes 24 and mBaseWidth
					// 10 becomes about 17.14, giving 360 / 17.14 = 21 bars.
					float newWidth = mColumnWidth * scale;
					if (newWidth < mMinColumnWidth) {
						mBaseWidth = (mMinColumnWidth / mColumnWidth) * mBaseWidth;
						mColumnWidth = mMinColumnWidth;
					} else if (newWidth > mMaxColumnWidth) {
						mBaseWidth = (mMaxColumnWidth / mColumnWidth) * mBaseWidth;
						mColumnWidth = mMaxColumnWidth;
					} else {
						mColumnWidth = newWidth;
						mBaseWidth = mBaseWidth * scale;
					}
					// The new count is applied by rescaling both the K-line chart and the current
					// index chart before redrawing them.
					KLINE_COUNT = (int)(SCREEN_WIDTH / mBaseWidth);
					resetLines();
					mChartView.forceAdjustLayers();
					mChartView.postInvalidate();
					
					resetIndexLines();
					mIndexChartView.forceAdjustLayers();
					mIndexChartView.postInvalidate();
					
					QuoteHome home = (QuoteHome)getParent().getParent();
					if (home != null) {
						home.allowSwitch();
					}
				}
				
				@Override
				public void onZooming(float scale) {
					// Live preview during the pinch: the stored width and base are not changed
					// until onFinishZoom, and frames outside the width range are ignored.
					float newWidth = mColumnWidth * scale;
					if (newWidth < mMinColumnWidth || newWidth > mMaxColumnWidth) {
						return;
					}

					float newBaseWidth = scale * mBaseWidth;
					KLINE_COUNT = (int)(SCREEN_WIDTH / newBaseWidth);
					mKLineLayer.setColumnarWidth(newWidth);
					mKLineLayer.setMaxCount(KLINE_COUNT);
					
					boolean isLine = false;
					// Below the middle width the bars are drawn as a line and the MA lines are
					// hidden.
					if (newWidth < mMidColumnWidth) {
						isLine = true;
					}
					
					mKLineLayer.change2Line(isLine);
					//in line mode hide ma5, ma10, ma20
					mMA5Layer.show(!isLine);
					mMA10Layer.show(!isLine);
					mMA20Layer.show(!isLine);
					
					// Only the VOL page's columns follow the K-line width; other index pages keep
					// their own column width.
					if (mCurrPageIndex == 0) {
						index0Layer.change2Line(isLine);
						index0Layer.setColumnarWidth(newWidth);
						index0Layer.setMaxCount(KLINE_COUNT);
					}

					mMA5Layer.setMaxCount(KLINE_COUNT);
					mMA10Layer.setMaxCount(KLINE_COUNT);
					mMA20Layer.setMaxCount(KLINE_COUNT);
					index0Layer.setMaxCount(KLINE_COUNT);
					index1Layer.setMaxCount(KLINE_COUNT);
					index2Layer.setMaxCount(KLINE_COUNT);
					mIndexChartView.postInvalidate();
				}
			});
		}				

		// Runs after createKLineLayer, so the layers start with the initial 30-bar count until
		// resetLines applies this value.
		SCREEN_WIDTH = FontUtils.px2dip(getContext(), getScreenWidth());
		KLINE_COUNT = (int)(SCREEN_WIDTH / mBaseWidth);
	}
	
	/**
	 * Linear search of INDEX_IDS; returns -1 for a type that is not listed.
	 */
	private int type2Index(String type) {
		for(int i = 0; i < INDEX_IDS.length; i++) {
			if (type.equals(INDEX_IDS[i])) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Initializes the layers of an index ChartView
	 * @param chartView
	 */
	private void initChartView(ChartView chartView) {
		
		// A chart that already has layers is reused: its layers are found by the tags set in the
		// else branch. Chart i is only ever bound for page i, so its text layer holds only that
		// page's atoms.
		if (chartView.getLayerCount() > 0) {
			textLayer = (TextLayer)chartView.getLayerByTag("text");
			indexAxisLayer = (YAxisLayer)chartView.getLayerByTag("indexAxis");
			index0Layer = (ColumnarLayer)chartView.getLayerByTag("index0");
			index1Layer = (LineLayer)chartView.getLayerByTag("index1");
			index2Layer = (LineLayer)chartView.getLayerByTag("index2");
			indexStackLayer = (StackLayer)chartView.getLayerByTag("stack");
		}
		else  //no layers yet, create them and set their attributes
		{
			
			textLayer = new TextLayer();
			textLayer.setTag("text");
			textLayer.setTextSize(FontUtils.sp2px(getContext(), TEXTSIZE));
			textLayer.setAlign(Paint.Align.LEFT);
			chartView.addLayer(textLayer);
			
			indexAxisLayer = new YAxisLayer();
			indexAxisLayer.setTag("indexAxis");
			// Five horizontal axis lines on HD screens, three otherwise.
			indexAxisLayer.setAxisCount(isHD()?5:3);
			indexAxisLayer.setMaxValue(0);
			indexAxisLayer.setMinValue(0);
			indexAxisLayer.setAlign(Paint.Align.RIGHT);
			// The axis reserves at least the width of this sample label.
			indexAxisLayer.setMinWidthString("10.00\u4ebf");
			indexAxisLayer.setTextSize(FontUtils.sp2px(getContext(), TEXTSIZE));
			
			final DecimalFormat format = new DecimalFormat("0.00");
			indexAxisLayer.setOnFormatDataListener(new YAxisLayer.OnFormatDataListener() {
				
				@Override
				public String onFormatData(float val) {
					// Large magnitudes are scaled and get a suffix: values above 1000000 are
					// divided by 100000000, e.g. 300000000 becomes "3.00" plus suffix; values
					// above 10000 are divided by 10000, e.g. 25000 becomes "2.50" plus another
					// suffix.
					float absVal = Math.abs(val);
					if (absVal > 1000000)
					{
						return format.format(val / 100000000) + "\u4ebf";
					}
					else if (absVal > 10000)
					{
						return format.format(val / 10000) + "\u4e07";
					}
					else
					{
						return format.format(val);
					}
				}
			});
			
			indexStackLayer = new StackLayer();
			indexStackLayer.setTag("stack");
			
			index0Layer = new ColumnarLayer();
			index0Layer.setTag("index0");
			
			index1Layer = new LineLayer();
			index1Layer.setTag("index1");
			index1Layer.setStrokeWidth(FontUtils.dip2px(getContext(), 1));

			index2Layer = new LineLayer();
			index2Layer.setTag("index2");
			index2Layer.setStrokeWidth(FontUtils.dip2px(getContext(), 1));
						
			// Stacking all three lines lets calMinAndMaxValue in resetIndexLines give one range
			// covering them.
			indexStackLayer.addLayer(index0Layer);
			indexStackLayer.addLayer(index1Layer);
			indexStackLayer.addLayer(index2Layer);
			
			// Axis on the left and lines on the right, filling the full chart height.
			GroupLayer groupLayer = new GroupLayer();
			groupLayer.setLeftLayer(indexAxisLayer);
			groupLayer.setRightLayer(indexStackLayer);
			groupLayer.setHeightPercent(1);
			
			chartView.addLayer(groupLayer);
		}
		
		// The page-specific setup below runs on every bind. Text atoms are only created when the
		// page has no cached atoms yet.
		index0Layer.setMaxCount(KLINE_COUNT);
		if (mCurrPageIndex == 0)  //VOL
		{
			if (!mLstIndexCacheTexts.containsKey(mCurrPageIndex))
			{
				List<TextLayer.TextAtom> atoms = new ArrayList<TextLayer.TextAtom>();
				TextLayer.TextAtom mVolumeText = new TextLayer.TextAtom("\u6210\u4ea4\u91cf:--", INDEX_COLORS[mCurrPageIndex][0]);
				textLayer.addText(mVolumeText);
				atoms.add(mVolumeText);
				mLstIndexCacheTexts.put(mCurrPageIndex, atoms);
			}
			
			index0Layer.change2Line(false);
			index0Layer.setColumnarWidth(mColumnWidth);
			index0Layer.setLineWidth(FontUtils.dip2px(getContext(), 1));
			index0Layer.setLineColor(INDEX_COLORS[mCurrPageIndex][0]);
			// Each volume bar takes the color of the K-line bar at the same position: red when
			// close is above open, green when below, red when equal. Positions past the K-line's
			// values keep the paint color as it is.
			index0Layer.setOnDrawingListener(new ChartLayer.OnDrawingListener() {
				
				@Override
				public void onDrawing(Paint paint, int pos) {
					if (mKLineLayer.getValueCount() > pos)
					{
						ColumnarLayer.ColumnarAtom atom = mKLineLayer.getValue(pos);
						if (atom.mClose > atom.mOpen)
						{
							paint.setColor(0xffd80f0f);
						}
						else if (atom.mClose < atom.mOpen)
						{
							paint.setColor(0xff0d891d);
						}
						else {
							paint.setColor(0xffd80f0f);
						}
					}
				}
			});
		} 
		else if (mCurrPageIndex == 1) //MACD
		{
			if (!mLstIndexCacheTexts.containsKey(mCurrPageIndex))
			{
				List<TextLayer.TextAtom> atoms = new ArrayList<TextLayer.TextAtom>();
				// Readout order DIF, DEA, MACD reads ID2, ID1, ID0 in updateIndex, and its colors
				// match the layers that draw those keys.
				TextLayer.TextAtom atom1 = new TextLayer.TextAtom("DIF:--", INDEX_COLORS[mCurrPageIndex][2]);
				textLayer.addText(atom1);
				atoms.add(atom1);
				
				TextLayer.TextAtom atom2 = new TextLayer.TextAtom(" DEA:--", INDEX_COLORS[mCurrPageIndex][1]);
				textLayer.addText(atom2);
				atoms.add(atom2);
				
				TextLayer.TextAtom atom3 = new TextLayer.TextAtom(" MACD:--", INDEX_COLORS[mCurrPageIndex][0]);
				textLayer.addText(atom3);
				atoms.add(atom3);
				
				mLstIndexCacheTexts.put(mCurrPageIndex, atoms);
			}
			
			index0Layer.change2Line(false);  //columns
			// MACD columns are drawn 1 dip wide regardless of the K-line zoom.
			index0Layer.setColumnarWidth(FontUtils.dip2px(getContext(), 1));
			index0Layer.setLineWidth(FontUtils.dip2px(getContext(), 1));
			index0Layer.setLineColor(INDEX_COLORS[mCurrPageIndex][0]);
			index0Layer.setOnDrawingListener(new ChartLayer.OnDrawingListener() {
				
				@Override
				public void onDrawing(Paint paint, int pos) {
					// Colors each MACD column by the sign of its own mClose: red above zero, green
					// below, grey at zero.
					if (index0Layer.getValueCount() > pos)
					{
						ColumnarLayer.ColumnarAtom atom = index0Layer.getValue(pos);
						if (atom.mClose > 0)
						{
							paint.setColor(0xffd80f0f);
						}
						else if (atom.mClose < 0)
						{
							paint.setColor(0xff0d891d);
						}
						else
						{
							paint.setColor(0xff8a8a8a);
						}
					}
				}
			});
			
		} 
		else  //line charts
		{
			// The remaining indexes draw index0Layer as a line rather than columns.
			index0Layer.setLineWidth(FontUtils.dip2px(getContext(), 1));
			index0Layer.setLineColor(INDEX_COLORS[mCurrPageIndex][0]);
			index0Layer.change2Line(true);
			
			if (mCurrPageIndex == 2) {   //KDJ
				if (!mLstIndexCacheTexts.containsKey(mCurrPageIndex))
				{
					List<TextLayer.TextAtom> atoms = new ArrayList<TextLayer.TextAtom>();
					TextLayer.TextAtom atom1 = new TextLayer.TextAtom("K:--", INDEX_COLORS[mCurrPageIndex][0]);
					textLayer.addText(atom1);
					atoms.add(atom1);
					
					TextLayer.TextAtom atom2 = new TextLayer.TextAtom(" D:--", INDEX_COLORS[mCurrPageIndex][1]);
					textLayer.addText(atom2);
					atoms.add(atom2);
					
					TextLayer.TextAtom atom3 = new TextLayer.TextAtom(" J:--", INDEX_COLORS[mCurrPageIndex][2]);
					textLayer.addText(atom3);
					atoms.add(atom3);
					
					mLstIndexCacheTexts.put(mCurrPageIndex, atoms);
				}
			}
			else if (mCurrPageIndex == 3) { //CCI
				if (!mLstIndexCacheTexts.containsKey(mCurrPageIndex))
				{
					List<TextLayer.TextAtom> atoms = new ArrayList<TextLayer.TextAtom>();
					TextLayer.TextAtom atom1 = new TextLayer.TextAtom("CCI:--", INDEX_COLORS[mCurrPageIndex][0]);
					textLayer.addText(atom1);
					atoms.add(atom1);
					
					mLstIndexCacheTexts.put(mCurrPageIndex, atoms);
				}
			}
			else if (mCurrPageIndex == 4) { //ARBR
				if (!mLstIndexCacheTexts.containsKey(mCurrPageIndex))
				{
					List<TextLayer.TextAtom> atoms = new ArrayList<TextLayer.TextAtom>();
					TextLayer.TextAtom atom1 = new TextLayer.TextAtom("AR:--", INDEX_COLORS[mCurrPageIndex][0]);
					textLayer.addText(atom1);
					atoms.add(atom1);
					
					TextLayer.TextAtom atom2 = new TextLayer.TextAtom(" BR:--", INDEX_COLORS[mCurrPageIndex][1]);
					textLayer.addText(atom2);
					atoms.add(atom2);
					
					mLstIndexCacheTexts.put(mCurrPageIndex, atoms);
				}
			}
			else if (mCurrPageIndex == 5) { //BOLL
				if (!mLstIndexCacheTexts.containsKey(mCurrPageIndex))
				{
					List<TextLayer.TextAtom> atoms = new ArrayList<TextLayer.TextAtom>();
					TextLayer.TextAtom atom1 = new TextLayer.TextAtom("MID:--", INDEX_COLORS[mCurrPageIndex][0]);
					textLayer.addText(atom1);
					atoms.add(atom1);
					
					TextLayer.TextAtom atom2 = new TextLayer.TextAtom(" UPPER:--", INDEX_COLORS[mCurrPageIndex][1]);
					textLayer.addText(atom2);
					atoms.add(atom2);
					
					TextLayer.TextAtom atom3 = new TextLayer.TextAtom(" LOWER:--", INDEX_COLORS[mCurrPageIndex][2]);
					textLayer.addText(atom3);
					atoms.add(atom3);
					
					mLstIndexCacheTexts.put(mCurrPageIndex, atoms);
				}
			}
		}
		// Visible counts are applied again after the branch so that all three layers match the
		// K-line.
		index0Layer.setMaxCount(KLINE_COUNT);
		index1Layer.setMaxCount(KLINE_COUNT);
		index2Layer.setMaxCount(KLINE_COUNT);
	}
	
	/**
	 * Creates the K-line layers
	 */
	private void createKLineLayer() {
		// Guard so the K-line layers are built only once per page instance.
		if (mKLineGroupLayer == null)
		{
			//text bar
			mKLineTextLayer = new TextLayer();
			
			mDateText = new TextLayer.TextAtom("--", 0xff000000);
		
			mMa5Text = new TextLayer.TextAtom(" MA5:--", 
					getContext().getResources().getColor(R.color.line_ma5));
			mMa10Text = new TextLayer.TextAtom(" MA10:--", 
					getContext().getResources().getColor(R.color.line_ma10));
			mMa20Text = new TextLayer.TextAtom(" MA20:--", 
					getContext().getResources().getColor(R.color.line_ma20));
			
			// Order of adding sets the readout order: date, then MA5, MA10, MA20.
			mKLineTextLayer.addText(mDateText);
			mKLineTextLayer.addText(mMa5Text);
			mKLineTextLayer.addText(mMa10Text);
			mKLineTextLayer.addText(mMa20Text);
			mKLineTextLayer.setTextSize(FontUtils.sp2px(getContext(), TEXTSIZE));
			mKLineTextLayer.setAlign(Paint.Align.LEFT);
			
			mChartView.addLayer(mKLineTextLayer);
			
			//Y axis layer
			mKLineAxisLayer = new YAxisLayer();
			mKLineAxisLayer.setAxisCount(5);
			mKLineAxisLayer.setMaxValue(0);
			mKLineAxisLayer.setMinValue(0);
			mKLineAxisLayer.setAlign(Paint.Align.RIGHT);
			mKLineAxisLayer.setMinWidthString("10.00\u4ebf");
			mKLineAxisLayer.setTextSize(FontUtils.sp2px(getContext(), TEXTSIZE));
			// Axis label colors compare each label value with mLastPrice.
			mKLineAxisLayer.setOnDrawingListener(new ChartLayer.OnDrawingListener() {
				
				@Override
				public void onDrawing(Paint paint, int pos) {
					float price = mKLineAxisLayer.getValue(pos);
					if (price > mLastPrice)
					{
						paint.setColor(0xffd80f0f);
					}
					else if (price < mLastPrice)
					{
						paint.setColor(0xff0d891d);
					}
					else
					{
						paint.setColor(0xff8a8a8a);
					}
				}
			});
			
			mKLineAxisLayer.setOnFormatDataListener(new YAxisLayer.OnFormatDataListener() {
				
				@Override
				public String onFormatData(float val) {
					return mCurrFormat.format(val);
				}
			});
			
			//StackLayer
			mKLineStackLayer = new StackLayer();
			
			//K-line layer
			mKLineLayer = new ColumnarLayer();
			mKLineLayer.setMaxCount(KLINE_COUNT);
			mKLineLayer.setColumnarWidth(mColumnWidth);
			mKLineLayer.setLineWidth(FontUtils.dip2px(getContext(), 1));
			mKLineLayer.setLineColor(getContext().getResources().getColor(R.color.txt_ratio));
			mKLineLayer.setCheckWidth(FontUtils.dip2px(getContext(), 1));
			mKLineLayer.showHGrid(3);
			mKLineLayer.setStrokeWidth(FontUtils.dip2px(getContext(), 1));
			mKLineLayer.setOnDrawingListener(new ChartLayer.OnDrawingListener() {
				
				@Override
				public void onDrawing(Paint paint, int pos) {
					// Red when close is above open, green when below, red when equal.
					ColumnarLayer.ColumnarAtom atom = mKLineLayer.getValue(pos);
					if (atom.mClose > atom.mOpen)
					{
						paint.setColor(0xffd80f0f);
					}
					else if (atom.mClose < atom.mOpen)
					{
						paint.setColor(0xff0d891d);
					}
					else {
						paint.setColor(0xffd80f0f);
					}
				}
			});
			
			mKLineLayer.setOnActionListener(new ChartLayer.OnActionListener() {
				
				@Override
				public void onActionMove(int pos) {
					// Positions past the last bar are clamped to the last bar.
					if (pos > (mKLineLayer.getValueCount() - 1)){
						pos = mKLineLayer.getValueCount() - 1;
					}
					
					ColumnarLayer.ColumnarAtom atom = mKLineLayer.getValue(pos);
					// Change is measured against the previous bar's close, falling back to this
					// bar's open for the first bar or a zero close. Example: previous close 10,
					// close 10.5 gives "0.50" and "5.00%".
					float lastPrice = 0.0f;
					if (pos - 1 <= mKLineLayer.getValueCount() -1 && pos - 1 >= 0) {
						lastPrice = mKLineLayer.getValue(pos - 1).mClose;
					}
					if (lastPrice == 0f)
					{
						lastPrice = atom.mOpen;
					}
					
					float zd = atom.mClose - lastPrice;
					float zdf = zd / lastPrice;
					
					if (mChangeQuoteListener != null) {
						// mLstData shares positions with the K-line layer, so the same pos picks
						// the raw row of the touched bar.
						mChangeQuoteListener.onChange(mLstData.get(pos), lastPrice,
								mZDFFormat.format(zdf), mZDFormat.format(zd));
					}
					
					//move the index along with the touched position
					updateIndex(pos);
					updateData(mLstData.get(pos));
				}
				
				@Override
				public void onActionUp() {
					// On release the listener resets and the readouts return to the newest bar.
					if (mChangeQuoteListener != null) {
						mChangeQuoteListener.onResetQuote();
					}
					
					if (mLstData.size() == 0) {
						return;
					}
					ColumnarLayer.ColumnarAtom atom = mKLineLayer.getLastValue();
					int pos = mLstData.size() - 1;
					float lastPrice = 0.0f;
					if (pos - 1 <= mKLineLayer.getValueCount() -1 && pos - 1 >= 0) {
						lastPrice = mKLineLayer.getValue(pos - 1).mClose;
					}
					if (lastPrice == 0f)
					{
						lastPrice = atom.mOpen;
					}
					
					updateIndex(pos);
					updateData(mLstData.get(pos));
				}
				
				@Override
				public void onActionDown(int pos) {
					if (pos > (mKLineLayer.getValueCount() - 1)){
						pos = mKLineLayer.getValueCount() - 1;
					}
					// Returns when there are no bars, because the clamp above gives -1.
					if (pos < 0) {
						return;
					}
					ColumnarLayer.ColumnarAtom atom = mKLineLayer.getValue(pos);
					float lastPrice = 0.0f;
					if (pos - 1 <= mKLineLayer.getValueCount() -1 && pos - 1 >= 0) {
						lastPrice = mKLineLayer.getValue(pos - 1).mClose;
					}
					if (lastPrice == 0f)
					{
						lastPrice = atom.mOpen;
					}
					
					float zd = atom.mClose - lastPrice;
					float zdf = zd / lastPrice;
					
					if (mChangeQuoteListener != null) {
						mChangeQuoteListener.onChange(mLstData.get(pos), lastPrice,
								mZDFFormat.format(zdf), mZDFormat.format(zd));
					}
					
					//move the index along with the touched position
					updateIndex(pos);
					updateData(mLstData.get(pos));
				}
			});
			
			// The stack holds candles and MAs together, so resetLines gets one range covering
			// both.
			mKLineStackLayer.addLayer(mKLineLayer);
			
			//MA5 layer
			mMA5Layer = new LineLayer();
			mMA5Layer.setColor(getContext().getResources().getColor(R.color.line_ma5));
			mMA5Layer.setMaxCount(KLINE_COUNT);
			mMA5Layer.setStrokeWidth(FontUtils.dip2px(getContext(), 1));
			mMA5Layer.setFloorValue(0f, false);
			
			mKLineStackLayer.addLayer(mMA5Layer);
			
			//MA10 layer
			mMA10Layer = new LineLayer();
			mMA10Layer.setColor(getContext().getResources().getColor(R.color.line_ma10));
			mMA10Layer.setMaxCount(KLINE_COUNT);
			mMA10Layer.setFloorValue(0f, false);
			mMA10Layer.setStrokeWidth(FontUtils.dip2px(getContext(), 1));
			
			mKLineStackLayer.addLayer(mMA10Layer);
			
			//MA20 layer
			mMA20Layer = new LineLayer();
			mMA20Layer.setColor(getContext().getResources().getColor(R.color.line_ma20));
			mMA20Layer.setMaxCount(KLINE_COUNT);
			mMA20Layer.setFloorValue(0f, false);
			mMA20Layer.setStrokeWidth(FontUtils.dip2px(getContext(), 1));
			
			mKLineStackLayer.addLayer(mMA20Layer);
			
			//Group
			mKLineGroupLayer = new GroupLayer();
			// Axis on the left and the stacked price layers on the right, at full height.
			mKLineGroupLayer.setLeftLayer(mKLineAxisLayer);
			mKLineGroupLayer.setRightLayer(mKLineStackLayer);
			mKLineGroupLayer.setHeightPercent(1);
			
			mChartView.addLayer(mKLineGroupLayer);
		}
	}
		
	//fills one index line from the cached data
	private void initOneLine(List<Map<String, String>> indexData, ChartLayer layer, String key) {
		// Each row i goes to layer position i. For columns, a row missing the key stops the fill
		// and a value that fails to parse is stored as 0.
		layer.show(true);
		
		if (layer instanceof ColumnarLayer) {
			ColumnarLayer columnarLayer = (ColumnarLayer)layer;
			
			for (int i = 0; i < indexData.size(); i++) {
				Map<String, String> map = indexData.get(i);
				if (!map.containsKey(key)) {
					return;
				}
				float val = 0;
				try {
					val = Float.parseFloat(map.get(key));
				}catch(Exception e){}
				
				columnarLayer.setValue(i, new ColumnarLayer.ColumnarAtom(val));
			}
		} else {
			LineLayer lineLayer = (LineLayer)layer;
			for (int i = 0; i < indexData.size(); i++) {
				Map<String, String> map = indexData.get(i);
				if (!map.containsKey(key)) {
					break;
				}
				
				float val = Float.parseFloat(map.get(key));
				lineLayer.setValue(i, val);
			} 
		}
	}
	
	@Override
	protected void updateFromQuote(QuotePackageImpl pkg) {
		// An error package only shows its message; no chart data changes.
		if (pkg.getErrCode() != 0) {
			showTip(pkg.getErrMsg());
		}
		else {
			if (pkg instanceof KLinePackage) {
				final List<Map<String, String>> data = pkg.getResponseData();
				if (data.size() <= 0) {
					return;
				}
				
				// A single bar is usually the newest one. If its time equals the stored last bar,
				// it replaces that bar, so the close one step earlier is used. Example: stored
				// times a, b, c and incoming c use b's close; incoming d uses c's close.
				if (data.size() == 1) {
					// A single bar is measured against the stored bar before it, if any.
					int prev = mLstData.size() - 1;
					if (prev >= 0 && mLstData.get(prev).get("T").equals(data.get(0).get("T"))) {
						prev--;
					}
					mLastPrice = prev >= 0 ? Float.parseFloat(mLstData.get(prev).get("C")) : 0.0f;
				}
				else
				{
					// Picks the axis format from the decimals in the second-to-last close:
					// "12.345" has 3, so three decimals are used; "12.3" or "12" uses two.
					String lastPrice = data.get(data.size() - 2).get("C");
					mLastPrice = Float.parseFloat(lastPrice);
					
					int pIdx = lastPrice.indexOf(".");
					int decimalLen = lastPrice.length() - pIdx - 1;
					if (decimalLen == 3)
					{
						mCurrFormat = mFormat3Decimal;
					}
					else
					{
						mCurrFormat = mFormat2Decimal;
					}
				}
				
				int startIndex = 0;   //first index to take from the new data
				int from = 0;  //first index to write in the old data
				// Resumes from the stored last bar. The incoming row with the same "T" overwrites
				// it and later rows append; with no match, everything is appended. Example: 200
				// stored ending at x, incoming w, x, y gives startIndex 1, from 199; x overwrites
				// 199 and y appends at 200.
				if (mLstData.size() > 0) //existing data, continue from its last entry
				{
					String t = mLstData.get(mLstData.size() - 1).get("T");
					int i = 0;
					for (i = 0; i < data.size(); i++) {
						Map<String, String> map = data.get(i);
						
						String t1 = map.get("T");
						if (t.equals(t1)) {
							startIndex = i;
							from = mLstData.size() - 1;
							break;
						} 
						else if (i == data.size() - 1){
							startIndex = 0;
							from = mLstData.size();
						}
					}
				}
				
				int i = 0;
				int index = 0;
				// Each bar is written to all four layers and to mLstData and mLstVolData at the
				// same position, keeping them aligned. The set methods ignore positions past the
				// end of a list.
				for (i = startIndex; i < data.size(); i++) {
					Map<String, String> map = data.get(i);
					float open = Float.parseFloat(map.get("O"));
					float high = Float.parseFloat(map.get("H"));
					float close = Float.parseFloat(map.get("C"));
					float low = Float.parseFloat(map.get("L"));
					Float.parseFloat(map.get("V"));
					float ma5 = Float.parseFloat(map.get("MA5"));
					float ma10 = Float.parseFloat(map.get("MA10"));
					float ma20 = Float.parseFloat(map.get("MA20"));
					String t = map.get("T");
					
					if (mMA5Layer != null) {
						mMA5Layer.setValue(index+from, ma5);
					}
					
					if (mMA10Layer != null) {
						mMA10Layer.setValue(index+from, ma10);
					}
					
					if (mMA20Layer != null) {
						mMA20Layer.setValue(index+from, ma20);
					}
					
					if (mKLineLayer != null) {
						mKLineLayer.setValue(index+from, new ColumnarLayer.ColumnarAtom(open, high, close, low));
					}
					setDataValue(index + from, map);
					Map<String, String> m = new HashMap<String, String>();
					m.put("T", t);
					m.put("ID0", map.get("V"));
					setVolDataValue(index+from, m);
					
					index++;
				}
				
				//after the K-line is updated, update the volume index
				if (mCurrPageIndex == 0)
				{
					refreshIndex();
				}
				
				// After an update the readouts show the newest bar, and the price chart is
				// rescaled before redrawing.
				int pos = mLstData.size() - 1;
				updateData(mLstData.get(pos));
				
				resetLines();
				mChartView.forceAdjustLayers();
				mChartView.postInvalidate();
			}
			else if (pkg instanceof IndexPackage) {
				IndexPackage macdPkg = (IndexPackage)pkg;
				final List<Map<String, String>> data = macdPkg.getResponseData();

				int startIndex = 0;
				int from = 0;
				// The response type selects the cache slot. The same time-matching merge as for
				// K-line data then resumes from the cached last row.
				int idx = type2Index(macdPkg.getType());
				List<Map<String, String>> indexData = mLstIndexCacheData.get(idx);
				if (indexData.size() > 0) {
					int i = 0;
					String t = indexData.get(indexData.size() - 1).get("T");
					for (i = 0; i < data.size(); i++) {
						Map<String, String> map = data.get(i);
						String t1 = map.get("T");
						if (t != null && t.equals(t1)) {
							startIndex = i;
							from = indexData.size() - 1;
							break;
						}
						else if (i == data.size() - 1){
							startIndex = 0;
							from = indexData.size();
						}
					}
				}

				int i = 0;
				int index = 0;
				
				for (i = startIndex; i < data.size(); i++) {
					Map<String, String> map = data.get(i);
					setIndexDataValue(indexData, index+from, map);
					index++;
				}
				
				refreshIndex();
			}
		}
	}
	
	/**
	 * Redraws the current page from its cache: rescales, shows the last row in the readout and
	 * invalidates the page's chart.
	 */
	private void refreshIndex() {
		List<Map<String, String>> indexData = mLstIndexCacheData.get(mCurrPageIndex);
		
		resetIndexLines();
		
		//show the values of the last entry
		int pos = indexData.size() - 1;
		updateIndex(pos);
		
		ChartView cv = mLstCharts.get(mCurrPageIndex);
		cv.forceAdjustLayers();
		cv.postInvalidate();
	}
	
	/**
	 * Sets the max and min values of the index lines
	 */
	private void resetIndexLines() {
		// Fills and colors the bound layers up to mIndexLineCount and hides the rest. It then
		// applies the stack's combined range to every shown layer and to the axis.
		List<Map<String, String>> indexData = mLstIndexCacheData.get(mCurrPageIndex);
		
		float maxVal = 0;
		float minVal = 0;
		int[] colors = INDEX_COLORS[mCurrPageIndex];
		if (mIndexLineCount >= 1) {
			if (colors.length > 0) {
				index0Layer.setColor(colors[0]);
			}
			initOneLine(indexData, index0Layer, "ID0");
			index0Layer.setMaxCount(KLINE_COUNT);
		}
		else
		{
			if (index0Layer != null) {
				index0Layer.show(false);
			}
		}
		
		if (mIndexLineCount >= 2) {
			if (colors.length > 1) {
				index1Layer.setColor(colors[1]);
			}
			initOneLine(indexData, index1Layer, "ID1");
			index1Layer.setMaxCount(KLINE_COUNT);
		}
		else
		{
			if (index1Layer != null) {
				index1Layer.show(false);
			}
		}
		
		if (mIndexLineCount >= 3) {
			if (colors.length > 2) {
				index2Layer.setColor(colors[2]);
			}
			initOneLine(indexData, index2Layer, "ID2");
			index2Layer.setMaxCount(KLINE_COUNT);
		}
		else
		{
			if (index2Layer != null) {
				index2Layer.show(false);
			}
		}
		
		if (indexStackLayer != null) {
			float[] minAndMaxVal = indexStackLayer.calMinAndMaxValue();
			if (minAndMaxVal != null) {
				minVal = minAndMaxVal[0];
				maxVal = minAndMaxVal[1];
			}
			
			// VOL starts at zero and has no padding so its columns line up with the K-line
			// columns; other indexes use the real minimum, e.g. MACD from -0.3 to 0.5, and a
			// half-column padding so points sit on column centers.
			if (index0Layer != null && index0Layer.isShow()) {
				index0Layer.setMaxValue(maxVal);
				if (mCurrPageIndex == 0)
				{
					index0Layer.setPaddings(0, 0, 0, 0);
					index0Layer.setMinValue(0);
				}
				else
				{
					index0Layer.setPaddings(mColumnWidth/2, 0, mColumnWidth/2, 0);
					index0Layer.setMinValue(minVal);
				}
				
			}
			
			if (index1Layer != null && index1Layer.isShow()) {
				index1Layer.setMaxValue(maxVal);
				index1Layer.setMinValue(minVal);
				index1Layer.setPaddings(mColumnWidth/2, 0, mColumnWidth/2, 0);

			}
			
			if (index2Layer != null && index2Layer.isShow()) {
				index2Layer.setMaxValue(maxVal);
				index2Layer.setMinValue(minVal);
				index2Layer.setPaddings(mColumnWidth/2, 0, mColumnWidth/2, 0);
			}
			
			if (indexAxisLayer != null) {
				indexAxisLayer.setMaxValue(maxVal);
				if (mCurrPageIndex == 0)
				{
					indexAxisLayer.setMinValue(0);
				}
				else
				{
					indexAxisLayer.setMinValue(minVal);
				}
				
			}
		}
	}
	
	/**
	 * Sets the max and min values of the K-line and MA lines
	 */
	private void resetLines() {
		// The MA lines are padded by half a column so their points sit over candle centers.
		mMA5Layer.setMaxCount(KLINE_COUNT);
		mMA5Layer.setPaddings(mColumnWidth/2, 0, mColumnWidth/2, 0);
		mMA10Layer.setMaxCount(KLINE_COUNT);
		mMA10Layer.setPaddings(mColumnWidth/2, 0, mColumnWidth/2, 0);
		mMA20Layer.setMaxCount(KLINE_COUNT);
		mMA20Layer.setPaddings(mColumnWidth/2, 0, mColumnWidth/2, 0);
		mKLineLayer.setMaxCount(KLINE_COUNT);
		
		// One range from the stack covering candles and MAs is applied to every layer and to the
		// axis, so they share one vertical scale.
		float[] klineMinAndMax = mKLineStackLayer.calMinAndMaxValue();
		float minVal = 0;
		float maxVal = 0;
		if (klineMinAndMax != null) {
			minVal = klineMinAndMax[0];
			maxVal = klineMinAndMax[1];
		}
		mMA5Layer.setMaxValue(maxVal);
		mMA5Layer.setMinValue(minVal);
		mMA10Layer.setMaxValue(maxVal);
		mMA10Layer.setMinValue(minVal);
		mMA20Layer.setMaxValue(maxVal);
		mMA20Layer.setMinValue(minVal);
		mKLineLayer.setMinValue(minVal);
		mKLineLayer.setMaxValue(maxVal);
		
		mKLineAxisLayer.setMaxValue(maxVal);
		mKLineAxisLayer.setMinValue(minVal);
		
		// Reapplies the current width, which onFinishZoom may have changed.
		mKLineLayer.setColumnarWidth(mColumnWidth);
	}
	
	/**
	 * Overwrites a row inside the list or appends exactly at its end; any other index is ignored,
	 * so rows cannot leave gaps.
	 */
	public void setDataValue(int index, Map<String, String> map) {
		if (index >= 0 && index <= mLstData.size() - 1) {
			mLstData.set(index, map);
		} 
		else if (index == mLstData.size()) {
			mLstData.add(map);
		}
	}
	
	public void setVolDataValue(int index, Map<String, String> map) {
		if (index >= 0 && index <= mLstVolData.size() - 1) {
			mLstVolData.set(index, map);
		}
		else if (index == mLstVolData.size()) {
			mLstVolData.add(map);
		}
	}
	
	public void setIndexDataValue(List<Map<String, String>> data, int index, Map<String, String> map) {
		if (index >= 0 && index <= data.size() - 1) {
			data.set(index, map);
		}
		else if (index == data.size()) {
			data.add(map);
		}
	}
	
	/**
	 * Returns without change for a position outside the cached rows or for a page with no text
	 * atoms yet.
	 */
	private void updateIndex(int pos)
	{
		List<Map<String, String>> indexData = mLstIndexCacheData.get(mCurrPageIndex);

		if (pos < 0 
				|| indexData.size() == 0
				|| pos > indexData.size() - 1) 
		{
			return;
		}
		
		List<TextLayer.TextAtom> atoms = mLstIndexCacheTexts.get(mCurrPageIndex);
		if (atoms == null)
		{
			return;
		}
		
		Map<String, String> map = indexData.get(pos);
		if (mCurrPageIndex == 0)  //VOL
		{
			String volume = map.get("ID0");

			long vol = 0;
			// A volume string that Long.parseLong rejects is shown as 0.
			try {
				vol = Long.parseLong(volume);
			}catch(Exception e){}
			
			atoms.get(0).setText("\u6210\u4ea4\u91cf:" + DataUtils.formatAmount(vol));
		}
		else if (mCurrPageIndex == 1)  //MACD
		{
			// Readouts list DIF, DEA, MACD, so they read ID2, ID1, ID0 in that order.
			atoms.get(0).setText("DIF:" + map.get("ID2"));
			atoms.get(1).setText(" DEA:" + map.get("ID1"));
			atoms.get(2).setText(" MACD:" + map.get("ID0"));
		}
		else if (mCurrPageIndex == 2) //KDJ
		{
			atoms.get(0).setText("K:" + map.get("ID0"));
			atoms.get(1).setText(" D:" + map.get("ID1"));
			atoms.get(2).setText(" J:" + map.get("ID2"));
		}
		else if (mCurrPageIndex == 3)  //CCI
		{
			atoms.get(0).setText("CCI:" + map.get("ID0"));
		}
		else if (mCurrPageIndex == 4)  //ARBR
		{
			atoms.get(0).setText("AR:" + map.get("ID0"));
			atoms.get(1).setText(" BR:" + map.get("ID1"));
		}
		else if (mCurrPageIndex == 5)  //BOLL
		{
			atoms.get(0).setText("MID:" + map.get("ID0"));
			atoms.get(1).setText(" UPPER:" + map.get("ID1"));
			atoms.get(2).setText(" LOWER:" + map.get("ID2"));
		}
		
		if (mIndexChartView != null) {
			mIndexChartView.postInvalidate();
		}
	}
	
	/**
	 * Fills the K-line readout with the MA values and time of the given row.
	 */
	protected void updateData(Map<String, String> map) {
		String ma5 = map.get("MA5");
		String ma10 = map.get("MA10");
		String ma20 = map.get("MA20");
		
		mMa5Text.setText(" MA5:" + ma5);
		mMa10Text.setText(" MA10:" + ma10);
		mMa20Text.setText(" MA20:" + ma20);
		
		mDateText.setText(map.get("T"));
	}

	@Override
	protected void initData() {
		for(int i = 0; i < INDEX_IDS.length; i++) {
			// Slot 0 holds the same list object as mLstVolData, so K-line merges fill the VOL
			// page. Every page slot gets a list here, so cache lookups by page index find one.
			if (i == 0) {  //volume index shares the volume data
				mLstIndexCacheData.put(0, mLstVolData);
			} else{
				mLstIndexCacheData.put(i, new ArrayList<Map<String, String>>());
			}
		}
	}
	
	/**
	 * Shows the progress dialog
	 */
	@Override
	public void showProgress() {
		// Inside a parent page, the parent shows the progress dialog instead of this page.
		if (getParent() instanceof PageImpl) {
			PageImpl page = (PageImpl)getParent();
			page.showProgress();
		}
		else {
			super.showProgress();
		}
	}
	
	/**
	 * Dismisses the progress dialog
	 */
	@Override
	public void dismissProgress() {
		if (getParent() instanceof PageImpl) {
			PageImpl page = (PageImpl)getParent();
			page.dismissProgress();
		}
		else {
			super.dismissProgress();
		}
	}

	@Override
	public void receiveData(Bundle bundle) {
		if (bundle != null) {
			if (bundle.containsKey(EXTRA_KEY_GOODSID)) {
				mGoodsId = bundle.getInt(EXTRA_KEY_GOODSID);
			}
			if (bundle.containsKey(EXTRA_KEY_PERIOD)) {
				mCurrPeriod = bundle.getString(EXTRA_KEY_PERIOD);
			}
		}
	}

	@Override
	public void requestData() {
		requestKLine();
		requestIndex();
	}
	
	private void requestKLine() {
		if (mGoodsId == 0) {
			return;
		}
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("Codes", String.valueOf(mGoodsId));
		// The first request asks for 200 bars; later ones ask for 1, which the merge in
		// updateFromQuote overwrites or appends.
		if (mLstData.size() == 0) {
			map.put("num", "200");
		} else {
			map.put("num", "1");
		}
		
		map.put("period", mCurrPeriod);
		requestQuote((short) 9810, map);
	}
	
	private void requestIndex() {
		// The VOL page sends no request because its data comes from the K-line response.
		if (mGoodsId == 0 || mCurrPageIndex == 0) {
			return;
		}
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("Codes", String.valueOf(mGoodsId));
		List<Map<String, String>> indexData = mLstIndexCacheData.get(mCurrPageIndex);
		
		if (indexData.size() == 0) {
			map.put("num", "200");
		} else {
			map.put("num", "1");
		}
		
		map.put("period", mCurrPeriod);
		// The current page's type id tells the response which cache slot it belongs to.
		map.put("type", INDEX_IDS[mCurrPageIndex]);
		requestQuote((short) 9811, map);
	}
	
	@Override
	protected void onPageResume() {
		super.onPageResume();
	}

	class IndexChartAdapter extends PagerAdapter {
		
		/**
		 * Pages are the prebuilt charts: instantiating adds the chart at that position and returns
		 * it as the page key, which isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) { 
			((ViewPager)container).addView(mLstCharts.get(position)); 
			return mLstCharts.get(position); 
		} 
		
		@Override
		public int getCount() {
			return mLstCharts.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Defers to the default PagerAdapter handling, which reports positions as unchanged.
			return super.getItemPosition(object);
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) { 
			((ViewPager)container).removeView(mLstCharts.get(position)); 
		}  
		
	}
	
	public void setGoodsId(int goodsId) {
		// Resets only when changing from one non-zero id to another, e.g. 0 to 5 keeps data but 5
		// to 7 clears it.
		if (mGoodsId != goodsId && mGoodsId != 0) {
			reset();
		}
		mGoodsId = goodsId;
	}
	
	public void setPeriod(String period) {
		mCurrPeriod = period;
	}
	
	public void reset() {
		if (index0Layer != null) {
			index0Layer.clear();
		}
		
		if (index1Layer != null) {
			index1Layer.clear();
		}
		
		if (index2Layer != null) {
			index2Layer.clear();
		}
		
		mLstData.clear();
		mLstVolData.clear();
		List<Map<String, String>> indexData = null;
		// Cache lists are cleared in place, so slot 0 still shares the mLstVolData list.
		for(Map.Entry<Integer, List<Map<String, String>>> entry : mLstIndexCacheData.entrySet()) {
			indexData = entry.getValue();
			if (indexData != null) {
				indexData.clear();
			}
		}
		
		if (mKLineLayer != null) {
			mKLineLayer.clear();
		}
		
		if (mMA5Layer != null) {
			mMA5Layer.clear();
		}
		
		if (mMA10Layer != null) {
			mMA10Layer.clear();
		}
		
		if (mMA20Layer != null) {
			mMA20Layer.clear();
		}
		
		if (mKLineAxisLayer != null) {
			mKLineAxisLayer.setMaxValue(0);
			mKLineAxisLayer.setMinValue(0);
		}
		
		if (mMa5Text != null) {
			mMa5Text.setText(" MA5:--");
		}
		
		if (mMa10Text != null) {
			mMa10Text.setText(" MA10:--");
		}
		
		if (mMa20Text != null) {
			mMa20Text.setText(" MA20:--");
		}
		
		if (mDateText != null) {
			mDateText.setText("--");
		}
		
		// Relayout and redraw only once the chart has been laid out.
		if (mChartView.hasLayouted()) {
			mChartView.forceAdjustLayers();
			mChartView.postInvalidate();
		}
	}
	
	public boolean isInZooming() {
		// Reports whether a pinch zoom is currently running on the price chart.
		return mChartView.isInZooming();
	}
	
	/**
	 * Sets the quote change listener
	 * @param listener
	 */
	public void setOnChangeQuoteListener(OnChangeQuoteListener listener) {
		mChangeQuoteListener = listener;
	}
}
