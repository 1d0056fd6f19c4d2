/*
 * Shows a minute-by-minute intraday chart for one goods id: a price line and an average-price line
 * over volume columns, plus a side panel that switches between a ten-level bid/ask table and a
 * list of recent trades. initPage builds every layer once. requestData sends the minute and tick
 * requests, and updateFromQuote merges minute packages into mLstData and the chart layers by their
 * "T" time key, rescales the axes, and fills the trade rows from tick packages. onNewIntent fills
 * the bid/ask rows from a Bundle of numeric strings. The previous close in mLastPrice, set by each
 * minute package, is the reference for most price colouring, and setGoodsId calls reset to drop
 * accumulated series when the goods changes.
 */
package cn.branovel.page.quote;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.branovel.R;
import cn.branovel.data.Goods;
import cn.branovel.http.quote.data.QuoteUtils;
import cn.branovel.http.quote.pkg.MinutePackage;
import cn.branovel.http.quote.pkg.QuotePackageImpl;
import cn.branovel.http.quote.pkg.TickPackage;
import cn.branovel.page.PageImpl;
import cn.branovel.page.utils.DataUtils;
import cn.branovel.page.utils.DateUtils;
import cn.branovel.page.utils.FontUtils;

import com.gallenia.libs.bar.Bar;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.ToolBar;
import com.gallenia.libs.chart.ChartView;
import com.gallenia.libs.chart.layers.ChartLayer;
import com.gallenia.libs.chart.layers.ColumnarLayer;
import com.gallenia.libs.chart.layers.GroupLayer;
import com.gallenia.libs.chart.layers.KVTextLayer;
import com.gallenia.libs.chart.layers.LineLayer;
import com.gallenia.libs.chart.layers.StackLayer;
import com.gallenia.libs.chart.layers.TextLayer;
import com.gallenia.libs.chart.layers.YAxisLayer;
import com.gallenia.libs.page.PageIntent;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分时页
 */
public class MinutePage extends PageImpl {
	/**
	 * Bundle key that receiveData reads the goods id from.
	 */
	public static final String EXTRA_KEY_GOODSID = "key_goodsid";
	// 走势图视窗
	private ChartView mChartView = null;
	// 分时图折线
	private LineLayer mLineLayer = null;
	// 分时图均价
	private LineLayer mAvgLayer = null;
	// 分时图成交量
	private ColumnarLayer mVolumeLayer = null;
	// 现价文本
	private TextLayer.TextAtom mCloseText = null;
	/**
	 * Average-price text atom in the price header, refreshed by updatePriceAndTime and returned to
	 * its placeholder by reset.
	 */
	private TextLayer.TextAtom mAvgText = null;
	// 时间文本
	private TextLayer.TextAtom mTimeText = null;
	// 分时图布局
	private GroupLayer mLineGroupLayer = null;
	// 成交量布局
	private GroupLayer mVolumeGroupLayer = null;
	// 分时图文本布局
	private TextLayer mLineTextLayer = null;
	// 成交量文本
	private TextLayer.TextAtom mVolumeText = null;
	// 成交量文本布局
	private TextLayer mVolumeTextLayer = null;
	// 最左侧显示坐标轴的Y轴
	private YAxisLayer mAxisLineLayer = null;
	// 成交量显示坐标Y轴
	private YAxisLayer mAxisVolumeLayer = null;
	// 叠加布局
	private StackLayer mStackLayer = null;
	// 商品ID
	private int mGoodsId = 0;
	// 昨收
	private float mLastPrice = 0f;
	// 当前商品现价
	private String mCurrPrice = "";
	// 图表数据源
	private List<Map<String, String>> mLstData = new ArrayList<Map<String, String>>();
	// 五档买卖标签
	private String[] LBLS = { "卖5", "卖4", "卖3", "卖2", "卖1", "买1", "买2", "买3", "买4", "买5" };
	// 图表1-5档位价格数据TAGS
	private String[] TAG_PRICE_VALS = { "PS5", "PS4", "PS3", "PS2", "PS1", "PB1", "PB2", "PB3", "PB4", "PB5" };
	// 图表1-5档位委托量数据TAGS
	private String[] TAG_AMOUNT_VALS = { "VS5", "VS4", "VS3", "VS2", "VS1", "VB1", "VB2", "VB3", "VB4", "VB5" };
	// 分时图行情颜色
	private int mLineColor = 0;
	// 文本内容字体大小
	private int mTextSize = 12;
	// 图表View持有数组
	private List<KVTextLayer.KVTextAtom> mLstViewHolders = new ArrayList<KVTextLayer.KVTextAtom>();
	// 格式化器
	private DecimalFormat mFormat2Decimal = new DecimalFormat("0.00");
	private DecimalFormat mFormat3Decimal = new DecimalFormat("0.000");
	/**
	 * Chosen per minute package from the decimal count of the previous close, then read by the
	 * price axis formatter at draw time.
	 */
	private DecimalFormat mCurrFormat = mFormat2Decimal;
	// 明细图视窗持有数组
	private List<KVTextLayer.KVTextAtom> mLstTickHolders = new ArrayList<KVTextLayer.KVTextAtom>();
	// 工具条
	private ToolBar mToolBar = null;
	// 报价区
	private LinearLayout mQuoteArea = null;
	// 五档走势图视窗
	private ChartView mCvMMP = null;
	// 五档分布图
	private KVTextLayer mFiveLayer = null;
	// 明细布局
	private KVTextLayer mTickLayer = null;
	// 明细图数据源
	private List<Map<String, String>> mLstTickData = new ArrayList<Map<String, String>>();
	// 明细图每页数据加载量
	private final int LINE_TICK = 1 * 15;

