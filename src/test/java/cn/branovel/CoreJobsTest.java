/*
 * Robolectric end-to-end tests for the app's main jobs: phone check, login, gesture lock, upgrade,
 * stock search and the watch list. Each test launches SecurityHome through AppRun against the
 * shared StubServer and drives it by visible texts, taps and synthetic touches. setUp resets
 * stored user and config data and the DataModule statics, so each test starts as a fresh install.
 * Tests check the screen as well as what the server and the global database recorded. Because
 * replies arrive asynchronously, helpers poll with AppRun.waitFor, and toLogin chains the steps
 * that lead to the login page.
 */
package cn.branovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.branovel.data.DataModule;
import cn.branovel.data.Goods;
import cn.branovel.data.UpgradeInfo;
import cn.branovel.data.UserInfo;
import cn.branovel.page.CheckPage;
import cn.branovel.page.LockPage;
import cn.branovel.page.LoginPage;
import cn.branovel.page.MainPage;
import cn.branovel.page.SearchPage;
import cn.branovel.page.loan.OptionalPage;
import cn.branovel.page.mine.PwdPage;
import cn.branovel.page.quote.QuoteHome;
import cn.branovel.page.trade.EntrustPage;
import cn.branovel.page.view.NinePointsView;
import cn.branovel.service.StockUpdateService;
import cn.branovel.service.UpgradeService;

