/*
 * Shows this month's mobile and Wi-Fi traffic as two bar charts, each paired with a right-aligned
 * value axis, plus a running total under each. initPage works out the date range from the first of
 * the month to today, builds both chart layer groups and finds the views. initData then reads one
 * stored counter per date key for each network, adds a column per key and sizes the axis from the
 * columns' min and max. The title bar's clear item asks for confirmation, then resetTraffic zeroes
 * the stored counters and the charts.
 */
package cn.branovel.page.mine;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import cn.branovel.R;
import cn.branovel.page.PageImpl;
import cn.branovel.page.utils.DataUtils;
import cn.branovel.page.utils.DateUtils;
import cn.branovel.page.utils.FontUtils;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.chart.ChartView;
import com.gallenia.libs.chart.layers.ChartLayer;
import com.gallenia.libs.chart.layers.ColumnarLayer;
import com.gallenia.libs.chart.layers.GroupLayer;
import com.gallenia.libs.chart.layers.YAxisLayer;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
* @Description: 流量统计页面
*/
public class TrafficPage extends PageImpl {

	/**
	 * 移动流量组
	 */
	private ChartView mCvMobile = null;
	private GroupLayer mGroupMobile = null;
	private YAxisLayer mMobileAxis = null;
	private ColumnarLayer mMobileColumnar = null;
	
	/**
	 * WIFI流量组
	 */
	private ChartView mCvWifi = null;
	private GroupLayer mGroupWifi = null;
	private YAxisLayer mWifiAxis = null;
	private ColumnarLayer mWifiColumnar = null;
	
	/**
	 * Text size is in sp and column width in dp; both are converted to pixels when the layers are
	 * built.
	 */
	private int TEXTSIZE = 12;
	private int COLUMN_WIDTH = 5;
	private int AXIS_COUNT = 5;
	
	/**
	 * Field-level fixed-decimal formatter, kept with the page's other chart settings.
	 */
	DecimalFormat format = new DecimalFormat("0.00");
	
	private long mTotalMobile = 0;
	private long mTotalWifi = 0;
	private TextView mTvTotalMobile = null;
	private TextView mTvTotalWifi = null;
	
	/**
	 * Start and end dates parsed from DateUtils.FORMATTER_DATE output, so each integer between
	 * them is a key prefix for the stored counters.
	 */
	private int mStartDate = 0;
	private int mEndDate = 0;
	
	private TextView mTvSection = null;
	
	@Override
	protected void initPage() {
		setContentView(R.layout.layout_trafficpage);

		// The same Calendar is read for today first and then moved to day 1, so the end values
		// must be formatted before cal.set changes it.
		Calendar cal = Calendar.getInstance();
		String endTimeCn = DateUtils.FORMATTER_DATE_CN.format(cal.getTime());
		String endTime = DateUtils.FORMATTER_DATE.format(cal.getTime());
		
		cal.set(Calendar.DATE, 1);
		String startTimeCn = DateUtils.FORMATTER_DATE_CN.format(cal.getTime());
		String startTime = DateUtils.FORMATTER_DATE.format(cal.getTime());
		
		mStartDate = Integer.parseInt(startTime);
		mEndDate = Integer.parseInt(endTime);
		
		mTvSection = (TextView)findViewById(R.id.trafficpage_tv_section);
		if(mTvSection!=null){
			mTvSection.setText(startTimeCn+"-"+endTimeCn);
		}
		
		// Each chart's layers are built only if its view exists in the layout.
		mCvMobile = (ChartView)findViewById(R.id.trafficpage_cv_mobile);
		if(mCvMobile!=null){
			createMobileLayer();
		}
		
		mCvWifi = (ChartView)findViewById(R.id.trafficpage_cv_wifi);
		if(mCvWifi!=null){
			createWifiLayer();
		}
		
		mTvTotalMobile = (TextView)findViewById(R.id.trafficpage_tv_totalmobile);
		
		mTvTotalWifi = (TextView)findViewById(R.id.trafficpage_tv_totalwifi);
		
		bindBar(R.id.mainpage_titlebar);
	}

