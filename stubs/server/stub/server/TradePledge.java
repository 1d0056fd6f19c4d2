// Part of the stand-in broker server: stock-pledge financing. Products (4407), pledgeable holdings
// (4413), initial trade (4301: pledged shares leave Book.shares, the loan goes into Book.cash),
// repurchase (4325), early repay (4305), extension (4307), partial release (4309), top-up (4303,
// 4415), agreements signed per client (4317, 4419, 4425), pledge rights (4323) and the credit
// test (4315, 3071). Two clients of its own: 110880003 with pledge rights, 110880004 without.
package stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;

import stub.server.Trade.Account;
import stub.server.Trade.Client;
import stub.server.Trade.Pledge;
import stub.server.Trade.Refuse;
import stub.server.Trade.Req;

public class TradePledge {
	/** product_no, product_name, days, annual rate */
	static final String[][] PRODUCTS = {{"G007", "7天", "7", "0.0650"}, {"G030", "1个月", "30", "0.0680"},
			{"G090", "3个月", "90", "0.0700"}, {"G180", "6个月", "180", "0.0720"}, {"G365", "1年", "365", "0.0750"}};
	static final String[] CATES = {"101", "102", "103", "104"};
	static final double MIN_BORROW = 10000, RATE_DAYS = 360;
	static final Map<Trade, TradePledge> GROUPS = new HashMap<Trade, TradePledge>();

	/** What the pledge business keeps per client besides Trade.Client. */
	public static class Extra {
		public final TreeSet<String> signed = new TreeSet<String>();
		public String attnName = "", attnMobile = "", attnEmail = "";
	}

	/** Terms of one agreement and its top-ups (entrust type 54). */
	public static class Deal {
		public String productNo;
		public boolean autoSave;
		public final List<Pledge> supplies = new ArrayList<Pledge>();
	}

	final Trade t;
	public final Map<String, Extra> extras = new HashMap<String, Extra>();
	public final Map<String, Deal> deals = new HashMap<String, Deal>();
	private int mNext = 1001;

	public static TradePledge of(Trade t) {
		return GROUPS.get(t);
	}

	public TradePledge(Trade t) {
		this.t = t;
		GROUPS.put(t, this);
		long today = t.market.today();
		Client c = client("110880003", "10880003", "135790", "王五", "310101199003033456", "0,110");
		c.creditLimit = "300000.00";
		Book b = t.book(c);
		b.shares.put(600000, 40000L);
		b.shares.put(1000002, 30000L);
		b.shares.put(1000001, 20000L);
		try {
			lend(c, t.market.byId(1000001), 20000, 100000, "G030", today - 20);
		} catch (Refuse e) {
			throw new IllegalStateException(e);
		}
		c = client("110880004", "10880004", "975310", "赵六", "310101199104044567", "0");
		c.contract = "0";
		c.creditLevel = c.creditLevelName = c.examScore = "";
		c.creditLimit = "0.00";
		t.book(c).shares.put(600036, 30000L);
		t.handlers.put(4407, this::products);
		t.handlers.put(4413, this::pledgeable);
		t.handlers.put(4301, this::entrust);
		t.handlers.put(4401, this::details);
		t.handlers.put(4325, r -> repay(r, false));
		t.handlers.put(4305, r -> repay(r, true));
		t.handlers.put(4307, this::delay);
		t.handlers.put(4309, this::release);
		t.handlers.put(4303, this::supply);
		t.handlers.put(4415, this::needMoney);
		t.handlers.put(4425, this::userParams);
		t.handlers.put(4317, this::sign);
		t.handlers.put(4419, this::signStatus);
		t.handlers.put(4323, this::applyRight);
		t.handlers.put(4315, this::credit);
		t.handlers.put(3071, this::attn);
	}

