// Part of the stand-in broker server: the pledge web endpoints. Risk test questions (100124.ha)
// and scoring (100126.ha), the credit limit adjustment (100008.ha), the credit test questions
// (PhoneInterface.ashx?sid=8) and the agreement texts (Srb/Info.aspx?sid=N, plain HTML). The .ha
// calls know the client by the imei that logged in over 100001.ha.
package stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebPledge {
	/** Per question: {id, title}, then {answer, answer_title, score, important "1"}. */
	static final String[][][] RISK = {
			{{"1", "您的年龄是？"}, {"A", "60岁以上", "2"}, {"B", "50-60岁", "8"}, {"C", "35-50岁", "14"}, {"D", "35岁以下", "20"}},
			{{"2", "您的投资经验有多少年？"}, {"A", "没有经验", "2"}, {"B", "1-3年", "8"}, {"C", "3-5年", "14"}, {"D", "5年以上", "20"}},
			{{"3", "您可用于投资的资产占家庭资产的比例是？"}, {"A", "10%以下", "2"}, {"B", "10%-30%", "8"}, {"C", "30%-50%", "14"},
					{"D", "50%以上", "20"}},
			{{"4", "您能承受的最大投资损失是？"}, {"A", "不能承受损失", "2"}, {"B", "10%以内", "8"}, {"C", "10%-30%", "14"},
					{"D", "30%以上", "20"}},
			{{"5", "您的投资目标是？"}, {"A", "保本", "2"}, {"B", "稳定收益", "8"}, {"C", "较高收益", "14"}, {"D", "高收益", "20"}}};
	static final String[] LEVELS = {"保守型", "谨慎型", "平衡型", "稳健型", "积极型"};
	static final String[][][] CREDIT = {
			{{"1", "近两年内您是否有逾期未还的贷款？"}, {"A", "没有", "40"}, {"B", "有", "0", "1"}},
			{{"2", "您的年收入是？"}, {"A", "10万元以下", "10"}, {"B", "10-50万元", "20"}, {"C", "50万元以上", "30"}},
			{{"3", "您的融资用途是？"}, {"A", "个人消费", "30"}, {"B", "生产经营", "20"}, {"C", "买卖股票", "0", "1"}}};

	final StubServer s;
	/** Client id by the imei that logged in. */
	public final Map<String, String> logins = new HashMap<String, String>();

	public WebPledge(StubServer s) {
		this.s = s;
		final StubServer.Web login = s.web.get("/app/100001.ha");
		s.web.put("/app/100001.ha", (ex, p) -> {
			Object o = login.handle(ex, p);
			JSONObject j = new JSONObject(new String(((StubServer.Reply) o).body, StubServer.UTF8));
			if ("1".equals(j.optString("status")) && p.containsKey("imei")) logins.put(p.get("imei"), j.getString("khh"));
			return o;
		});
		s.web.put("/app/100124.ha", (ex, p) -> json(questions(RISK)));
		s.web.put("/app/100126.ha", this::riskSubmit);
		s.web.put("/app/100008.ha", this::adjustLimit);
		s.web.put("/Handler/PhoneInterface.ashx", (ex, p) -> "8".equals(p.get("sid")) ? json(questions(CREDIT)) : json(status("0", "不支持的请求")));
		s.web.put("/Srb/Info.aspx", this::agreement);
	}

	static StubServer.Reply json(JSONObject o) {
		return new StubServer.Reply("application/json; charset=utf-8", o.toString().getBytes(StubServer.UTF8));
	}

	static JSONObject status(String status, String msg) throws Exception {
		return new JSONObject().put("status", status).put("msg", msg);
	}

	static JSONObject questions(String[][][] qs) throws Exception {
		JSONArray arr = new JSONArray();
		for (String[][] q : qs) {
			JSONArray answers = new JSONArray();
			for (int i = 1; i < q.length; i++) {
				answers.put(new JSONObject().put("answer", q[i][0]).put("answer_title", q[i][1]).put("important", q[i].length > 3));
			}
			arr.put(new JSONObject().put("id", q[0][0]).put("title", q[0][1]).put("answers", answers));
		}
		return new JSONObject().put("questions", arr);
	}

	/** {answer, score, important} of a question's answer, found by letter or by title; null if none. */
	static Object[] answer(String[][][] qs, String id, String key, boolean byTitle) {
		for (String[][] q : qs) {
			for (int i = 1; q[0][0].equals(id) && i < q.length; i++) {
				if (key.equals(q[i][byTitle ? 1 : 0])) return new Object[] {q[i][0], Integer.valueOf(q[i][2]), q[i].length > 3};
			}
		}
		return null;
	}

	Trade.Client client(Map<String, String> p) {
		String id = logins.get(p.get("imei"));
		return id == null ? null : s.trade.find(id);
	}

	// ---- 100126: exam_code "id|answer;..." covering every question once

	Object riskSubmit(HttpExchange ex, Map<String, String> p) throws Exception {
		Trade.Client c = client(p);
		if (c == null) return json(status("-99", "请先登录"));
		String[] parts = (p.containsKey("exam_code") ? p.get("exam_code") : "").split(";");
		if (parts.length != RISK.length) return json(status("0", "请完成全部" + RISK.length + "道题目后再提交"));
		int score = 0;
		java.util.Set<String> seen = new java.util.HashSet<String>();
		for (String part : parts) {
			String[] qa = part.split("\\|", 2);
			Object[] a = qa.length == 2 && seen.add(qa[0]) ? answer(RISK, qa[0], qa[1], false) : null;
			if (a == null) return json(status("0", "第" + (seen.size()) + "题答案无效"));
			score += (Integer) a[1];
		}
		int level = Math.min(LEVELS.length - 1, score / 20);
		synchronized (s.trade) {
			c.examScore = "" + score;
			c.riskLevel = "" + level;
			c.riskLevelName = LEVELS[level];
			c.riskDay = s.market.today();
		}
		JSONObject o = status("1", "");
		o.put("head", new JSONArray().put("exam_score").put("risk_level").put("risk_level_name"));
		o.put("data", new JSONArray().put(new JSONArray().put(c.examScore).put(c.riskLevel).put(c.riskLevelName)));
		return json(o);
	}

	// ---- 100008: type 0 shows the current limit and the one the assets allow, type 1 applies it

	Object adjustLimit(HttpExchange ex, Map<String, String> p) throws Exception {
		Trade.Client c = client(p);
		if (c == null) return json(status("-99", "请先登录"));
		synchronized (s.trade) {
			if (c.creditLevel.length() == 0) return json(status("0", "您尚未完成征信测评，不能调整额度"));
			Book b = s.trade.book(c);
			TradePledge g = TradePledge.of(s.trade);
			double assets = b.cash;
			for (Map.Entry<Integer, Long> e : b.shares.entrySet()) assets += e.getValue() * g.price(s.market.byId(e.getKey()));
			for (Trade.Pledge pl : c.pledges) assets += g.collateral(pl) - pl.balance;
			String allowed = Market.fmt(Math.min(5000000, Math.floor(assets * 2 / 10000) * 10000), 2);
			if ("1".equals(p.get("type"))) c.creditLimit = allowed;
			return json(status("1", "").put("khxm", c.name).put("dqed", c.creditLimit).put("gxed", allowed));
		}
	}

	// ---- the agreements, by sid

	Object agreement(HttpExchange ex, Map<String, String> p) {
		String sid = p.containsKey("sid") ? p.get("sid") : "";
		String title = "1".equals(sid) ? "股票质押式回购交易协议" : "2".equals(sid) ? "股票质押式回购交易补充协议"
				: "3".equals(sid) ? "电子签名约定书" : "7".equals(sid) ? "股票质押式回购交易风险揭示书"
				: "8".equals(sid) ? "股票质押式回购交易业务协议" : "9".equals(sid) ? "股票质押式回购交易业务规则及风险揭示" : null;
		if (title == null) return new StubServer.Reply("text/html; charset=utf-8", "<html><body>协议不存在</body></html>".getBytes(StubServer.UTF8));
		String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
				+ "<p>甲方（融入方）与乙方（证券公司）就股票质押式回购交易达成如下约定。融入方应按约定购回质押证券，"
				+ "履约保障比例低于警戒线时应补充质押或提前购回。</p></body></html>";
		return new StubServer.Reply("text/html; charset=utf-8", html.getBytes(StubServer.UTF8));
	}
}
