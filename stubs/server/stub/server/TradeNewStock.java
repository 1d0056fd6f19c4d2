// Part of the stand-in broker server: new-stock subscription. 3075 multi max amount, 3029 subscribe
// (cash moves from Book.cash to Book.frozen), 3213 allotment numbers (assigned the next day, in
// order per issue), 3223 lottery results (two days after, numbers ending in the tails win;
// the rest of the money comes back and won shares enter the book).
package stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class TradeNewStock {
	/** One subscription: count numbers starting at start. */
	public static class Sub {
		public Market.Ipo ipo;
		public String entrustNo, secAccount;
		public long amount, start, count, win = -1;
		public double balance;
	}

	final Trade t;
	final Map<String, List<Sub>> subs = new HashMap<String, List<Sub>>();
	/** Numbers handed out per issue. */
	final Map<Market.Ipo, Long> issued = new HashMap<Market.Ipo, Long>();
	private int mNextNo = 300001;

	private static final Map<Trade, TradeNewStock> OF = new WeakHashMap<Trade, TradeNewStock>();

	public TradeNewStock(Trade t) {
		this.t = t;
		OF.put(t, this);
		t.handlers.put(3075, this::maxAmounts);
		t.handlers.put(3029, this::subscribe);
		t.handlers.put(3213, this::numbers);
		t.handlers.put(3223, this::ballots);
	}

	public static TradeNewStock of(Trade t) {
		return OF.get(t);
	}

	static long unit(Market.Ipo p) {
		return p.sec.market == 0 ? 1000 : 500;
	}

	private Market.Ipo ipo(String market, String subCode) {
		for (Market.Ipo p : t.market.ipos) {
			if (("" + p.sec.market).equals(market) && p.subCode.equals(subCode)) return p;
		}
		return null;
	}

	private List<Sub> subs(Trade.Client c) {
		List<Sub> l = subs.get(c.id);
		if (l == null) subs.put(c.id, l = new ArrayList<Sub>());
		return l;
	}

	/** Results are known two days after the subscription: refund what did not win, book the won shares. */
	List<Sub> settle(Trade.Client c) {
		Book b = t.book(c);
		long today = t.market.today();
		for (Sub s : subs(c)) {
			if (s.win >= 0 || today < s.ipo.subDay + 2) continue;
			int[] tails = s.ipo.tails();
			s.win = 0;
			for (long n = s.start; n < s.start + s.count; n++) {
				if (n % 10000 == tails[0] || n % 10000 == tails[1] || n % 100000 == tails[2]) s.win += unit(s.ipo);
			}
			b.frozen -= s.balance;
			b.cash += s.balance - s.win * s.ipo.price;
			if (s.win > 0) {
				b.shares.merge(s.ipo.sec.id, s.win, Long::sum);
				b.cost.put(s.ipo.sec.id, s.ipo.price);
			}
		}
		return subs(c);
	}

	Object maxAmounts(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		settle(c);
		double cash = t.book(c).cash;
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, String> q : r.rows) {
			Market.Ipo p = ipo(q.get("market_code"), q.get("sec_code"));
			if (p == null || p.subDay != t.market.today()) {
				rows.add(new Object[] {"0", q.get("market_code"), q.get("sec_code"), "1", "该证券今日不可申购"});
				continue;
			}
			long max = Math.min(p.limit, (long) (cash / p.price / unit(p)) * unit(p));
			rows.add(new Object[] {max, q.get("market_code"), q.get("sec_code"), "0", ""});
		}
		return Trade.table(Trade.reply(r, 0, ""), new String[] {"enable_amt", "market_code", "sec_code", "ret_code", "ret_msg"}, rows);
	}

	Object subscribe(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		settle(c);
		Book b = t.book(c);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, String> q : r.rows) {
			String msg = "申购成功";
			Market.Ipo p = ipo(q.get("market_code"), q.get("sec_code"));
			Trade.Account a = c.account(q.get("market_code"));
			long amt = 0;
			try {
				amt = Long.parseLong(q.get("entrust_amt"));
			} catch (NumberFormatException e) {
			}
			if (p == null || p.subDay != t.market.today()) {
				msg = "该证券今日不可申购";
			} else if (a == null || !a.secAccount.equals(q.get("sec_account"))) {
				msg = "股东账号不存在";
			} else if (amt <= 0 || amt % unit(p) != 0) {
				msg = "申购数量必须是" + unit(p) + "的整数倍";
			} else if (amt > p.limit) {
				msg = "申购数量超过申购上限" + p.limit + "股";
			} else if (amt * p.price > b.cash + 1e-6) {
				msg = "可用资金不足";
			}
			if (!"申购成功".equals(msg)) {
				rows.add(new Object[] {"", q.get("entrust_price"), amt, q.get("sec_code"), "1", msg});
				continue;
			}
			Sub s = add(c, p, a.secAccount, amt);
			rows.add(new Object[] {s.entrustNo, Market.fmt(p.price, 2), amt, p.subCode, "0", msg});
		}
		return Trade.table(Trade.reply(r, 0, ""), new String[] {"entrust_no", "entrust_price", "entrust_amt", "sec_code", "ret_code",
				"ret_msg"}, rows);
	}

	/** Records a subscription: numbers follow those already handed out for the issue; the money is frozen. */
	public Sub add(Trade.Client c, Market.Ipo p, String secAccount, long amt) {
		Book b = t.book(c);
		Sub s = new Sub();
		s.ipo = p;
		s.secAccount = secAccount;
		s.amount = amt;
		s.balance = Market.round(amt * p.price, 2);
		s.entrustNo = String.valueOf(mNextNo++);
		s.count = amt / unit(p);
		long n = issued.containsKey(p) ? issued.get(p) : 0;
		s.start = 10000001 + n;
		issued.put(p, n + s.count);
		subs(c).add(s);
		b.cash -= s.balance;
		b.frozen += s.balance;
		return s;
	}

	/** 20 rows from begin_pos_str; isleft tells the page there are more. */
	private static JSONObject page(Trade.Req r, String[] head, List<Object[]> rows) throws Exception {
		int from = 0;
		try {
			from = Math.max(0, Integer.parseInt(r.get("begin_pos_str")));
		} catch (NumberFormatException e) {
		}
		int to = Math.min(rows.size(), from + 20);
		JSONObject o = Trade.reply(r, 0, "");
		o.put("isleft", to < rows.size() ? "1" : "0");
		return Trade.table(o, head, from < to ? rows.subList(from, to) : new ArrayList<Object[]>());
	}

	private static String marketName(Market.Ipo p) {
		return p.sec.market == 0 ? "上海A股" : "深圳A股";
	}

	Object numbers(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		long today = t.market.today();
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Sub s : settle(c)) {
			Market.Ipo p = s.ipo;
			if (today < p.subDay + 1) continue;
			rows.add(new Object[] {p.subCode, p.sec.name, s.entrustNo, s.start, Market.date(p.subDay + 1), Market.date(p.subDay),
					s.amount, Market.fmt(s.balance, 2), "配号", "" + p.sec.market, marketName(p)});
		}
		return page(r, new String[] {"sec_code", "sec_name", "entrust_no", "assign_no", "assign_date", "subscribe_date",
				"subscribe_amt", "subscribe_balance", "entrust_name", "market_code", "market_name"}, rows);
	}

	Object ballots(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Sub s : settle(c)) {
			Market.Ipo p = s.ipo;
			if (s.win < 0) continue;
			rows.add(new Object[] {p.subCode, p.sec.name, Market.date(p.subDay), Market.fmt(s.balance, 2), s.amount,
					Market.fmt(s.win * p.price, 2), s.win, Market.date(p.subDay + 2), Market.fmt(p.price, 2), "中签",
					"" + p.sec.market, marketName(p)});
		}
		return page(r, new String[] {"sec_code", "sec_name", "subscribe_date", "subscribe_balance", "subscribe_amt", "win_balance",
				"win_amt", "win_date", "win_price", "entrust_name", "market_code", "market_name"}, rows);
	}
}
