// Part of the stand-in broker server: the stock-trading codes of the 交易 tab (orders, cancels,
// positions, deals, delivery orders, money flow, balance, bank transfers, inner transfers, passwords,
// contact data) and the web endpoints those pages call (100118.ha, 100133.ha, bank logos).
// Rule: a limit buy at or above the current price (a sell at or below it) or any market-type order
// fills at once at the current price; other orders stay open, their cash or shares frozen, until cancelled.
package stub.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class TradeStocks {
	static final Map<Trade, TradeStocks> OF = new WeakHashMap<Trade, TradeStocks>();
	static final double FEE_RATE = 0.0003, FEE_MIN = 5, STAMP = 0.001;

	public static class Order {
		public String no, secAccount, flag, date, time;
		public Market.Sec sec;
		public boolean buy;
		public double price, frozen;
		public long amt, dealt;
		public boolean cancelled;

		public boolean open() {
			return !cancelled && dealt < amt;
		}
	}

	public static class Bank {
		public String fundAccount, code, name, account, pwd = "111111";
		public double balance;
		public boolean main;
	}

	/** One client's records besides Book; the aux fund account's cash is kept here, the main one's in Book.cash. */
	public static class Ledger {
		public final List<Order> orders = new ArrayList<Order>();
		public final List<Map<String, String>> deals = new ArrayList<Map<String, String>>();
		public final List<Map<String, String>> flow = new ArrayList<Map<String, String>>();
		public final List<Map<String, String>> transfers = new ArrayList<Map<String, String>>();
		public final List<Bank> banks = new ArrayList<Bank>();
		public final Map<String, String> info = new LinkedHashMap<String, String>();
		public String fundPwd;
		public double auxCash = 10000;
	}

	final Trade t;
	final Map<String, Ledger> ledgers = new HashMap<String, Ledger>();
	private int mNextNo = 10001;

	public TradeStocks(Trade t) {
		this.t = t;
		OF.put(t, this);
		t.handlers.put(3007, this::entrust);
		t.handlers.put(3015, this::maxAmount);
		t.handlers.put(3013, this::cancel);
		t.handlers.put(3207, this::orders);
		t.handlers.put(3203, this::positions);
		t.handlers.put(3205, this::deals);
		t.handlers.put(3211, this::deliveries);
		t.handlers.put(3209, this::moneyFlow);
		t.handlers.put(3201, this::balance);
		t.handlers.put(3229, this::banks);
		t.handlers.put(3023, this::transfer);
		t.handlers.put(3221, this::transfers);
		t.handlers.put(3025, this::innerTransfer);
		t.handlers.put(3003, this::changePwd);
		t.handlers.put(3215, this::userInfo);
	}

	public static TradeStocks of(Trade t) {
		return OF.get(t);
	}

	/** Registers the web endpoints on the stand-in server. */
	public void web(StubServer s) {
		s.web.put("/app/100118.ha", this::stockAccount);
		s.web.put("/app/100133.ha", this::saveUserInfo);
		for (String code : new String[] {"ICBC", "CMB"}) s.web.put("/logo/" + code + ".png", this::logo);
	}

	public Ledger ledger(Trade.Client c) {
		synchronized (t) {
			return ledgerOf(c);
		}
	}

	private Ledger ledgerOf(Trade.Client c) {
		Ledger l = ledgers.get(c.id);
		if (l == null) {
			l = new Ledger();
			l.fundPwd = c.pwd;
			l.banks.add(bank(c.fundAccount, "ICBC", "工商银行", "622202" + c.id.substring(3), 100000, true));
			l.banks.add(bank(c.fundAccount + "1", "CMB", "招商银行", "622588" + c.id.substring(3), 50000, false));
			l.info.put("address", "上海市黄浦区中山东一路" + c.id.substring(7) + "号");
			l.info.put("post_no", "200002");
			l.info.put("mobile", "139" + c.id.substring(1));
			l.info.put("phone", "021-6321" + c.id.substring(5));
			l.info.put("fax", "");
			l.info.put("email", "user" + c.id.substring(5) + "@example.com");
			ledgers.put(c.id, l);
		}
		return l;
	}

	private static Bank bank(String fundAccount, String code, String name, String account, double balance, boolean main) {
		Bank b = new Bank();
		b.fundAccount = fundAccount;
		b.code = code;
		b.name = name;
		b.account = account;
		b.balance = balance;
		b.main = main;
		return b;
	}

	static String money(double v) {
		return Market.fmt(v, 2);
	}

	private String today() {
		return Market.date(t.market.today());
	}

	private String now() {
		return String.format("%02d%02d%02d", t.market.now().getHour(), t.market.now().getMinute(), t.market.now().getSecond());
	}

	private static double fee(double balance) {
		return Math.max(FEE_MIN, Market.round(balance * FEE_RATE, 2));
	}

	/** Records one cash move of the main fund account. */
	private void flow(Trade.Client c, String name, String secCode, String secAccount, double amount) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("occur_date", today());
		m.put("occur_time", now());
		m.put("sec_code", secCode);
		m.put("sec_account", secAccount);
		m.put("serial_no", "" + (ledger(c).flow.size() + 1));
		m.put("occur_balance", money(Math.abs(amount)));
		m.put("balance_this_time", money(t.book(c).cash));
		m.put("business_name", name);
		m.put("business_code", amount < 0 ? "2" : "1");
		m.put("currency_name", "人民币");
		m.put("currency", "0");
		m.put("fund_account", c.fundAccount);
		m.put("abstract", name);
		m.put("money_flow", amount < 0 ? "O" : "I");
		ledger(c).flow.add(m);
	}

	/** A table of the given columns from records, paged by begin_pos_str / page_count and filtered by date. */
	private JSONObject list(Trade.Req r, String[] head, List<Map<String, String>> recs, String dateKey, String visible) throws Exception {
		String from = r.get("start_date"), to = r.get("end_date");
		List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : recs) {
			String d = m.get(dateKey);
			if (from.length() > 0 && d.compareTo(from) < 0 || to.length() > 0 && d.compareTo(to) > 0) continue;
			hits.add(0, m);
		}
		int start = Math.max(0, parseInt(r.json.optString("begin_pos_str"), 0));
		int count = Math.max(1, parseInt(r.json.optString("page_count"), 20));
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int i = start; i < hits.size() && i < start + count; i++) {
			Object[] row = new Object[head.length];
			for (int j = 0; j < head.length; j++) {
				String v = hits.get(i).get(head[j]);
				row[j] = v == null ? "" : v;
			}
			rows.add(row);
		}
		JSONObject o = Trade.table(Trade.reply(r, 0, ""), head, rows);
		o.put("isleft", start + count < hits.size() ? "1" : "0");
		if (visible != null) o.put("visible", visible);
		return o;
	}

	private static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static double number(String s, String what) throws Trade.Refuse {
		try {
			double v = Double.parseDouble(s);
			if (v > 0) return v;
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new Trade.Refuse(2001, what + "不正确");
	}

	// ---- 3015 max amount / 3007 order

	private Market.Sec sec(Trade.Req r) throws Trade.Refuse {
		String code = r.get("sec_code");
		Market.Sec s = code.matches("\\d{5,6}") ? t.market.byId(parseInt(r.get("market_code"), 0) * 1000000 + Integer.parseInt(code)) : null;
		if (s == null || s.kind == Market.INDEX || !t.market.listed(s)) throw new Trade.Refuse(2002, "证券代码不存在:" + code);
		return s;
	}

	/** Shares not frozen by open sell orders. */
	long enableShares(Trade.Client c, Market.Sec s) {
		Long held = t.book(c).shares.get(s.id);
		long n = held == null ? 0 : held;
		for (Order o : ledger(c).orders) {
			if (o.open() && !o.buy && o.sec == s) n -= o.amt - o.dealt;
		}
		return n;
	}

	Object maxAmount(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		Market.Sec s = sec(r);
		long n;
		if ("2".equals(r.get("entrust_type"))) {
			n = enableShares(c, s);
		} else {
			double p = r.get("market_order_type").length() > 0 ? t.market.limitUp(t.market.snap(s)) : number(r.get("entrust_price"), "委托价格");
			n = (long) (t.book(c).cash / (p * (1 + FEE_RATE))) / 100 * 100;
			while (n > 0 && n * p + fee(n * p) > t.book(c).cash) n -= 100;
		}
		return Trade.table(Trade.reply(r, 0, ""), new String[] {"enable_amt"}, Arrays.<Object[]>asList(new Object[] {n}));
	}

	Object entrust(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		Market.Sec s = sec(r);
		Trade.Account a = c.account("" + s.market);
		if (a == null || !a.secAccount.equals(r.get("sec_account"))) throw new Trade.Refuse(2003, "股东账户与证券市场不符");
		String flag = r.get("market_order_type");
		double price = flag.length() > 0 ? 0 : number(r.get("entrust_price"), "委托价格");
		Order o = order(c, s, !"2".equals(r.get("entrust_type")), flag, price, (long) number(r.get("entrust_amt"), "委托数量"));
		return Trade.table(Trade.reply(r, 0, "委托成功"), new String[] {"entrust_no"}, Arrays.<Object[]>asList(new Object[] {o.no}));
	}

	/** Places an order (flag "" = limit at price, else at the market); it fills at once by the rule above. */
	public Order place(Trade.Client c, Market.Sec s, boolean buy, String flag, double price, long amt) throws Trade.Refuse {
		synchronized (t) {
			return order(c, s, buy, flag, price, amt);
		}
	}

	private Order order(Trade.Client c, Market.Sec s, boolean buy, String flag, double price, long amt) throws Trade.Refuse {
		Order o = new Order();
		o.sec = s;
		o.secAccount = c.account("" + s.market).secAccount;
		o.buy = buy;
		o.flag = flag;
		Market.Snap n = t.market.snap(s);
		o.price = flag.length() > 0 ? n.c : price;
		o.amt = amt;
		if (o.price > t.market.limitUp(n) || o.price < t.market.limitDown(n)) throw new Trade.Refuse(2004, "委托价格超出涨跌停范围");
		Book b = t.book(c);
		if (o.buy) {
			if (o.amt % 100 != 0) throw new Trade.Refuse(2005, "买入数量必须为100股的整数倍");
			o.frozen = Market.round(o.amt * o.price + fee(o.amt * o.price), 2);
			if (o.frozen > b.cash) throw new Trade.Refuse(2006, "可用资金不足");
			b.cash -= o.frozen;
			b.frozen += o.frozen;
		} else if (o.amt > enableShares(c, s)) {
			throw new Trade.Refuse(2007, "可卖数量不足");
		}
		o.no = "" + mNextNo++;
		o.date = today();
		o.time = now();
		ledger(c).orders.add(o);
		// Only this line fills an order, and only at the moment it is placed, always for its whole
		// amount at the current price. An order that does not fill here stays open until it is
		// cancelled, even if the price later reaches its limit. Unlike a real exchange, a limit
		// order never fills later and never fills in part.
		if (o.flag.length() > 0 || (o.buy ? o.price >= n.c : o.price <= n.c)) fill(c, o, n.c);
		return o;
	}

	private void fill(Trade.Client c, Order o, double price) {
		Book b = t.book(c);
		long n = o.amt - o.dealt;
		double bal = Market.round(n * price, 2), fee = fee(bal), stamp = o.buy ? 0 : Market.round(bal * STAMP, 2);
		double clear = o.buy ? -(bal + fee) : bal - fee - stamp;
		Long held = b.shares.get(o.sec.id);
		long h = held == null ? 0 : held;
		if (o.buy) {
			Double cost = b.cost.get(o.sec.id);
			b.cost.put(o.sec.id, ((cost == null ? 0 : cost) * h + bal + fee) / (h + n));
			b.frozen -= o.frozen;
			b.cash += o.frozen + clear;
			o.frozen = 0;
			h += n;
		} else {
			b.cash += clear;
			h -= n;
		}
		if (h > 0) {
			b.shares.put(o.sec.id, h);
		} else {
			b.shares.remove(o.sec.id);
			b.cost.remove(o.sec.id);
		}
		o.dealt = o.amt;
		Map<String, String> d = new HashMap<String, String>();
		d.put("sec_code", o.sec.code);
		d.put("sec_name", o.sec.name);
		d.put("business_date", today());
		d.put("business_time", now());
		d.put("entrust_type", o.buy ? "1" : "2");
		d.put("entrust_name", o.buy ? "买入" : "卖出");
		d.put("business_price", Market.fmt(price, o.sec.dec));
		d.put("business_amt", "" + n);
		d.put("business_balance", money(bal));
		d.put("occur_balance", money(clear));
		d.put("clear_balance", money(clear));
		d.put("entrust_no", o.no);
		d.put("business_no", "" + (ledger(c).deals.size() + 1));
		d.put("commission", money(fee));
		d.put("stamp_duty", money(stamp));
		d.put("other_fee", "0.00");
		d.put("amt_this_time", "" + h);
		d.put("balance_this_time", money(b.cash));
		d.put("balance_receive", money(clear));
		d.put("branch_no", c.branch);
		d.put("market_code", "" + o.sec.market);
		d.put("market_name", c.account("" + o.sec.market).marketName);
		d.put("sec_account", o.secAccount);
		d.put("client_id", c.id);
		d.put("fund_account", c.fundAccount);
		ledger(c).deals.add(d);
		flow(c, o.buy ? "证券买入" : "证券卖出", o.sec.code, o.secAccount, clear);
	}

	// ---- 3207 orders (withdraw_flag "1": only the open ones) / 3013 cancel

	private Map<String, String> row(Trade.Client c, Order o) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("sec_code", o.sec.code);
		m.put("sec_name", o.sec.name);
		m.put("entrust_no", o.no);
		m.put("entrust_price", Market.fmt(o.price, o.sec.dec));
		m.put("entrust_amt", "" + o.amt);
		m.put("entrust_balance", money(o.price * o.amt));
		m.put("business_price", o.dealt > 0 ? Market.fmt(o.price, o.sec.dec) : "0");
		m.put("business_amt", "" + o.dealt);
		m.put("business_balance", money(o.price * o.dealt));
		m.put("withdraw_amt", o.cancelled ? "" + (o.amt - o.dealt) : "0");
		m.put("entrust_type", o.buy ? "1" : "2");
		m.put("entrust_name", o.buy ? "买入" : "卖出");
		m.put("entrust_status", o.cancelled ? "6" : o.open() ? "2" : "8");
		m.put("entrust_status_name", o.cancelled ? "已撤" : o.open() ? "已报" : "已成");
		m.put("entrust_time", o.time);
		m.put("entrust_date", o.date);
		m.put("branch_no", c.branch);
		m.put("market_code", "" + o.sec.market);
		m.put("market_name", c.account("" + o.sec.market).marketName);
		m.put("sec_account", o.secAccount);
		m.put("client_id", c.id);
		m.put("fund_account", c.fundAccount);
		m.put("withdraw_cate", "1");
		m.put("order_type_name", o.flag.length() > 0 ? "市价委托" : "限价委托");
		m.put("usable", o.open() ? "1" : "0");
		return m;
	}

	Object orders(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		boolean cancellable = "1".equals(r.get("withdraw_flag"));
		List<Map<String, String>> recs = new ArrayList<Map<String, String>>();
		for (Order o : ledger(c).orders) {
			if (!cancellable || o.open()) recs.add(row(c, o));
		}
		return list(r, new String[] {"sec_code", "sec_name", "entrust_no", "entrust_price", "entrust_amt", "entrust_balance",
				"business_price", "business_amt", "business_balance", "withdraw_amt", "entrust_type", "entrust_name", "entrust_status",
				"entrust_status_name", "entrust_time", "entrust_date", "branch_no", "market_code", "market_name", "sec_account",
				"client_id", "fund_account", "withdraw_cate", "order_type_name", "usable"}, recs, "entrust_date",
				"entrust_no*委托编号|sec_code*证券代码|sec_name*证券名称|entrust_name*买卖方向|entrust_price*委托价格|entrust_amt*委托数量"
						+ "|business_amt*成交数量|entrust_status_name*委托状态|entrust_date*委托日期|entrust_time*委托时间");
	}

	Object cancel(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		Book b = t.book(c);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, String> q : r.rows) {
			Order o = null;
			for (Order x : ledger(c).orders) {
				if (x.no.equals(q.get("entrust_no"))) o = x;
			}
			String code = "0", msg = "撤单成功";
			if (o == null) {
				code = "-1";
				msg = "委托不存在";
			} else if (!o.open()) {
				code = "-2";
				msg = "该委托已成交或已撤销，不能撤单";
			} else {
				o.cancelled = true;
				b.frozen -= o.frozen;
				b.cash += o.frozen;
				o.frozen = 0;
			}
			rows.add(new Object[] {q.get("market_code"), q.get("entrust_no"), code, msg});
		}
		return Trade.table(Trade.reply(r, 0, ""), new String[] {"market_code", "entrust_no", "ret_code", "ret_msg"}, rows);
	}

	// ---- 3203 positions

	Object positions(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		Book b = t.book(c);
		List<Map<String, String>> recs = new ArrayList<Map<String, String>>();
		for (Map.Entry<Integer, Long> e : b.shares.entrySet()) {
			Market.Sec s = t.market.byId(e.getKey());
			Trade.Account a = c.account("" + s.market);
			double price = t.market.snap(s).c, cost = b.cost.containsKey(s.id) ? b.cost.get(s.id) : price;
			long n = e.getValue(), enable = enableShares(c, s);
			double value = n * price, profit = (price - cost) * n;
			Map<String, String> m = new HashMap<String, String>();
			m.put("sec_code", s.code);
			m.put("sec_name", s.name);
			m.put("market_code", "" + s.market);
			m.put("market_name", a.marketName);
			m.put("sec_account", a.secAccount);
			m.put("current_amt", "" + n);
			m.put("enable_amt", "" + enable);
			m.put("hold_amt", "" + n);
			m.put("frozen_amt", "" + (n - enable));
			m.put("hold_price", Market.fmt(cost, 3));
			m.put("breakeven_price", Market.fmt(cost, 3));
			m.put("dilute_breakeven", Market.fmt(cost, 3));
			m.put("cost_price", Market.fmt(cost, 3));
			m.put("last_price", Market.fmt(price, s.dec));
			m.put("market_value", money(value));
			m.put("profit", money(profit));
			m.put("total_profit", money(profit));
			m.put("realize_profit", "0.00");
			m.put("profit_ratio", Market.fmt(profit / (cost * n) * 100, 2) + "%");
			m.put("dilute_profit_ratio", Market.fmt(profit / (cost * n) * 100, 2) + "%");
			m.put("client_id", c.id);
			m.put("fund_account", c.fundAccount);
			m.put("seat_no", a.seat);
			m.put("self_pledgable", s.kind == Market.STOCK ? "1" : "0");
			recs.add(0, m);
		}
		return list(r, new String[] {"sec_code", "sec_name", "market_code", "market_name", "sec_account", "current_amt", "enable_amt",
				"hold_amt", "frozen_amt", "hold_price", "breakeven_price", "dilute_breakeven", "cost_price", "last_price", "market_value",
				"profit", "total_profit", "realize_profit", "profit_ratio", "dilute_profit_ratio", "client_id", "fund_account", "seat_no",
				"self_pledgable"}, recs, "sec_code", null);
	}

	// ---- 3205 deals / 3211 delivery orders / 3209 money flow / 3221 transfers

	Object deals(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		return list(r, new String[] {"sec_code", "sec_name", "business_date", "business_time", "entrust_type", "entrust_name",
				"business_price", "business_amt", "business_balance", "clear_balance", "entrust_no", "business_no", "commission",
				"stamp_duty", "other_fee", "amt_this_time", "balance_this_time", "balance_receive", "branch_no", "market_code",
				"market_name", "sec_account", "client_id", "fund_account"}, ledger(c).deals, "business_date",
				"business_no*成交编号|entrust_no*委托编号|sec_code*证券代码|sec_name*证券名称|entrust_name*买卖方向|business_price*成交价格"
						+ "|business_amt*成交数量|business_balance*成交金额|business_date*成交日期|business_time*成交时间");
	}

	Object deliveries(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		return list(r, new String[] {"sec_code", "sec_name", "business_date", "business_time", "entrust_type", "entrust_name",
				"business_price", "business_amt", "business_balance", "occur_balance", "clear_balance", "entrust_no", "business_no",
				"commission", "stamp_duty", "other_fee", "balance_this_time", "amt_this_time", "balance_receive", "branch_no",
				"market_code", "market_name", "sec_account", "client_id", "fund_account"}, ledger(c).deals, "business_date",
				"sec_code*证券代码|sec_name*证券名称|entrust_name*买卖方向|business_price*成交价格|business_amt*成交数量"
						+ "|business_balance*成交金额|commission*佣金|stamp_duty*印花税|clear_balance*清算金额|balance_this_time*资金余额");
	}

	Object moneyFlow(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		return list(r, new String[] {"occur_date", "occur_time", "sec_code", "sec_account", "serial_no", "occur_balance",
				"balance_this_time", "business_name", "business_code", "currency_name", "currency", "fund_account", "abstract",
				"money_flow"}, ledger(c).flow, "occur_date",
				"serial_no*流水号|business_name*业务名称|occur_balance*发生金额|balance_this_time*本次余额|occur_date*发生日期|occur_time*发生时间");
	}

	Object transfers(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		return list(r, new String[] {"fund_account", "currency", "currency_name", "occur_date", "occur_time", "bank_code", "bank_name",
				"bank_account", "bank_serial_no", "transfer_balance", "bank_balance", "initaitor", "money_flow", "status_name",
				"business_name", "ret_msg", "note"}, ledger(c).transfers, "occur_date",
				"bank_name*银行名称|business_name*业务名称|transfer_balance*转账金额|status_name*状态|occur_date*日期|occur_time*时间");
	}

	// ---- 3201 balance per fund account

	Object balance(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		Ledger l = ledger(c);
		Book b = t.book(c);
		String only = r.get("fund_account");
		if (r.get("fund_pwd").length() > 0 && !r.get("fund_pwd").equals(l.fundPwd)) throw new Trade.Refuse(2010, "资金密码错误");
		double value = 0, profit = 0;
		for (Map.Entry<Integer, Long> e : b.shares.entrySet()) {
			double p = t.market.snap(t.market.byId(e.getKey())).c;
			value += p * e.getValue();
			profit += (p - (b.cost.containsKey(e.getKey()) ? b.cost.get(e.getKey()) : p)) * e.getValue();
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Bank k : l.banks) {
			if (only.length() > 0 && !only.equals(k.fundAccount)) continue;
			double cash = k.main ? b.cash : l.auxCash, frozen = k.main ? b.frozen : 0;
			double v = k.main ? value : 0;
			rows.add(new Object[] {k.fundAccount, "0", "人民币", money(cash + frozen), money(cash), money(cash), money(frozen), money(cash),
					money(v), money(cash + frozen + v), money(k.main ? profit : 0), "1", k.main ? "1" : "0"});
		}
		JSONObject o = Trade.table(Trade.reply(r, 0, ""), new String[] {"fund_account", "currency", "currency_name", "current_balance",
				"enable_balance", "fetch_balance", "frozen_balance", "transable_balance", "market_value", "asset", "profit", "usable",
				"main_account_flag"}, rows);
		o.put("visible", "fund_account*资金账号|currency_name*币种|current_balance*资金余额|enable_balance*可用资金|fetch_balance*可取资金"
				+ "|frozen_balance*冻结资金|market_value*证券市值|asset*总资产|profit*浮动盈亏");
		return o;
	}

	// ---- 3229 banks / 3023 bank transfer / 3025 inner transfer

	Object banks(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		Ledger l = ledger(c);
		Book b = t.book(c);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Bank k : l.banks) {
			double cash = k.main ? b.cash : l.auxCash, frozen = k.main ? b.frozen : 0;
			rows.add(new Object[] {k.fundAccount, money(cash + frozen), money(cash), money(cash), money(frozen), money(cash), money(cash + frozen),
					"0.00", money(cash + frozen), "0", "人民币", k.code, k.name, k.account, "1", k.main ? "1" : "0", c.name, "0", "正常",
					"1", "0", "0", "0", "1", "0"});
		}
		return Trade.table(Trade.reply(r, 0, ""), new String[] {"fund_account", "current_balance", "enable_balance", "fetch_balance",
				"frozen_balance", "transable_balance", "actual_balance", "market_value", "asset", "currency", "currency_name", "bank_code",
				"bank_name", "bank_account", "inner_trafer_flag", "main_fund_acc_flag", "main_account_name", "account_status",
				"account_status_name", "chk_bkpwd_in", "chk_bkpwd_out", "chk_bkpwd_qry", "chk_fundpwd_in", "chk_fundpwd_out",
				"chk_fundpwd_qry"}, rows);
	}

	private Bank bankOf(Ledger l, String fundAccount) throws Trade.Refuse {
		for (Bank k : l.banks) {
			if (k.fundAccount.equals(fundAccount)) return k;
		}
		throw new Trade.Refuse(2011, "资金账号不存在:" + fundAccount);
	}

	/** Moves cash of a fund account (main: Book.cash). */
	private void addCash(Trade.Client c, Bank k, double v) {
		if (k.main) {
			t.book(c).cash += v;
		} else {
			ledger(c).auxCash += v;
		}
	}

	private double cash(Trade.Client c, Bank k) {
		return k.main ? t.book(c).cash : ledger(c).auxCash;
	}

	Object transfer(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		Ledger l = ledger(c);
		Bank k = bankOf(l, r.get("fund_account"));
		boolean in = "I".equals(r.get("transfe_type"));
		if (!in && !"O".equals(r.get("transfe_type"))) throw new Trade.Refuse(2012, "转账方向不正确");
		double v = Market.round(number(r.get("transfer_balance"), "转账金额"), 2);
		if (in && !k.pwd.equals(r.get("bank_pwd"))) throw new Trade.Refuse(2013, "银行密码错误");
		if (!in && !l.fundPwd.equals(r.get("fund_pwd"))) throw new Trade.Refuse(2010, "资金密码错误");
		if (in && v > k.balance) throw new Trade.Refuse(2014, "银行余额不足");
		if (!in && v > cash(c, k)) throw new Trade.Refuse(2015, "可取资金不足");
		String no = transfer(c, k, in, v);
		return Trade.table(Trade.reply(r, 0, "转账成功"), new String[] {"entrust_no"}, Arrays.<Object[]>asList(new Object[] {no}));
	}

	/** Moves money between a fund account and its bank; returns the serial number. */
	public String move(Trade.Client c, Bank k, boolean in, double v) {
		synchronized (t) {
			return transfer(c, k, in, v);
		}
	}

	private String transfer(Trade.Client c, Bank k, boolean in, double v) {
		k.balance -= in ? v : -v;
		addCash(c, k, in ? v : -v);
		String no = "" + mNextNo++;
		Map<String, String> m = new HashMap<String, String>();
		m.put("fund_account", k.fundAccount);
		m.put("currency", "0");
		m.put("currency_name", "人民币");
		m.put("occur_date", today());
		m.put("occur_time", now());
		m.put("bank_code", k.code);
		m.put("bank_name", k.name);
		m.put("bank_account", k.account);
		m.put("bank_serial_no", no);
		m.put("transfer_balance", money(v));
		m.put("bank_balance", money(k.balance));
		m.put("initaitor", "证券");
		m.put("money_flow", in ? "I" : "O");
		m.put("status_name", "成功");
		m.put("business_name", in ? "银行转证券" : "证券转银行");
		m.put("ret_msg", "转账成功");
		m.put("note", "");
		ledger(c).transfers.add(m);
		if (k.main) flow(c, in ? "银行转存" : "银行转取", "", "", in ? v : -v);
		return no;
	}

	Object innerTransfer(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		Ledger l = ledger(c);
		List<Object[]> rows = new ArrayList<Object[]>();
		int ok = 0;
		for (Map<String, String> q : r.rows) {
			Bank out = bankOf(l, q.get("fund_account_out")), in = bankOf(l, q.get("fund_account_in"));
			double v = Market.round(number(q.get("transfer_balance"), "转账金额"), 2);
			String code = "0", msg = "转账成功";
			if (out == in) {
				code = "-1";
				msg = "转出与转入账号相同";
			} else if (v > cash(c, out)) {
				code = "-2";
				msg = "转出账户可用资金不足";
			} else {
				addCash(c, out, -v);
				addCash(c, in, v);
				if (out.main || in.main) flow(c, out.main ? "内部转出" : "内部转入", "", "", out.main ? -v : v);
				ok++;
			}
			rows.add(new Object[] {in.fundAccount, out.fundAccount, money(v), code, msg});
		}
		if (ok == 0 && rows.size() == 1) throw new Trade.Refuse(2016, (String) rows.get(0)[4]);
		return Trade.table(Trade.reply(r, 0, "成功转账" + ok + "笔，共" + rows.size() + "笔"),
				new String[] {"fund_account_in", "fund_account_out", "transfer_balance", "ret_code", "ret_msg"}, rows);
	}

	// ---- 3003 password / 3215 contact data

	Object changePwd(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		Ledger l = ledger(c);
		boolean trade = "T".equals(r.get("pwd_type"));
		String org = r.get("org_pwd"), pwd = r.get("new_pwd");
		if (!org.equals(trade ? c.pwd : l.fundPwd)) throw new Trade.Refuse(2017, "原密码错误");
		if (!pwd.matches("\\d{6}")) throw new Trade.Refuse(2018, "新密码必须为6位数字");
		if (trade) {
			c.pwd = pwd;
		} else {
			l.fundPwd = pwd;
		}
		return Trade.table(Trade.reply(r, 0, (trade ? "交易" : "资金") + "密码修改成功"), new String[0], new ArrayList<Object[]>());
	}

	Object userInfo(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		Map<String, String> m = new HashMap<String, String>(ledger(c).info);
		m.put("client_name", c.name);
		m.put("sex", "0");
		m.put("career", "");
		m.put("client_prop", c.prop);
		m.put("id_type", "0");
		m.put("id_type_name", "身份证");
		m.put("id_no", c.idNo);
		m.put("open_day", "20100104");
		m.put("entrust_method", "1");
		m.put("branch_no", c.branch);
		m.put("risk_level", c.riskLevel);
		List<Map<String, String>> recs = new ArrayList<Map<String, String>>();
		recs.add(m);
		return list(r, new String[] {"client_name", "sex", "career", "address", "post_no", "phone", "mobile", "email", "fax",
				"client_prop", "id_type", "id_type_name", "id_no", "open_day", "entrust_method", "branch_no", "risk_level"}, recs,
				"open_day", null);
	}

	// ---- web: the client of the latest trade login on this server answers the HTTP calls

	Trade.Client webClient() {
		Trade.Session last = null;
		for (Trade.Session s : t.sessions.values()) {
			if (s.client != null && (last == null || s.serial > last.serial)) last = s;
		}
		return last == null ? null : last.client;
	}

	/** 100118: the stock account (market name + shareholder account) that trades a code. */
	Object stockAccount(com.sun.net.httpserver.HttpExchange ex, Map<String, String> p) throws Exception {
		JSONObject o = new JSONObject();
		Trade.Client c = webClient();
		Market.Sec s = t.market.find(p.containsKey("code") ? p.get("code") : "");
		Trade.Account a = c == null || s == null ? null : c.account("" + s.market);
		if (c == null) {
			o.put("status", "-99").put("msg", "请先登录");
		} else if (s == null || s.kind == Market.INDEX) {
			o.put("status", "0").put("msg", "证券代码不存在");
		} else if (a == null) {
			o.put("status", "0").put("msg", "您没有该市场的股东账户");
		} else {
			o.put("status", "1").put("jysm", a.marketName).put("gdh", a.secAccount).put("msg", "");
		}
		return o.toString();
	}

	/** 100133: saves the contact data of the client. */
	Object saveUserInfo(com.sun.net.httpserver.HttpExchange ex, Map<String, String> p) throws Exception {
		JSONObject o = new JSONObject();
		Trade.Client c = webClient();
		String mobile = p.containsKey("mobile") ? p.get("mobile") : "";
		if (c == null) {
			o.put("status", "-99").put("msg", "请先登录");
		} else if (!mobile.matches("1\\d{10}")) {
			o.put("status", "0").put("msg", "移动电话不正确");
		} else {
			String[][] keys = {{"dz", "address"}, {"yb", "post_no"}, {"mobile", "mobile"}, {"dh", "phone"}, {"fax", "fax"}, {"email", "email"}};
			for (String[] k : keys) {
				if (p.containsKey(k[0])) ledger(c).info.put(k[1], p.get(k[0]));
			}
			o.put("status", "1").put("msg", "用户资料修改成功");
		}
		return o.toString();
	}

	/** A bank logo: a coloured square per bank code. */
	Object logo(com.sun.net.httpserver.HttpExchange ex, Map<String, String> p) throws Exception {
		String path = ex.getRequestURI().getPath();
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = path.contains("ICBC") ? 0xc00000 : 0x9a1d24;
		for (int y = 0; y < 32; y++) {
			for (int x = 0; x < 32; x++) img.setRGB(x, y, x < 3 || y < 3 || x > 28 || y > 28 ? 0xffffff : rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new StubServer.Reply("image/png", out.toByteArray());
	}
}