	/**
	 * 构造函数
	 */
	public MinutePage() {
	}

	/**
	 * 初始化视图
	 */
	protected void initPage() {
		setContentView(R.layout.layout_minutepage);
		final int equalColor = getContext().getResources().getColor(R.color.txt_equal);
		final int grayColor = getContext().getResources().getColor(R.color.txt_gray);
		final int volumeColor = getContext().getResources().getColor(R.color.txt_volume);
		mQuoteArea = (LinearLayout) findViewById(R.id.minutepage_quotearea);
		mCvMMP = (ChartView) findViewById(R.id.minutepage_cv_mmp);
		if (mCvMMP != null) {
			// Any finger release on the side panel flips the toolbar between items 0 and 1.
			// Returning true consumes every touch event on that view.
			mCvMMP.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (mToolBar.getCurrentItem() == 0) {
							mToolBar.performItemClick(1);
						} else {
							mToolBar.performItemClick(0);
						}
					}
					return true;
				}
			});
			StackLayer layer = new StackLayer();
			layer.setBorderColor(0);
			// 五档走势图表
			mFiveLayer = new KVTextLayer();
			mFiveLayer.setCol(1);
			mFiveLayer.setRow(10); // 5卖+5买
			mFiveLayer.setBorderColor(0);
			mFiveLayer.setTextSize(FontUtils.sp2px(this.getContext(), 12));
			mLstViewHolders.clear();
			// One atom per level: indexes 0 to 4 are sell 5 down to sell 1, and 5 to 9 are buy 1
			// to buy 5. mLstViewHolders keeps this order because onNewIntent indexes it with
			// TAG_PRICE_VALS.
			for (int i = 0; i < TAG_PRICE_VALS.length; i++) {
				KVTextLayer.KVTextAtom tv = new KVTextLayer.KVTextAtom("--", "--", volumeColor);
				tv.setExLabel(new StringBuilder(String.valueOf(LBLS[i])).append(" ").toString());
				tv.setLabelColor(equalColor);
				tv.setExLabelColor(grayColor);
				// Row 4 (sell 1) gets a divider, which separates the sell rows from the buy rows.
				if (i == 4) {
					mFiveLayer.addText(i, 0, tv, new KVTextLayer.KVDivider(grayColor, FontUtils.sp2px(this.getContext(), 0.5f)));
				} else {
					mFiveLayer.addText(i, 0, tv);
				}
				mLstViewHolders.add(tv);
			}
			mFiveLayer.show(true);
			// 明细视窗图表
			mTickLayer = new KVTextLayer();
			mTickLayer.setCol(1);
			// One row per trade, 15 in all; requestTick asks for the same count.
			mTickLayer.setRow(LINE_TICK);
			// Hidden at start so the panel opens on the five-level table, matching toolbar item 0.
			mTickLayer.show(false);
			mTickLayer.setBorderColor(0);
			mTickLayer.setTextSize(FontUtils.sp2px(this.getContext(), 12));
			for (int i = 0; i < LINE_TICK; i++) {
				KVTextLayer.KVTextAtom tv = new KVTextLayer.KVTextAtom("--", "--", volumeColor);
				tv.setExLabel("-- ");
				tv.setLabelColor(equalColor);
				tv.setExLabelColor(grayColor);
				mTickLayer.addText(i, 0, tv);
				mLstTickHolders.add(tv);
			}
			// Both tables share one stacked area; their show flags decide which one is drawn.
			layer.addLayer(mFiveLayer);
			layer.addLayer(mTickLayer);
			mCvMMP.addLayer(layer);
			mCvMMP.postInvalidate();
		}
		// 分时视窗图表
		mChartView = (ChartView) findViewById(R.id.minutepage_cv);
		if (mChartView != null) {
			// 分时折线图、均线
			createLineLayer();
			// 成交量
			createVolumeLayer();
		}
		mToolBar = (ToolBar) this.findViewById(R.id.minutepage_toolbar);
		if (mToolBar != null) {
			// Menu ids 0 and 1 are the indexes tested by the selection listener, the touch handler
			// and requestTick.
			BarMenuTextItem item = new BarMenuTextItem(0, "五档");
			mToolBar.addMenuItem(item);
			BarMenuTextItem item2 = new BarMenuTextItem(1, "明细");
			mToolBar.addMenuItem(item2);
			int padding = FontUtils.dip2px(getContext(), 3);
			mToolBar.setPadding(0, padding, 0, padding);
			mToolBar.setSliderBackgroundResource(R.drawable.bg_titlebar_quote_tabitem);
			mToolBar.setItemTextColor(getContext().getResources().getColor(R.color.txt_normal));
			mToolBar.setItemSelectedTextColor(getContext().getResources().getColor(R.color.txt_rise));
			mToolBar.setOnBarMenuSelectedListener(new Bar.OnBarMenuSelectedListener() {
				@Override
				public void onItemSelected(int index, BarMenuItem item) {
					// Exactly one table is visible at a time. requestTick sends only when the
					// selected item is not 0, so switching to the trade list fetches fresh trades.
					mFiveLayer.show(index == 0);
					mTickLayer.show(index == 1);
					mCvMMP.postInvalidate();
					requestTick();
				}
			});
			mToolBar.notifyBarSetChanged();
		}
	}

	/**
	 * 创建分时折线窗口
	 */
	private void createLineLayer() {
		// The null check keeps a repeated call from adding duplicate layers to the chart view.
		if (mLineGroupLayer == null) {
			mLineTextLayer = new TextLayer();
			mTimeText = new TextLayer.TextAtom("时间:--", Color.BLACK);
			mCloseText = new TextLayer.TextAtom(" 现价:--", Color.BLACK);
			mAvgText = new TextLayer.TextAtom(" 均价:--", Color.BLACK);
			mLineTextLayer.addText(mTimeText);
			mLineTextLayer.addText(mCloseText);
			mLineTextLayer.addText(mAvgText);
			mLineTextLayer.setTextSize(FontUtils.sp2px(getContext(), mTextSize));
			mLineTextLayer.setAlign(Paint.Align.LEFT);
			mChartView.addLayer(mLineTextLayer);
			// Y轴坐标
			mAxisLineLayer = new YAxisLayer();
			// The range stays 0..0 until the first minute package sets it.
			mAxisLineLayer.setAxisCount(5);
			mAxisLineLayer.setMaxValue(0);
			mAxisLineLayer.setMinValue(0);
			mAxisLineLayer.setAlign(Paint.Align.RIGHT);
			mAxisLineLayer.setMinWidthString("10.00亿");
			mAxisLineLayer.setTextSize(FontUtils.sp2px(getContext(), mTextSize));
			mAxisLineLayer.setOnDrawingListener(new ChartLayer.OnDrawingListener() {
				@Override
				public void onDrawing(Paint paint, int pos) {
					// A label above the previous close gets the first fixed colour, below gets the
					// second, and equal gets the third; the same triple is used for prices
					// throughout this page.
					float price = mAxisLineLayer.getValue(pos);
					if (price > mLastPrice) {
						paint.setColor(0xffD80F0F);
					} else if (price < mLastPrice) {
						paint.setColor(0xff0D891D);
					} else {
						paint.setColor(0xff8A8A8A);
					}
				}
			});
			mAxisLineLayer.setOnFormatDataListener(new YAxisLayer.OnFormatDataListener() {
				@Override
				public String onFormatData(float val) {
					// The format is read at draw time, so a switch between two and three decimals
					// shows on the next redraw.
					return mCurrFormat.format(val);
				}
			});
			// 均价线
			mAvgLayer = new LineLayer();
			// 240 slots per series, matching the request range 0..239 in requestMinute.
			mAvgLayer.setMaxCount(240);
			mAvgLayer.setStrokeWidth(FontUtils.dip2px(getContext(), 1));
			mAvgLayer.setColor(getContext().getResources().getColor(R.color.line_average));
			// 分时折线
			mLineLayer = new LineLayer();
			mLineLayer.setMaxCount(240);
			mLineLayer.setPaddings(0, 0, 0, 0);
			mLineLayer.showHGrid(3);
			mLineLayer.showVGrid(3);
			mLineLayer.setCheckWidth(FontUtils.dip2px(getContext(), 1));
			mLineLayer.setStrokeWidth(FontUtils.dip2px(getContext(), 1));
			// The price line takes its colour from mLineColor, which initData loads from
			// resources.
			mLineLayer.setOnDrawingListener(new ChartLayer.OnDrawingListener() {
				@Override
				public void onDrawing(Paint paint, int pos) {
					paint.setColor(mLineColor);
				}
			});
			// Press and move show the values at the touched index; release returns to the latest
			// point. A pos indexes mLstData as well, because updateFromQuote writes the same index
			// to all three series and to mLstData.
			mLineLayer.setOnActionListener(new ChartLayer.OnActionListener() {
				@Override
				public void onActionMove(int pos) {
					updateCurrVolume(mVolumeLayer.getValue(pos).mClose);
					String time = mLstData.get(pos).get("T");
					updatePriceAndTime(time, mLineLayer.getValue(pos), mAvgLayer.getValue(pos));
				}

				@Override
				public void onActionUp() {
					updateCurrVolume(mVolumeLayer.getLastValue().mClose);
					String time = mLstData.get(mLstData.size() - 1).get("T");
					updatePriceAndTime(time, mLineLayer.getLastValue(), mAvgLayer.getLastValue());
				}

				@Override
				public void onActionDown(int pos) {
					updateCurrVolume(mVolumeLayer.getValue(pos).mClose);
					String time = mLstData.get(pos).get("T");
					updatePriceAndTime(time, mLineLayer.getValue(pos), mAvgLayer.getValue(pos));
				}
			});
			// The price and average lines are stacked so they share the range that updateFromQuote
			// sets on both.
			mStackLayer = new StackLayer();
			mStackLayer.addLayer(mAvgLayer);
			mStackLayer.addLayer(mLineLayer);
			mLineGroupLayer = new GroupLayer();
			mLineGroupLayer.setLeftLayer(mAxisLineLayer);
			mLineGroupLayer.setRightLayer(mStackLayer);
			// The price group takes two thirds of the chart height; the volume group takes the
			// remaining 0.333.
			mLineGroupLayer.setHeightPercent(0.667f);
			mChartView.addLayer(mLineGroupLayer);

		}
	}

	/**
	 * 更新现价、均价、时间
	 */
	private void updatePriceAndTime(String time, float val, float avgPrice) {
		mTimeText.setText("时间:" + DateUtils.formatMinute(time));
		// Both values are printed with Float.toString rather than mCurrFormat, so 10.5f shows as
		// "10.5".
		mCloseText.setText(" 现价:" + val);
		mAvgText.setText(" 均价:" + avgPrice);
		if (val > mLastPrice) {
			mCloseText.setTextColor(0xffD80F0F);
		} else if (val < mLastPrice) {
			mCloseText.setTextColor(0xff0D891D);
		} else {
			mCloseText.setTextColor(0xff8A8A8A);
		}
		if (avgPrice > mLastPrice) {
			mAvgText.setTextColor(0xffD80F0F);
		} else if (avgPrice < mLastPrice) {
			mAvgText.setTextColor(0xff0D891D);
		} else {
			mAvgText.setTextColor(0xff8A8A8A);
		}
	}

	/**
	 * Truncates toward zero before formatting, so 1234.9 becomes 1234.
	 */
	private void updateCurrVolume(float volume) {
		long vol = Double.valueOf(volume).longValue();
		mVolumeText.setText("现量:" + DataUtils.formatAmount(vol));
	}

	/**
	 * 创建分时成交量窗口
	 */
	private void createVolumeLayer() {
		if (mVolumeGroupLayer == null) {
			mVolumeTextLayer = new TextLayer();
			mVolumeText = new TextLayer.TextAtom("现量:--", Color.BLACK);
			mVolumeTextLayer.addText(mVolumeText);
			mVolumeTextLayer.setTextSize(FontUtils.sp2px(getContext(), 12));
			mVolumeTextLayer.setAlign(Paint.Align.LEFT);
			mChartView.addLayer(mVolumeTextLayer);
			// Y轴坐标
			mAxisVolumeLayer = new YAxisLayer();
			// isHD chooses between five and three volume axis labels.
			mAxisVolumeLayer.setAxisCount(isHD() ? 5 : 3);
			mAxisVolumeLayer.setMaxValue(0);
			mAxisVolumeLayer.setMinValue(0);
			mAxisVolumeLayer.setAlign(Paint.Align.RIGHT);
			mAxisVolumeLayer.setMinWidthString("10.00亿");
			mAxisVolumeLayer.setTextSize(FontUtils.sp2px(getContext(), mTextSize));
			final DecimalFormat format = new DecimalFormat("0.00");
			mAxisVolumeLayer.setOnFormatDataListener(new YAxisLayer.OnFormatDataListener() {
				@Override
				public String onFormatData(float val) {
					// Values above 1,000,000 are divided by 100,000,000 with the 亿 suffix
					// (5,000,000 gives "0.05亿"); values above 10,000 are divided by 10,000 with 万
					// (50,000 gives "5.00万"); smaller ones print plainly, such as "123.00".
					return val > 1000000 ? new StringBuilder(String.valueOf(format.format(val / 100000000))).append("亿").toString() : val > 10000 ? new StringBuilder(String.valueOf(format.format(val / 10000))).append("万").toString() : format.format(val);
				}
			});
			mVolumeLayer = new ColumnarLayer();
			mVolumeLayer.setMaxCount(240);
			mVolumeLayer.setColumnarWidth(FontUtils.dip2px(getContext(), 1));
			mVolumeLayer.setOnDrawingListener(new ChartLayer.OnDrawingListener() {
				@Override
				public void onDrawing(Paint paint, int pos) {
					// Each column is coloured by comparing that minute's price with the previous
					// minute's price. The first column has no predecessor, so it is compared with
					// the previous close.
					float val = mLineLayer.getValue(pos);
					if (pos == 0) {
						if (val > mLastPrice) {
							paint.setColor(0xffD80F0F);
						} else if (val < mLastPrice) {
							paint.setColor(0xff0D891D);
						} else {
							paint.setColor(0xff8A8A8A);
						}
					} else {
						float lastVal = mLineLayer.getValue(pos - 1);
						if (val > lastVal) {
							paint.setColor(0xffD80F0F);
						} else if (val < lastVal) {
							paint.setColor(0xff0D891D);
						} else {
							paint.setColor(0xff8A8A8A);
						}
					}
				}
			});
			mVolumeGroupLayer = new GroupLayer();
			mVolumeGroupLayer.setLeftLayer(mAxisVolumeLayer);
			mVolumeGroupLayer.setRightLayer(mVolumeLayer);
			mVolumeGroupLayer.setHeightPercent(0.333f);
			mChartView.addLayer(mVolumeGroupLayer);
		}
	}

	/**
	 * 初始化默认值
	 */
	protected void initData() {
		mLineColor = getContext().getResources().getColor(R.color.line_minute);
	}

	/**
	 * 设置参数信息
	 */
	public void receiveData(Bundle bundle) {
		// A missing key or a null bundle leaves mGoodsId unchanged.
		if (bundle != null && bundle.containsKey(EXTRA_KEY_GOODSID)) {
			mGoodsId = bundle.getInt(EXTRA_KEY_GOODSID);
		}
	}

	@Override
	protected void onNewIntent(PageIntent intent) {
		// The Bundle must hold "LC" and every price and amount key as numeric strings. A missing
		// key or a non-numeric value makes the parse throw.
		if (intent == null || intent.getArguments() == null) {
			return;
		}
		Bundle bundle = intent.getArguments();
		String lcPrice = bundle.getString("LC");
		float price = Float.parseFloat(lcPrice);
		for (int i = 0; i < TAG_PRICE_VALS.length; i++) {
			KVTextLayer.KVTextAtom tv = mLstViewHolders.get(i);
			String strPrice = bundle.getString(TAG_PRICE_VALS[i]);
			Float p = Float.parseFloat(strPrice);
			// A zero price marks an empty level, shown as "--" in the equal colour; its amount is
			// still written.
			if (p == 0) {
				tv.setLabelColor(0xff8A8A8A);
				tv.setLabel("--");
			} else {
				// Level prices are coloured against the bundle's own "LC" value, not against
				// mLastPrice.
				if (p > price) {
					tv.setLabelColor(0xffD80F0F);
				} else if (p < price) {
					tv.setLabelColor(0xff0D891D);
				} else {
					tv.setLabelColor(0xff8A8A8A);
				}
				tv.setLabel(strPrice);
			}
			String strAmount = bundle.getString(TAG_AMOUNT_VALS[i]);
			Long amount = Long.parseLong(strAmount);
			tv.setText(DataUtils.formatAmount(amount, isHD()));
		}
		mCvMMP.postInvalidate();
	}

	/**
	 * When hosted inside another PageImpl, the progress indicator belongs to that parent page.
	 */
	public void showProgress() {
		if (getParent() instanceof PageImpl) {
			PageImpl page = (PageImpl) getParent();
			page.showProgress();
		} else {
			super.showProgress();
		}
	}

	public void dismissProgress() {
		if (getParent() instanceof PageImpl) {
			PageImpl page = (PageImpl) getParent();
			page.dismissProgress();
		} else {
			super.dismissProgress();
		}
	}

	/**
	 * Keeps mLstData contiguous: an existing index is overwritten, exactly size appends, and
	 * anything else is dropped. With size 5, index 4 overwrites, 5 appends and 7 is ignored.
	 */
	public void setDataValue(int index, Map<String, String> map) {
		if (index >= 0 && index <= mLstData.size() - 1) {
			mLstData.set(index, map);
		} else if (index == mLstData.size()) {
			mLstData.add(map);
		}
	}

	protected void updateFromQuote(QuotePackageImpl pkg) {
		if (pkg.getErrCode() != 0) {
			showTip(pkg.getErrMsg());
		} else if (pkg instanceof MinutePackage) {
			List<Map<String, String>> data = pkg.getResponseData();
			if (data.size() > 0) {
				MinutePackage minPkg = (MinutePackage) pkg;
				String lastPrice = minPkg.getLastPrice();
				// Counts the digits after the point: "12.345" gives 6-2-1=3 and selects the
				// three-decimal format. "12.34" gives 2, and "12" (indexOf -1) gives 2 as well.
				int pIdx = lastPrice.indexOf(".");
				int decimalLen = lastPrice.length() - pIdx - 1;
				if (decimalLen == 3) {
					mCurrFormat = mFormat3Decimal;
				} else {
					mCurrFormat = mFormat2Decimal;
				}
				mLastPrice = Float.parseFloat(lastPrice);
				int startIndex = 0;
				int from = 0;
				// Finds the last stored minute's time in the new batch. If found, writing starts
				// from that batch entry at the last stored index, so that minute is overwritten
				// and later ones appended. Otherwise the whole batch is appended after the stored
				// data. Example: 10 stored, last time at batch index 0, so the writes go to
				// indexes 9, 10 and so on.
				if (mLstData.size() > 0) {
					String t = mLstData.get(mLstData.size() - 1).get("T");
					for (int i = 0; i < data.size(); i++) {
						Map<String, String> map = data.get(i);
						String t1 = map.get("T");
						if (t.equals(t1)) {
							startIndex = i;
							from = mLstData.size() - 1;
							break;
						} else if (i == data.size() - 1) {
							startIndex = 0;
							from = mLstData.size();
						}
					}
				}
				int index = 0;
				for (int i = startIndex; i < data.size(); i++) {
					Map<String, String> map = data.get(i);
					float val = Float.parseFloat(map.get("C"));
					float vol = Float.parseFloat(map.get("V"));
					String s = map.get("T");
					float avgPrice = Float.parseFloat(map.get("AP"));
					// The same index goes to all three series and to mLstData, keeping them
					// parallel for the touch listener.
					mLineLayer.setValue(index + from, val);
					mVolumeLayer.setValue(index + from, new ColumnarLayer.ColumnarAtom(vol));
					mAvgLayer.setValue(index + from, avgPrice);
					setDataValue(index + from, map);
					index++;
				}
				// 价格坐标以昨收为中心上下对称
				float maxVal = 0f;
				float minVal = 0f;
				// If no range comes back, both bounds stay 0, the offset becomes the absolute
				// previous close, and the axis spans 0 to twice the previous close.
				float[] minAndMaxVal = mStackLayer.calMinAndMaxValue();
				if (minAndMaxVal != null) {
					maxVal = minAndMaxVal[1];
					minVal = minAndMaxVal[0];
				}
				float offsetVal = 0f;
				if (Math.abs(maxVal - mLastPrice) > Math.abs(minVal - mLastPrice)) {
					offsetVal = Math.abs(maxVal - mLastPrice);
				} else {
					offsetVal = Math.abs(minVal - mLastPrice);
				}
				maxVal = mLastPrice + offsetVal;
				minVal = mLastPrice - offsetVal;
				mAxisLineLayer.setMaxValue(maxVal);
				mAxisLineLayer.setMinValue(minVal);
				mLineLayer.setMaxValue(maxVal);
				mLineLayer.setMinValue(minVal);
				mAvgLayer.setMaxValue(maxVal);
				mAvgLayer.setMinValue(minVal);
				// 计算成交量最大最小值，并设置
				float[] volMinAndMaxVal = mVolumeLayer.calMinAndMaxValue();
				if (volMinAndMaxVal != null) {
					mAxisVolumeLayer.setMaxValue(volMinAndMaxVal[1]);
					mAxisVolumeLayer.setMinValue(volMinAndMaxVal[0]);
				}
				// 更新成交量
				updateCurrVolume(mVolumeLayer.getLastValue().mClose);
				String time = mLstData.get(mLstData.size() - 1).get("T");
				// 更新最新价、均价、时间
				updatePriceAndTime(time, mLineLayer.getLastValue(), mAvgLayer.getLastValue());
				// 重绘图表
				mChartView.forceAdjustLayers();
				mChartView.postInvalidate();
			}
		} else if (pkg instanceof TickPackage) {
			// Rewrites each "T" in place, parsing it with FORMATTER_HHmmss and storing the
			// FORMATTER_HH_mm output. A time that fails to parse is kept as received and its stack
			// trace is printed.
			List<Map<String, String>> data = pkg.getResponseData();
			for (int i = 0; i < data.size(); i++) {
				Map<String, String> map = data.get(i);
				String t = map.get("T");
				String s = map.get("PT");
				String s1 = map.get("C");
				String s2 = map.get("V");
				Date date;
				try {
					date = DateUtils.FORMATTER_HHmmss.parse(t);
					map.put("T", DateUtils.FORMATTER_HH_mm.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// Each tick package replaces the whole trade list rather than merging into it.
			mLstTickData.clear();
			mLstTickData.addAll(data);
			// Row i shows trade i, and rows beyond the received count are blanked.
			for (int i = 0; i < mLstTickHolders.size(); i++) {
				KVTextLayer.KVTextAtom tv = mLstTickHolders.get(i);
				if (mLstTickData.size() - 1 >= i) {
					Map<String, String> map = mLstTickData.get(i);
					String price = map.get("C");
					String time = map.get("T");
					float p = Float.parseFloat(price);
					// Trade prices are coloured against the previous close from the latest minute
					// package.
					if (p > mLastPrice) {
						tv.setLabelColor(0xffD80F0F);
					} else if (p < mLastPrice) {
						tv.setLabelColor(0xff0D891D);
					} else {
						tv.setLabelColor(0xff8A8A8A);
					}
					tv.setExLabel(new StringBuilder(String.valueOf(time)).append(" ").toString());
					tv.setLabel(price);
					long amount = Long.parseLong(map.get("V"));
					tv.setTextColor(getContext().getResources().getColor(R.color.txt_volume));
					tv.setText(DataUtils.formatAmount(amount, isHD()));
				} else {
					tv.setExLabel("");
					tv.setText("");
					tv.setLabel("");
				}
			}
			// The layer's empty-list text is switched on only when the package held no trades.
			mTickLayer.showEmptyString(mLstTickData.size() == 0);
			mCvMMP.postInvalidate();
		}
	}

	/**
	 * A list adapter that also colours the price view against mLastPrice and formats the "V"
	 * field. Each row's "C" and "V" values must be numeric strings.
	 */
	class TickAdapter extends SimpleAdapter {
		public TickAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			Map<String, String> map = (Map<String, String>) getItem(position);
			String price = map.get("C");
			float p = Float.parseFloat(price);
			TextView tvPrice = (TextView) view.findViewById(R.id.item_tv_price);
			if (p > mLastPrice) {
				tvPrice.setTextColor(0xffD80F0F);
			} else if (p < mLastPrice) {
				tvPrice.setTextColor(0xff0D891D);
			} else {
				tvPrice.setTextColor(0xff8A8A8A);
			}
			TextView tvVolumn = (TextView) view.findViewById(R.id.item_tv_volumn);
			String volumn = map.get("V");
			long amount = Long.parseLong(volumn);
			tvVolumn.setText(DataUtils.formatAmount(amount, isHD()));
			return view;
		}
	}

	protected void onPageResume() {
		super.onPageResume();
	}

	@Override
	protected void onPageResult(int requestCode, int resultCode, Bundle data) {
		super.onPageResult(requestCode, resultCode, data);
		// Only result code 1000 acts: request code 3 leads to gotoBuy and 4 to gotoSell, both with
		// the current goods code and mCurrPrice.
		if (resultCode == 1000) {
			if (requestCode == 3) {
				gotoBuy(Goods.getGoodsCodeByGoodsId(mGoodsId), mCurrPrice);
			} else if (requestCode == 4) {
				gotoSell(Goods.getGoodsCodeByGoodsId(mGoodsId), mCurrPrice);
			}
		}
	}

	/**
	 * Minute data is always requested, while the tick request also depends on the selected toolbar
	 * item.
	 */
	public void requestData() {
		requestMinute();
		requestTick();
	}

	/**
	 * 请求分时图
	 */
	private void requestMinute() {
		if (mGoodsId != 0) {
			if (mQuoteArea != null) {
				// The quote area is hidden for ids where QuoteUtils.IsZS is true; visibility is
				// set only when it differs.
				if (QuoteUtils.IsZS(mGoodsId)) {
					if (mQuoteArea.getVisibility() != View.GONE) {
						mQuoteArea.setVisibility(View.GONE);
					}
				} else {
					if (mQuoteArea.getVisibility() != View.VISIBLE) {
						mQuoteArea.setVisibility(View.VISIBLE);
					}
				}
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("Codes", String.valueOf(mGoodsId));
			// After the first load the request starts at the last stored index so that minute is
			// fetched again. With 30 stored minutes it asks for 29..239, and the merge in
			// updateFromQuote overwrites index 29.
			if (mLstData.size() == 0) {
				map.put("start", "0");
			} else {
				map.put("start", String.valueOf(mLstData.size() - 1));
			}
			map.put("end", "239");
			requestQuote((short) 9830, map);
		}
	}

	/**
	 * 请求明细图
	 */
	private void requestTick() {
		// Skipped while the five-level table is selected or no goods id is set.
		if (mToolBar.getCurrentItem() != 0 && mGoodsId != 0) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Codes", String.valueOf(mGoodsId));
			map.put("from", "0");
			map.put("to", String.valueOf(LINE_TICK));
			requestQuote((short) 9840, map);
		}
	}

	/**
	 * 设置当前接收的商品ID
	 */
	public void setGoodsId(int goodsId) {
		// Resets only when switching from one non-zero id to a different one; the first assignment
		// keeps existing state.
		if (mGoodsId != goodsId && mGoodsId != 0) {
			reset();
		}
		mGoodsId = goodsId;
	}

	/**
	 * 重置分时图属性
	 */
	public void reset() {
		mLstData.clear();
		mLstTickData.clear();
		if (mLineLayer != null) {
			mLineLayer.clear();
		}
		if (mAvgLayer != null) {
			mAvgLayer.clear();
		}
		if (mVolumeLayer != null) {
			mVolumeLayer.clear();
		}
		if (mAxisVolumeLayer != null) {
			mAxisVolumeLayer.setMaxValue(0);
			mAxisVolumeLayer.setMinValue(0);
		}
		if (mAxisLineLayer != null) {
			mAxisLineLayer.setMaxValue(0);
			mAxisLineLayer.setMinValue(0);
		}
		if (mTimeText != null) {
			mTimeText.setText("时间:--");
		}
		if (mCloseText != null) {
			mCloseText.setText(" 现价:--");
		}
		if (mAvgText != null) {
			mAvgText.setText(" 均价:--");
		}
		if (mVolumeText != null) {
			mVolumeText.setText("现量:--");
		}
		// Bid/ask rows get "--" text and labels, but their price colours and level labels stay as
		// they were.
		for (int i = 0; i < mLstViewHolders.size(); i++) {
			mLstViewHolders.get(i).setText("--");
			mLstViewHolders.get(i).setLabel("--");
		}
		for (int i = 0; i < mLstTickHolders.size(); i++) {
			mLstTickHolders.get(i).setText("--");
			mLstTickHolders.get(i).setLabel("--");
			mLstTickHolders.get(i).setExLabel("--");
		}
		// The chart is redrawn only once it has been laid out.
		if (mChartView.hasLayouted()) {
			mChartView.forceAdjustLayers();
			mChartView.postInvalidate();
		}
	}
}
