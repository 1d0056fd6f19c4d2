/*
 * Robolectric tests of the trading screens: each test seeds or reads the client's Book and
 * TradeStocks ledger, opens a block from the 交易 tab through open(), drives the page, then asserts
 * on dialogs, toasts and server-side state. setUp pins the clock to 10:30 in Market.ZONE so
 * records fall in the pages' date ranges. Tests that change passwords restore them in finally,
 * since open() logs in with client.pwd.
 */
package cn.branovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.branovel.data.DataModule;
import cn.branovel.page.CheckPage;
import cn.branovel.page.LoginPage;
import cn.branovel.page.mine.PwdPage;
import cn.branovel.page.trade.EntrustPage;

import com.gallenia.libs.db.GlobalDBHelper;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.Callable;

import stub.server.Book;
import stub.server.Market;
import stub.server.Trade;
import stub.server.TradeStocks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs every test on a 480 dp wide, 1600 dp tall screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class TradeJobsTest {
	private SecurityHome home;
	private Trade trade;
	private Trade.Client client;
	private TradeStocks stocks;
	private Market market;

	@Before
	public void setUp() throws Exception {
		new GlobalDBHelper(RuntimeEnvironment.getApplication(), "shzq_db_global").setBoolean("key_is_first_use", false);
		trade = AppRun.server().trade;
		market = AppRun.server().market;
		// 10:30 in Shanghai on the app's today, so the records' dates fall in the pages' default ranges
		market.fixedMillis = LocalDate.now().atTime(10, 30).atZone(Market.ZONE).toInstant().toEpochMilli();
		client = trade.find("110880001");
		stocks = TradeStocks.of(trade);
	}

	/** From SecurityHome: 交易 → block → check → login → the block's page. */
	private View open(String block) throws Exception {
		home = AppRun.launch();
		View root = home.getWindow().getDecorView();
		AppRun.tap(root, "交易");
		AppRun.tap(root, block);
		// After the check the block is tapped again to reach its page.
		if (AppRun.top(home) instanceof CheckPage) {
			AppRun.check(home, "13800138000");
			AppRun.tap(root, block);
		}
		if (AppRun.top(home) instanceof LoginPage) {
			// Logs in with the client's current password, which the password tests change and
			// restore.
			AppRun.login(home, client.id, client.pwd);
		}
		if (AppRun.top(home) instanceof PwdPage) {
			// The password page is closed rather than used, with an idle so the block's page is on
			// top when returned.
			AppRun.top(home).finish();
			AppRun.idle(500);
		}
		return AppRun.top(home).getView();
	}

	private boolean shows(final View root, final String text) throws Exception {
		return AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Matches inside the whole list's toString, so a text can be found as part of a
				// longer one, unlike QuoteJobsTest's exact match.
				return AppRun.texts(root).toString().contains(text);
			}
		});
	}

	private void see(View root, String text) throws Exception {
		assertTrue(text + " not in " + AppRun.texts(root), shows(root, text));
	}

	private String waitToast() throws Exception {
		// Any toast ends the wait, so a toast shown earlier in the same test would be returned at
		// once.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a dialog showing the text and returns its texts. */
	private List<String> dialog(final String text) throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// isShowing excludes a dialog already dismissed, such as the confirm dialog just
				// answered.
				return d != null && d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).toString().contains(text);
			}
		});
		// Reads the latest dialog even when the wait timed out; callers assert on the texts.
		return AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private void ok() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
		AppRun.idle(300);
	}

	/** Types a code into EntrustPage and leaves the field, which asks for its account and quote. */
	private void entrust(String code, String amount) throws Exception {
		final EditText edtCode = (EditText) home.findViewById(R.id.item_edt_stockcode);
		final EditText edtPrice = (EditText) home.findViewById(R.id.item_edt_price);
		// Moving focus from the code field to the amount field triggers the lookup; the wait ends
		// once the price is filled.
		edtCode.requestFocus();
		edtCode.setText(code);
		home.findViewById(R.id.item_edt_amount).requestFocus();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return edtPrice.getText().length() > 0;
			}
		});
		AppRun.type(home, R.id.item_edt_amount, amount);
	}

	/** Clicks the list row that shows the text, as a finger on that row does. */
	private void tapRow(View root, String text) {
		View v = row(root, text);
		ListView lv = (ListView) v.getParent();
		int pos = lv.getPositionForView(v);
		lv.performItemClick(v, pos, lv.getItemIdAtPosition(pos));
		AppRun.idle(300);
	}

	/** The list row that shows the text. */
	private View row(View root, String text) {
		View v = AppRun.find(root, text);
		assertTrue(text + " not in " + AppRun.texts(root), v != null);
		// Climbs to the child of the nearest ListView, or to the root when there is none, which
		// makes tapRow's cast fail.
		while (!(v.getParent() instanceof ListView) && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		return v;
	}

	private Market.Sec sec(String code) {
		return market.find(code);
	}

	private Book book() {
		return trade.book(client);
	}

	@Test
	public void buyFillsAtTheMarketPrice() throws Exception {
		final View root = open("买入");
		assertTrue(AppRun.top(home) instanceof EntrustPage);
		Market.Sec s = sec("600000");
		// A stock not held counts as 0 shares.
		long held = book().shares.containsKey(s.id) ? book().shares.get(s.id) : 0;
		double cash = book().cash, price = market.snap(s).c;
		entrust("600000", "");
		assertEquals(Market.fmt(price, s.dec), ((EditText) home.findViewById(R.id.item_edt_price)).getText().toString());
		// 仓位 lists fractions of the maximum amount (3015): 1/5 of the cash, whole lots
		AppRun.tap(root, "仓位");
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for an entry such as "1/5(600)": a number of at least three digits ending
				// in 00.
				return AppRun.texts(root).toString().matches(".*1/5\\([1-9]\\d*00\\).*");
			}
		});
		for (String t : AppRun.texts(root)) {
			if (t.startsWith("1/5(")) {
				AppRun.tap(root, t);
			}
		}
		long amount = Long.parseLong(((EditText) home.findViewById(R.id.item_edt_amount)).getText().toString());
		// The amount must fit in a fifth of cash, but adding 500 shares must not: with cash 100000
		// and price 10, 1600 passes and 1400 fails.
		assertTrue(amount > 0 && amount * price <= cash / 5 && (amount + 500) * price > cash / 5);
		AppRun.tap(root, "买入");
		assertTrue(dialog("买入委托确认").contains("浦发银行"));
		ok();
		List<String> alert = dialog("委托号");
		List<TradeStocks.Order> orders = stocks.ledger(client).orders;
		TradeStocks.Order o = orders.get(orders.size() - 1);
		assertTrue(alert.toString(), alert.contains("您的委托已提交，委托号:" + o.no));
		// Shares rise by the whole amount at once, so the buy fills immediately.
		assertEquals(held + amount, (long) book().shares.get(s.id));
	}

	@Test
	public void sellPicksAHeldStockAndCreditsTheCash() throws Exception {
		Market.Sec s = sec("600036");
		// Seeding the holding before open() lets the sell page list it.
		book().shares.put(s.id, 1000L);
		book().cost.put(s.id, 17.0);
		View root = open("卖出");
		AppRun.tap(root, "--");
		// The test relies on these two taps picking the held 600036 from the sell page's choices.
		AppRun.tap(root, "招商银行 600036");
		double cash = book().cash;
		entrust("600036", "400");
		AppRun.tap(root, "卖出");
		assertTrue(dialog("卖出委托确认").contains("委托卖出"));
		ok();
		dialog("您的委托已提交");
		// 1000 held minus 400 sold leaves 600.
		assertEquals(600L, (long) book().shares.get(s.id));
		assertTrue(book().cash > cash);
	}

	@Test
	public void cancelUnfreezesTheOrder() throws Exception {
		Market.Sec s = sec("601398");
		double cash = book().cash;
		// Placed on the server at the limit-down price, and the assert checks it stayed open with
		// cash frozen.
		TradeStocks.Order o = stocks.place(client, s, true, "", market.limitDown(market.snap(s)), 500);
		assertTrue(o.open() && book().cash < cash);
		View root = open("撤单");
		see(root, "工商银行");
		tapRow(root, "工商银行");
		// The button's count shows the one row selected.
		AppRun.tap(root, "撤单(1)");
		assertTrue(dialog("是否确定撤销这1条委托?").size() > 0);
		ok();
		assertTrue(dialog("撤单结果提示").contains("撤单成功"));
		assertTrue(o.cancelled);
		// Cancelling returns the frozen cash, so cash is back where it started.
		assertEquals(cash, book().cash, 0.001);
	}

	@Test
	public void positionsShowValueAndOpenSell() throws Exception {
		Market.Sec s = sec("000002");
		book().shares.put(s.id, 2000L);
		book().cost.put(s.id, 9.0);
		View root = open("持仓");
		see(root, "万科A");
		// Market value is 2000 times the close, formatted to 2 decimals by Market.fmt.
		assertTrue(AppRun.texts(root).toString(), AppRun.texts(root).contains(Market.fmt(2000 * market.snap(s).c, 2)));
		AppRun.tap(root, "万科A");
		AppRun.tap(root, "卖出");
		assertTrue(AppRun.top(home) instanceof EntrustPage);
		assertEquals("000002", ((EditText) home.findViewById(R.id.item_edt_stockcode)).getText().toString());
	}

	@Test
	public void ordersListTodaysOrders() throws Exception {
		Market.Sec s = sec("300059");
		TradeStocks.Order o = stocks.place(client, s, true, "", market.limitDown(market.snap(s)), 700);
		View root = open("委托记录");
		see(root, "东方财富");
		// The order's price is shown with the security's decimal count.
		assertTrue(AppRun.texts(root).toString(), AppRun.texts(root).contains(Market.fmt(o.price, s.dec)));
	}

	@Test
	public void dealsListFilledOrders() throws Exception {
		Market.Sec s = sec("002415");
		stocks.place(client, s, true, "U", 0, 200);
		List<java.util.Map<String, String>> deals = stocks.ledger(client).deals;
		// The newest deal's business_price string is the text the page must show.
		String price = deals.get(deals.size() - 1).get("business_price");
		View root = open("成交记录");
		see(root, "海康威视");
		assertTrue(AppRun.texts(root).toString(), AppRun.texts(root).contains(price));
	}

	@Test
	public void deliveryOrdersListSettledDeals() throws Exception {
		Market.Sec s = sec("000001");
		stocks.place(client, s, true, "Y", 0, 100);
		View root = open("交割单");
		see(root, "平安银行");
	}

	@Test
	public void moneyFlowListsCashMoves() throws Exception {
		Market.Sec s = sec("601398"), held = sec("000002");
		book().shares.put(held.id, 2000L);
		stocks.place(client, s, true, "U", 0, 1000);
		stocks.place(client, held, false, "U", 0, 500);
		List<java.util.Map<String, String>> flow = stocks.ledger(client).flow;
		// The buy is the second-to-last flow entry and the sell the last one, since the sell was
		// placed after it.
		String bought = flow.get(flow.size() - 2).get("occur_balance");
		String sold = flow.get(flow.size() - 1).get("occur_balance");
		View root = open("资金流水");
		see(root, bought);
		assertEquals("证券转银行", direction(root, bought));
		assertEquals("银行转证券", direction(root, sold));
	}

	/** The direction shown on the money-flow row that shows the amount. */
	private String direction(View root, String amount) {
		// Reads the direction from the same list row as the amount.
		return ((android.widget.TextView) row(root, amount).findViewById(R.id.item_tv_direction)).getText().toString();
	}

	@Test
	public void myBalanceShowsEachFundAccount() throws Exception {
		View root = open("资产管理");
		// Both the fund account and the same number followed by "1" must be shown.
		see(root, client.fundAccount + "1");
		assertTrue(AppRun.texts(root).toString(), AppRun.texts(root).contains(client.fundAccount));
		assertTrue(AppRun.texts(root).toString(), AppRun.texts(root).contains(Market.fmt(book().cash, 2)));
	}

	@Test
	public void depositMovesBankMoneyIn() throws Exception {
		View root = open("资产管理");
		AppRun.tap(root, " 　充值　 ");
		see(root, "工商银行");
		tapRow(root, "工商银行");
		double cash = book().cash;
		// The first bank in the ledger is the one the list row 工商银行 stands for here.
		TradeStocks.Bank bank = stocks.ledger(client).banks.get(0);
		double bankBalance = bank.balance;
		AppRun.type(home, R.id.transferpage_edt_money, "1500");
		AppRun.type(home, R.id.transferpage_edt_bankpwd, bank.pwd);
		AppRun.tap(root, "充值");
		assertTrue(dialog("银行转证券").contains("1500"));
		ok();
		List<String> alert = dialog("充值成功");
		List<java.util.Map<String, String>> t = stocks.ledger(client).transfers;
		// The success text quotes the newest transfer's bank serial number.
		assertTrue(alert.contains("充值成功，委托号:" + t.get(t.size() - 1).get("bank_serial_no") + "!"));
		assertEquals(cash + 1500, book().cash, 0.001);
		assertEquals(bankBalance - 1500, bank.balance, 0.001);
		// the bank's logo came from HTTP_BANK_LOGO
		assertTrue(DataModule.getInstance().getUserInfo().getBanks().get(0).getLogoBmp() != null);
	}

	@Test
	public void transferRecordsListTheTransfers() throws Exception {
		// Made on the server before the page opens; the list must show it as 321.50 with direction
		// 证券转银行.
		stocks.move(client, stocks.ledger(client).banks.get(0), false, 321.5);
		View root = open("资产管理");
		AppRun.tap(root, " 转账流水 ");
		see(root, "321.50");
		see(root, "证券转银行");
	}

	@Test
	public void innerTransferMovesCashBetweenFundAccounts() throws Exception {
		TradeStocks.Ledger l = stocks.ledger(client);
		double aux = l.auxCash, cash = book().cash;
		View root = open("资产管理");
		AppRun.tap(root, " 资金内转 ");
		see(root, "(辅账号)");
		ListView out = (ListView) home.findViewById(R.id.innertransferpage_lv_accountout);
		ListView in = (ListView) home.findViewById(R.id.innertransferpage_lv_accountin);
		tapRow(out, "招商银行");
		tapRow(in, "工商银行");
		AppRun.type(home, R.id.innertransferpage_edt_money, "800");
		AppRun.tap(root, "确定");
		assertTrue(dialog("是否确定提交?").toString().contains("转出金额800元"));
		ok();
		assertTrue(dialog("成功转账1笔，共1笔").size() > 0);
		// The 800 leaves the auxiliary cash and lands in the main book's cash.
		assertEquals(aux - 800, l.auxCash, 0.001);
		assertEquals(cash + 800, book().cash, 0.001);
	}

	@Test
	public void changePwdChangesTheTradePassword() throws Exception {
		String old = client.pwd;
		try {
			View root = open("密码修改");
			AppRun.type(home, R.id.changepwdpage_edt_oldpwd, old);
			AppRun.type(home, R.id.changepwdpage_edt_newpwd, "246810");
			AppRun.type(home, R.id.changepwdpage_edt_confirmpwd, "246810");
			AppRun.tap(root, "确定");
			assertTrue(dialog("交易密码修改成功").size() > 0);
			assertEquals("246810", client.pwd);
		} finally {
			// Restored so later tests, which log in with client.pwd, still sign in.
			client.pwd = old;
		}
	}

	@Test
	public void changeFundPwdKeepsTheTradePassword() throws Exception {
		TradeStocks.Ledger l = stocks.ledger(client);
		String old = l.fundPwd;
		try {
			View root = open("密码修改");
			AppRun.tap(root, "资金密码");
			AppRun.type(home, R.id.changepwdpage_edt_oldpwd, old);
			AppRun.type(home, R.id.changepwdpage_edt_newpwd, "135790");
			AppRun.type(home, R.id.changepwdpage_edt_confirmpwd, "135790");
			AppRun.tap(root, "确定");
			assertTrue(dialog("资金密码修改成功").size() > 0);
			ok();
			assertEquals("135790", l.fundPwd);
			// the next request that carries the trade password still passes
			home.onBackPressed();
			AppRun.idle(300);
			root = home.getWindow().getDecorView();
			AppRun.tap(root, "资产管理");
			AppRun.tap(root, " 　充值　 ");
			see(root, "工商银行");
		} finally {
			l.fundPwd = old;
		}
	}

	@Test
	public void changeUserInfoSavesTheContactData() throws Exception {
		String address = stocks.ledger(client).info.get("address");
		View root = open("用户资料");
		final EditText edt = (EditText) home.findViewById(R.id.changeuserinfo_edt_address);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return edt.getText().length() > 0;
			}
		});
		// The page is expected to load the ledger's stored address into the field.
		assertEquals(address, edt.getText().toString());
		AppRun.type(home, R.id.changeuserinfo_edt_address, "北京市西城区金融大街8号");
		AppRun.tap(root, "确定");
		dialog("是否确定修改您的用户资料?");
		ok();
		assertEquals("用户资料修改成功", waitToast());
		assertEquals("北京市西城区金融大街8号", stocks.ledger(client).info.get("address"));
	}

	// ---- rules and error paths

	@Test
	public void refusedOrderShowsTheServersMsg() throws Exception {
		View root = open("买入");
		// An amount far beyond the cash makes the server refuse after confirming; its message
		// arrives as a toast.
		entrust("600000", "9000000");
		AppRun.tap(root, "买入");
		ok();
		assertEquals("可用资金不足", waitToast());
	}

	@Test
	public void emptyAmountShowsThePagesCheck() throws Exception {
		View root = open("买入");
		entrust("600000", "");
		AppRun.tap(root, "买入");
		// Read at once without waiting, because the page rejects the empty amount before any
		// request.
		assertEquals("委托数量不能为空!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sellingMoreThanHeldIsRefused() throws Exception {
		Market.Sec s = sec("600999");
		book().shares.put(s.id, 100L);
		View root = open("卖出");
		entrust("600999", "500");
		AppRun.tap(root, "卖出");
		ok();
		assertEquals("可卖数量不足", waitToast());
		// The refused sale leaves the 100 seeded shares untouched.
		assertEquals(100L, (long) book().shares.get(s.id));
	}

	@Test
	public void wrongBankPasswordIsRefused() throws Exception {
		double cash = book().cash;
		View root = open("资产管理");
		AppRun.tap(root, " 　充值　 ");
		see(root, "工商银行");
		tapRow(root, "工商银行");
		AppRun.type(home, R.id.transferpage_edt_money, "100");
		AppRun.type(home, R.id.transferpage_edt_bankpwd, "000000");
		AppRun.tap(root, "充值");
		ok();
		assertEquals("银行密码错误", waitToast());
		// The refused transfer leaves cash unchanged.
		assertEquals(cash, book().cash, 0.001);
	}
}