import com.gallenia.libs.db.GlobalDBHelper;
import com.gallenia.libs.widget.DragdropListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.server.Market;
import stub.server.StubServer;
import stub.server.Trade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
	/**
	 * One server for the whole run, from AppRun.server(), so any field a test changes must be put
	 * back in setUp or tearDown.
	 */
	private StubServer server;
	private SecurityHome home;

	private static GlobalDBHelper db() {
		// Each call opens a new helper on this database; tests seed stored keys before a start and
		// read them afterwards.
		return new GlobalDBHelper(RuntimeEnvironment.getApplication(), "shzq_db_global");
	}

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		// The baseline version; the upgrade tests raise it to 20 so the app sees a newer release,
		// and tearDown restores it.
		server.version = 19;
		db().setBoolean("key_is_first_use", false);
		// a fresh install: no check, login, gesture password or upgrade info kept from an earlier test
		DataModule.getInstance().getUserInfo().reset();
		DataModule.getInstance().getUserInfo().setLastAuthCodeTime("");
		DataModule.getInstance().getConfigInfo().setUpgradeInfo(null);
		DataModule.G_IS_FIRST_LOGIN = true;
		DataModule.G_IS_FIRST_DOWNLOAD = true;
		DataModule.G_HASPWD = false;
		DataModule.G_PWD = null;
		// The wrong-pattern allowance: the lock tests expect one wrong pattern to bring the stored
		// count from 5 to 4.
		DataModule.G_ERROR_PWD_COUNT = 5;
	}

	@After
	public void tearDown() {
		server.version = 19;
	}

	private View start() throws Exception {
		home = AppRun.launch();
		// The decor view, so texts in the title and tab bars outside the top page can be found and
		// tapped.
		return home.getWindow().getDecorView();
	}

	private View page() {
		return AppRun.top(home).getView();
	}

	private String toast(final String text) throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// If the text never shows, waitFor gives up after 300 rounds of a 50 ms sleep plus
				// 50 ms of looper time, about 30 s. The latest toast is still returned, so the
				// caller's assertEquals shows what appeared instead.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a shown dialog holding the text and returns its texts. */
	private static List<String> dialog(final String text) throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains(text);
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		// After a timeout this returns the texts of whatever dialog came last, or an empty list if
		// none came.
		return d == null ? new ArrayList<String>() : AppRun.texts(d.getWindow().getDecorView());
	}

	private static void tapDialog(String text) {
		AppRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	/** Taps the shown image made from the drawable (title bar icons). */
	private static void tapImage(View v, int drawable) {
		List<View> all = new ArrayList<View>();
		all.add(v);
		// Breadth-first: children are appended to the list while the index walks forward, so no
		// recursion or second queue is needed.
		for (int i = 0; i < all.size(); i++) {
			View c = all.get(i);
			if (c instanceof ImageView && c.isShown() && ((ImageView) c).getDrawable() != null
					&& shadowOf(((ImageView) c).getDrawable()).getCreatedFromResId() == drawable) {
				// Climbs to the first clickable ancestor, since the icon image itself may not take
				// clicks.
				while (!c.isClickable()) {
					c = (View) c.getParent();
				}
				c.performClick();
				AppRun.idle(300);
				return;
			}
			if (c instanceof android.view.ViewGroup) {
				for (int k = 0; k < ((android.view.ViewGroup) c).getChildCount(); k++) {
					all.add(((android.view.ViewGroup) c).getChildAt(k));
				}
			}
		}
		throw new AssertionError("no image " + drawable);
	}

	/** Taps the list row that shows the text. */
	private void pick(String text) {
		ListView lv = AppRun.first(page(), ListView.class);
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (AppRun.find(lv.getChildAt(i), text) != null) {
				// The child index counts only laid-out rows. Adding the first visible position
				// gives the adapter position: child 2 with first visible 5 is position 7.
				int pos = lv.getFirstVisiblePosition() + i;
				lv.performItemClick(lv.getChildAt(i), pos, lv.getItemIdAtPosition(pos));
				AppRun.idle(300);
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	private static MotionEvent touch(long down, long t, int action, float x, float y) {
		return MotionEvent.obtain(down, t, action, x, y, 0);
	}

	/** Draws a pattern (points 0..8, row by row) with the finger on the shown nine-points view. */
	private void draw(int... points) {
		NinePointsView v = AppRun.first(page(), NinePointsView.class);
		// Assumes a centred 3×3 grid whose cell is a third of the shorter side. A 300×360 view
		// gives cell 100, ox 0, oy 30, and point 5 (column 2, row 1) is touched at x 250, y 180.
		float w = v.getWidth(), h = v.getHeight(), cell = Math.min(w, h) / 3;
		float ox = (w - 3 * cell) / 2, oy = (h - 3 * cell) / 2;
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			float x = ox + (points[i] % 3 + 0.5f) * cell, y = oy + (points[i] / 3 + 0.5f) * cell;
			// Events share one down time and are 40 ms apart, first DOWN then MOVE; UP follows 20
			// ms after the last point.
			v.dispatchTouchEvent(touch(down, down + i * 40, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y));
			if (i == points.length - 1) {
				v.dispatchTouchEvent(touch(down, down + i * 40 + 20, MotionEvent.ACTION_UP, x, y));
			}
		}
		AppRun.idle(300);
	}

	/** Long-presses a row of the drag-and-drop list and drops it on another row. */
	private static void drag(DragdropListView lv, int from, int to) {
		// from and to are indexes of laid-out child rows, not adapter positions.
		View a = lv.getChildAt(from), b = lv.getChildAt(to);
		float x = lv.getWidth() / 2f, y0 = a.getTop() + a.getHeight() / 2f, y1 = b.getTop() + b.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(touch(down, down, MotionEvent.ACTION_DOWN, x, y0));
		// The 800 ms of looper time between down and move is the long press.
		AppRun.idle(800);
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(touch(down, t, MotionEvent.ACTION_MOVE, x, y1));
		lv.dispatchTouchEvent(touch(down, t + 20, MotionEvent.ACTION_UP, x, y1));
		AppRun.idle(300);
	}

	/** Runs the service SecurityHome started (Robolectric records it without running it). */
	private static <T extends android.app.Service> void runService(Class<T> cls) {
		Application app = RuntimeEnvironment.getApplication();
		// Takes recorded start intents in order and drops those before the match, so each call
		// needs its own recorded start.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
				// Creates the service and delivers one start command with flags 0 and start id 1.
				Robolectric.buildService(cls, i).create().startCommand(0, 1);
				return;
			}
		}
		throw new AssertionError("not started: " + cls);
	}

	/** Waits until the start has read Config.xml, then lets the upgrade check's delay pass. */
	private static void configRead() throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				UpgradeInfo u = DataModule.getInstance().getConfigInfo().getUpgradeInfo();
				return u != null && u.getUpgradeUrl() != null;
			}
		});
		// 31 s of looper time in 100 ms steps, 310 idle calls, to get past the upgrade check's
		// delay.
		AppRun.idle(31000);
	}

	private List<Integer> watched() {
		List<Integer> ids = new ArrayList<Integer>();
		// Ids in DataModule's order, which the watch-list test compares with the server's list.
		for (Goods g : DataModule.getInstance().getOptionalInfo().getAllGoods()) {
			ids.add(g.getGoodsId());
		}
		return ids;
	}

	/** 交易 → 买入 → (CheckPage) → 买入 → LoginPage. */
	private View toLogin(String phone) throws Exception {
		View root = start();
		AppRun.tap(root, "交易");
		AppRun.tap(root, "买入");
		AppRun.check(home, phone);
		AppRun.tap(root, "买入");
		assertTrue(AppRun.top(home) instanceof LoginPage);
		return root;
	}

	// ---- 1. phone check

	@Test
	public void phoneCheckVerifiesTheSmsCodeAndLetsTheBlockGoOn() throws Exception {
		// With no phone checked yet, 买入 opens CheckPage instead of the trade page.
		View root = start();
		AppRun.tap(root, "交易");
		AppRun.tap(root, "买入");
		assertTrue(AppRun.top(home) instanceof CheckPage);
		AppRun.check(home, "13800000001");
		UserInfo u = DataModule.getInstance().getUserInfo();
		assertTrue(u.isChecked());
		assertEquals("13800000001", u.getPhoneNumber());
		// The checked number is also persisted under key_number.
		assertEquals("13800000001", db().getString("key_number", ""));
		// Now checked, the same 买入 goes on to LoginPage.
		AppRun.tap(root, "买入");
		assertTrue(AppRun.top(home) instanceof LoginPage);
	}

	@Test
	public void phoneCheckShowsThePageMessageForAnEmptyOrWrongCode() throws Exception {
		View root = start();
		AppRun.tap(root, "交易");
		AppRun.tap(root, "买入");
		final String phone = "13800000002";
		AppRun.type(home, R.id.checkpage_edt_mobile, phone);
		// No code typed yet: the page itself refuses with a toast.
		AppRun.tap(page(), "验证");
		assertEquals("验证码不能为空！", toast("验证码不能为空！"));
		AppRun.tap(page(), "获取验证码");
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.smsCode(phone) != null;
			}
		});
		// Picks a code certain to differ from the one issued: 111111 if the server's code is
		// 000000, else 000000.
		String wrong = server.smsCode(phone).equals("000000") ? "111111" : "000000";
		AppRun.type(home, R.id.checkpage_edt_authcode, wrong);
		AppRun.tap(page(), "验证");
		assertEquals("用户验证失败！", toast("用户验证失败！"));
		assertTrue(AppRun.top(home) instanceof CheckPage);
		assertFalse(DataModule.getInstance().getUserInfo().isChecked());
	}

	// ---- 2. log in

	@Test
	public void loginStoresTheAccountsAndOpensTheBlockThatAsked() throws Exception {
		toLogin("13800000003");
		// A known client from the server's trade data supplies the id and password.
		Trade.Client c = server.trade.find("110880001");
		AppRun.login(home, c.id, c.pwd);
		// the first login offers the gesture password; the user leaves it
		assertTrue(AppRun.top(home) instanceof PwdPage);
		// Leaving the gesture offer returns to the block that asked, EntrustPage.
		AppRun.tap(page(), "取消设置");
		assertTrue(String.valueOf(AppRun.top(home)), AppRun.top(home) instanceof EntrustPage);
		UserInfo u = DataModule.getInstance().getUserInfo();
		assertTrue(u.isLogined());
		assertEquals(c.id, u.getLoginAccount());
		assertEquals(c.fundAccount, u.getMainFundAccount());
		assertEquals(c.accounts.size(), u.getAccounts().size());
		assertEquals(c.accounts.get(0).secAccount, u.getAccounts().get(0).getSecAccount());
		// The persisted account list holds exactly the one account that logged in.
		assertEquals(Arrays.asList(c.id), Arrays.asList(db().getStringArray("key_account_list", null)));
	}

	@Test
	public void loginShowsThePageCheckOrTheServerMessage() throws Exception {
		toLogin("13800000004");
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.lastCaptcha() != null;
			}
		});
		// A valid account and the real captcha, so the only faulty field below is the password:
		// empty first, caught on the page, then wrong, rejected by the server.
		AppRun.type(home, R.id.loginpage_tv_account, "110880001");
		AppRun.type(home, R.id.loginpage_tv_pwd, "");
		AppRun.type(home, R.id.loginpage_tv_securitycode, server.lastCaptcha());
		AppRun.tap(page(), "登录");
		assertEquals("交易密码不能为空!", toast("交易密码不能为空!"));
		AppRun.type(home, R.id.loginpage_tv_pwd, "999999");
		AppRun.tap(page(), "登录");
		assertEquals("账号或密码错误", toast("账号或密码错误"));
		assertTrue(AppRun.top(home) instanceof LoginPage);
		assertFalse(DataModule.getInstance().getUserInfo().isLogined());
	}

	// ---- 3. gesture password

	@Test
	public void gesturePasswordSetOnMineLocksTheNextStart() throws Exception {
		View root = start();
		AppRun.tap(root, "我");
		AppRun.tap(root, "手势密码");
		assertTrue(AppRun.top(home) instanceof PwdPage);
		// Drawn twice with 下一步 after each: once to enter the pattern and once to confirm it.
		draw(0, 1, 2, 5, 8);
		AppRun.tap(page(), "下一步");
		draw(0, 1, 2, 5, 8);
		AppRun.tap(page(), "下一步");
		assertTrue(db().getBoolean("key_haspwd", false));
		assertEquals(Arrays.toString(new int[] {0, 1, 2, 5, 8}), Arrays.toString(db().getIntegerArray("key_pwd", null)));

		// The second start finds the stored pattern and opens LockPage first.
		start();
		assertTrue(AppRun.top(home) instanceof LockPage);
		// One wrong pattern lowers the stored count from 5 to 4; the right one opens MainPage and
		// restores 5.
		draw(0, 3, 6, 7);
		assertEquals(4, db().getInt("key_error_pwd_count", 0));
		assertTrue(AppRun.top(home) instanceof LockPage);
		draw(0, 1, 2, 5, 8);
		assertTrue(AppRun.top(home) instanceof MainPage);
		assertEquals(5, db().getInt("key_error_pwd_count", 0));
	}

	@Test
	public void lockCountsWrongPatternsAcrossStartsAndClearsAtZero() throws Exception {
		// Seeds a stored pattern directly instead of drawing it on PwdPage.
		db().setIntegerArray("key_pwd", new int[] {2, 4, 6, 7});
		db().setBoolean("key_haspwd", true);
		start();
		draw(2, 4, 6);
		assertEquals(4, db().getInt("key_error_pwd_count", 0));
		// The count of 4 survives the restart, so four more wrong patterns make five in a row and
		// reach 0.
		start();
		for (int i = 0; i < 4; i++) {
			draw(0, 1);
		}
		assertEquals(0, db().getInt("key_error_pwd_count", -1));
		assertTrue(dialog("继续使用").toString(), dialog("继续使用").contains("您已经连续5次输错图形密码,数据将会被清空,但您可以继续使用!"));
		tapDialog("继续使用");
		assertTrue(AppRun.top(home) instanceof MainPage);
		// After five misses the gesture password is dropped and the allowance goes back to 5.
		assertFalse(db().getBoolean("key_haspwd", true));
		assertEquals(5, db().getInt("key_error_pwd_count", 0));
	}

	// ---- 4. upgrade

	@Test
	public void newerVersionOffersTheUpgradeAndDownloadsTheApk() throws Exception {
		server.version = 20;
		start();
		configRead();
		List<String> texts = dialog("速e融有新版本了！");
		assertTrue(texts.toString(), texts.contains(server.upgradeMsg));
		// 后台更新 starts UpgradeService, which Robolectric only records, so runService has to run it.
		tapDialog("后台更新");
		runService(UpgradeService.class);
		final File apk = home.getApkFile("shzq.apk");
		assertTrue(dialog("速e融升级包下载完成，是否立即安装？").contains("立即安装"));
		// The downloaded file must be exactly 65536 bytes.
		assertEquals(64 * 1024, apk.length());
		List<String> actions = new ArrayList<String>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			actions.add(i.getAction());
		}
		// The download reports progress and completion through these two broadcast actions.
		assertTrue(actions.toString(), actions.contains("action_downloading") && actions.contains("action_download_finished"));
	}

	@Test
	public void sameVersionStaysQuietAndAboutSaysSoUntilANewerOneComes() throws Exception {
		View root = start();
		configRead();
		// With equal versions the start shows no dialog at all.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		AppRun.tap(root, "我");
		AppRun.tap(root, "关于");
		AppRun.tap(page(), "检查更新");
		assertTrue(dialog("当前版本已经是最新版本！").contains("温馨提示"));
		tapDialog("确定");
		// The version changes on the server alone, with no restart, and the same button now finds
		// the newer one.
		server.version = 20;
		AppRun.tap(page(), "检查更新");
		assertTrue(dialog("速e融有新版本了！").contains(server.upgradeMsg));
	}

	// ---- 5. stock search

	@Test
	public void searchFindsACodeOrPinyinAndOpensItsQuote() throws Exception {
		View root = start();
		runService(StockUpdateService.class);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the service has loaded more than 10 entries.
				return StockUpdateService.getStockList(home).size() > 10;
			}
		});
		Market.Sec zs = server.market.byId(600036);
		Map<String, String> row = null;
		// Scans the whole list; if several rows matched, the last one would be kept.
		for (Map<String, String> m : StockUpdateService.getStockList(home)) {
			if (zs.goodsId().equals(m.get(StockUpdateService.KEY_GOODS_ID))) {
				row = m;
			}
		}
		// The row carries code, name and pinyin initials.
		assertEquals(Arrays.asList(zs.code, zs.name, "ZSYH"),
				Arrays.asList(row.get(StockUpdateService.KEY_CODE), row.get(StockUpdateService.KEY_NAME), row.get(StockUpdateService.KEY_PINYIN)));

		tapImage(root, R.drawable.btn_search);
		assertTrue(AppRun.top(home) instanceof SearchPage);
		AppRun.type(home, R.id.searchpage_edt_search, "zsy");
		AppRun.idle(300);
		// Lower-case initials match, and the result list shows exactly this stock's code and name.
		assertEquals(Arrays.asList(zs.code, zs.name), AppRun.texts(AppRun.first(page(), ListView.class)));
		pick(zs.name);
		assertTrue(AppRun.top(home) instanceof QuoteHome);
		AppRun.idle(300);
		assertTrue(AppRun.texts(root).toString(), AppRun.texts(root).contains(zs.name));
	}

	// ---- 6. watch list

	@Test
	public void watchListChangesReachTheServerAndComeBackOnTheNextStart() throws Exception {
		final String phone = "13800000006";
		View root = start();
		runService(StockUpdateService.class);
		// 融资 needs a checked phone, and the watch lists on the server are kept per phone.
		AppRun.tap(root, "融资");
		AppRun.check(home, phone);
		final Market.Sec zs = server.market.byId(600036);
		// add on the quote page, reached through the search
		tapImage(root, R.drawable.btn_search);
		AppRun.type(home, R.id.searchpage_edt_search, zs.code);
		AppRun.idle(300);
		pick(zs.name);
		AppRun.tap(page(), "加自选");
		assertEquals(AppRun.texts(root).toString(), "添加自选成功!", toast("添加自选成功!"));
		// The added stock goes to the front of the server's list.
		assertEquals(Arrays.asList(600036, 1, 1399001, 1399006), server.watchLists.get(phone));
		AppRun.tap(page(), "删自选");
		assertEquals("删除自选成功!", toast("删除自选成功!"));
		assertEquals(Arrays.asList(1, 1399001, 1399006), server.watchLists.get(phone));
		AppRun.tap(page(), "加自选");
		toast("添加自选成功!");
		assertEquals(600036, (int) watched().get(0));
		// Finishes the quote page and then the search page to get back to the main page.
		AppRun.top(home).finish();
		AppRun.idle(300);
		AppRun.top(home).finish();
		AppRun.idle(300);

		// 编辑: delete one, move the new one down, leave (uploads the order)
		AppRun.tap(root, " 编辑 ");
		assertTrue(AppRun.top(home) instanceof OptionalPage);
		DragdropListView lv = AppRun.first(page(), DragdropListView.class);
		assertEquals(Arrays.asList(600036, 1, 1399001, 1399006), watched());
		// Deletes the second row, id 1.
		lv.getChildAt(1).findViewById(R.id.item_iv_del).performClick();
		assertEquals("删除自选成功!", toast("删除自选成功!"));
		assertFalse(server.watchLists.get(phone).contains(1));
		AppRun.idle(300);
		// After the deletion the list is 600036, 1399001, 1399006; dropping row 0 on row 1 swaps
		// the first two.
		drag(lv, 0, 1);
		assertEquals(Arrays.asList(1399001, 600036, 1399006), watched());
		// Leaving the edit page uploads the new order.
		tapImage(root, R.drawable.btn_back);
		assertEquals("更新自选股排序成功!", toast("更新自选股排序成功!"));
		assertEquals(Arrays.asList(1399001, 600036, 1399006), server.watchLists.get(phone));

		// the next start takes the list from the stand-in, not from what this device kept
		DataModule.getInstance().getOptionalInfo().clear();
		// Clears the local list and saves it empty, so a matching list after the restart can only
		// come from the server.
		DataModule.getInstance().getOptionalInfo().save(db());
		start();
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return watched().equals(server.watchLists.get(phone));
			}
		}));
	}
}