	private Client client(String id, String fund, String pwd, String name, String idNo, String rights) {
		Client c = t.client(id, fund, pwd, name, idNo);
		c.accounts.add(new Account("0", "上海A股", "A" + id.substring(6) + "56789", "12345", rights));
		c.accounts.add(new Account("1", "深圳A股", "0" + id.substring(6) + "56789", "001234", rights));
		return c;
	}

	public Extra extra(Client c) {
		Extra x = extras.get(c.id);
		if (x == null) {
			x = new Extra();
			if ("1".equals(c.contract)) {
				for (String s : CATES) x.signed.add(s);
			}
			extras.put(c.id, x);
		}
		return x;
	}

	public Deal deal(Pledge p) {
		Deal d = deals.get(p.agreementNo);
		if (d == null) {
			d = new Deal();
			d.productNo = product(null, (int) (p.endDay - p.startDay))[0];
			deals.put(p.agreementNo, d);
		}
		return d;
	}

	/** By number, else the shortest product of at least the given days, else the longest. */
	static String[] product(String no, int days) {
		for (String[] p : PRODUCTS) {
			if (no != null ? p[0].equals(no) : Integer.parseInt(p[2]) >= days) return p;
		}
		return no != null ? null : PRODUCTS[PRODUCTS.length - 1];
	}

	static double ratio(Market.Sec s) {
		return s.cls == 0 ? 0.5 : s.cls == 1 ? 0.4 : 0.3;
	}

	double price(Market.Sec s) {
		return t.market.snap(s).c;
	}

	/** Collateral (initial shares and top-ups) at the latest price. */
	public double collateral(Pledge p) {
		double v = p.amount * price(t.market.byId(p.goodsId));
		for (Pledge s : deal(p).supplies) v += s.amount * price(t.market.byId(s.goodsId));
		return v;
	}

	double interest(Pledge p, long days) {
		return Market.round(p.balance * Double.parseDouble(product(deal(p).productNo, 0)[3]) * days / RATE_DAYS, 2);
	}

	double owed(Client c) {
		double v = 0;
		for (Pledge p : c.pledges) v += p.balance;
		return v;
	}