	@Override
	protected void initData() {

		// The total is reset before summing, but columns are appended to the existing layer, not
		// cleared here.
		mTotalMobile = 0;
		
		// Reads one counter per integer from start to end, e.g. start S and end S+4 read keys
		// S_mobile through (S+4)_mobile, adding five columns; a missing key counts as 0.
		for(int i=mStartDate; i<=mEndDate; i++){
			long oneValue = getDBHelper().getLong(i+"_mobile", 0);
			mTotalMobile += oneValue;
			mMobileColumnar.addValue(new ColumnarLayer.ColumnarAtom(oneValue));
		}
		
		mTvTotalMobile.setText("本月累计消耗:"+DataUtils.formatTraffic(mTotalMobile));
		
		// The axis range follows the data; if the layer returns null, the axis keeps its earlier
		// range, 0 to 0 after creation.
		float[] yKlineMinMax = mMobileColumnar.calMinAndMaxValue();
		if(yKlineMinMax!=null){
			mMobileAxis.setMinValue(yKlineMinMax[0]);
			mMobileAxis.setMaxValue(yKlineMinMax[1]);
		}
			
		// Layers are re-laid-out after the range changes, and postInvalidate asks for a redraw
		// without needing the UI thread.
		mCvMobile.forceAdjustLayers();
		mCvMobile.postInvalidate();
		
		mTotalWifi = 0;
		
		// Same steps as the mobile chart, using the _wifi keys.
		for(int i=mStartDate; i<=mEndDate; i++){
			long oneValue = getDBHelper().getLong(i+"_wifi", 0);
			mTotalWifi += oneValue;
			mWifiColumnar.addValue(new ColumnarLayer.ColumnarAtom(oneValue));
		}
		
		mTvTotalWifi.setText("本月累计消耗:"+DataUtils.formatTraffic(mTotalWifi));
		
		yKlineMinMax = mWifiColumnar.calMinAndMaxValue();
		if(yKlineMinMax!=null){
			mWifiAxis.setMaxValue(yKlineMinMax[1]);
			mWifiAxis.setMinValue(yKlineMinMax[0]);
		}
			
		mCvWifi.forceAdjustLayers();
		mCvWifi.postInvalidate();
	}

	@Override
	protected void onPageResume() {
		super.onPageResume();
	}

	private void createMobileLayer(){
		// Building the layers only when the group is null keeps a second call from adding a
		// duplicate group to the chart.
		if(mGroupMobile==null){
			mMobileAxis = new YAxisLayer();
			mMobileAxis.setAxisCount(AXIS_COUNT);
			mMobileAxis.setMaxValue(0);
			mMobileAxis.setMinValue(0);
			mMobileAxis.setAlign(Paint.Align.RIGHT);
			// Sample label used to reserve the axis's minimum width.
			mMobileAxis.setMinWidthString("10.0M");
			mMobileAxis.setTextSize(FontUtils.sp2px(getContext(), TEXTSIZE));
			mMobileAxis.setColor(getResources().getColor(R.color.txt_gray));
			// Axis labels go through the same traffic formatter as the totals.
			mMobileAxis.setOnFormatDataListener(new YAxisLayer.OnFormatDataListener() {
				@Override
				public String onFormatData(float data) {
					return DataUtils.formatTraffic(data);
				}
			});
			
			mMobileColumnar = new ColumnarLayer();
			// Up to 31 columns, the most days a month has.
			mMobileColumnar.setMaxCount(31);
			mMobileColumnar.setColor(0xFF0D891D);
			// With AXIS_COUNT of 5 this passes 3.
			mMobileColumnar.showHGrid(AXIS_COUNT-2);
			mMobileColumnar.setColumnarWidth(FontUtils.dip2px(getContext(), COLUMN_WIDTH));
			mMobileColumnar.setOnDrawingListener(new ChartLayer.OnDrawingListener(){
				@Override
				public void onDrawing(Paint paint, int position) {
				}
			});
			
			// The axis sits on the left and the columns on the right of one group that takes the
			// chart's full height.
			mGroupMobile = new GroupLayer();
			mGroupMobile.setLeftLayer(mMobileAxis);
			mGroupMobile.setRightLayer(mMobileColumnar);
			mGroupMobile.setHeightPercent(1);
			
			mCvMobile.addLayer(mGroupMobile);
		}
	}
	
