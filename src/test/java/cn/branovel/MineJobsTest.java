/*
 * Robolectric tests cover the app's 我 tab: the accounts list, the login header and logout,
 * refresh-time and quote-period settings, traffic counting, the hot line, the about page, feedback
 * and account opening. mine clears the DataModule singleton and its static refresh settings before
 * each launch, because statics outlive a test. It then opens 我, and openBehindLogin passes the
 * phone check, login and the gesture page as needed. Tests read the app's global store through
 * db() to see what pages saved, and read started intents and web views through Robolectric
 * shadows.
 */
package cn.branovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import cn.branovel.data.DataModule;
import cn.branovel.page.CheckPage;
import cn.branovel.page.LoginPage;
import cn.branovel.page.mine.AboutPage;
import cn.branovel.page.mine.FeedbackWebPage;
import cn.branovel.page.mine.MyAccountsPage;
import cn.branovel.page.mine.PwdPage;
import cn.branovel.page.mine.SettingsPage;
import cn.branovel.page.mine.TrafficPage;
import cn.branovel.page.quote.QuoteHome;

import com.gallenia.libs.bar.Bar;
import com.gallenia.libs.db.GlobalDBHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.Trade;

@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
	/**
	 * Number entered at the phone check and expected back in the header after login.
	 */
	private static final String PHONE = "13912345678";

	/**
	 * A new helper on each call, over the same global store the app uses.
	 */
	private static GlobalDBHelper db() {
		return new GlobalDBHelper(RuntimeEnvironment.getApplication(), "shzq_db_global");
	}

	/** Launches the app as a fresh install would (statics outlive a test) and opens the 我 tab. */
	private static SecurityHome mine() throws Exception {
		db().setBoolean("key_is_first_use", false);
		// The singleton field is nulled by reflection so the next getInstance builds a fresh one.
		// The refresh-time and quote-period statics are reset as well, since they would otherwise
		// carry the previous test's settings.
		java.lang.reflect.Field one = DataModule.class.getDeclaredField("mInstance");
		one.setAccessible(true);
		one.set(null, null);
		DataModule.getInstance().reset();
		DataModule.G_REFRESHTIME = DataModule.G_REFRESHTIME_MIN;
		DataModule.G_QUOTE_PERIOD = 0;
		SecurityHome home = AppRun.launch();
		AppRun.tap(home.getWindow().getDecorView(), "我");
		return home;
	}

	/** Taps a MineHome row and passes check, login and the first-login gesture page as a user would. */
	private static void openBehindLogin(SecurityHome home, String row) throws Exception {
		View root = home.getWindow().getDecorView();
		AppRun.tap(root, row);
		if (AppRun.top(home) instanceof CheckPage) {
			AppRun.check(home, PHONE);
			AppRun.tap(root, row);
		}
		if (AppRun.top(home) instanceof LoginPage) {
			AppRun.login(home, "110880001", "123456");
		}
		// After the first login a gesture-password page may appear; 取消设置 skips it.
		if (AppRun.top(home) instanceof PwdPage) {
			AppRun.tap(AppRun.top(home).getView(), "取消设置");
		}
	}

	/** Taps the first title bar item in an area: 0 left (back), 2 right. */
	private static void bar(SecurityHome home, int area) {
		// The bar's first child holds the areas, and the first view inside the chosen area is
		// clicked.
		Bar bar = (Bar) home.findViewById(R.id.mainpage_titlebar);
		((ViewGroup) ((ViewGroup) bar.getChildAt(0)).getChildAt(area)).getChildAt(0).performClick();
		AppRun.idle(300);
	}

	/** Drags the seek bar's thumb to the given fraction of its width. */
	private static void drag(SeekBar sb, float to) {
		// The touch goes down at the middle, moves to the target x inside the padded track, and
		// lifts there. With width 200, padding 10 on each side and to 0.5, x is 10 + 0.5 × 180 =
		// 100.
		int y = sb.getHeight() / 2;
		float x = sb.getPaddingLeft() + to * (sb.getWidth() - sb.getPaddingLeft() - sb.getPaddingRight());
		long t = android.os.SystemClock.uptimeMillis();
		sb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sb.getWidth() / 2, y, 0));
		sb.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
		sb.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		AppRun.idle(100);
	}

	/** Advances the clock in 100 ms steps, giving loopj's threads real time to answer. */
	private static void step(long ms) throws InterruptedException {
		// Each 100 ms step advances the looper clock and sleeps 20 ms of real time, so step(1500)
		// runs 15 steps.
		for (long t = 0; t < ms; t += 100) {
			AppRun.idle(100);
			Thread.sleep(20);
		}
	}

	private static View dialog() {
		// Latest dialog whether or not it is still showing; throws a NullPointerException if no
		// dialog was shown.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static String today(String suffix) {
		// Traffic keys are the date as yyyyMMdd plus a network suffix, so _mobile gives today's
		// mobile count.
		return new SimpleDateFormat("yyyyMMdd").format(new Date()) + suffix;
	}

	@Test
	public void myAccountsListsTheClientsAccounts() throws Exception {
		SecurityHome home = mine();
		openBehindLogin(home, "我的账户");
		assertTrue(String.valueOf(AppRun.top(home)), AppRun.top(home) instanceof MyAccountsPage);
		List<String> shown = AppRun.texts(AppRun.top(home).getView());
		for (Trade.Account a : AppRun.server().trade.find("110880001").accounts) {
			// Each account's market name must sit just before its number and its state two entries
			// after it; at > 0 makes sure an entry exists before the number.
			int at = shown.indexOf(a.secAccount);
			assertTrue(shown.toString(), at > 0);
			assertEquals(a.marketName, shown.get(at - 1));
			// Rights containing 110 must be shown as 已开通, and any other rights as 未开通.
			assertEquals(a.rights.contains("110") ? "已开通" : "未开通", shown.get(at + 2));
		}
	}

	@Test
	public void headerShowsClientAfterLoginAndLogoutClearsIt() throws Exception {
		SecurityHome home = mine();
		View root = home.getWindow().getDecorView();
		openBehindLogin(home, "登录");
		List<String> shown = AppRun.texts(root);
		assertTrue(shown.toString(), shown.contains("张三") && shown.contains("110880001") && shown.contains(PHONE));
		AppRun.tap(root, "退出登录");
		AppRun.tap(dialog(), "确定");
		// Confirming logout must clear the logged-in state and bring back the 登录 entry in place of
		// the client number.
		assertTrue(!DataModule.getInstance().getUserInfo().isLogined());
		assertTrue(AppRun.find(root, "登录") != null && AppRun.find(root, "110880001") == null);
	}

	@Test
	public void settingsRefreshTimeIsStoredAndPacesTheQuoteTask() throws Exception {
		SecurityHome home = mine();
		bar(home, 2);
		assertTrue(AppRun.top(home) instanceof SettingsPage);
		View page = AppRun.top(home).getView();
		drag(AppRun.first(page, SeekBar.class), 0.5f);
		int secs = DataModule.G_REFRESHTIME;
		// Halfway along the bar must give a value strictly between 10 and 26 seconds, shown with 秒
		// and saved under key_refreshtime.
		assertTrue(String.valueOf(secs), secs > 10 && secs < 26);
		assertNotNull(AppRun.find(page, secs + "秒"));
		assertEquals(secs, db().getInt("key_refreshtime", 0));
		bar(home, 0);
		// back on 速融 the watch list polls quote 9850 at the new pace; each request is counted as traffic
		AppRun.tap(home.getWindow().getDecorView(), "速融");
		// Checks fall at about 1.5 s, secs − 1 s and secs + 1 s. With secs 18, the count must not
		// change between 1.5 s and 17 s, and must grow by 19 s.
		step(1500);
		long before = db().getLong(today("_mobile"), 0);
		step(secs * 1000L - 2500);
		assertEquals(before, db().getLong(today("_mobile"), 0));
		step(2000);
		assertTrue(db().getLong(today("_mobile"), 0) > before);
	}

	@Test
	public void quotePeriodSettingOpensQuotesOnDailyKLine() throws Exception {
		// The refresh time is preset to 20 so the settings page can be seen to read the stored
		// value.
		db().setInt("key_refreshtime", 20);
		SecurityHome home = mine();
		bar(home, 2);
		View page = AppRun.top(home).getView();
		assertNotNull(AppRun.find(page, "20秒"));
		assertTrue(((android.widget.RadioButton) AppRun.find(page, "分时")).isChecked());
		AppRun.find(page, "日K线").performClick();
		// 日K线 is stored as quote period 1, and opening 上证指数 from the watch list must then show 日K
		// selected.
		assertEquals(1, db().getInt("key_quote_period", 0));
		bar(home, 0);
		View root = home.getWindow().getDecorView();
		AppRun.tap(root, "速融");
		ListView list = AppRun.first(root, ListView.class);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppRun.find(list.getChildAt(i), "上证指数") != null) {
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				break;
			}
		}
		AppRun.idle(500);
		assertTrue(String.valueOf(AppRun.top(home)), AppRun.top(home) instanceof QuoteHome);
		assertTrue(AppRun.find(AppRun.top(home).getView(), "日K").isSelected());
	}

	@Test
	public void trafficPageChartsTheMonthAndResets() throws Exception {
		// Seeds 3 MB of Wi-Fi traffic on the first of the month; the settings row shows it as
		// 3.00M, and the traffic page adds it into the month total.
		String first = new SimpleDateFormat("yyyyMM").format(new Date()) + "01_wifi";
		db().setLong(first, 3 * 1024 * 1024);
		SecurityHome home = mine();
		// Waits until today's mobile traffic has been recorded before opening settings.
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return db().getLong(today("_mobile"), 0) > 0;
			}
		}));
		bar(home, 2);
		AppRun.tap(AppRun.top(home).getView(), "3.00M");
		assertTrue(AppRun.top(home) instanceof TrafficPage);
		View page = AppRun.top(home).getView();
		assertNotNull(AppRun.texts(page).toString(), AppRun.find(page, "本月累计消耗:3.00M"));
		assertNotNull(AppRun.first(page, com.gallenia.libs.chart.ChartView.class));
		// The right bar item on the traffic page starts the reset. After confirming, the seeded
		// key must be 0 and both month-total labels must read 0.00B.
		bar(home, 2);
		AppRun.tap(dialog(), "确定");
		assertEquals(0, db().getLong(first, -1));
		assertEquals(2, java.util.Collections.frequency(AppRun.texts(page), "本月累计消耗:0.00B"));
	}

	@Test
	public void hotLineDialsAfterConfirm() throws Exception {
		SecurityHome home = mine();
		AppRun.tap(home.getWindow().getDecorView(), "客服热线");
		assertTrue(AppRun.texts(dialog()).contains("是否拨打客服热线(" + DataModule.G_HOT_LINE + ")?"));
		AppRun.tap(dialog(), "拨打");
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The dial intent must be ACTION_CALL with a tel: URI for the same number shown in the
		// prompt.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + DataModule.G_HOT_LINE, call.getDataString());
	}

	@Test
	public void aboutShowsHotLineAndVersionState() throws Exception {
		SecurityHome home = mine();
		AppRun.tap(home.getWindow().getDecorView(), "关于");
		assertTrue(AppRun.top(home) instanceof AboutPage);
		List<String> shown = AppRun.texts(AppRun.top(home).getView());
		assertTrue(shown.toString(), shown.contains(DataModule.G_HOT_LINE) && shown.contains("检查更新"));
	}

	@Test
	public void feedbackOpensTheServersFeedbackPage() throws Exception {
		SecurityHome home = mine();
		AppRun.tap(home.getWindow().getDecorView(), "意见反馈");
		assertTrue(AppRun.top(home) instanceof FeedbackWebPage);
		// The web view's last loaded URL must be the feedback address, and it must lie under the
		// stub server's base URL.
		String url = shadowOf(((FeedbackWebPage) AppRun.top(home)).getWebView()).getLastLoadedUrl();
		assertEquals(DataModule.HTTP_FEEDBACK_WEB, url);
		assertTrue(url.startsWith(AppRun.server().baseUrl()));
	}

	@Test
	public void openAccountStartsTheOpenerActivity() throws Exception {
		SecurityHome home = mine();
		AppRun.tap(home.getWindow().getDecorView(), "我要开户");
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Only the package prefix of the started activity's class name is checked.
		assertTrue(String.valueOf(open), open.getComponent().getClassName().startsWith("com.account.opener.app."));
	}
}
