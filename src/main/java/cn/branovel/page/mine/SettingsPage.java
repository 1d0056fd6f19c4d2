/*
 * Settings screen that loads two preferences (refresh interval and quote period) from the page's
 * DB helper, mirrors them into static DataModule fields, and writes them back when the user
 * changes them. It also shows mobile and Wi-Fi traffic totals for the current month. initPage
 * builds the views and listeners, initData fixes the date bounds, and onPageResume sums stored
 * per-day traffic between those bounds. The title bar's back item closes the page, and tapping
 * either traffic row opens TrafficPage inside mainpage_content.
 */
package cn.branovel.page.mine;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.branovel.R;
import cn.branovel.data.DataModule;
import cn.branovel.page.PageImpl;
import cn.branovel.page.utils.DataUtils;
import cn.branovel.page.utils.DateUtils;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.page.PageIntent;

import java.util.Calendar;

public class SettingsPage extends PageImpl implements View.OnClickListener{
	private SeekBar mSeekBar = null;
	private TextView mTvRefreshTime = null;
	private RadioGroup mRgQuoteStyle = null;
	private TextView mTvTrafficMobile = null;
	private TextView mTvTrafficWifi = null;
	private int mStartDate = 0;
	private int mEndDate = 0;

	protected void initPage() {
		setContentView(R.layout.layout_settingspage);
		
		// Takes the stored value, or keeps the current global value if nothing has been stored
		// yet.
		DataModule.G_REFRESHTIME = getDBHelper().getInt("key_refreshtime", DataModule.G_REFRESHTIME);
		mSeekBar = (SeekBar) this.findViewById(R.id.settingspage_sb_refreshtime);
		if (mSeekBar != null) {
			// Progress 0..24 maps to 6..30 seconds. For example, a stored 10 gives progress 4.
			mSeekBar.setMax(24);
			int pos = DataModule.G_REFRESHTIME - 6;
			mSeekBar.setProgress(pos);
			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Saves only when the drag ends, while onProgressChanged updates the global
					// value on every step.
					getDBHelper().setInt("key_refreshtime", DataModule.G_REFRESHTIME);
				}
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					DataModule.G_REFRESHTIME = progress + 6;
					// Uses mTvRefreshTime, which is looked up only after this listener is
					// attached.
					mTvRefreshTime.setText(DataModule.G_REFRESHTIME + "秒");
				}
			});
		}
		mTvRefreshTime = (TextView) this.findViewById(R.id.settingspage_tv_refreshtime);
		if (mTvRefreshTime != null) {
			mTvRefreshTime.setText(DataModule.G_REFRESHTIME + "秒");
		}
		
		mRgQuoteStyle = (RadioGroup) this.findViewById(R.id.settingspage_rg_quotestyle);
		if (mRgQuoteStyle != null) {
			DataModule.G_QUOTE_PERIOD = getDBHelper().getInt("key_quote_period", DataModule.G_QUOTE_PERIOD);
			// A value of 0 checks the minute button, and any other value checks the kline button.
			if (DataModule.G_QUOTE_PERIOD == 0) {
				mRgQuoteStyle.check(R.id.settingspage_quote_minute);
			} else {
				mRgQuoteStyle.check(R.id.settingspage_quote_kline);
			}
			mRgQuoteStyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.settingspage_quote_minute) {
						DataModule.G_QUOTE_PERIOD = 0;
					} else if (checkedId == R.id.settingspage_quote_kline) {
						DataModule.G_QUOTE_PERIOD = 1;
					}
					// Saves on every check change. An id other than the two buttons leaves the
					// period unchanged but still writes it.
					getDBHelper().setInt("key_quote_period", DataModule.G_QUOTE_PERIOD);
				}
			});
		}
		
		LinearLayout mobileView = (LinearLayout) findViewById(R.id.settingspage_traffic_mobile);
		if (mobileView != null) {
			mobileView.setOnClickListener(this);
		}
		LinearLayout wifiView = (LinearLayout) findViewById(R.id.settingspage_traffic_wifi);
		if (wifiView != null) {
			wifiView.setOnClickListener(this);
		}
		mTvTrafficMobile = (TextView) findViewById(R.id.settingspage_tv_trafficmobile);
		mTvTrafficWifi = (TextView) findViewById(R.id.settingspage_tv_trafficwifi);
		
		
		bindBar(R.id.mainpage_titlebar);
	}
	
	/**
	 * The end bound is today and the start bound is the first day of the same month. Both are
	 * formatted with DateUtils.FORMATTER_DATE and parsed as int keys for onPageResume.
	 */
	protected void initData() {
		Calendar calendar = Calendar.getInstance();
		String date1 = DateUtils.FORMATTER_DATE.format(calendar.getTime());
		
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		String date2 = DateUtils.FORMATTER_DATE.format(calendar.getTime());
		
		mStartDate = Integer.parseInt(date2);
		mEndDate = Integer.parseInt(date1);
	}
	
	protected void onPageResume() {
		super.onPageResume();
		
		long totalMobileTraffic = 0;
		long totalWifiTraffic = 0;
		// Visits every integer from start to end. It reads "<key>_mobile" and "<key>_wifi", and a
		// missing key adds 0.
		for (int key = mStartDate; key <= mEndDate; key++) {
			totalMobileTraffic += getDBHelper().getLong(key + "_mobile", 0);
			totalWifiTraffic += getDBHelper().getLong(key + "_wifi", 0);
		}
		mTvTrafficMobile.setText(DataUtils.formatTraffic(totalMobileTraffic));
		mTvTrafficWifi.setText(DataUtils.formatTraffic(totalWifiTraffic));
	}
	
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		// Id 0 is the back image added in onCreatePageBarMenu. The title text (id 1) does nothing
		// here.
		if (menuitem.getItemId() == 0) {
			finish();
		}
	}

	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		BarMenuImgItem item = new BarMenuImgItem(0, R.drawable.btn_back);
		item.setTag(TitleBar.Position.LEFT);
		menu.addItem(item);
		
		BarMenuTextItem item2 = new BarMenuTextItem(1, "设置");
		item2.setTag(TitleBar.Position.CENTER);
		item2.setTextSize(18);
		menu.addItem(item2);
		return true;
	}

	public void onClick(View v) {
		int id = v.getId();
		// Both traffic rows open the same TrafficPage.
		if (id == R.id.settingspage_traffic_mobile || id == R.id.settingspage_traffic_wifi) {
			PageIntent intent = new PageIntent(this, TrafficPage.class);
			this.startPage(R.id.mainpage_content, intent);
		}
	}
}
