/*
 * Drives the app's share-pledge screens under Robolectric against the server that AppRun.server()
 * exposes, and checks both what the screens show and what that server's Trade books record. Each
 * test first seeds or reads a client's Book and pledges. It then calls enter to launch
 * SecurityHome, pass the check and login pages and reach the target page, and taps through that
 * page and its dialogs. The helpers dialog, alert, toast, row and shows all poll through
 * AppRun.waitFor. The home field is set by enter and read by page, so page, row, clickRow, shows
 * and step only work once enter has run. Tests that change a client's credit limit restore it in a
 * finally block, so the change is undone even when an assertion fails.
 */
package cn.branovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.branovel.data.DataModule;
import cn.branovel.page.loan.LendPage;
import cn.branovel.page.loan.RepayPage;
import cn.branovel.page.mine.AdjustLimitPage;
import cn.branovel.page.mine.CommonWebPage;
import cn.branovel.page.mine.MyAgreements;
import cn.branovel.page.mine.MyLoansPage;
import cn.branovel.page.mine.RiskTestPage;
import cn.branovel.page.mine.SupplyPledgePage;
import cn.branovel.page.pledge.open.RiskPage;

import com.gallenia.libs.db.GlobalDBHelper;
import com.gallenia.libs.widget.PageSwitcher;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Book;
import stub.server.Market;
import stub.server.Trade;
import stub.server.TradePledge;

@RunWith(RobolectricTestRunner.class)
public class PledgeJobsTest {
	/**
	 * Set by enter and read through page by every helper that looks at the top page.
	 */
	private SecurityHome home;

	/**
	 * The trading side of the server the app talks to; tests read and change its clients, books
	 * and pledges directly to seed data and to check outcomes.
	 */
	private static Trade trade() throws Exception {
		return AppRun.server().trade;
	}

	/**
	 * Looked up afresh on each call, so it follows navigation to whatever page AppRun.top reports
	 * for home.
	 */
	private View page() {
		return AppRun.top(home).getView();
	}

