/*
 * Robolectric tests drive the app's fund trading pages against an in-process stub server reached
 * through AppRun, then check both what the pages show and how the server's state changed. Each
 * test first seeds server state such as pending orders, plans, holdings or shares through helpers
 * like pending and plan. It then calls open, which launches the app, walks to the 交易 tab and a
 * block, and passes the phone check and login on the way. The order helper types a fund code,
 * waits for the name and for quiet network, types an amount, confirms and returns the server's
 * alert text. The home field is set by open and used by click and clickRow, so those only work
 * after open has run.
 */
package cn.branovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import cn.branovel.page.CheckPage;
import cn.branovel.page.LoginPage;

import com.gallenia.libs.db.GlobalDBHelper;

import java.time.LocalDate;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Book;
import stub.server.Market;
import stub.server.TradeFunds;

/**
 * Runs under Robolectric so activities, dialogs and toasts are shadowed and can be inspected
 * without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class FundJobsTest {
	/**
	 * Activity returned by AppRun.launch inside open; click, clickRow and the view lookups in
	 * tests read from it.
	 */
	private SecurityHome home;

	/** The server's day is the device's day (the pages' date bars use it); the client is 稳健型 (level 3) as seeded. */
	@Before
	public void setUp() throws Exception {
		// Pins the server clock to 10:30 today in the market's zone, so server days from today()
		// fall on the same date the pages show.
		AppRun.server().market.fixedMillis = LocalDate.now().atTime(10, 30).atZone(Market.ZONE).toInstant().toEpochMilli();
		// The risk-prompt test relies on this seeded level being below the level of fund 000031.
		AppRun.server().trade.find("110880001").riskLevel = "3";
		AppRun.server().trade.find("110880001").riskLevelName = "稳健型";
	}

	/** Starts the app, opens 交易, then a block (checking the phone and logging in on the way). */
	private View open(String tab, int block, String text) throws Exception {
		// Both flags are written to the app's global store before AppRun.launch, so they are
		// already set when the app starts.
		GlobalDBHelper db = new GlobalDBHelper(RuntimeEnvironment.getApplication(), "shzq_db_global");
		db.setBoolean("key_is_first_use", false);
		db.setBoolean("key_is_first_login", false);
		home = AppRun.launch();
		View root = home.getWindow().getDecorView();
		AppRun.tap(root, "交易");
		AppRun.tap(root, tab);
		// The first tap on the block may land on a phone-check page; after the check the same
		// entry is tapped again to reach the target, and a login page may still follow.
		AppRun.tap(home.findViewById(block), text);
		if (AppRun.top(home) instanceof CheckPage) {
			AppRun.check(home, "13900139000");
			AppRun.tap(home.findViewById(block), text);
		}
		if (AppRun.top(home) instanceof LoginPage) {
			AppRun.login(home, "110880001", "123456");
		}
		// Gives the opened page's first requests time to settle before its view is returned.
		AppRun.idle(500);
		return AppRun.top(home).getView();
	}

	/** The newest dialog still showing (progress dialogs come and go in between). */
	private static View dialog() {
		// Dialogs are scanned newest first and dismissed ones are skipped; null means no dialog is
		// showing.
		java.util.List<Dialog> all = ShadowDialog.getShownDialogs();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).isShowing()) {
				return all.get(i).getWindow().getDecorView();
			}
		}
		return null;
	}

	/**
	 * Polls through AppRun.waitFor until the text appears anywhere under root, and returns the
	 * poll's result so callers can assert on a timeout.
	 */
	private static boolean waitText(final View root, final String text) throws Exception {
		return AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.find(root, text) != null;
			}
		});
	}

	/**
	 * Waits for a showing dialog whose texts contain part, then returns all of that dialog's texts
	 * as one list string. It returns an empty string only when no dialog is up, and a timed-out
	 * wait can still return an unrelated dialog.
	 */
	private static String waitDialog(final String part) throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialog() != null && AppRun.texts(dialog()).toString().contains(part);
			}
		});
		return dialog() == null ? "" : AppRun.texts(dialog()).toString();
	}

	/**
	 * Returns the latest toast after waiting; if the wait timed out it may be null or another
	 * toast, which the caller's assertEquals then reports.
	 */
	private static String waitToast(final String part) throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String s = ShadowToast.getTextOfLatestToast();
				return s != null && s.contains(part);
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The client's ledger on the stub server; tests read and change its cash and shares directly.
	 */
	private Book book() throws Exception {
		return AppRun.server().trade.book(AppRun.server().trade.find("110880001"));
	}

	/**
	 * Fund-side state for the client, holding its orders, plans, holdings and accounts as live
	 * objects.
	 */
	private TradeFunds.State state() throws Exception {
		return TradeFunds.of(AppRun.server().trade).state("110880001");
	}

	/**
	 * Most recent order in the server's list; throws if there are no orders.
	 */
	private TradeFunds.Order last() throws Exception {
		return state().orders.get(state().orders.size() - 1);
	}

	/** Clicks the shown view with the given id. */
	private void click(int id) {
		home.findViewById(id).performClick();
		AppRun.idle(300);
	}

	/** Waits for a row showing the text in the list and taps it. */
	private void clickRow(int listId, final String text) throws Exception {
		// Only rows currently laid out are searched. The adapter position is the first visible
		// position plus the child index, so child 2 with first visible 5 is position 7. If the
		// text never shows, the assert fails before the loop runs.
		final android.widget.ListView lv = (android.widget.ListView) home.findViewById(listId);
		assertTrue(AppRun.texts(lv).toString(), waitText(lv, text));
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (AppRun.find(lv.getChildAt(i), text) != null) {
				int pos = lv.getFirstVisiblePosition() + i;
				lv.performItemClick(lv.getChildAt(i), pos, lv.getItemIdAtPosition(pos));
				AppRun.idle(300);
				return;
			}
		}
	}

	/** A purchase order as the server keeps it: placed dayOffset days from today, its money taken. */
	private TradeFunds.Order pending(String fund, double balance, int dayOffset) throws Exception {
		// The order number is 900000 plus the count of orders already held, so with 3 orders it is
		// 900003. Cash is taken here so that a cancel test can check the same sum comes back.
		TradeFunds.Order o = new TradeFunds.Order();
		o.no = String.valueOf(900000 + state().orders.size());
		o.type = "申购";
		o.fund = fund;
		o.balance = balance;
		// A dayOffset of -1 gives an order placed the previous day, which
		// ordersThenDealsOfTheNextDay expects to be dealt once the list loads.
		o.day = AppRun.server().market.today() + dayOffset;
		o.time = "103000";
		book().cash -= balance;
		state().orders.add(o);
		return o;
	}

	/**
	 * Seeds a regular-investment plan on 000021 that runs from today for 365 days and pays on day
	 * 8. Its number is DT9 followed by the current plan count, so the first plan is DT90.
	 */
	private TradeFunds.Plan plan(double balance) throws Exception {
		TradeFunds.Plan p = new TradeFunds.Plan();
		p.no = "DT9" + state().plans.size();
		p.fund = "000021";
		p.balance = balance;
		p.payDay = 8;
		p.day = AppRun.server().market.today();
		p.start = Market.date(p.day);
		p.end = Market.date(p.day + 365);
		state().plans.add(p);
		return p;
	}

	/** Types a code, waits for the fund's name, types the amount and confirms; returns the alert. */
	private String order(View page, int codeId, String code, String name, int amountId, String amount, int okId) throws Exception {
		AppRun.type(home, codeId, code);
		assertTrue(AppRun.texts(page).toString(), waitText(page, name));
		// the fund's account query follows the name: wait until no request is showing its progress
		for (int quiet = 0; quiet < 2; quiet++) {
			// Two rounds of idling and then waiting, so a request that starts just after the first
			// quiet spell is also waited out.
			AppRun.idle(300);
			AppRun.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					for (Dialog d : ShadowDialog.getShownDialogs()) {
						if (d instanceof android.app.ProgressDialog && d.isShowing()) {
							return false;
						}
					}
					return true;
				}
			});
		}
		AppRun.type(home, amountId, amount);
		click(okId);
		// Confirming must raise a dialog; the failure message carries the latest toast and the
		// page texts to show why it did not.
		assertTrue(ShadowToast.getTextOfLatestToast() + AppRun.texts(page), dialog() != null);
		// Accepts the confirmation; the server's answer is then awaited as a later dialog
		// containing 委托号.
		AppRun.tap(dialog(), "确定");
		String shown = waitDialog("委托号");
		// An empty result is replaced by the latest toast, so an assertion on the returned text
		// prints the refusal reason.
		return shown.length() > 0 ? shown : "no alert; last tip: " + ShadowToast.getTextOfLatestToast();
	}

	// ---- open-end funds

	@Test
	public void subscriptionInTheOfferPeriod() throws Exception {
		View page = open("开放基金", R.id.tradehome_fund_rg, "基金认购");
		double cash = book().cash;
		String shown = order(page, R.id.openfundrgpage_edt_fundcode, "202011", "南方新兴消费", R.id.openfundrgpage_edt_money, "1000",
				R.id.openfundrgpage_tv_ok);
		// A 认购 order must be recorded with type 认购, and its amount must leave cash at once.
		assertTrue(shown, shown.contains("您的委托已提交，委托号:" + last().no));
		assertEquals("认购", last().type);
		assertEquals(cash - 1000, book().cash, 0.001);
	}

	@Test
	public void purchaseTakesCashAndLeavesAPendingOrder() throws Exception {
		View page = open("开放基金", R.id.tradehome_fund_sg, "基金申购");
		double cash = book().cash;
		String shown = order(page, R.id.openfundsgpage_edt_fundcode, "000021", "华夏成长混合", R.id.openfundsgpage_edt_money, "2000",
				R.id.openfundsgpage_tv_ok);
		TradeFunds.Order o = last();
		assertTrue(shown, shown.contains("您的申购委托已提交，委托号:" + o.no));
		assertEquals("申购", o.type);
		// The same field reads 1 for the previous day's order in ordersThenDealsOfTheNextDay and 2
		// after cancelReturnsTheMoney.
		assertEquals(0, o.status);
		assertEquals(cash - 2000, book().cash, 0.001);
	}

	@Test
	public void redemptionFreezesShares() throws Exception {
		View page = open("开放基金", R.id.tradehome_fund_sh, "基金赎回");
		// The holding is live server state, so frozen is read before the order and compared after
		// it on the same object.
		TradeFunds.Holding h = state().holdings.get("202301");
		double frozen = h.frozen;
		String shown = order(page, R.id.openfundredeempage_edt_fundcode, "202301", "南方收益宝货币", R.id.openfundredeempage_edt_amount,
				"100", R.id.openfundredeempage_tv_ok);
		assertTrue(shown, shown.contains("委托号:" + last().no));
		assertEquals("赎回", last().type);
		assertEquals(frozen + 100, h.frozen, 0.001);
	}

	@Test
	public void cancelReturnsTheMoney() throws Exception {
		TradeFunds.Order o = pending("000021", 1357, 0);
		// Cash is read after pending has already taken 1357, so the test checks that the cancel
		// returns exactly that sum.
		double cash = book().cash;
		open("开放基金", R.id.tradehome_fund_cd, "基金撤单");
		// Rows show amounts with two decimals, so the seeded 1357 is found as 1357.00.
		clickRow(R.id.openfundcancel_listview, "1357.00");
		click(R.id.openfundcancel_tv_entrust);
		AppRun.tap(dialog(), "确定");
		String shown = waitDialog("撤单成功");
		assertTrue(shown, shown.contains(o.no));
		assertEquals(2, o.status);
		assertEquals(cash + 1357, book().cash, 0.001);
	}

	@Test
	public void positionListsTheShares() throws Exception {
		View page = open("开放基金", R.id.tradehome_fund_cc, "基金份额");
		assertTrue(waitText(page, "华夏成长混合"));
		TradeFunds.Holding h = state().holdings.get("000021");
		// The shown share count is the available part, held amount less frozen, formatted to two
		// decimals.
		assertTrue(AppRun.texts(page).toString(), AppRun.find(page, Market.fmt(h.amt - h.frozen, 2)) != null);
	}

	@Test
	public void ordersThenDealsOfTheNextDay() throws Exception {
		// Today's order and the previous day's order are seeded with distinct amounts, so each can
		// be found in the lists.
		TradeFunds.Order today = pending("202101", 2468, 0), before = pending("202101", 1234, -1);
		View page = open("开放基金", R.id.tradehome_fund_wtjl, "委托记录");
		assertTrue(AppRun.texts(page).toString(), waitText(page, "2468.00"));
		// Once the order list has loaded, the previous day's order is expected at status 1 and
		// today's is expected to stay at 0.
		assertEquals(1, before.status);
		assertEquals(0, today.status);
		// Going back returns to the trade home, where the deals block can then be tapped.
		home.onBackPressed();
		AppRun.idle(500);
		AppRun.tap(home.findViewById(R.id.tradehome_fund_cjjl), "成交记录");
		page = AppRun.top(home).getView();
		assertTrue(AppRun.texts(page).toString(), waitText(page, Market.fmt(before.dealAmt, 2)));
	}

	@Test
	public void conversionWithinOneCompany() throws Exception {
		View page = open("开放基金", R.id.tradehome_fund_zh, "基金转换");
		TradeFunds.Holding h = state().holdings.get("202301");
		double frozen = h.frozen;
		// The out code is typed first and order fills in the in code, so the frozen shares are on
		// 202301 and the new order's trans is 202101.
		AppRun.type(home, R.id.openfundexchange_edt_fundcodeout, "202301");
		assertTrue(waitText(page, "南方收益宝货币"));
		String shown = order(page, R.id.openfundexchange_edt_fundcodein, "202101", "南方稳健债券", R.id.openfundexchange_edt_amt, "500",
				R.id.openfundexchange_tv_ok);
		assertTrue(shown, shown.contains("委托号:" + last().no));
		assertEquals("202101", last().trans);
		assertEquals(frozen + 500, h.frozen, 0.001);
	}

	@Test
	public void dividendMethodIsSetAsAnOrder() throws Exception {
		View page = open("开放基金", R.id.tradehome_fund_fhsz, "分红设置");
		AppRun.type(home, R.id.openfundsharesetpage_edt_fundcode, "000021");
		assertTrue(waitText(page, "华夏成长混合"));
		click(R.id.openfundsharesetpage_ll_chooseshareset);
		// 现金分红 is chosen from the options shown on the page, and the resulting order is expected
		// to carry div "2".
		AppRun.tap(page, "现金分红");
		click(R.id.openfundsharesetpage_tv_ok);
		AppRun.tap(dialog(), "确定");
		String shown = waitDialog("委托号");
		assertTrue(shown, shown.contains(last().no));
		assertEquals("分红设置", last().type);
		assertEquals("2", last().div);
	}

	@Test
	public void fundQuotesByCompany() throws Exception {
		View page = open("开放基金", R.id.tradehome_fund_hq, "基金行情");
		assertTrue(waitText(page, "华夏成长混合"));
		// Choosing a company filters the quote list: 南方 funds appear and 华夏成长混合 must be gone.
		click(R.id.openfundquotepage_ll_choosecompany);
		clickRow(R.id.openfundcompany_listview, "南方基金");
		page = AppRun.top(home).getView();
		assertTrue(waitText(page, "南方收益宝货币"));
		assertTrue(AppRun.find(page, "南方基金管理股份有限公司") != null);
		assertTrue(AppRun.find(page, "华夏成长混合") == null);
	}

	@Test
	public void openAFundAccount() throws Exception {
		// Account 04 is removed first, so the client starts with no account at that company and
		// the test can see it added.
		state().accounts.remove("04");
		open("开放基金", R.id.tradehome_fund_kh, "基金开户");
		clickRow(R.id.openfundopenaccount_listview, "嘉实基金");
		click(R.id.openfundopenaccount_tv_ok);
		AppRun.tap(dialog(), "确定");
		// A second dialog follows the first confirmation; its checkbox is ticked before its 确定 is
		// tapped.
		View risk = dialog();
		((android.widget.CheckBox) risk.findViewById(R.id.item_cb_ischecked)).setChecked(true);
		AppRun.tap(risk, "确定");
		String shown = waitDialog("开户成功");
		assertTrue(shown, shown.contains("嘉实基金(0410880001)"));
		assertTrue(state().accounts.containsKey("04"));
	}

	@Test
	public void riskLevels() throws Exception {
		View page = open("开放基金", R.id.tradehome_fund_fxdj, "风险等级");
		assertTrue(waitText(page, "基金风险等级"));
		// The risk name and assessment date shown on the page are compared with the client's
		// server record.
		assertTrue(AppRun.find(page, AppRun.server().trade.find("110880001").riskLevelName) != null);
		assertTrue(AppRun.find(page, Market.date(AppRun.server().trade.find("110880001").riskDay)) != null);
	}

	// ---- regular-investment plans (基金定投)

	@Test
	public void registerAPlan() throws Exception {
		View page = open("开放基金", R.id.tradehome_fund_dt, "基金定投");
		AppRun.type(home, R.id.planfundregist_edt_fundcode, "000021");
		assertTrue(waitText(page, "华夏成长混合"));
		// A short idle after the name appears lets the follow-up request finish before the amount
		// is typed.
		AppRun.idle(300);
		AppRun.type(home, R.id.planfundregist_edt_money, "500");
		click(R.id.planfundregist_tv_ok);
		AppRun.tap(dialog(), "确定");
		String shown = waitDialog("定投登记成功");
		TradeFunds.Plan p = state().plans.get(state().plans.size() - 1);
		assertTrue(shown, shown.contains("协议号:" + p.no));
		assertEquals(500, p.balance, 0.001);
	}

	@Test
	public void modifyAChosenPlan() throws Exception {
		TradeFunds.Plan p = plan(666);
		View page = open("开放基金", R.id.tradehome_fund_dt, "基金定投");
		// Tab labels include surrounding spaces and are matched exactly as they stand.
		AppRun.tap(page, " 定投修改 ");
		click(R.id.planfundmodify_ll_chooseorder);
		clickRow(R.id.planfundchooseorder_listview, "666.00");
		// Choosing a plan fills the amount field with its balance of 666.00. The test waits for
		// that before typing, so the new value is not overwritten by the fill.
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "666.00".equals(((android.widget.EditText) home.findViewById(R.id.planfundmodify_edt_money)).getText().toString());
			}
		}));
		AppRun.type(home, R.id.planfundmodify_edt_money, "888");
		click(R.id.planfundmodify_tv_ok);
		AppRun.tap(dialog(), "确定");
		String shown = waitDialog("修改成功");
		assertTrue(shown, shown.contains(p.no));
		assertEquals(888, p.balance, 0.001);
	}

	@Test
	public void queryPlans() throws Exception {
		plan(777);
		View page = open("开放基金", R.id.tradehome_fund_dt, "基金定投");
		AppRun.tap(page, " 定投查询 ");
		assertTrue(AppRun.texts(page).toString(), waitText(page, "777.00"));
	}

	@Test
	public void stopAPlan() throws Exception {
		TradeFunds.Plan p = plan(555);
		View page = open("开放基金", R.id.tradehome_fund_dt, "基金定投");
		AppRun.tap(page, " 定投中止 ");
		clickRow(R.id.planfundcancel_listview, "555.00");
		click(R.id.planfundcancel_tv_entrust);
		AppRun.tap(dialog(), "确定");
		// The success message counts the stopped plans, and one row was selected.
		String shown = waitDialog("已中止1条定投");
		assertTrue(shown, !p.active);
	}

	// ---- exchange-listed funds (场内基金)

	private Market.Sec sec(String code) throws Exception {
		return AppRun.server().market.find(code);
	}

	@Test
	public void listedSubscriptionBuysShares() throws Exception {
		View page = open("普通交易", R.id.tradehome_trade_cnjj, "场内基金");
		Market.Sec s = sec("160706");
		long held = book().shares.getOrDefault(s.id, 0L);
		String shown = order(page, R.id.infundrgpage_edt_fundcode, "160706", s.name, R.id.infundrgpage_edt_money, "2000",
				R.id.infundrgpage_tv_ok);
		assertTrue(shown, shown.contains("您的委托已提交"));
		// Bought shares are the amount divided by the snapshot price c, truncated by the long
		// cast; 2000 at a price of 1.5 gives 1333.
		assertEquals(held + (long) (2000 / AppRun.server().market.snap(s).c), (long) book().shares.get(s.id));
	}

	@Test
	public void listedPurchaseBuysShares() throws Exception {
		View page = open("普通交易", R.id.tradehome_trade_cnjj, "场内基金");
		AppRun.tap(page, " 　申购 　");
		Market.Sec s = sec("510050");
		long held = book().shares.getOrDefault(s.id, 0L);
		String shown = order(page, R.id.infundsgpage_edt_fundcode, "510050", s.name, R.id.infundsgpage_edt_money, "5000",
				R.id.infundsgpage_tv_ok);
		assertTrue(shown, shown.contains("您的委托已提交"));
		assertEquals(held + (long) (5000 / AppRun.server().market.snap(s).c), (long) book().shares.get(s.id));
	}

	@Test
	public void listedRedemptionReturnsCash() throws Exception {
		Market.Sec s = sec("159915");
		// 1000 shares are added first, so a redemption of 400 stays within the holding.
		book().shares.merge(s.id, 1000L, Long::sum);
		long held = book().shares.get(s.id);
		double cash = book().cash;
		View page = open("普通交易", R.id.tradehome_trade_cnjj, "场内基金");
		AppRun.tap(page, " 　赎回 　");
		String shown = order(page, R.id.infundredeempage_edt_fundcode, "159915", s.name, R.id.infundredeempage_edt_amount, "400",
				R.id.infundredeempage_tv_ok);
		assertTrue(shown, shown.contains("您的委托已提交"));
		assertEquals(held - 400, (long) book().shares.get(s.id));
		// Cash grows by the redeemed shares times the snapshot price c, so 400 at a price of 2
		// adds 800.
		assertEquals(cash + 400 * AppRun.server().market.snap(s).c, book().cash, 0.001);
	}

	// ---- rules

	@Test
	public void redemptionAboveTheSharesIsRefused() throws Exception {
		View page = open("开放基金", R.id.tradehome_fund_sh, "基金赎回");
		// The order count is taken first, so the test can show that the refusal adds no order.
		int orders = state().orders.size();
		AppRun.type(home, R.id.openfundredeempage_edt_fundcode, "000021");
		assertTrue(waitText(page, "华夏成长混合"));
		AppRun.type(home, R.id.openfundredeempage_edt_amount, "99999");
		click(R.id.openfundredeempage_tv_ok);
		AppRun.tap(dialog(), "确定");
		TradeFunds.Holding h = state().holdings.get("000021");
		// The refusal toast quotes the redeemable amount, held less frozen, to two decimals.
		assertEquals("可赎回份额不足，当前可赎回份额为" + Market.fmt(h.amt - h.frozen, 2), waitToast("可赎回份额不足"));
		assertEquals(orders, state().orders.size());
	}

	@Test
	public void emptyFundCodeIsChecked() throws Exception {
		open("开放基金", R.id.tradehome_fund_rg, "基金认购");
		click(R.id.openfundrgpage_tv_ok);
		assertEquals("基金代码不能为空!", ShadowToast.getTextOfLatestToast());
		// With an empty code, no dialog may be showing the 基金认购确认 confirmation.
		assertTrue(dialog() == null || !AppRun.texts(dialog()).contains("基金认购确认"));
	}

	@Test
	public void fundAboveTheClientsRiskLevelAsksFirst() throws Exception {
		View page = open("开放基金", R.id.tradehome_fund_sg, "基金申购");
		int orders = state().orders.size();
		// This fund is expected to be above the client's seeded level 3, so the risk prompt must
		// come before any order is placed.
		AppRun.type(home, R.id.openfundsgpage_edt_fundcode, "000031");
		assertTrue(waitText(page, "华夏大盘精选"));
		AppRun.idle(300);
		AppRun.type(home, R.id.openfundsgpage_edt_money, "3000");
		click(R.id.openfundsgpage_tv_ok);
		AppRun.tap(dialog(), "确定");
		String prompt = waitDialog("风险提示");
		assertTrue(prompt, prompt.contains("超出您的风险承受能力"));
		assertEquals(orders, state().orders.size());
		// Tapping 确认购买 accepts the risk, and only then is the order placed.
		AppRun.tap(dialog(), "确认购买");
		String shown = waitDialog("委托号");
		assertTrue(shown, shown.contains("您的申购委托已提交，委托号:" + last().no));
		assertEquals("000031", last().fund);
	}
}
