// Part of the stand-in broker server: funds. Open-end funds held at fund companies (TA): per client the
// fund accounts per TA, shares, orders (cancellable until the next day confirms them at the order day's
// NAV), deals, dividend methods and regular-investment plans; money moves through Book.cash. A fund
// riskier than the client's risk level is answered with 12288 and a prompt (extend_data) until the order
// comes back carrying it. Exchange-listed funds (3031/3033/3035) trade at the market price into Book.shares.
package stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TradeFunds {
	static final String[] RISK_NAMES = {"", "低风险", "中低风险", "中风险", "中高风险", "高风险"};
	static final String[] DIV_NAMES = {"", "红利再投资", "现金分红"};

	/** An open-end fund; status "1" is the offer period (认购), "0" open (申购, 赎回, 转换). */
	public static class Fund {
		public final String code, name, ta, kind, status, div, auto;
		public final int risk;
		/** Base NAV (1 = a fixed NAV of 1), fee rate on purchases, minimum purchase. */
		public final double base, fee, min;

		Fund(String code, String name, String ta, String kind, String status, int risk, double base, double fee, double min,
				String div, String auto) {
			this.code = code;
			this.name = name;
			this.ta = ta;
			this.kind = kind;
			this.status = status;
			this.risk = risk;
			this.base = base;
			this.fee = fee;
			this.min = min;
			this.div = div;
			this.auto = auto;
		}
	}

	public static class Holding {
		public double amt, frozen, cost;
		public String div;
	}

	public static class Order {
		public String no, type, fund, trans = "", div = "", time;
		public double amt, balance, nav, dealAmt, dealBalance, fee;
		public long day;
		/** 0 pending, 1 confirmed, 2 cancelled. */
		public int status;
	}

	public static class Plan {
		public String no, fund, start, end;
		public double balance;
		public int payDay;
		public long day;
		public boolean active = true;
	}

	/** One client's fund state. */
	public static class State {
		/** Open day per TA code. */
		public final Map<String, Long> accounts = new LinkedHashMap<String, Long>();
		public final Map<String, Holding> holdings = new LinkedHashMap<String, Holding>();
		public final List<Order> orders = new ArrayList<Order>();
		public final List<Plan> plans = new ArrayList<Plan>();
	}

	/** TA code → {short name, full name}. */
	public final Map<String, String[]> tas = new LinkedHashMap<String, String[]>();
	public final Map<String, Fund> funds = new LinkedHashMap<String, Fund>();
	public final Map<String, State> states = new HashMap<String, State>();
	static final Map<Trade, TradeFunds> BY_TRADE = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<Trade, TradeFunds>());
	final Trade t;
	private int mNextNo = 700001, mNextPlan = 1;

	public TradeFunds(Trade t) {
		this.t = t;
		BY_TRADE.put(t, this);
		tas.put("98", new String[] {"华夏基金", "华夏基金管理有限公司"});
		tas.put("50", new String[] {"南方基金", "南方基金管理股份有限公司"});
		tas.put("04", new String[] {"嘉实基金", "嘉实基金管理有限公司"});
		fund("000021", "华夏成长混合", "98", "混合型", "0", 3, 1.235, 0.015, 1000, "1", "1");
		fund("000031", "华夏大盘精选", "98", "股票型", "0", 4, 2.460, 0.015, 1000, "2", "1");
		fund("202301", "南方收益宝货币", "50", "货币型", "0", 1, 1, 0, 100, "1", "1");
		fund("202101", "南方稳健债券", "50", "债券型", "0", 2, 1.086, 0.008, 1000, "2", "1");
		fund("202011", "南方新兴消费", "50", "股票型", "1", 3, 1, 0.012, 1000, "2", "0");
		fund("070099", "嘉实优质企业", "04", "股票型", "0", 5, 1.580, 0.015, 1000, "2", "0");
		long today = t.market.today();
		State s = state("110880001");
		s.accounts.put("98", today - 200);
		s.accounts.put("50", today - 200);
		Holding h = hold(s, funds.get("000021"));
		h.amt = 10000;
		h.cost = 11800;
		h = hold(s, funds.get("202301"));
		h.amt = 5000;
		h.cost = 5000;
		state("110880002").accounts.put("98", today - 100);

		t.handlers.put(3301, this::buy);
		t.handlers.put(3303, this::buy);
		t.handlers.put(3305, this::redeem);
		t.handlers.put(3307, this::cancel);
		t.handlers.put(3309, this::convert);
		t.handlers.put(3311, this::divSet);
		t.handlers.put(3313, this::openAccounts);
		t.handlers.put(3401, this::position);
		t.handlers.put(3403, this::deals);
		t.handlers.put(3405, this::orders);
		t.handlers.put(3407, this::fundList);
		t.handlers.put(3409, this::companies);
		t.handlers.put(3411, this::fundAccounts);
		t.handlers.put(3415, this::riskLevel);
		t.handlers.put(3321, this::planAdd);
		t.handlers.put(3323, this::planModify);
		t.handlers.put(3325, this::planStop);
		t.handlers.put(3417, this::plans);
		t.handlers.put(3031, this::listedBuy);
		t.handlers.put(3033, this::listedBuy);
		t.handlers.put(3035, this::listedRedeem);
	}

	/** The fund group of a trade server. */
	public static TradeFunds of(Trade t) {
		return BY_TRADE.get(t);
	}

	private void fund(String code, String name, String ta, String kind, String status, int risk, double base, double fee,
			double min, String div, String auto) {
		funds.put(code, new Fund(code, name, ta, kind, status, risk, base, fee, min, div, auto));
	}

	public synchronized State state(String clientId) {
		State s = states.get(clientId);
		if (s == null) states.put(clientId, s = new State());
		return s;
	}

	static Holding hold(State s, Fund f) {
		Holding h = s.holdings.get(f.code);
		if (h == null) {
			s.holdings.put(f.code, h = new Holding());
			h.div = f.div;
		}
		return h;
	}

	/** NAV of a day: funds with base 1 stay at 1, the others swing by a slow wave. */
	public double nav(Fund f, long day) {
		if (f.base == 1) return 1;
		return Market.round(f.base * (1 + 0.02 * Math.sin(day / 9.0 + Integer.parseInt(f.code) % 7)), 4);
	}

	static String taAccount(Trade.Client c, String ta) {
		return ta + c.fundAccount;
	}

	static double num(String s) throws Trade.Refuse {
		try {
			double v = Double.parseDouble(s);
			if (v > 0) return v;
		} catch (Exception e) {
		}
		throw new Trade.Refuse(2100, "委托数量或金额不正确");
	}

	static String f2(double v) {
		return Market.fmt(v, 2);
	}

	static String f4(double v) {
		return Market.fmt(v, 4);
	}

	private Fund need(String code) throws Trade.Refuse {
		Fund f = funds.get(code);
		if (f == null) throw new Trade.Refuse(2101, "基金" + code + "不存在");
		return f;
	}

	private void account(Trade.Client c, State s, Fund f, String taAccount) throws Trade.Refuse {
		if (!s.accounts.containsKey(f.ta)) throw new Trade.Refuse(2102, "您尚未开立" + tas.get(f.ta)[0] + "的基金账户");
		if (!taAccount(c, f.ta).equals(taAccount)) throw new Trade.Refuse(2103, "基金账号不正确");
	}

	/** The client's risk level, 0 when not assessed. */
	static int level(Trade.Client c) {
		return c.riskLevel.matches("\\d") ? Integer.parseInt(c.riskLevel) : 0;
	}

	private JSONObject riskPrompt(Trade.Req r, Trade.Client c, Fund f) throws Exception {
		if (f.risk <= level(c) || r.get("extend_data").length() > 0) return null;
		JSONObject x = new JSONObject().put("caption", "风险提示").put("caption_yes", "确认购买").put("caption_no", "放弃")
				.put("msg", "基金" + f.name + "的风险等级为" + RISK_NAMES[f.risk] + "，超出您的风险承受能力(" + c.riskLevelName + ")，是否确认继续？");
		return Trade.error(r, 12288, "风险等级不匹配").put("extend_data", x.toString());
	}

	private Order order(State s, String type, Fund f) {
		Order o = new Order();
		o.no = "" + mNextNo++;
		o.type = type;
		o.fund = f.code;
		o.day = t.market.today();
		java.time.ZonedDateTime n = t.market.now();
		o.time = String.format("%02d%02d%02d", n.getHour(), n.getMinute(), n.getSecond());
		s.orders.add(o);
		return o;
	}

	static JSONObject entrust(Trade.Req r, String msg, String no) throws Exception {
		List<Object[]> rows = new ArrayList<Object[]>();
		rows.add(new Object[] {no});
		return Trade.table(Trade.reply(r, 0, msg), new String[] {"entrust_no"}, rows);
	}

	/** Rows from begin_pos_str on, with the detail labels. */
	static JSONObject list(Trade.Req r, String[] head, List<Object[]> rows, String visible) throws Exception {
		int start = Math.min(rows.size(), Math.max(0, r.json.optInt("begin_pos_str", 0)));
		JSONObject o = Trade.reply(r, 0, "");
		if (visible != null) o.put("visible", visible);
		return Trade.table(o, head, rows.subList(start, rows.size()));
	}

	static boolean match(String want, String have) {
		return want.length() == 0 || want.equals(have);
	}

	static boolean inDates(Trade.Req r, long day) {
		String d = Market.date(day), s = r.get("start_date"), e = r.get("end_date");
		return (s.length() == 0 || d.compareTo(s) >= 0) && (e.length() == 0 || d.compareTo(e) <= 0);
	}

	/** Confirms the orders of earlier days at their day's NAV. */
	State settle(Trade.Client c) {
		State s = state(c.id);
		Book b = t.book(c);
		for (Order o : s.orders) {
			if (o.status != 0 || o.day >= t.market.today()) continue;
			Fund f = funds.get(o.fund);
			Holding h = hold(s, f);
			o.status = 1;
			o.nav = nav(f, o.day);
			if (o.type.equals("认购") || o.type.equals("申购")) {
				o.fee = Market.round(o.balance * f.fee / (1 + f.fee), 2);
				o.dealBalance = o.balance;
				o.dealAmt = Market.round((o.balance - o.fee) / o.nav, 2);
				h.amt += o.dealAmt;
				h.cost += o.balance;
			} else if (o.type.equals("分红设置")) {
				h.div = o.div;
			} else {
				double part = h.cost * o.amt / h.amt, value = o.amt * o.nav;
				h.amt -= o.amt;
				h.frozen -= o.amt;
				h.cost -= part;
				o.dealAmt = o.amt;
				if (o.type.equals("赎回")) {
					o.fee = f.fee == 0 ? 0 : Market.round(value * 0.005, 2);
					o.dealBalance = Market.round(value - o.fee, 2);
					b.cash += o.dealBalance;
				} else {
					Fund to = funds.get(o.trans);
					Holding g = hold(s, to);
					o.dealBalance = Market.round(value, 2);
					g.amt += Market.round(value / nav(to, o.day), 2);
					g.cost += part;
				}
			}
		}
		return s;
	}

	// ---- 3301 subscription (offer period) / 3303 purchase

	Object buy(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		State s = settle(c);
		boolean rg = r.type == 3301;
		String type = rg ? "认购" : "申购";
		Fund f = need(r.get("fund_code"));
		if (rg != "1".equals(f.status)) throw new Trade.Refuse(2104, "基金" + f.name + (rg ? "不在认购期" : "当前不开放申购"));
		account(c, s, f, r.get("ta_account"));
		double money = num(r.get("entrust_balance"));
		if (money < f.min) throw new Trade.Refuse(2105, type + "金额不能低于" + f2(f.min) + "元");
		Book b = t.book(c);
		if (money > b.cash) throw new Trade.Refuse(2106, "可用资金不足，当前可用" + f2(b.cash) + "元");
		JSONObject prompt = riskPrompt(r, c, f);
		if (prompt != null) return prompt;
		b.cash -= money;
		Order o = order(s, type, f);
		o.balance = money;
		return entrust(r, "您的" + type + "委托已提交，委托号:" + o.no, o.no);
	}

	// ---- 3305 redemption / 3309 conversion: the shares are frozen until confirmed

	private Holding enough(State s, Fund f, double amt, String what) throws Trade.Refuse {
		Holding h = s.holdings.get(f.code);
		double enable = h == null ? 0 : h.amt - h.frozen;
		if (amt > enable + 1e-9) throw new Trade.Refuse(2107, "可" + what + "份额不足，当前可" + what + "份额为" + f2(enable));
		return h;
	}

	Object redeem(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		State s = settle(c);
		Fund f = need(r.get("fund_code"));
		account(c, s, f, r.get("ta_account"));
		double amt = num(r.get("entrust_amt"));
		enough(s, f, amt, "赎回").frozen += amt;
		Order o = order(s, "赎回", f);
		o.amt = amt;
		return entrust(r, "", o.no);
	}

	Object convert(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		State s = settle(c);
		Fund f = need(r.get("fund_code")), to = need(r.get("fund_trans_code"));
		if (!f.ta.equals(to.ta)) throw new Trade.Refuse(2108, "只能在同一基金公司的基金之间转换");
		if (!"0".equals(to.status) || to == f) throw new Trade.Refuse(2109, "基金" + to.name + "当前不能转入");
		account(c, s, f, r.get("ta_account"));
		double amt = num(r.get("entrust_amt"));
		Holding h = enough(s, f, amt, "转换");
		JSONObject prompt = riskPrompt(r, c, to);
		if (prompt != null) return prompt;
		h.frozen += amt;
		Order o = order(s, "转换", f);
		o.amt = amt;
		o.trans = to.code;
		return entrust(r, "", o.no);
	}

	// ---- 3311 dividend method, confirmed with the next day's orders

	Object divSet(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		State s = settle(c);
		Fund f = need(r.get("fund_code"));
		account(c, s, f, r.get("ta_account"));
		if (!s.holdings.containsKey(f.code)) throw new Trade.Refuse(2110, "您没有基金" + f.code + "的份额");
		String div = r.get("div_method");
		if (!div.matches("[12]")) throw new Trade.Refuse(2111, "分红方式不正确");
		Order o = order(s, "分红设置", f);
		o.div = div;
		return entrust(r, "", o.no);
	}

	// ---- 3307 cancel pending orders (a list)

	Object cancel(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		State s = settle(c);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, String> m : r.rows) {
			String no = m.get("entrust_no"), msg = "委托不存在";
			for (Order o : s.orders) {
				if (!o.no.equals(no)) continue;
				msg = o.status == 0 ? "撤单成功" : "该委托已确认或已撤销，不能撤单";
				if (o.status == 0) {
					o.status = 2;
					if (o.balance > 0) t.book(c).cash += o.balance;
					if (o.amt > 0) s.holdings.get(o.fund).frozen -= o.amt;
				}
				break;
			}
			rows.add(new Object[] {m.get("ta_code"), no, msg.equals("撤单成功") ? "0" : "1", msg});
		}
		return Trade.table(Trade.reply(r, 0, ""), new String[] {"ta_code", "entrust_no", "ret_code", "ret_msg"}, rows);
	}

	// ---- 3313 open fund accounts (a list of TA codes)

	Object openAccounts(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		State s = settle(c);
		List<Object[]> rows = new ArrayList<Object[]>();
		StringBuilder names = new StringBuilder();
		for (Map<String, String> m : r.rows) {
			String ta = m.get("ta_code");
			if (!tas.containsKey(ta)) throw new Trade.Refuse(2112, "基金公司" + ta + "不存在");
			if (s.accounts.containsKey(ta)) throw new Trade.Refuse(2113, "您已开立" + tas.get(ta)[0] + "的基金账户");
		}
		for (Map<String, String> m : r.rows) {
			String ta = m.get("ta_code");
			s.accounts.put(ta, t.market.today());
			names.append(names.length() > 0 ? "、" : "").append(tas.get(ta)[0]).append("(").append(taAccount(c, ta)).append(")");
			rows.add(new Object[] {"" + mNextNo++});
		}
		return Trade.table(Trade.reply(r, 0, "开户成功，基金账号：" + names), new String[] {"entrust_no"}, rows);
	}

	// ---- 3401 shares

	Object position(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		State s = settle(c);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Fund f : funds.values()) {
			Holding h = s.holdings.get(f.code);
			if (h == null || h.amt <= 0 || !match(r.get("ta_code"), f.ta) || !match(r.get("fund_code"), f.code)
					|| !match(r.get("ta_account"), taAccount(c, f.ta))) continue;
			double nav = nav(f, t.market.today());
			rows.add(new Object[] {taAccount(c, f.ta), f.ta, tas.get(f.ta)[0], f.code, f.name, f4(h.cost / h.amt), f2(h.amt),
					f2(h.amt - h.frozen), f4(nav), f2(h.amt * nav), f2(h.amt * nav - h.cost), "A", "前端收费", h.div,
					DIV_NAMES[Integer.parseInt(h.div)]});
		}
		return list(r, new String[] {"ta_account", "ta_code", "ta_name", "fund_code", "fund_name", "hold_price", "current_amt",
				"enable_amt", "fund_nav", "fund_value", "profit", "charge_type", "charge_name", "div_method", "div_name"}, rows,
				"fund_code*基金代码|fund_name*基金名称|ta_name*基金公司|ta_account*基金账号|current_amt*当前份额|enable_amt*可用份额"
						+ "|hold_price*成本价|fund_nav*基金净值|fund_value*参考市值|profit*浮动盈亏|div_name*分红方式");
	}

	// ---- 3405 orders (withdraw_flag "1": only the cancellable ones) / 3403 deals, newest first

	static String typeCode(String type) {
		return type.equals("认购") ? "020" : type.equals("申购") ? "022" : type.equals("赎回") ? "024" : type.equals("转换") ? "036" : "029";
	}

	Object orders(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		State s = settle(c);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Order o : s.orders) {
			Fund f = funds.get(o.fund);
			if (!match(r.get("ta_code"), f.ta) || !match(r.get("fund_code"), f.code) || !match(r.get("entrust_no"), o.no)
					|| "1".equals(r.get("withdraw_flag")) && o.status != 0 || !inDates(r, o.day)) continue;
			String div = o.div.length() > 0 ? DIV_NAMES[Integer.parseInt(o.div)] : "";
			rows.add(0, new Object[] {f.ta, tas.get(f.ta)[0], taAccount(c, f.ta), f.code, f.name, o.time, Market.date(o.day), o.no,
					f2(o.amt), f2(o.balance), f2(o.dealAmt), f2(o.dealBalance), typeCode(o.type), o.type, o.status == 1 ? f4(o.nav) : "",
					o.trans, "" + o.status, new String[] {"已报", "已确认", "已撤单"}[o.status], div, o.div, "前端收费"});
		}
		return list(r, new String[] {"ta_code", "ta_name", "ta_account", "fund_code", "fund_name", "entrust_time", "entrust_date",
				"entrust_no", "entrust_amt", "entrust_balance", "business_amt", "business_balance", "entrust_type", "entrust_name",
				"fund_nav", "fund_trans_code", "entrust_status", "entrust_status_name", "div_name", "div_method", "charge_name"}, rows,
				"entrust_no*委托号|fund_code*基金代码|fund_name*基金名称|entrust_name*业务类型|entrust_amt*委托份额"
						+ "|entrust_balance*委托金额|entrust_date*委托日期|entrust_time*委托时间|entrust_status_name*状态");
	}

	Object deals(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		State s = settle(c);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Order o : s.orders) {
			Fund f = funds.get(o.fund);
			if (o.status != 1 || !match(r.get("ta_code"), f.ta) || !match(r.get("fund_code"), f.code) || !inDates(r, o.day + 1)) continue;
			String div = o.div.length() > 0 ? DIV_NAMES[Integer.parseInt(o.div)] : "";
			rows.add(0, new Object[] {f.ta, tas.get(f.ta)[0], taAccount(c, f.ta), f.code, f.name, o.no, "C" + o.no, typeCode(o.type), o.type,
					f2(o.amt), f2(o.balance), div, o.div, Market.date(o.day), Market.date(o.day + 1), f4(o.nav), o.trans, f2(o.dealAmt),
					f2(o.dealBalance), "前端收费", f2(o.fee)});
		}
		return list(r, new String[] {"ta_code", "ta_name", "ta_account", "fund_code", "fund_name", "entrust_no", "business_no",
				"entrust_type", "entrust_name", "entrust_amt", "entrust_balance", "div_name", "div_method", "entrust_date",
				"business_date", "fund_nav", "fund_trans_code", "business_amt", "business_balance", "charge_name", "commission"}, rows,
				"fund_code*基金代码|fund_name*基金名称|entrust_name*业务类型|business_amt*确认份额|business_balance*确认金额"
						+ "|fund_nav*确认净值|commission*手续费|business_date*确认日期");
	}

	// ---- 3407 funds, 3409 companies, 3411 the client's fund accounts

	Object fundList(Trade.Req r) throws Exception {
		t.auth(r);
		long today = t.market.today();
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Fund f : funds.values()) {
			String fin = f.kind.equals("货币型") ? "1" : "0";
			if (!match(r.get("ta_code"), f.ta) || !match(r.get("fund_code"), f.code) || !match(r.get("finance"), fin)
					|| !match(r.get("auto_invest"), f.auto)) continue;
			boolean offer = "1".equals(f.status);
			rows.add(new Object[] {f.ta, tas.get(f.ta)[0], f.code, f.name, f4(nav(f, today)), "", offer ? Market.date(today - 5) : "",
					offer ? Market.date(today + 10) : "", "", f.status, offer ? "认购期" : "正常开放", fin, f.kind, f.risk,
					RISK_NAMES[f.risk], "100", f2(f.min), f2(f.min), "100", "200.00", "0.01", "0.01", "1", "金额认购", f.div,
					DIV_NAMES[Integer.parseInt(f.div)], "A", "前端收费", f.auto, "1".equals(f.auto) ? "支持定投" : "不支持定投", "", "", "",
					"", "", "", "", "", "", fin.equals("1") ? "2.35" : ""});
		}
		return list(r, new String[] {"ta_code", "ta_name", "fund_code", "fund_name", "fund_nav", "fund_total_share",
				"ipo_begin_date", "ipo_end_date", "start_date", "fund_status", "fund_status_name", "finance", "finance_name",
				"risk_level", "risk_level_name", "min_share", "subscribe_balance_min", "apply_balance_min", "redeem_share_min",
				"auto_balance_min", "subscribe_step", "apply_step", "subscribe_method", "subscribe_name", "div_method", "div_name",
				"charge_type", "charge_name", "auto_flag", "auto_name", "auto_product", "auto_product_name", "payment_date",
				"payment_cycle", "continuous_break", "total_break", "expire_type", "expire_name", "expire_param", "annual_rate"}, rows,
				"fund_code*基金代码|fund_name*基金名称|ta_name*基金公司|finance_name*基金类型|fund_nav*基金净值|fund_status_name*基金状态"
						+ "|risk_level_name*风险等级|apply_balance_min*最低申购金额|div_name*默认分红方式|auto_name*定投");
	}

	Object companies(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		State s = settle(c);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map.Entry<String, String[]> e : tas.entrySet()) {
			if (match(r.get("ta_code"), e.getKey())) {
				rows.add(new Object[] {e.getKey(), e.getValue()[0], e.getValue()[1], s.accounts.containsKey(e.getKey()) ? "1" : "0"});
			}
		}
		return list(r, new String[] {"ta_code", "ta_name", "ta_full_name", "is_open"}, rows, null);
	}

	Object fundAccounts(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		State s = settle(c);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map.Entry<String, Long> e : s.accounts.entrySet()) {
			if (!match(r.get("ta_code"), e.getKey())) continue;
			rows.add(new Object[] {e.getKey(), tas.get(e.getKey())[0], taAccount(c, e.getKey()), c.name, c.fundAccount, "1",
					DIV_NAMES[1], Market.date(e.getValue()), "0", "正常", "0", "身份证", c.idNo});
		}
		return Trade.table(Trade.reply(r, 0, ""), new String[] {"ta_code", "ta_name", "ta_account", "client_name", "fund_account",
				"div_method", "div_name", "open_day", "account_status", "account_status_name", "id_type", "id_type_name", "id_no"},
				rows);
	}

	// ---- 3415 risk levels: the client's level for stocks, funds and margin (margin needs 4)

	Object riskLevel(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		int level = level(c);
		String day = Market.date(c.riskDay);
		List<Object[]> rows = new ArrayList<Object[]>();
		rows.add(new Object[] {c.riskLevel, c.riskLevelName, "1", "通过", c.riskLevel, c.riskLevelName, "1", "通过", c.riskLevel,
				c.riskLevelName, level >= 4 ? "1" : "0", level >= 4 ? "通过" : "未通过", "已测评", day, "已测评", day, "已测评", day});
		return Trade.table(Trade.reply(r, 0, ""), new String[] {"sec_level", "sec_level_name", "sec_l_pass", "sec_l_pass_name",
				"fund_level", "fund_level_name", "fund_l_pass", "fund_l_pass_name", "margin_level", "margin_level_name", "margin_l_pass",
				"margin_l_pass_name", "sec_test", "sec_test_date", "fund_test", "fund_test_date", "margin_test", "margin_test_date"},
				rows);
	}

	// ---- plans: 3321 register, 3323 modify, 3325 stop (a list), 3417 query (newest first)

	private void planTerms(Trade.Req r, Plan p) throws Trade.Refuse {
		double money = num(r.get("entrust_balance"));
		if (money < 200) throw new Trade.Refuse(2115, "定投金额不能低于200.00元");
		String start = r.get("start_date"), end = r.get("end_date");
		if (!start.matches("\\d{8}") || !end.matches("\\d{8}") || end.compareTo(start) <= 0) {
			throw new Trade.Refuse(2116, "定投的开始日期须早于结束日期");
		}
		p.balance = money;
		p.start = start;
		p.end = end;
	}

	Object planAdd(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		State s = settle(c);
		Fund f = need(r.get("fund_code"));
		account(c, s, f, r.get("ta_account"));
		if (!"1".equals(f.auto)) throw new Trade.Refuse(2114, "基金" + f.name + "不支持定投");
		Plan p = new Plan();
		planTerms(r, p);
		String pay = r.get("payment_date");
		p.payDay = pay.matches("\\d{1,2}") ? Integer.parseInt(pay) : 0;
		if (p.payDay < 1 || p.payDay > 28) throw new Trade.Refuse(2117, "扣款日须在每月1日至28日之间");
		p.no = String.format("DT%06d", mNextPlan++);
		p.fund = f.code;
		p.day = t.market.today();
		s.plans.add(p);
		return Trade.error(r, 0, "定投登记成功，协议号:" + p.no);
	}

	private Plan plan(State s, String no) throws Trade.Refuse {
		for (Plan p : s.plans) {
			if (p.no.equals(no) && p.active) return p;
		}
		throw new Trade.Refuse(2118, "定投协议" + no + "不存在或已中止");
	}

	Object planModify(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		State s = settle(c);
		Plan p = plan(s, r.get("agreement_no"));
		account(c, s, funds.get(p.fund), r.get("ta_account"));
		planTerms(r, p);
		return Trade.error(r, 0, "定投协议" + p.no + "修改成功");
	}

	Object planStop(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		State s = settle(c);
		List<Plan> stop = new ArrayList<Plan>();
		for (Map<String, String> m : r.rows) stop.add(plan(s, m.get("agreement_no")));
		for (Plan p : stop) p.active = false;
		return Trade.error(r, 0, "已中止" + stop.size() + "条定投");
	}

	Object plans(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		State s = settle(c);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Plan p : s.plans) {
			Fund f = funds.get(p.fund);
			if (!match(r.get("ta_code"), f.ta) || !match(r.get("fund_code"), f.code) || !match(r.get("agreement_no"), p.no)
					|| "1".equals(r.get("withdraw_flag")) && !p.active || !inDates(r, p.day)) continue;
			rows.add(0, new Object[] {f.ta, tas.get(f.ta)[0], taAccount(c, f.ta), f.code, f.name, f2(p.balance), p.payDay, p.start, p.end,
					Market.date(p.day), p.active ? "0" : "1", p.active ? "正常" : "已中止", p.no, "0", "0", "", "", "A", "前端收费", ""});
		}
		return list(r, new String[] {"ta_code", "ta_name", "ta_account", "fund_code", "fund_name", "entrust_balance", "payment_date",
				"start_date", "end_date", "deal_date", "deal_flag", "deal_flag_name", "agreement_no", "continuous_break", "total_break",
				"auto_product", "auto_product_name", "charge_type", "charge_name", "note"}, rows,
				"agreement_no*协议号|fund_code*基金代码|fund_name*基金名称|entrust_balance*定投金额|payment_date*每月扣款日"
						+ "|start_date*开始日期|end_date*结束日期|deal_flag_name*状态");
	}

	// ---- exchange-listed funds: 3031 subscription / 3033 purchase at the market price, 3035 redemption

	private Market.Sec listed(Trade.Client c, Trade.Req r) throws Trade.Refuse {
		String code = r.get("sec_code"), m = r.get("market_code");
		Market.Sec s = code.matches("\\d{6}") && m.matches("\\d") ? t.market.byId(Integer.parseInt(m + code)) : null;
		if (s == null || s.kind != Market.FUND) throw new Trade.Refuse(2120, "没有场内基金" + code);
		Trade.Account a = c.account(m);
		if (a == null || !a.secAccount.equals(r.get("sec_account"))) throw new Trade.Refuse(2121, "股东账号不正确");
		return s;
	}

	Object listedBuy(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		Market.Sec s = listed(c, r);
		double money = num(r.get("entrust_balance")), price = t.market.snap(s).c;
		if (money < 1000) throw new Trade.Refuse(2122, (r.type == 3031 ? "认购" : "申购") + "金额不能低于1000.00元");
		Book b = t.book(c);
		if (money > b.cash) throw new Trade.Refuse(2106, "可用资金不足，当前可用" + f2(b.cash) + "元");
		long amt = (long) Math.floor(money / price), held = b.shares.getOrDefault(s.id, 0L);
		b.cash -= amt * price;
		b.cost.put(s.id, (held * b.cost.getOrDefault(s.id, 0.0) + amt * price) / (held + amt));
		b.shares.put(s.id, held + amt);
		return entrust(r, "", "" + mNextNo++);
	}

	Object listedRedeem(Trade.Req r) throws Exception {
		Trade.Client c = t.auth(r);
		Market.Sec s = listed(c, r);
		Book b = t.book(c);
		long amt = (long) num(r.get("entrust_amt")), held = b.shares.getOrDefault(s.id, 0L);
		if (amt > held) throw new Trade.Refuse(2107, "可赎回份额不足，当前可赎回份额为" + held);
		b.cash += amt * t.market.snap(s).c;
		if (amt == held) {
			b.shares.remove(s.id);
			b.cost.remove(s.id);
		} else {
			b.shares.put(s.id, held - amt);
		}
		return entrust(r, "", "" + mNextNo++);
	}
}