	/** Starts the app, opens a tab's entry behind check and login, and waits for the page it opens. */
	private void enter(String tab, String item, String account, String pwd, final Class<?> target) throws Exception {
		// Both flags are written before AppRun.launch, so the launched app reads them as false
		// from the start.
		GlobalDBHelper db = new GlobalDBHelper(RuntimeEnvironment.getApplication(), "shzq_db_global");
		db.setBoolean("key_is_first_use", false);
		db.setBoolean("key_is_first_login", false);
		home = AppRun.launch();
		View main = home.getWindow().getDecorView();
		AppRun.tap(main, tab);
		// The captcha issued before the entry is tapped. It is held in a one-element array so the
		// anonymous Callable below can read the value that later steps replace.
		final String[] captcha = {AppRun.server().lastCaptcha()};
		AppRun.tap(main, item);
		// Tapping the entry may open a check page first. After the check the entry is tapped
		// again, and the baseline captcha is taken anew because the check may have issued one.
		if (AppRun.top(home) instanceof cn.branovel.page.CheckPage) {
			AppRun.check(home, "13900000003");
			captcha[0] = AppRun.server().lastCaptcha();
			AppRun.tap(main, item);
		}
		// the login page's own captcha, not the previous run's; a new one follows a refused login
		for (int i = 0; i < 2 && AppRun.top(home) instanceof cn.branovel.page.LoginPage; i++) {
			AppRun.waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					String now = AppRun.server().lastCaptcha();
					return now != null && !now.equals(captcha[0]);
				}
			});
			// A short idle lets the page take the new captcha before login fills the form. The
			// baseline then moves to this captcha, so a retry waits for the next one.
			AppRun.idle(300);
			captcha[0] = AppRun.server().lastCaptcha();
			AppRun.login(home, account, pwd);
		}
		// The failure message carries the top page and the latest toast text, which shows where
		// navigation stopped if the target never appeared.
		assertTrue(AppRun.top(home) + " " + ShadowToast.getTextOfLatestToast(), AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return target.isInstance(AppRun.top(home));
			}
		}));
	}

	/** The newest shown dialog that shows the text. */
	private static View dialog(final String text) throws Exception {
		// A one-element array lets the Callable hand out the match it finds.
		final View[] found = new View[1];
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<Dialog> all = ShadowDialog.getShownDialogs();
				// Scans from the newest shown dialog backwards and stops at the first one still
				// showing that has a text starting with the prefix. Prefix matching lets callers
				// pass the start of a longer message.
				for (int i = all.size() - 1; i >= 0 && found[0] == null; i--) {
					View v = all.get(i).getWindow().getDecorView();
					for (String t : AppRun.texts(v)) {
						if (all.get(i).isShowing() && t.startsWith(text)) {
							found[0] = v;
						}
					}
				}
				return found[0] != null;
			}
		});
		// The result of waitFor is ignored here; this assertion reports the timeout instead.
		assertNotNull("no dialog shows " + text, found[0]);
		return found[0];
	}

	/**
	 * Looks in the newest showing dialog that has a text beginning 确定 and returns its whole text
	 * that starts with start. If no text matches, the thrown error lists all of the dialog's
	 * texts.
	 */
	private static String alert(String start) throws Exception {
		View d = dialog("确定");
		for (String s : AppRun.texts(d)) {
			if (s.startsWith(start)) {
				return s;
			}
		}
		throw new AssertionError(AppRun.texts(d).toString());
	}

	/**
	 * Returns the latest toast's text once any toast exists. It does not tell toasts apart, so
	 * callers assert on the exact text.
	 */
	private static String toast() throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	private Trade.Client client(String id) throws Exception {
		return trade().find(id);
	}

	/** 融资 — 浦发银行 pledged for 50000 yuan; the shares leave the book and the cash arrives. */
	@Test
	public void lendPledgesSharesForCash() throws Exception {
		Trade.Client c = client("110880003");
		Book b = trade().book(c);
		enter("速融", "融资", "110880003", "135790", LendPage.class);
		// Waits for the stock list to load the row labelled with name and code on two lines.
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.find(page(), "浦发银行\n600000") != null;
			}
		}));
		// The baseline of shares, cash and pledge count is taken after the page has loaded and
		// before the trade.
		long held = b.shares.get(600000);
		double cash = b.cash;
		int pledges = c.pledges.size();
		AppRun.tap(page(), "浦发银行\n600000");
		// The amount box is looked up in the parent of the stock label, which is the row holding
		// both.
		EditText amount = (EditText) ((View) AppRun.find(page(), "浦发银行\n600000").getParent()).findViewById(R.id.item_edt_lendbalance);
		amount.setText("50000");
		AppRun.tap(page(), "确定");
		View d = dialog("初始交易确认");
		// The first confirm is made with the agreement unticked, so the page must refuse with the
		// not-read alert. That alert is dismissed, the box is ticked and the same dialog d is
		// confirmed again.
		AppRun.tap(d, "确定");
		assertEquals("您未阅读并同意《股票质押交易协议书》", alert("您未"));
		AppRun.tap(dialog("您未阅读并同意《股票质押交易协议书》"), "确定");
		AppRun.tap(d, "我已阅读并同意《股票质押交易协议书》");
		AppRun.tap(d, "确定");
		String msg = alert("您的委托已提交");
		// The client's newest pledge is the one this trade made, and its serial number must appear
		// in the success message.
		Trade.Pledge p = c.pledges.get(c.pledges.size() - 1);
		assertEquals(pledges + 1, c.pledges.size());
		assertEquals("您的委托已提交，委托号:" + p.serialNo, msg);
		assertEquals(50000, p.balance, 0.001);
		// Shares leave the book by p.amount, the share count the server derived for the loan,
		// while cash rises by exactly the 50000 lent.
		assertEquals(held - p.amount, (long) b.shares.get(600000));
		assertEquals(cash + 50000, b.cash, 0.001);
	}

	/** A pledge of the client made on the stand-in days ago, with a balance that tells its row apart. */
	private static Trade.Pledge pledge(Trade.Client c, int goodsId, long amount, double balance) throws Exception {
		// Credits the shares first so the client holds them, then records a loan with code G030
		// dated three days before the market's today, so interest on repayment accrues over a
		// known span.
		Trade t = trade();
		Book b = t.book(c);
		// Adds amount to the existing holding, or to 0 when the client has none of that stock.
		b.shares.put(goodsId, (b.shares.containsKey(goodsId) ? b.shares.get(goodsId) : 0) + amount);
		Market m = AppRun.server().market;
		return TradePledge.of(t).lend(c, m.byId(goodsId), amount, balance, "G030", m.today() - 3);
	}

	/** The row of the page's list that shows the text, scrolled into view once the list has loaded. */
	private View row(String text) throws Exception {
		// Waits until the list has more entries than footers, that is, until at least one data row
		// has loaded.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView l = AppRun.first(page(), ListView.class);
				return l != null && l.getCount() > l.getFooterViewsCount();
			}
		});
		ListView list = AppRun.first(page(), ListView.class);
		View v = AppRun.find(list, text);
		// A ListView only builds views for rows on screen, so the list is moved one position at a
		// time until a view with the text exists.
		for (int i = 0; v == null && i < list.getCount(); i++) {
			list.setSelection(i);
			AppRun.idle(100);
			v = AppRun.find(list, text);
		}
		assertNotNull(text + " not in " + AppRun.texts(page()), v);
		// Climbs from the matched text view to the list's direct child, the whole row, so callers
		// can search inside it.
		while (v.getParent() != list) {
			v = (View) v.getParent();
		}
		return v;
	}

	private void clickRow(String text) throws Exception {
		View v = row(text);
		ListView list = (ListView) v.getParent();
		// performItemClick invokes the list's item-click listener with the row's position and id;
		// the 300 ms idle then lets the page react.
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		AppRun.idle(300);
	}

	/**
	 * Returns true once the text appears on the top page, or false if AppRun.waitFor gives up
	 * first.
	 */
	private boolean shows(final String text) throws Exception {
		return AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.find(page(), text) != null;
			}
		});
	}

	/** 42 rule: a loan above the credit limit left is refused with the server's message. */
	@Test
	public void loanAboveCreditLimitRefused() throws Exception {
		Trade.Client c = client("110880003");
		String limit = c.creditLimit;
		// Sums the balance of every existing pledge and sets the limit 20000 above that. For
		// example, owed 80000 gives "100000.00", leaving 20000.00 free, so a 30000 loan exceeds
		// it.
		double owed = 0;
		for (Trade.Pledge p : c.pledges) {
			owed += p.balance;
		}
		c.creditLimit = Market.fmt(owed + 20000, 2);
		try {
			enter("速融", "融资", "110880003", "135790", LendPage.class);
			assertTrue(shows("万科A\n000002"));
			int pledges = c.pledges.size();
			AppRun.tap(page(), "万科A\n000002");
			((EditText) ((View) AppRun.find(page(), "万科A\n000002").getParent()).findViewById(R.id.item_edt_lendbalance)).setText("30000");
			AppRun.tap(page(), "确定");
			View d = dialog("初始交易确认");
			AppRun.tap(d, "我已阅读并同意《股票质押交易协议书》");
			AppRun.tap(d, "确定");
			// The server's refusal arrives as a toast, and the unchanged pledge count shows that
			// nothing was recorded.
			assertEquals("融资金额超出授信额度，当前可用额度20000.00元", toast());
			assertEquals(pledges, c.pledges.size());
		} finally {
			c.creditLimit = limit;
		}
	}

	/** 我 → 风险测评: the submit stays off until every question is answered; the score and level are stored. */
	@Test
	public void riskTestStoresScoreAndLevel() throws Exception {
		enter("我", "风险测评", "110880003", "135790", RiskTestPage.class);
		assertTrue(shows("1,您的年龄是？"));
		// The submit control's enabled state is checked before each answer and after the last one.
		View submit = page().findViewById(R.id.risktestpage_tv_gonext);
		ListView list = AppRun.first(page(), ListView.class);
		String[] answers = {"35岁以下", "5年以上", "50%以上", "30%以上", "高收益"};
		for (int i = 0; i < answers.length; i++) {
			assertFalse(submit.isEnabled());
			// Scrolls to position 2*i before tapping answer i, so that answer's text is in view
			// for AppRun.tap.
			list.setSelection(2 * i);
			AppRun.idle(200);
			AppRun.tap(page(), answers[i]);
		}
		assertTrue(submit.isEnabled());
		AppRun.tap(page(), "完成");
		// These five answers give a score of 100, shown as 积极型. The server stores level code 4,
		// and the app's cached user info is updated to the same code.
		assertEquals("您的风险测评结果为：\n评测分数:100\n风险等级:积极型", alert("您的风险测评结果"));
		Trade.Client c = client("110880003");
		assertEquals("100", c.examScore);
		assertEquals("4", c.riskLevel);
		assertEquals("4", DataModule.getInstance().getUserInfo().getRiskLevel());
	}

	/** 购回 — the chosen agreement, in the millions, shows its interest to the cent and is bought back: cash pays loan plus interest, the shares come home. */
	@Test
	public void repayBuysBackPledge() throws Exception {
		Trade.Client c = client("110880003");
		Book b = trade().book(c);
		// 600000 shares of goods 1000002 against a 3012345 balance, which puts the formatted
		// amounts in the millions. The extra cash added next covers the loan plus interest.
		Trade.Pledge p = pledge(c, 1000002, 600000, 3012345);
		b.cash += 3100000;
		enter("速融", "购回", "110880003", "135790", RepayPage.class);
		long held = b.shares.get(1000002);
		double cash = b.cash;
		// The row is found by its balance text, and its radio button selects this agreement.
		row("3012345.00").findViewById(R.id.item_rb_ischecked).performClick();
		// The expected interest is balance × 6.8% × 30 days / 360, so 3012345 × 0.068 × 30 / 360 =
		// 17069.955 before Market.round takes it to two places.
		double interest = Market.round(3012345 * 0.068 * 30 / 360, 2);
		assertEquals(Market.fmt(interest, 2), ((TextView) page().findViewById(R.id.repaypage_tv_interest)).getText().toString());
		AppRun.tap(page(), "购回");
		View d = dialog("确认购回万科A？");
		AppRun.tap(d, "确定");
		// The buy-back's order number is the pledge's serial prefixed with G.
		assertEquals("您的委托已提交，委托号:G" + p.serialNo, alert("您的委托已提交"));
		assertFalse(c.pledges.contains(p));
		assertEquals(held + 600000, (long) b.shares.get(1000002));
		// Cash falls by the loan plus exactly the interest the page showed, and the 600000 shares
		// return to the book.
		assertEquals(cash - 3012345 - interest, b.cash, 0.001);
	}

	/** 我的借款 → 提前还款 on an agreement: repaid with interest to date after two confirmations. */
	@Test
	public void myLoansEarlyRepay() throws Exception {
		Trade.Client c = client("110880003");
		Book b = trade().book(c);
		Trade.Pledge p = pledge(c, 1000002, 3000, 13579);
		enter("我", "我的借款", "110880003", "135790", MyLoansPage.class);
		double cash = b.cash;
		// Taps the action inside the row found by the agreement number.
		AppRun.tap(row(p.agreementNo), "提前还款");
		View d = dialog("提前还款");
		// The first dialog must show the client's cash, formatted to two places.
		assertNotNull(AppRun.find(d, Market.fmt(cash, 2)));
		AppRun.tap(d, "确定");
		d = dialog("提前还款确认");
		AppRun.tap(d, "确定");
		assertEquals("您的委托已提交，委托号:G" + p.serialNo, alert("您的委托已提交"));
		assertFalse(c.pledges.contains(p));
		// Interest for 3 days is 13579 × 0.068 × 3 / 360 = 7.6947, which rounds to 7.69, so cash
		// falls by 13586.69.
		assertEquals(cash - 13579 - Market.round(13579 * 0.068 * 3 / 360, 2), b.cash, 0.001);
	}

	/** 45 rule: 部分解押 needs a choice (page check); a release below the warning line is refused by the server. */
	@Test
	public void releaseBelowWarningLineRefused() throws Exception {
		Trade.Client c = client("110880003");
		Trade.Pledge p = pledge(c, 1000002, 3000, 14000);
		enter("我", "我的借款", "110880003", "135790", MyLoansPage.class);
		AppRun.tap(row(p.agreementNo), "部分解押");
		View d = dialog("部分解除质押");
		// Confirming with no choice made gives the page's own alert, before any request is sent.
		AppRun.tap(d, "确定");
		AppRun.tap(dialog("请选择质押股份或者质押金额!"), "确定");
		// Asks to release 1000 of the 3000 pledged shares against a 14000 loan. The server refuses
		// with the resulting ratio in the message, and the pledge keeps all 3000 shares.
		d.findViewById(R.id.termpledge_cb_amount).performClick();
		((EditText) d.findViewById(R.id.termpledge_edt_amount)).setText("1000");
		AppRun.tap(d, "确定");
		AppRun.tap(dialog("解除质押确认"), "确定");
		String msg = toast();
		assertTrue(msg, msg.matches("解除后履约保障比例为\\d+\\.\\d\\d%，低于警戒线150.00%，不能解除"));
		assertEquals(3000, p.amount);
	}

	/** 补充质押 page: another stock of the market is added to the agreement once the agreement box is ticked. */
	@Test
	public void supplyPledgeAddsShares() throws Exception {
		Trade.Client c = client("110880003");
		Book b = trade().book(c);
		Trade.Pledge p = pledge(c, 1000002, 3000, 14000);
		enter("我", "我的借款", "110880003", "135790", MyLoansPage.class);
		AppRun.tap(row(p.agreementNo), "补充质押");
		assertTrue(AppRun.top(home) instanceof SupplyPledgePage);
		final android.widget.TextView need = (android.widget.TextView) page().findViewById(R.id.item_tv_needmoney);
		// Waits until both the needed-money text and the stock radio group have been filled from
		// the server.
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return need.getText().length() > 0 && ((android.view.ViewGroup) page().findViewById(R.id.supplypledgepage_rg_stocklist)).getChildCount() > 0;
			}
		}));
		// This pledge needs no extra money, so the page shows 0.
		assertEquals("0", need.getText().toString());
		AppRun.tap(page(), "请选择补充证券");
		long held = b.shares.get(1000002);
		// The option's label carries the free shares held, read just before, so it must match the
		// current book.
		AppRun.tap(page(), "万科A(可用股份:" + held + ")");
		((EditText) page().findViewById(R.id.supplypledgepage_edt_needstock)).setText("1000");
		AppRun.tap(page(), "确认补充");
		View d = dialog("补充质押确认");
		View ok = d.findViewById(R.id.dialog_btn_ok);
		// The OK button stays disabled until the agreement box is ticked.
		assertFalse(ok.isEnabled());
		d.findViewById(R.id.dialog_cb_agreement).performClick();
		assertTrue(ok.isEnabled());
		ok.performClick();
		String msg = alert("您的委托已提交");
		// The server files the supply under p's deal. Its serial prefixed with B is the order
		// number, and 1000 shares leave the book.
		assertEquals(1, TradePledge.of(trade()).deal(p).supplies.size());
		Trade.Pledge s = TradePledge.of(trade()).deal(p).supplies.get(0);
		assertEquals("您的委托已提交，委托号:B" + s.serialNo, msg);
		assertEquals(1000, s.amount);
		assertEquals(held - 1000, (long) b.shares.get(1000002));
	}

	/** 我的协议 lists the signed agreements; one opens as a web page the stand-in serves. */
	@Test
	public void myAgreementsOpenAsWebPages() throws Exception {
		enter("我", "我的协议", "110880003", "135790", MyAgreements.class);
		// Checks one signed agreement in the list before another is opened.
		assertNotNull(row("电子签名约定书"));
		clickRow("股票质押式回购交易风险揭示书");
		assertTrue(AppRun.top(home) instanceof CommonWebPage);
		WebView w = AppRun.first(page(), WebView.class);
		// The web page must load the URL that DataModule defines, and fetching that URL must
		// return the agreement's heading.
		assertEquals(DataModule.HTTP_PELDGE_TRADE_RISK_AGREEMENT, shadowOf(w).getLastLoadedUrl());
		assertTrue(fetch(shadowOf(w).getLastLoadedUrl()).contains("<h3>股票质押式回购交易风险揭示书</h3>"));
	}

	/** 调整额度 shows the current and the allowed limit; confirming applies the allowed one. */
	@Test
	public void adjustLimitApplies() throws Exception {
		final Trade.Client c = client("110880001");
		String limit = c.creditLimit;
		try {
			enter("我", "调整额度", "110880001", "123456", AdjustLimitPage.class);
			assertTrue(shows(limit));
			// The allowed limit is read from the page, and the confirm dialog must quote both the
			// current and the allowed amount exactly as shown.
			String allowed = ((android.widget.TextView) page().findViewById(R.id.txt_re_limit)).getText().toString();
			AppRun.tap(page(), "调整额度");
			AppRun.tap(dialog("当前额度为：" + limit + "元，确定调整为：" + allowed + "元吗？"), "确定");
			assertEquals("更新成功！", toast());
			assertEquals(allowed, c.creditLimit);
		} finally {
			c.creditLimit = limit;
		}
	}

	/**
	 * Reads the whole body at url in 4096-byte chunks and decodes it as UTF-8; used to check what
	 * the server serves to the WebViews.
	 */
	static String fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/** The wizard's current step. */
	private View step() {
		// Wizard steps live in a PageSwitcher, so lookups go through its current page's view
		// rather than through page().
		return AppRun.first(page(), PageSwitcher.class).getCurrentPage().getView();
	}

	/** Lets the step's WebView finish loading what the stand-in serves, then ticks and goes on. */
	private void signStep(final String url, String tick) throws Exception {
		// Waits until the step's WebView has been told to load url.
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				WebView w = AppRun.first(step(), WebView.class);
				return w != null && url.equals(shadowOf(w).getLastLoadedUrl());
			}
		}));
		WebView w = AppRun.first(step(), WebView.class);
		assertTrue(fetch(url).contains("<h3>"));
		// Robolectric's WebView renders nothing, so onPageFinished is called on the page's
		// WebViewClient directly before the tick box is tapped.
		shadowOf(w).getWebViewClient().onPageFinished(w, url);
		AppRun.tap(step(), tick);
		AppRun.tap(step(), "下一步");
	}

	/** 融资 without pledge rights → 立即开通 → the wizard: contracts, credit form and test, agreements, accounts. */
	@Test
	public void openPledgeWizardGrantsRights() throws Exception {
		final Trade.Client c = client("110880004");
		// Resets the client to no contract, no credit level, no signed agreements and no rights on
		// any account, so the lend attempt leads into the opening wizard.
		c.contract = "0";
		c.creditLevel = "";
		TradePledge.of(trade()).extra(c).signed.clear();
		for (Trade.Account a : c.accounts) {
			a.rights = "0";
		}
		enter("速融", "融资", "110880004", "975310", LendPage.class);
		assertTrue(shows("招商银行\n600036"));
		AppRun.tap(page(), "招商银行\n600036");
		((EditText) ((View) AppRun.find(page(), "招商银行\n600036").getParent()).findViewById(R.id.item_edt_lendbalance)).setText("50000");
		AppRun.tap(page(), "确定");
		// The dialog counts the accounts without pledge rights, here both of this client's
		// accounts.
		AppRun.tap(dialog("您的2个账号尚未开通质押权限，是否马上开通?"), "立即开通");
		assertTrue(AppRun.top(home) instanceof RiskPage);
		signStep(DataModule.HTTP_PLEDGE_ELEC_SIGN, "我已阅读并同意《电子签名约定书》");
		signStep(DataModule.HTTP_PLEDGE_CONTRACT, "我已阅读并同意《股票质押式回购交易业务规则》及风险揭示");
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.find(step(), "身份证") != null;
			}
		}));
		((EditText) step().findViewById(R.id.creditormpage_edt_linkman)).setText("赵七");
		((EditText) step().findViewById(R.id.creditormpage_edt_linkcall)).setText("13900000005");
		((EditText) step().findViewById(R.id.creditormpage_edt_linkemail)).setText("zhao.qi");
		AppRun.tap(step(), "下一步");
		assertEquals("电子邮箱格式不正确,请确认后重新输入!", toast());
		((EditText) step().findViewById(R.id.creditormpage_edt_linkemail)).setText("zhao.qi@example.com");
		AppRun.tap(step(), "下一步");
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.find(step(), "1,近两年内您是否有逾期未还的贷款？") != null;
			}
		}));
		String[] answers = {"没有", "50万元以上", "个人消费"};
		for (int i = 0; i < answers.length; i++) {
			// Each answer is tapped after scrolling to position 2*i.
			AppRun.first(step(), ListView.class).setSelection(2 * i);
			AppRun.idle(200);
			AppRun.tap(step(), answers[i]);
		}
		AppRun.tap(step(), "下一步");
		// After the credit form and test are accepted, the server gives credit level 1 and a limit
		// of 2000000.00.
		AppRun.tap(dialog("征信表单提交成功!\n征信结果如下:\n流水号:"), "确定");
		assertEquals("1", c.creditLevel);
		assertEquals("2000000.00", c.creditLimit);
		signStep(DataModule.HTTP_PELDGE_TRADE_RISK_AGREEMENT, "我已阅读并同意《股票质押风险揭示书》");
		signStep(DataModule.HTTP_PLEDGE_BUSINESS_AGREEMENT, "我已阅读并同意《股票质押式回购交易业务协议》");
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.find(step(), "深圳A股 000456789") != null;
			}
		}));
		// Both accounts are ticked before the last step.
		AppRun.tap(step(), "上海A股 A00456789");
		AppRun.tap(step(), "深圳A股 000456789");
		AppRun.tap(step(), "下一步");
		AppRun.tap(dialog("开通结果提示"), "确定");
		assertTrue(AppRun.top(home) instanceof LendPage);
		assertEquals("1", c.contract);
		// The four agreements 101 to 104 are recorded as signed, and every account's rights now
		// contain 110.
		assertEquals("[101, 102, 103, 104]", TradePledge.of(trade()).extra(c).signed.toString());
		for (Trade.Account a : c.accounts) {
			assertTrue(a.rights, a.rights.contains("110"));
		}
	}
}