	static double num(String s, String what) throws Refuse {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			throw new Refuse(2100, what + "输入不正确");
		}
	}

	Market.Sec sec(Client c, Map<String, String> row) throws Refuse {
		Account a = c.account(row.get("market_code"));
		if (a == null || !a.secAccount.equals(row.get("sec_account"))) throw new Refuse(2102, "股东账号不存在");
		Market.Sec s = t.market.find(a.market + "" + row.get("sec_code"));
		if (s == null || s.kind != Market.STOCK || s.market != Integer.parseInt(a.market)) throw new Refuse(2104, "证券代码不存在");
		return s;
	}

	Pledge pledge(Client c, String agreementNo) throws Refuse {
		for (Pledge p : c.pledges) {
			if (p.agreementNo.equals(agreementNo)) return p;
		}
		throw new Refuse(2110, "合约" + agreementNo + "不存在或已了结");
	}

	static void take(Book b, int goodsId, long amt) throws Refuse {
		long held = b.shares.containsKey(goodsId) ? b.shares.get(goodsId) : 0;
		if (amt <= 0 || held < amt) throw new Refuse(2105, "可用股份不足，可用" + held + "股");
		if (held == amt) b.shares.remove(goodsId);
		else b.shares.put(goodsId, held - amt);
	}

	static void give(Book b, int goodsId, long amt) {
		b.shares.put(goodsId, (b.shares.containsKey(goodsId) ? b.shares.get(goodsId) : 0) + amt);
	}

	/** The initial trade: shares leave the book into a new agreement, the loan goes into cash. */
	public synchronized Pledge lend(Client c, Market.Sec s, long amt, double balance, String productNo, long day) throws Refuse {
		take(t.book(c), s.id, amt);
		int n = mNext++;
		Pledge p = new Pledge("ZY" + n, "" + n, s.id, amt, balance, day, day + Integer.parseInt(product(productNo, 0)[2]));
		c.pledges.add(p);
		deal(p).productNo = productNo;
		t.book(c).cash += balance;
		return p;
	}

	JSONObject entrustNo(Req r, String no) throws Exception {
		return Trade.table(Trade.reply(r, 0, "委托已提交"), new String[] {"entrust_no"}, one(no));
	}

	static List<Object[]> one(Object... row) {
		List<Object[]> rows = new ArrayList<Object[]>();
		rows.add(row);
		return rows;
	}

	// ---- 4407 products

	Object products(Req r) throws Exception {
		t.auth(r);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (String[] p : PRODUCTS) {
			if (r.get("product_no").length() > 0 && !p[0].equals(r.get("product_no"))) continue;
			if (r.get("trade_days").length() > 0 && !p[2].equals(r.get("trade_days"))) continue;
			rows.add(new Object[] {p[2], p[0], p[1], p[2], p[3], "50000000.00", "0.00", "1", "5.00", "0.00", "0.0005", "130.00", "150.00"});
		}
		return Trade.table(Trade.reply(r, 0, ""), new String[] {"trade_days", "product_no", "product_name", "min_trade_days", "rate",
				"total_limit", "occupy_limit", "usable", "trade_fee", "book_fee", "penalty_ratio", "keep_ratio_min",
				"warning_keep_ratio"}, rows);
	}

	// ---- 4413 holdings that can be pledged, valued at the last close times the convert ratio

	Object pledgeable(Req r) throws Exception {
		Client c = t.auth(r);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map.Entry<Integer, Long> e : t.book(c).shares.entrySet()) {
			Market.Sec s = t.market.byId(e.getKey());
			Account a = s == null ? null : c.account("" + s.market);
			if (a == null || s.kind != Market.STOCK) continue;
			if (r.get("sec_code").length() > 0 && !s.code.equals(r.get("sec_code"))) continue;
			Market.Snap n = t.market.snap(s);
			long amt = e.getValue();
			double bal = amt * n.lc * ratio(s);
			double tradeFee = s.market == 0 ? Math.min(100, Math.max(5, bal * 0.00001)) : Math.min(100, amt * 0.001);
			rows.add(new Object[] {"" + s.market, a.marketName, Market.fmt(bal, 2), Market.fmt(n.c, 2), amt, "100",
					Market.fmt(ratio(s), 2), "1", s.code, s.name, a.secAccount, Market.fmt(tradeFee, 2),
					Market.fmt(Math.min(100, amt * 0.0001), 2), (int) RATE_DAYS, "0", "股票", Market.fmt(n.lc, 2)});
		}
		return Trade.table(Trade.reply(r, 0, ""), new String[] {"market_code", "market_name", "pledgable_balance", "last_price",
				"pledgable_amt", "trade_unit", "convert_ratio", "usable", "sec_code", "sec_name", "sec_account", "trade_fee",
				"book_fee", "rate_days", "sec_nature", "sec_nature_name", "close_price"}, rows);
	}

	// ---- 4301 initial trade, one row per pledged stock

	Object entrust(Req r) throws Exception {
		Client c = t.auth(r);
		if (!extra(c).signed.containsAll(java.util.Arrays.asList(CATES))) throw new Refuse(2101, "您尚未签署股票质押式回购交易相关协议");
		double owed = owed(c), limit = num(c.creditLimit, "授信额度");
		List<Market.Sec> secs = new ArrayList<Market.Sec>();
		for (Map<String, String> row : r.rows) {
			Market.Sec s = sec(c, row);
			if (!c.account("" + s.market).rights.contains("110")) throw new Refuse(2103, "股东账号未开通股票质押权限");
			if (product(row.get("product_no"), 0) == null) throw new Refuse(2106, "融资产品不存在");
			long amt = (long) num(row.get("entrust_amt"), "质押数量");
			double bal = num(row.get("entrust_balance"), "融资金额");
			if (bal < MIN_BORROW) throw new Refuse(2107, "单笔融资金额不能低于" + Market.fmt(MIN_BORROW, 2) + "元");
			if (owed + bal > limit) {
				throw new Refuse(2108, "融资金额超出授信额度，当前可用额度" + Market.fmt(Math.max(0, limit - owed), 2) + "元");
			}
			owed += bal;
			Long held = t.book(c).shares.get(s.id);
			if (held == null || held < amt) throw new Refuse(2105, "可质押股份不足，可用" + (held == null ? 0 : held) + "股");
			double cover = amt * t.market.snap(s).lc * ratio(s);
			if (cover + 0.005 < bal) throw new Refuse(2109, "质押股份不足以覆盖融资金额，最多可融资" + Market.fmt(cover, 2) + "元");
			secs.add(s);
		}
		if (secs.isEmpty()) throw new Refuse(2100, "没有委托记录");
		String no = "";
		for (int i = 0; i < secs.size(); i++) {
			Map<String, String> row = r.rows.get(i);
			Pledge p = lend(c, secs.get(i), Long.parseLong(row.get("entrust_amt").trim()), num(row.get("entrust_balance"), ""),
					row.get("product_no"), t.market.today());
			deal(p).autoSave = "1".equals(row.get("auto_save"));
			no = p.serialNo;
		}
		return entrustNo(r, no);
	}

	// ---- 4401 agreements (entrust type 53) or the top-ups of one agreement (54)

	static final String[] DETAIL_HEAD = {"serial_no", "agreement_no", "client_id", "client_name", "market_code", "sec_code",
			"sec_account", "sec_name", "business_amt", "business_balance", "repur_balance", "repured_balance", "repured_interest",
			"interest_balance", "business_date", "clear_date", "business_no", "pledge_mk_value", "entrust_no", "apply_no",
			"est_repur_date", "repur_date", "delivery_date", "delivery_flag", "delivery_name", "repured_amt", "repur_price",
			"auto_save", "auto_save_name", "contract_no", "seat_no", "enable_amt", "enable_balance", "init_agrmt_no",
			"transing_interest", "pledge_no", "exp_interest_date", "exp_interest_balance", "product_no", "convert_ratio",
			"trade_days", "trade_fee", "book_fee", "entrust_type", "entrust_name", "sec_nature", "sec_nature_name",
			"penalty_ratio", "keep_ratio_min", "warning_keep_ratio", "pay_balance", "total_interest", "rate_days", "is_today",
			"duration_flag", "duration_name", "expand_min_days"};

	Object details(Req r) throws Exception {
		Client c = t.auth(r);
		boolean supplies = "54".equals(r.get("entrust_type"));
		long today = t.market.today();
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Pledge p : c.pledges) {
			if (r.get("agreement_no").length() > 0 && !p.agreementNo.equals(r.get("agreement_no"))) continue;
			Deal d = deal(p);
			String[] prod = product(d.productNo, 0);
			int days = Integer.parseInt(prod[2]);
			double accrued = interest(p, Math.max(1, today - p.startDay)), full = interest(p, p.endDay - p.startDay);
			boolean longest = prod == PRODUCTS[PRODUCTS.length - 1];
			for (Pledge s : supplies ? d.supplies : java.util.Collections.singletonList(p)) {
				Market.Sec sec = t.market.byId(s.goodsId);
				Account a = c.account("" + sec.market);
				double value = s.amount * price(sec);
				rows.add(new Object[] {s.serialNo, p.agreementNo, c.id, c.name, "" + sec.market, sec.code, a.secAccount, sec.name,
						s.amount, Market.fmt(p.balance, 2), Market.fmt(p.balance + full, 2), "0.00", "0.00", Market.fmt(accrued, 2),
						Market.date(s.startDay), "0", s.serialNo, Market.fmt(value, 2), s.serialNo, "", Market.date(p.endDay),
						Market.date(p.endDay), Market.date(s.startDay + 1), s.startDay < today ? "1" : "0",
						s.startDay < today ? "已交收" : "未交收", "0", Market.fmt(Double.parseDouble(prod[3]) * 100, 2),
						d.autoSave ? "1" : "0", d.autoSave ? "是" : "否", "HT" + p.agreementNo, a.seat, s.amount, Market.fmt(t.book(c).cash, 2),
						p.agreementNo, "0.00", s.serialNo, Market.date(p.endDay), Market.fmt(full, 2), prod[0],
						Market.fmt(ratio(sec), 2), days, "5.00", "0.00", supplies ? "54" : "53", supplies ? "补充质押" : "初始交易",
						"0", "股票", p.penalty, p.keepMin, p.warning, "0.00", Market.fmt(accrued, 2), (int) RATE_DAYS,
						s.startDay == today ? "1" : "0", "0", "正常", longest ? "" : "" + days});
			}
		}
		int start = (int) num(r.json.optString("begin_pos_str", "0").length() == 0 ? "0" : r.json.optString("begin_pos_str"), "");
		List<Object[]> page = rows.subList(Math.min(start, rows.size()), Math.min(start + 20, rows.size()));
		JSONObject o = Trade.table(Trade.reply(r, 0, ""), DETAIL_HEAD, new ArrayList<Object[]>(page));
		o.put("isleft", start + 20 < rows.size() ? "1" : "0");
		return o;
	}

	// ---- 4325 repurchase at the agreed amount, 4305 early repay with interest to date

	Object repay(Req r, boolean early) throws Exception {
		Client c = t.auth(r);
		Book b = t.book(c);
		long today = t.market.today();
		String no = "";
		for (Map<String, String> row : r.rows) {
			Pledge p = pledge(c, row.get("agreement_no"));
			if (early && p.startDay >= today) throw new Refuse(2111, "初始交易当日不能提前购回");
			double due = p.balance + interest(p, early ? today - p.startDay : p.endDay - p.startDay);
			if (b.cash < due) {
				throw new Refuse(2112, "可用资金不足，购回需" + Market.fmt(due, 2) + "元，可用" + Market.fmt(b.cash, 2) + "元");
			}
			b.cash -= due;
			give(b, p.goodsId, p.amount);
			for (Pledge s : deal(p).supplies) give(b, s.goodsId, s.amount);
			c.pledges.remove(p);
			deals.remove(p.agreementNo);
			no = "G" + p.serialNo;
		}
		return entrustNo(r, no);
	}

	// ---- 4307 extension to a product at least as long as the current one

	Object delay(Req r) throws Exception {
		Client c = t.auth(r);
		Pledge p = pledge(c, r.get("agreement_no"));
		String[] now = product(deal(p).productNo, 0), to = product(r.get("product_no"), 0);
		if (to == null) throw new Refuse(2106, "融资产品不存在");
		if (now == PRODUCTS[PRODUCTS.length - 1] || Integer.parseInt(to[2]) < Integer.parseInt(now[2])) {
			throw new Refuse(2113, "延期后的期限不能短于" + now[1]);
		}
		deal(p).productNo = to[0];
		p.endDay = p.startDay + Integer.parseInt(to[2]);
		return entrustNo(r, "Y" + p.serialNo);
	}

	// ---- 4309 partial release (shares, or a value at the latest price) while the ratio stays above the warning line

	Object release(Req r) throws Exception {
		Client c = t.auth(r);
		Pledge p = pledge(c, r.get("agreement_no")), from = p;
		for (Pledge s : deal(p).supplies) {
			if (s.serialNo.equals(r.get("serial_no"))) from = s;
		}
		double price = price(t.market.byId(from.goodsId));
		long amt = r.get("entrust_amt").length() > 0 ? (long) num(r.get("entrust_amt"), "解除质押股份") : 0;
		if (r.get("entrust_balance").length() > 0) amt = Math.max(amt, (long) Math.ceil(num(r.get("entrust_balance"), "解除质押金额") / price));
		if (amt <= 0 || amt > from.amount) throw new Refuse(2114, "解除质押股份应在1至" + from.amount + "股之间");
		double ratio = (collateral(p) - amt * price) / p.balance * 100;
		if (ratio < Double.parseDouble(p.warning)) {
			throw new Refuse(2115, "解除后履约保障比例为" + Market.fmt(ratio, 2) + "%，低于警戒线" + p.warning + "%，不能解除");
		}
		from.amount -= amt;
		if (from != p && from.amount == 0) deal(p).supplies.remove(from);
		give(t.book(c), from.goodsId, amt);
		return entrustNo(r, "J" + from.serialNo);
	}

	// ---- 4303 top-up with shares of the same market

	Object supply(Req r) throws Exception {
		Client c = t.auth(r);
		Pledge p = pledge(c, r.get("agreement_no"));
		Market.Sec s = sec(c, r.rows.get(0));
		if (s.market != t.market.byId(p.goodsId).market) throw new Refuse(2116, "补充质押证券须与初始质押证券同一市场");
		long amt = (long) num(r.get("entrust_amt"), "补充股份");
		take(t.book(c), s.id, amt);
		int n = mNext++;
		deal(p).supplies.add(new Pledge(p.agreementNo, "" + n, s.id, amt, 0, t.market.today(), p.endDay));
		return entrustNo(r, "B" + n);
	}

	// ---- 4415 market value still needed to bring the agreement back to the given ratio

	Object needMoney(Req r) throws Exception {
		Client c = t.auth(r);
		Pledge p = pledge(c, r.get("agreement_no"));
		double ratio = num(r.get("current_ratio"), "履约保障比例"), value = collateral(p);
		return Trade.table(Trade.reply(r, 0, ""), new String[] {"total_market_value", "init_balance", "total_bonus", "current_ratio",
				"dis_market_value", "usable"}, one(Market.fmt(value, 2), Market.fmt(p.balance, 2), "0.00",
				Market.fmt(value / p.balance * 100, 2), Market.fmt(p.balance * ratio / 100 - value, 2), "1"));
	}

	// ---- 4425 the client's pledge parameters and signed agreement categories

	Object userParams(Req r) throws Exception {
		Client c = t.auth(r);
		Extra x = extra(c);
		String cates = String.join(",", x.signed);
		return Trade.table(Trade.reply(r, 0, ""), new String[] {"client_name", "client_prop", "id_type", "id_type_name", "id_no",
				"address", "post_no", "phone", "mobile", "email", "fax", "open_day", "agreement_cate", "exam_score", "credit_limit",
				"credit_level", "credit_level_name", "credit_l_pass", "credit_l_pass_name", "risk_level", "risk_level_name",
				"risk_l_pass", "risk_l_pass_name", "client_borrow_max", "sec_borrow_max", "permit_borrow_min", "anti_money_level",
				"anti_money_level_name", "anti_money_l_pass", "anti_money_l_pass_name", "bank_status_pass"},
				one(c.name, c.prop, "0", "身份证", c.idNo, "上海市", "200000", "", "", x.attnEmail, "", "20100104", cates,
						c.examScore, c.creditLimit, c.creditLevel, c.creditLevelName, "1", "通过", c.riskLevel, c.riskLevelName, "1",
						"通过", c.creditLimit, "500000.00", Market.fmt(MIN_BORROW, 2), "1", "低风险", "1", "通过", "1"));
	}

	// ---- 4317 sign an agreement category, 4419 whether one is signed (104 is the electronic contract)

	Object sign(Req r) throws Exception {
		Client c = t.auth(r);
		String cate = r.get("agreement_cate");
		if (java.util.Arrays.asList(CATES).indexOf(cate) < 0) throw new Refuse(2117, "协议类别不存在");
		extra(c).signed.add(cate);
		if ("104".equals(cate)) c.contract = "1";
		return Trade.table(Trade.reply(r, 0, "签署成功"), new String[] {"serial_no"}, one("QS" + c.id.substring(6) + cate));
	}

	Object signStatus(Req r) throws Exception {
		Client c = t.auth(r);
		return Trade.table(Trade.reply(r, 0, ""), new String[] {"pledge_ect_contract"},
				one(extra(c).signed.contains(r.get("agreement_cate")) ? "1" : "0"));
	}

	// ---- 4323 pledge rights per stock account, once every agreement, the credit test and the risk test are done

	Object applyRight(Req r) throws Exception {
		Client c = t.auth(r);
		String missing = !extra(c).signed.containsAll(java.util.Arrays.asList(CATES)) ? "尚未签署全部质押协议"
				: c.creditLevel.length() == 0 ? "尚未完成征信测评" : c.riskLevel.length() == 0 || Integer.parseInt(c.riskLevel) < 1 ? "风险测评等级不足" : null;
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, String> row : r.rows) {
			Account a = c.account(row.get("market_code"));
			if (a == null || !a.secAccount.equals(row.get("sec_account"))) {
				rows.add(new Object[] {row.get("sec_account"), "-1", "股东账号不存在"});
			} else if (missing != null) {
				rows.add(new Object[] {a.secAccount, "-1", missing});
			} else {
				if (!a.rights.contains("110")) a.rights += ",110";
				rows.add(new Object[] {a.secAccount, "0", "开通成功"});
			}
		}
		return Trade.table(Trade.reply(r, 0, ""), new String[] {"sec_account", "ret_code", "ret_msg"}, rows);
	}

	// ---- 4315 credit test: each answer title scores, an important answer refuses; 3071 emergency contact

	Object credit(Req r) throws Exception {
		Client c = t.auth(r);
		String[] parts = r.get("exam_code").replace("%%", "%").split(";");
		if (parts.length != WebPledge.CREDIT.length) throw new Refuse(2118, "征信问卷答题数量不正确");
		int score = 0;
		for (String part : parts) {
			String[] qa = part.split("\\|", 2);
			Object[] a = qa.length == 2 ? WebPledge.answer(WebPledge.CREDIT, qa[0], qa[1], true) : null;
			if (a == null) throw new Refuse(2119, "征信问卷答案无效");
			if (Boolean.TRUE.equals(a[2])) throw new Refuse(2120, "您不符合开通股票质押业务的条件");
			score += (Integer) a[1];
		}
		c.examScore = "" + score;
		c.creditLevel = score >= 80 ? "1" : score >= 60 ? "2" : "3";
		c.creditLevelName = score >= 80 ? "优秀" : score >= 60 ? "良好" : "一般";
		c.creditLimit = Market.fmt(score >= 80 ? 2000000 : score >= 60 ? 1000000 : 300000, 2);
		return Trade.table(Trade.reply(r, 0, ""), new String[] {"serial_no", "exam_score", "credit_level", "credit_level_name",
				"credit_limit"}, one("ZX" + c.id.substring(6) + (mNext++), c.examScore, c.creditLevel, c.creditLevelName, c.creditLimit));
	}

	Object attn(Req r) throws Exception {
		Client c = t.auth(r);
		Extra x = extra(c);
		if (!r.get("attn_email").matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) throw new Refuse(2121, "电子邮箱格式不正确");
		x.attnEmail = r.get("attn_email");
		x.attnMobile = r.get("attn_mobile");
		x.attnName = r.get("attn_name");
		return Trade.table(Trade.reply(r, 0, "修改成功"), new String[] {"attn_email", "attn_mobile", "attn_name"},
				one(x.attnEmail, x.attnMobile, x.attnName));
	}
}
