// Stand-in for the broker's trade server (DataModule.HTTP_TRADE): TradeHead frames whose bodies are
// Des3Code-encrypted GBK JSON (1503 and 1605 are binary), answered with type = request + 1. Keeps the
// clients, their stock accounts and pledge agreements, and the sessions in memory.
package stub.server;

import cn.branovel.http.trade.data.Des3Code;
import cn.branovel.http.trade.data.TradeHead;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Trade {
	static final Charset GBK = Charset.forName("GBK");
	static final Charset UTF16LE = Charset.forName("UTF-16LE");

	/** Returns byte[] (a plain binary body) or JSONObject (an encrypted JSON body). */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** Ends a handler with an error reply carrying code and msg. */
	public static class Refuse extends Exception {
		final int code;

		public Refuse(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public static class Req {
		public TradeHead head;
		public int type;
		public byte[] body;
		public JSONObject json;
		public List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		public Session session;
		/** Head fields of the reply: m_iPasswdID, answer code and its text. */
		public int serial;
		public short answer;
		public String answerText = "";

		/** The first data row's value, else the top-level field, else "". */
		public String get(String key) {
			if (!rows.isEmpty() && rows.get(0).get(key) != null) return rows.get(0).get(key);
			return json == null ? "" : json.optString(key, "");
		}
	}

	public static class Account {
		public String market, marketName, secAccount, seat, rights;
		public boolean main = true;

		public Account(String market, String marketName, String secAccount, String seat, String rights) {
			this.market = market;
			this.marketName = marketName;
			this.secAccount = secAccount;
			this.seat = seat;
			this.rights = rights;
		}
	}

	/** A stock pledge (repo) agreement. */
	public static class Pledge {
		public String agreementNo, serialNo;
		public int goodsId;
		public long amount;
		public double balance;
		public long startDay, endDay;
		public String keepMin = "130.00", warning = "150.00", penalty = "0.05";

		public Pledge(String agreementNo, String serialNo, int goodsId, long amount, double balance, long startDay, long endDay) {
			this.agreementNo = agreementNo;
			this.serialNo = serialNo;
			this.goodsId = goodsId;
			this.amount = amount;
			this.balance = balance;
			this.startDay = startDay;
			this.endDay = endDay;
		}
	}

	public static class Client {
		public String id, fundAccount, pwd, name, branch = "8", idNo;
		public String riskLevel = "3", riskLevelName = "稳健型", creditLevel = "2", creditLevelName = "良好";
		public String creditLimit = "1000000.00", examScore = "85", contract = "1", prop = "0";
		/** The day (epoch day) the risk test was taken. */
		public long riskDay;
		/** When set, login first answers 12288 with a notice to confirm. */
		public boolean riskNotice;
		public String loginStr = "";
		public List<Account> accounts = new ArrayList<Account>();
		public List<Pledge> pledges = new ArrayList<Pledge>();

		public Account account(String market) {
			for (Account a : accounts) {
				if (a.market.equals(market)) return a;
			}
			return null;
		}
	}

	public static class Session {
		public int coCode, serial;
		public Client client;
	}

	public final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();
	public final Map<String, Client> clients = new LinkedHashMap<String, Client>();
	public final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	/** Money and holdings by client id. */
	public final Map<String, Book> books = new HashMap<String, Book>();
	final Market market;
	private int mNextCoCode = 7001;
	private int mNextSerial = 501;

	public Trade(Market market) {
		this.market = market;
		long today = market.today();
		Client c = client("110880001", "10880001", "123456", "张三", "310101198001011234");
		c.accounts.add(new Account("0", "上海A股", "A123456789", "12345", "0,110"));
		c.accounts.add(new Account("1", "深圳A股", "0123456789", "001234", "0"));
		c.pledges.add(new Pledge("ZY0001", "1", 600000, 100000, 500000, today - 30, today + 150));
		c = client("110880002", "10880002", "654321", "李四", "310101198502023456");
		c.riskNotice = true;
		c.accounts.add(new Account("0", "上海A股", "A223456789", "12345", "0,110"));
		c.accounts.add(new Account("1", "深圳A股", "0223456789", "001234", "0,110"));
		c.pledges.add(new Pledge("ZY0002", "2", 600036, 20000, 300000, today - 60, today + 120));

		handlers.put(1503, this::tsLogin);
		handlers.put(1605, this::queryKey);
		handlers.put(3001, this::login);
		handlers.put(4427, this::pledgeRatios);
		// more handler groups: one line each, e.g. new TradeOrders(this);
		new TradePledge(this);
		new TradeStocks(this);
		new TradeNewStock(this);
		new TradeFunds(this);
	}

	public synchronized Book book(Client c) {
		Book b = books.get(c.id);
		if (b == null) {
			b = new Book();
			books.put(c.id, b);
		}
		return b;
	}

	Client client(String id, String fundAccount, String pwd, String name, String idNo) {
		Client c = new Client();
		c.id = id;
		c.fundAccount = fundAccount;
		c.pwd = pwd;
		c.name = name;
		c.idNo = idNo;
		c.riskDay = market.today() - 100;
		clients.put(id, c);
		return c;
	}

	/** By client id or fund account. */
	public Client find(String account) {
		for (Client c : clients.values()) {
			if (c.id.equals(account) || c.fundAccount.equals(account)) return c;
		}
		return null;
	}

	// ---- framing

	synchronized byte[] handle(byte[] frame) throws Exception {
		Req r = new Req();
		r.head = new TradeHead((short) 0);
		r.head.read(frame, 0, TradeHead.FRAMEHEAD_LENGTH);
		r.type = r.head.getDataType();
		int len = Math.max(0, Math.min(r.head.m_iFrameLength - r.head.m_uSignatureLength, frame.length - TradeHead.FRAMEHEAD_LENGTH));
		r.body = Arrays.copyOfRange(frame, TradeHead.FRAMEHEAD_LENGTH, TradeHead.FRAMEHEAD_LENGTH + len);
		r.session = sessions.get(r.head.m_iCoCode);
		r.serial = r.head.m_iPasswdID;
		Object out;
		try {
			if (r.head.m_uEncrypID != 1000) {
				if (r.head.m_uSignatureLength > 0) throw new Refuse(1004, "不支持的加密方式");
				byte[] key = new byte[32];
				Des3Code.NewGetjmKey(key);
				Des3Code.NewBufferDzyjm(r.body, 0, Math.min(r.head.m_iEncrypLength, len) / 8 * 8, key);
			}
			Handler h = handlers.get(r.type);
			if (h == null) throw new Refuse(1000, "不支持的功能号:" + r.type);
			if (r.type != 1503 && r.type != 1605) parse(r);
			out = h.handle(r);
		} catch (Refuse e) {
			out = error(r, e.code, e.getMessage());
		}
		if (out instanceof byte[]) return frame(r, (byte[]) out, (short) 1000);
		byte[] json = out.toString().getBytes(GBK);
		byte[] body = new byte[(json.length + 23) / 24 * 24];
		Arrays.fill(body, (byte) ' ');
		System.arraycopy(json, 0, body, 0, json.length);
		byte[] key = new byte[32];
		Des3Code.NewGetjmKey(key);
		Des3Code.NewBufferZyjm(body, 0, body.length, key);
		return frame(r, body, (short) 1020);
	}

	private static void parse(Req r) throws Refuse {
		String s = new String(r.body, GBK).trim();
		int end = s.lastIndexOf('}');
		try {
			r.json = new JSONObject(s.substring(0, end + 1));
			JSONArray head = r.json.optJSONArray("head");
			JSONArray data = r.json.optJSONArray("data");
			for (int i = 0; data != null && i < data.length(); i++) {
				JSONArray row = data.getJSONArray(i);
				Map<String, String> m = new HashMap<String, String>();
				for (int j = 0; head != null && j < head.length(); j++) {
					m.put(head.getString(j), row.isNull(j) ? "" : row.optString(j, ""));
				}
				r.rows.add(m);
			}
		} catch (Exception e) {
			throw new Refuse(1005, "请求数据格式错误");
		}
	}

	private byte[] frame(Req r, byte[] body, short encrypId) {
		TradeHead h = new TradeHead((short) (r.type + 1));
		h.m_iPasswdID = r.serial;
		h.m_uSessionID = r.head.m_uSessionID;
		h.m_iFrameLength = body.length;
		h.m_uEncrypID = encrypId;
		h.m_iSrcCode = r.head.m_iDesCode;
		h.m_iDesCode = r.head.m_iSrcCode;
		h.m_iCoCode = r.session != null ? r.session.coCode : r.head.m_iCoCode;
		h.m_iFrameClass = r.head.m_iFrameClass + 1;
		h.m_uWorkClass = r.head.m_uWorkClass;
		h.m_uAnswerCode = r.answer;
		h.m_pcAnswerContent = Arrays.copyOf(r.answerText.getBytes(GBK), 40);
		h.m_iEncrypLength = encrypId == 1000 ? 0 : body.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		h.write(new DataOutputStream(out));
		out.write(body, 0, body.length);
		return out.toByteArray();
	}

	// ---- reply helpers

	static JSONObject reply(Req r, int code, String msg) throws Exception {
		JSONObject o = new JSONObject();
		o.put("code", String.valueOf(code));
		o.put("msg", msg);
		o.put("funcid", r.json != null ? r.json.optString("funcid", "" + r.type) : "" + r.type);
		return o;
	}

	static JSONObject error(Req r, int code, String msg) throws Exception {
		return table(reply(r, code, msg), new String[0], new ArrayList<Object[]>());
	}

	static JSONObject table(JSONObject o, String[] head, List<Object[]> rows) throws Exception {
		o.put("head", new JSONArray(Arrays.asList(head)));
		JSONArray data = new JSONArray();
		for (Object[] row : rows) {
			JSONArray a = new JSONArray();
			for (Object v : row) a.put(String.valueOf(v));
			data.put(a);
		}
		o.put("data", data);
		return o;
	}

	/** The client logged in on this session; the request's account and password must match it. */
	Client auth(Req r) throws Refuse {
		Client c = r.session == null ? null : r.session.client;
		if (c == null || !c.id.equals(r.json.optString("login_account"))) throw new Refuse(1010, "尚未登录或登录已失效，请重新登录");
		String pwd = r.json.optString("trade_pwd", null);
		if (pwd != null && !pwd.equals(c.pwd)) throw new Refuse(1002, "交易密码错误");
		String ls = r.json.optString("login_str", "");
		if (ls.length() > 0 && !ls.equals(c.loginStr)) throw new Refuse(1010, "尚未登录或登录已失效，请重新登录");
		return c;
	}

	// ---- 1503 terminal login: opens a session (CoCode)

	Object tsLogin(Req r) throws Exception {
		byte[] b = r.body;
		String user = b.length >= 110 ? new String(b, 10, 80, UTF16LE).replace("\0", "") : "";
		String pwd = b.length >= 130 ? new String(b, 90, 20, UTF16LE).replace("\0", "") : "";
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bo);
		if (b.length < 542 || b[0] != 1 || user.length() == 0 || !"guest".equals(pwd)) {
			r.session = null;
			r.answer = 1;
			r.answerText = "终端登录失败";
			return new byte[2];
		}
		Session s = new Session();
		s.coCode = mNextCoCode++;
		sessions.put(s.coCode, s);
		r.session = s;
		out.writeShort(0);
		out.writeInt(s.coCode);
		out.writeShort(1);
		out.writeInt(808);
		out.writeByte(1);
		out.write(Arrays.copyOf("模拟交易主站".getBytes(GBK), 16));
		out.write(Arrays.copyOf("系统运行正常".getBytes(GBK), 64));
		out.writeInt(0);
		out.writeShort(0);
		out.writeShort(0);
		return bo.toByteArray();
	}

	// ---- 1605 public key: online, no RSA key, so the client keeps the fixed 3DES key

	Object queryKey(Req r) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bo);
		out.writeInt(0);
		out.writeByte(1);
		out.writeShort(0);
		out.writeShort(0);
		return bo.toByteArray();
	}

	// ---- 3001 login

	Object login(Req r) throws Exception {
		if (r.session == null) throw new Refuse(1003, "会话无效，请重新登录");
		Client c = find(r.get("login_account"));
		if (c == null) throw new Refuse(1001, "客户号不存在");
		if (!c.pwd.equals(r.get("trade_pwd"))) throw new Refuse(1002, "交易密码错误");
		if (c.riskNotice && r.get("extend_data").length() == 0) {
			JSONObject notice = new JSONObject();
			notice.put("caption", "风险提示");
			notice.put("caption_yes", "确认");
			notice.put("caption_no", "取消");
			notice.put("msg", "您的风险承受能力评估已过期，请确认已知晓相关风险后继续登录。");
			JSONObject o = reply(r, 12288, "请确认风险提示");
			o.put("extend_data", notice.toString());
			return o;
		}
		r.session.client = c;
		r.session.serial = mNextSerial++;
		r.serial = r.session.serial;
		c.loginStr = "LS" + r.session.coCode + c.id;
		JSONObject o = reply(r, 0, "登录成功");
		o.put("branch_no", c.branch);
		o.put("client_id", c.id);
		o.put("main_fund_account", c.fundAccount);
		o.put("client_name", c.name);
		o.put("login_account", c.id);
		o.put("login_str", c.loginStr);
		o.put("exam_score", c.examScore);
		o.put("credit_level", c.creditLevel);
		o.put("credit_level_name", c.creditLevelName);
		o.put("credit_limit", c.creditLimit);
		o.put("pledge_ect_contract", c.contract);
		o.put("risk_level", c.riskLevel);
		o.put("risk_level_name", c.riskLevelName);
		o.put("id_no", c.idNo);
		o.put("client_prop", c.prop);
		o.put("client_borrow_max", c.creditLimit);
		o.put("sec_borrow_max", "500000.00");
		o.put("permit_borrow_min", "10000.00");
		o.put("anti_money_level", "1");
		o.put("anti_money_level_name", "低风险");
		o.put("anti_money_l_pass", "1");
		o.put("anti_money_l_pass_name", "通过");
		o.put("credit_l_pass", "1");
		o.put("credit_l_pass_name", "通过");
		o.put("risk_l_pass", "1");
		o.put("risk_l_pass_name", "通过");
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Account a : c.accounts) {
			rows.add(new Object[] {c.id, a.market, a.marketName, a.secAccount, c.fundAccount, c.branch, a.main ? "1" : "0", "0",
					a.seat, "0", a.rights, c.id, "1", c.idNo});
		}
		return table(o, new String[] {"client_id", "market_code", "market_name", "sec_account", "fund_account", "branch_no",
				"main_account_flag", "credit_flag", "seat_no", "sec_account_type", "stockholder_rigth", "login_account", "usable",
				"id_no"}, rows);
	}

	// ---- 4427 agreements whose keep ratio (market value / loan) is below the warning line

	public double keepRatio(Pledge p) {
		Market.Sec s = market.byId(p.goodsId);
		return p.amount * market.snap(s).c / p.balance * 100;
	}

	Object pledgeRatios(Req r) throws Exception {
		Client c = auth(r);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Pledge p : c.pledges) {
			double ratio = keepRatio(p);
			if (ratio >= Double.parseDouble(p.warning)) continue;
			Market.Sec s = market.byId(p.goodsId);
			Account a = c.account("" + s.market);
			rows.add(new Object[] {p.serialNo, p.agreementNo, c.id, c.name, "" + s.market, a == null ? "" : a.secAccount,
					s.code, s.name, p.amount, Market.fmt(p.balance, 2), Market.date(p.startDay), Market.date(p.endDay), "",
					"否", "初始交易", p.penalty, Market.fmt(ratio, 2), p.keepMin, p.warning, "0",
					"您有合约的履约保障比例低于预警线" + p.warning + "%，请及时补充质押或提前购回"});
		}
		return table(reply(r, 0, ""), new String[] {"serial_no", "agreement_no", "client_id", "client_name", "market_code",
				"sec_account", "sec_code", "sec_name", "business_amt", "business_balance", "business_date", "est_repur_date",
				"repur_date", "auto_save_name", "entrust_name", "penalty_ratio", "keep_ratio", "keep_ratio_min",
				"warning_keep_ratio", "ret_code", "ret_msg"}, rows);
	}
}