	private void createWifiLayer(){
		// Mirror of createMobileLayer for the Wi-Fi chart, with the same settings and colour.
		if(mGroupWifi==null){
			mWifiAxis = new YAxisLayer();
			mWifiAxis.setAxisCount(AXIS_COUNT);
			mWifiAxis.setMaxValue(0);
			mWifiAxis.setMinValue(0);
			mWifiAxis.setAlign(Paint.Align.RIGHT);
			mWifiAxis.setMinWidthString("10.0M");
			mWifiAxis.setTextSize(FontUtils.sp2px(getContext(), TEXTSIZE));
			mWifiAxis.setColor(getResources().getColor(R.color.txt_gray));
			mWifiAxis.setOnFormatDataListener(new YAxisLayer.OnFormatDataListener() {
				@Override
				public String onFormatData(float data) {
					return DataUtils.formatTraffic(data);
				}
			});
			
			mWifiColumnar = new ColumnarLayer();
			mWifiColumnar.setMaxCount(31);
			mWifiColumnar.setColor(0xFF0D891D);
			mWifiColumnar.showHGrid(AXIS_COUNT-2);
			mWifiColumnar.setColumnarWidth(FontUtils.dip2px(getContext(), COLUMN_WIDTH));
			mWifiColumnar.setOnDrawingListener(new ChartLayer.OnDrawingListener(){
				@Override
				public void onDrawing(Paint paint, int position) {
				}
			});
			
			mGroupWifi = new GroupLayer();
			mGroupWifi.setLeftLayer(mWifiAxis);
			mGroupWifi.setRightLayer(mWifiColumnar);
			mGroupWifi.setHeightPercent(1);
			
			mCvWifi.addLayer(mGroupWifi);
		}
	}
	
	/**
	 * The range is worked out again from the current date via DateUtils.getCurrentDate, not from
	 * the fields set in initPage.
	 */
	private void resetTraffic(){
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DATE, 1);
		String startTime = DateUtils.FORMATTER_DATE.format(cal.getTime());
		
		String endTime = DateUtils.getCurrentDate();
		
		int iStartDate = Integer.parseInt(startTime);
		int iEndDate = Integer.parseInt(endTime);
		
		// Writes 0 under both the _wifi and _mobile key for every integer in the range.
		for(int i=iStartDate; i<=iEndDate; i++){
			getDBHelper().setLong(i+"_wifi", 0);
			getDBHelper().setLong(i+"_mobile", 0); 
		}
		
		// After clearing columns and zeroing the axis, each chart is re-laid-out and redrawn so
		// the empty state shows at once.
		mMobileColumnar.clear();
		mMobileAxis.setMaxValue(0);
		mMobileAxis.setMinValue(0);
		mTotalMobile = 0;
			
		mCvMobile.forceAdjustLayers();
		mCvMobile.postInvalidate();
		
		mWifiColumnar.clear();
		mWifiAxis.setMaxValue(0);
		mWifiAxis.setMinValue(0);
		mTotalWifi = 0;
			
		mCvWifi.forceAdjustLayers();
		mCvWifi.postInvalidate();
		
		mTvTotalWifi.setText("本月累计消耗:"+DataUtils.formatTraffic(mTotalWifi));
		mTvTotalMobile.setText("本月累计消耗:"+DataUtils.formatTraffic(mTotalMobile));
	}

	@Override
	public void onPageBarMenuItemSelected(int id, BarMenuItem menuitem) {
		// Item 0 is the back button and item 2 the clear button, both created in
		// onCreatePageBarMenu; the title item 1 does nothing.
		if(menuitem.getItemId() == 0){
			finish();
		}else if(menuitem.getItemId() == 2){
			showConfirm("温馨提示", "所有流量统计数据将被清空，且无法找回。确定要清空吗？", new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					resetTraffic();
				}
			});
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int id, BarMenu menu) {
		// Each item's tag sets its slot on the title bar.
		BarMenuImgItem menuitem = new BarMenuImgItem(0, R.drawable.btn_back);
		menuitem.setTag(TitleBar.Position.LEFT);
		menu.addItem(menuitem);
		
		BarMenuTextItem titleItem = new BarMenuTextItem(1, "流量统计");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);
		
		BarMenuTextItem rightItem = new BarMenuTextItem(2, " 清空 ");
		rightItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(rightItem);
		
		return true;
	}

}
