/*
 * Robolectric tests that drive the app's new-stock pages, watch list, minute and K-line charts and
 * stock list through their views, then check what they show against the Market and Trade objects
 * from AppRun.server(). start() pins Market's clock to 10:30 today before each test, and tests
 * needing a later day call day() before launching. Helpers find the current page through
 * AppRun.top(home), poll with AppRun.waitFor until texts appear, and read private fields such as
 * chart layers by reflection. Tests that need an account pass through signIn(), which clears
 * whichever check, login or password page comes up.
 */
package cn.branovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import cn.branovel.page.CheckPage;
import cn.branovel.page.LoginPage;
import cn.branovel.page.mine.PwdPage;
import cn.branovel.page.quote.QuoteHome;
import cn.branovel.page.trade.EntrustPage;

import com.gallenia.libs.chart.ChartView;
import com.gallenia.libs.chart.layers.ChartLayer;
import com.gallenia.libs.chart.layers.ColumnarLayer;
import com.gallenia.libs.chart.layers.LineLayer;
import com.gallenia.libs.chart.layers.YAxisLayer;
import com.gallenia.libs.db.GlobalDBHelper;
import com.gallenia.libs.page.Page;
import com.gallenia.libs.widget.LoopPageSwitcher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.server.Book;
import stub.server.Market;
import stub.server.Quote;
import stub.server.Trade;
import stub.server.TradeNewStock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QuoteJobsTest {
	/**
	 * Set by each test through AppRun.launch(); page(), signIn(), dialog helpers and quotePage()
	 * all need it set first.
	 */
	private SecurityHome home;
	private Market market;
	private Trade trade;

	@Before
	public void start() throws Exception {
		// With the first-use flag off the app opens on its main page rather than the guide, as
		// StartJobsTest checks.
		new GlobalDBHelper(RuntimeEnvironment.getApplication(), "shzq_db_global").setBoolean("key_is_first_use", false);
		market = AppRun.server().market;
		trade = AppRun.server().trade;
		day(0);
	}

	/** The stand-in's clock at 10:30, days from today. */
	private void day(int days) {
		// The date is taken in Market.ZONE, not the JVM's zone, so day(0) falls on the same day as
		// market.today() whatever zone the build machine runs in.
		market.fixedMillis = java.time.LocalDate.now(Market.ZONE).plusDays(days).atTime(10, 30).atZone(Market.ZONE).toInstant()
				.toEpochMilli();
	}

	private View page() {
		// Looked up again on every call, so after a tap that opens another page the next call
		// returns the new page's view.
		return AppRun.top(home).getView();
	}

	private boolean shows(final View root, final String... texts) throws Exception {
		return AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// containsAll compares whole strings, so each text must equal one shown text
				// exactly, not just occur inside it.
				return AppRun.texts(root).containsAll(java.util.Arrays.asList(texts));
			}
		});
	}

	/** Passes CheckPage, LoginPage and PwdPage as they come. */
	private void signIn() throws Exception {
		// Three rounds cover the check, login and password pages coming one after another; a round
		// with none of them on top does nothing.
		for (int i = 0; i < 3; i++) {
			Object top = AppRun.top(home);
			if (top instanceof CheckPage) {
				AppRun.check(home, "13800138000");
			} else if (top instanceof LoginPage) {
				AppRun.login(home, "110880001", "123456");
			} else if (top instanceof PwdPage) {
				// The password page is left with Back instead of setting a new password, and the
				// idle lets the page close before the next round.
				home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				AppRun.idle(300);
			}
		}
	}

	/** 速融 → 新股申购 → the tab, signed in where the tab asks. */
	private View newStockTab(String tab) throws Exception {
		home = AppRun.launch();
		// The first tap goes through the window's decor view because no page view exists yet to
		// search in.
		AppRun.tap(home.getWindow().getDecorView(), "新股申购");
		AppRun.tap(page(), tab);
		signIn();
		return page();
	}

	private View dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// getLatestDialog can return a dialog that is already dismissed; the null case only covers
		// no dialog created yet.
		return d == null ? null : d.getWindow().getDecorView();
	}

	private void dialogOk() {
		// Needs a dialog with R.id.dialog_btn_ok; without one dialog() returns null and this
		// throws.
		dialog().findViewById(R.id.dialog_btn_ok).performClick();
		AppRun.idle(300);
	}

	/** Scrolls the list to the first row whose map holds the value, and returns the texts then shown. */
	private List<String> scrollTo(View root, int listId, String key, String value) {
		ListView lv = (ListView) root.findViewById(listId);
		// Only Map items are compared, with equals, so value must match the stored string exactly;
		// the first match wins, and with none the list stays where it was.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			if (item instanceof java.util.Map && value.equals(((java.util.Map<?, ?>) item).get(key))) {
				// setSelection lays that row out so its texts appear among the ones
				// AppRun.texts(lv) returns.
				lv.setSelection(i);
				AppRun.idle(300);
				break;
			}
		}
		return AppRun.texts(lv);
	}

	private Trade.Client client() {
		// The same account signIn() logs in with, so its book is the one the UI changes.
		return trade.find("110880001");
	}

	private Market.Ipo ipo(long subDay) {
		for (Market.Ipo p : market.ipos) {
			// Only issues with sec.market 0 count, and the first such issue on that day wins; null
			// when none, which makes callers fail on the dereference.
			if (p.subDay == subDay && p.sec.market == 0) return p;
		}
		return null;
	}

	@Test
	public void prePublishListShowsComingIssues() throws Exception {
		home = AppRun.launch();
		AppRun.tap(home.getWindow().getDecorView(), "新股申购");
		for (Market.Ipo p : market.ipos) {
			// Only issues whose subscription day is after today are checked; each must show its
			// name, code, subscription code and date.
			if (p.subDay > market.today()) {
				assertTrue(AppRun.texts(page()).toString(), shows(page(), p.sec.name, p.sec.code, p.subCode, Market.dateEn(p.subDay)));
			}
		}
		// Today's issue must not appear; this needs an issue on today, or ipo() returns null and
		// the line throws.
		assertTrue(AppRun.find(page(), ipo(market.today()).sec.name) == null);
	}

	/** Picks the issue's row, types the amount and confirms; returns the result dialog's texts. */
	private List<String> subscribe(View root, Market.Ipo p, String amount) throws Exception {
		// Waits for the available-funds label and the issue's limit before touching any row.
		assertTrue(shows(root, "可用资金", String.valueOf(p.limit)));
		final ViewGroup rows = (ViewGroup) root.findViewById(R.id.subscribepage_content);
		// The row's label view holds name and code on two lines, so find() must match this joined
		// text exactly.
		final String label = p.sec.name + "\n" + p.sec.code;
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// rows are rebuilt when the list comes again: the shown row's max amount
				TextView row = AppRun.find(rows, label);
				// The row is looked up anew on each poll because a rebuilt list replaces the
				// views; the wait ends once the row's money text is filled.
				return row != null && ((TextView) ((View) row.getParent()).findViewById(R.id.item_tv_money)).getText().length() > 0;
			}
		});
		AppRun.tap(rows, label);
		((EditText) ((View) AppRun.find(rows, label).getParent()).findViewById(R.id.item_edt_amount)).setText(amount);
		AppRun.tap(root, "申购");
		// An extra confirm dialog may come first; it is answered only when its text is shown.
		if (AppRun.texts(dialog()).contains("确认")) {
			AppRun.tap(dialog(), "确认");
		}
		assertTrue(AppRun.texts(dialog()).toString(), AppRun.texts(dialog()).contains("新股申购确认"));
		dialogOk();
		// The wait's result is not checked here; the caller asserts on the returned texts instead.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.texts(dialog()).contains("申购结果提示");
			}
		});
		return AppRun.texts(dialog());
	}

	@Test
	public void subscribeNewStock() throws Exception {
		View root = newStockTab("　申购　");
		Market.Ipo p = ipo(market.today());
		Book b = trade.book(client());
		double cash = b.cash, frozen = b.frozen;
		List<String> result = subscribe(root, p, "2000");
		assertTrue(result.toString(), result.contains("申购成功"));
		// Subscribing moves the cost out of cash into frozen, e.g. at a price of 10 the 2000
		// shares move 20000; b is read again after the call, so this relies on b being the live
		// book.
		assertEquals(cash - 2000 * p.price, b.cash, 0.001);
		assertEquals(frozen + 2000 * p.price, b.frozen, 0.001);
	}

	@Test
	public void subscribeAboveLimitIsRefused() throws Exception {
		View root = newStockTab("　申购　");
		Market.Ipo p = ipo(market.today());
		double cash = trade.book(client()).cash;
		// One thousand over the limit, e.g. a limit of 10000 sends 11000, which the refusal text
		// must quote back with the limit.
		List<String> result = subscribe(root, p, String.valueOf(p.limit + 1000));
		assertTrue(result.toString(), result.contains("申购数量超过申购上限" + p.limit + "股"));
		assertEquals(cash, trade.book(client()).cash, 0.001);
	}

	@Test
	public void allotmentNumbersNextDay() throws Exception {
		Market.Ipo p = ipo(market.today());
		TradeNewStock.Sub s;
		// The add holds trade's monitor so it does not interleave with other code that
		// synchronizes on trade.
		synchronized (trade) {
			// The subscription is made on the server directly, with no UI, against account "0"'s
			// securities account.
			s = TradeNewStock.of(trade).add(client(), p, client().account("0").secAccount, 3000);
		}
		// Allotment numbers are expected one day after subscribing, so the clock moves before the
		// app launches.
		day(1);
		View root = newStockTab("　配号　");
		assertTrue(shows(root, "起始配号"));
		// The row is found by its starting allotment number, stored under "assign_no" as a string.
		List<String> row = scrollTo(root, R.id.peihaopage_listview, "assign_no", String.valueOf(s.start));
		assertTrue(row.toString(), row.containsAll(java.util.Arrays.asList(p.subCode, p.sec.name, String.valueOf(s.start), "3000")));
	}

	@Test
	public void lotteryResultsTwoDaysAfter() throws Exception {
		Market.Ipo p = ipo(market.today());
		TradeNewStock.Sub s;
		synchronized (trade) {
			s = TradeNewStock.of(trade).add(client(), p, client().account("0").secAccount, 5000);
		}
		day(2);
		View root = newStockTab("　中签　");
		int[] tl = p.tails();
		// First two tails padded to four digits, the third to five, e.g. tails 123, 4567 and 89
		// give "末四位数:0123,4567\n末五位数:00089".
		final String cnt = "末四位数:" + String.format("%04d,%04d", tl[0], tl[1]) + "\n末五位数:" + String.format("%05d", tl[2]);
		assertTrue(shows(root, cnt));
		// The row is picked by its subscribed amount, so no other row in the list may hold 5000.
		List<String> row = scrollTo(root, R.id.ballotpage_listview, "subscribe_amt", "5000");
		assertTrue(s.win >= 0);
		// The row must show code, amount, balance at 2 decimals, the win count and the same tails
		// text.
		assertTrue(row.toString(), row.containsAll(java.util.Arrays.asList(p.subCode, "5000", Market.fmt(s.balance, 2), "" + s.win, cnt)));
	}

	// ---- quotes

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		// Walks from the runtime class up to Object; the first class declaring the name wins, so a
		// subclass field hides a superclass one.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				// The cast to T is unchecked; a wrong type surfaces as a ClassCastException where
				// the caller uses the value.
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** All layers a chart draws, nested ones included. */
	private static <T extends ChartLayer> List<T> layers(ChartView cv, Class<T> cls) throws Exception {
		List<ChartLayer> all = new ArrayList<ChartLayer>();
		for (ChartLayer l : (List<ChartLayer>) field(cv, "mLayers")) {
			// Gathers layers in mLayers order, so indexes such as get(1) in the tests depend on
			// that order.
			l.collectLayers(all);
		}
		List<T> out = new ArrayList<T>();
		for (ChartLayer l : all) {
			if (cls.isInstance(l)) out.add(cls.cast(l));
		}
		return out;
	}

	/** The QuotePage QuoteHome shows now. */
	private Page quotePage() throws Exception {
		// Works only while QuoteHome is on top; its switcher holds the quote page now shown.
		return ((LoopPageSwitcher) field(AppRun.top(home), "mPageSwitcher")).getCurrentPage();
	}

	private void tapRow(ListView lv, String text) {
		// Only rows currently laid out as children are searched; a row scrolled out of view is not
		// found and the method throws.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			if (AppRun.find(v, text) != null) {
				int pos = lv.getPositionForView(v);
				// Passes the adapter position and id the way a real tap does, so the list's
				// item-click listener runs.
				lv.performItemClick(v, pos, lv.getItemIdAtPosition(pos));
				AppRun.idle(500);
				return;
			}
		}
		throw new AssertionError("no row shows " + text + " in " + AppRun.texts(lv));
	}

	/** Draws the screen a few times as time passes, so scrollers (the index pager's slide) run their course. */
	private void frames(View root) {
		// The bitmap takes the root's size, so the root must be laid out; a zero width or height
		// makes createBitmap throw.
		android.graphics.Canvas c = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888));
		// Ten frames 100 ms apart let about one second of animation time pass.
		for (int i = 0; i < 10; i++) {
			AppRun.idle(100);
			root.draw(c);
		}
	}

	private void pull(View v) {
		long t = SystemClock.uptimeMillis();
		// A downward drag from y 10 to 1210 in 200 px steps (seven moves), timed by the y value,
		// then release at t+1300.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 10; y <= 1210; y += 200) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1210, 0));
		AppRun.idle(300);
	}

	@Test
	public void quoteFromWatchListDrawsMinuteChart() throws Exception {
		home = AppRun.launch();
		View root = home.getWindow().getDecorView();
		assertTrue(shows(root, "上证指数"));
		// The watch list row is tapped through the list's item click, not a text click.
		tapRow((ListView) root.findViewById(R.id.loanhome_listview), "上证指数");
		assertTrue(AppRun.top(home) instanceof QuoteHome);
		assertEquals("上证指数", ((android.widget.TextView) field(AppRun.top(home), "mTvStockName")).getText().toString());
		AppRun.tap(quotePage().getView(), "分时");
		// The tapped 上证指数 row is expected to be the security with id 1.
		final Market.Sec sec = market.byId(1);
		final Market.Snap n = market.snap(sec);
		final ChartView cv = (ChartView) quotePage().getView().findViewById(R.id.minutepage_cv);
		// The second line layer in collection order; the checks below treat it as the price line.
		final LineLayer line = layers(cv, LineLayer.class).get(1);
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// One point per minute counting minute 0, e.g. minute 60 gives 61 points.
				return line.getValueCount() == n.minute + 1;
			}
		}));
		assertEquals(n.c, line.getLastValue(), 0.001);
		assertEquals(n.minute + 1, layers(cv, ColumnarLayer.class).get(0).getValueCount());
		YAxisLayer axis = layers(cv, YAxisLayer.class).get(0);
		// The axis is centred on the last close: e.g. a top of 3.1 and bottom of 2.9 give a
		// midpoint of 3.0.
		assertEquals(n.lc, (axis.getValue(0) + axis.getValue(4)) / 2, 0.01);
		assertTrue(axis.getValue(0) != axis.getValue(4));
		ChartView panel = (ChartView) quotePage().getView().findViewById(R.id.quotepage_cv_baseinfo);
		// The price panel's text uses the security's own decimal count.
		assertEquals(Market.fmt(n.c, sec.dec), field(layers(panel, cn.branovel.page.view.PriceLayer.class).get(0), "mPriceText"));
	}

	/** 标的券 tab: the ObjectsPage shown. */
	private View objectsPage() throws Exception {
		// The top page's switcher holds the 标的券 home, whose own looping switcher holds the visible
		// list page.
		Page objectsHome = ((com.gallenia.libs.widget.PageSwitcher) field(AppRun.top(home), "mPageSwitcher")).getCurrentPage();
		return ((LoopPageSwitcher) field(objectsHome, "mPageSwitcher")).getCurrentPage().getView();
	}

	/** The shown ObjectsPage's rows (adapter maps, in order). */
	private List<String> objectNames() throws Exception {
		ListView lv = (ListView) objectsPage().findViewById(R.id.objectspage_listview);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			// Each row's name is read from the adapter map's "NM" entry, not from the views.
			if (item instanceof java.util.Map) out.add((String) ((java.util.Map<?, ?>) item).get("NM"));
		}
		return out;
	}

	/** Names of the class's listed stocks with a ratio, by the value (price or ratio), high first or low first. */
	private List<String> expected(final boolean byPrice, final boolean desc, int cls) {
		List<Market.Sec> l = new ArrayList<Market.Sec>();
		for (Market.Sec x : market.secs) {
			// Class 0 stands for classes 1 and 2 together; any other class must match exactly.
			boolean in = x.cls == cls || cls == 0 && (x.cls == 1 || x.cls == 2);
			// Indexes, stocks with no ratio and unlisted stocks are left out, as the page is
			// expected to do.
			if (x.kind != Market.INDEX && x.rt > 0 && in && market.listed(x)) l.add(x);
		}
		java.util.Collections.sort(l, new java.util.Comparator<Market.Sec>() {
			public int compare(Market.Sec a, Market.Sec b) {
				int c = byPrice ? Double.compare(market.snap(a).c, market.snap(b).c) : Double.compare(a.rt, b.rt);
				// Ties break by ascending id in either direction, e.g. two equal prices put id 5
				// before id 9.
				return (desc ? -c : c) != 0 ? (desc ? -c : c) : a.id - b.id;
			}
		});
		List<String> out = new ArrayList<String>();
		for (Market.Sec x : l) out.add(x.name);
		return out;
	}

	private void waitNames(final List<String> names) throws Exception {
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The whole list must match in order, not just contain the names.
				return objectNames().equals(names);
			}
		}));
	}

	@Test
	public void objectsListSortsByColumnAndClass() throws Exception {
		home = AppRun.launch();
		AppRun.tap(home.getWindow().getDecorView(), "标的券");
		// The list first sorts by ratio, high first; the price header toggles to price descending,
		// then ascending.
		waitNames(expected(false, true, 0));
		View objs = objectsPage();
		objs.findViewById(R.id.objectspage_ll_pricearea).performClick();
		waitNames(expected(true, true, 0));
		objs.findViewById(R.id.objectspage_ll_pricearea).performClick();
		waitNames(expected(true, false, 0));
		// The tab keeps the price order and narrows to class 2; the label's spaces are part of its
		// text.
		AppRun.tap(page(), " 创业板 ");
		waitNames(expected(true, false, 2));
	}

	/** 标的券 → the stock's row → QuoteHome. */
	private Market.Sec openQuote(int goodsId) throws Exception {
		home = AppRun.launch();
		View root = home.getWindow().getDecorView();
		AppRun.tap(root, "标的券");
		Market.Sec sec = market.byId(goodsId);
		assertTrue(shows(root, sec.name));
		tapRow((ListView) objectsPage().findViewById(R.id.objectspage_listview), sec.name);
		// Waits until the quote page shows both the name and the code.
		assertTrue(AppRun.texts(root).toString(), shows(root, sec.name, sec.code));
		return sec;
	}

	@Test
	public void klinePeriodAndIndexSwitch() throws Exception {
		final List<String> periods = new ArrayList<String>(), types = new ArrayList<String>();
		final Quote q = AppRun.server().quote;
		// The handlers for requests 9810 and 9811 are wrapped to record the period and type each
		// request carries, then still answer through the original handler.
		final Quote.Handler kl = q.handlers.get(9810), ix = q.handlers.get(9811);
		q.handlers.put(9810, r -> {
			periods.add(r.get("period"));
			return kl.handle(r);
		});
		q.handlers.put(9811, r -> {
			types.add(r.get("type"));
			return ix.handle(r);
		});
		try {
			final Market.Sec sec = openQuote(600000);
			// The field names are matched as spelled, index by index with the tabs and periods 0
			// to 2.
			String[] tabs = {"日K", "周K", "月K"}, pages = {"mKLineDayPage", "mKLineWeekPage", "mKlineMonthPage"};
			Page kpage = null;
			for (int period = 0; period < 3; period++) {
				// Cleared so periods.get(0) is the first request this tab sends.
				periods.clear();
				AppRun.tap(quotePage().getView(), tabs[period]);
				kpage = field(quotePage(), pages[period]);
				View kview = field(kpage, "mContentView");
				final ColumnarLayer candles = layers((ChartView) kview.findViewById(R.id.klinepage_cv), ColumnarLayer.class).get(0);
				final List<double[]> bars = market.bars(sec, period, 200);
				assertTrue(AppRun.waitFor(new Callable<Boolean>() {
					public Boolean call() {
						return candles.getValueCount() == bars.size();
					}
				}));
				// The period goes out as its index in text form.
				assertEquals("" + period, periods.get(0));
				assertEquals(bars.get(0)[0], candles.getValue(0).mOpen, 0.001);
				assertEquals(bars.get(0)[1], candles.getValue(0).mHigh, 0.001);
			}
			// The last loop left kpage on the month page, so MACD is shown there and compared with
			// period 2 bars.
			AppRun.tap((View) field(kpage, "mContentView"), "MACD");
			// Drawing frames lets the index pager's slide finish before the index chart is read.
			frames(home.getWindow().getDecorView());
			final List<ChartView> charts = field(kpage, "mLstCharts");
			assertTrue(AppRun.waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					List<LineLayer> l = layers(charts.get(1), LineLayer.class);
					return l.size() > 0 && l.get(0).getValueCount() == market.bars(sec, 2, 200).size();
				}
			}));
			assertEquals("0", types.get(0));
		} finally {
			q.handlers.put(9810, kl);
			q.handlers.put(9811, ix);
		}
	}

	@Test
	public void buyFromQuoteOpensEntrustWithCode() throws Exception {
		Market.Sec sec = openQuote(600000);
		// Up to three rounds, because sign-in pages may come up in place of the order page after
		// tapping 买入.
		for (int i = 0; i < 3 && !(AppRun.top(home) instanceof EntrustPage); i++) {
			AppRun.tap(page(), "买入");
			signIn();
		}
		assertTrue(AppRun.top(home) instanceof EntrustPage);
		assertEquals(sec.code, ((EditText) page().findViewById(R.id.item_edt_stockcode)).getText().toString());
	}

	@Test
	public void newlyListedPullsAndOpensQuote() throws Exception {
		home = AppRun.launch();
		AppRun.tap(home.getWindow().getDecorView(), "新股申购");
		AppRun.tap(page(), "上市新股");
		Market.Ipo p = null;
		for (Market.Ipo x : market.ipos) {
			// The last listed issue in ipos order is taken; with none, p stays null and the next
			// line throws.
			if (market.listed(x.sec)) p = x;
		}
		assertTrue(AppRun.texts(page()).toString(), shows(page(), p.sec.name, Market.fmt(market.snap(p.sec).c, 2)));
		// Seven minutes on the clock change the snapshot, and the pull must bring the new price.
		market.fixedMillis += 60000 * 7;
		pull(page().findViewById(R.id.newstockpage_listview));
		assertTrue(AppRun.texts(page()).toString(), shows(page(), Market.fmt(market.snap(p.sec).c, 2)));
		tapRow((ListView) page().findViewById(R.id.newstockpage_listview), p.sec.name);
		assertTrue(AppRun.top(home) instanceof QuoteHome);
		assertTrue(shows(home.getWindow().getDecorView(), p.sec.name, p.sec.code));
		// back on the list, its refresh asks for every row shown, the last one too
		market.fixedMillis += 60000 * 7;
		home.onBackPressed();
		AppRun.idle(300);
		// The refreshed list must show the row for the issue just opened, with its latest price.
		assertTrue(AppRun.texts(page()).toString(), shows(page(), p.sec.name, Market.fmt(market.snap(p.sec).c, 2)));
	}
}
