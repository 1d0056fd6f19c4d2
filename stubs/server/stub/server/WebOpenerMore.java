// Stand-in for the account-opening server's later steps (the /wskh/... paths UrlConstant names) and the website's
// agent lookup (DataModule.HTTP_WWW): the risk (fxpc) and return-visit (hfwj) questionnaires and their scoring,
// the custody banks and their agreements (cgzd), the account agreements (zqzh), the digital certificate (an X.509
// certificate this server's own CA issues for the key in the applicant's request, named by the saved basic info),
// signatures made with it (detachedSign), the confirm step's data (qrtj), the final identity check (sfxxhc), and the
// agents each branch serves, listed and booked by ID number (DataModule.HTTP_JR's 100155.ha and 100158.ha).
package stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import javax.security.auth.x500.X500Principal;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebOpenerMore {
	/** An applicant's certificate: applied for (STATUS 1, waiting to be downloaded with CKH + AUTHCODE), then issued (2). */
	public static class Cert {
		public String ckh, authcode, sn = "", dn = "", start = "", end = "";
		public int status = 1;
		public X509Certificate x509;
	}

	/** Certificates by phone. */
	public final Map<String, Cert> certs = new HashMap<String, Cert>();
	/** Signatures accepted: record id → the text signed. */
	public final Map<String, String> signatures = new LinkedHashMap<String, String>();
	/** Agents booked on the website, by ID number. */
	public final Map<String, String> agents = new HashMap<String, String>();
	/** The agents each branch serves, by branch ID: {jjrxm, xb, xl (1-8), flmc, cyzg ("1" qualified), zsbh, hdfw}. */
	public final Map<String, JSONArray> branchAgents = new HashMap<String, JSONArray>();
	/** Identity numbers the final identity check refuses, with the reason. */
	public final Map<String, String> blocked = new HashMap<String, String>();
	/** Risk questions: {QID, QDESCRIBE, SANSWER "A.x;B.y", SCORE "s1;s2"}; levels {FXCSNL, FXCSNLMC, PFXX, PFSX}. */
	final JSONArray mRisk = new JSONArray(), mLevels = new JSONArray(), mVisit = new JSONArray();
	final JSONArray mBanks = new JSONArray();
	final Map<Integer, JSONObject> mAgreements = new LinkedHashMap<Integer, JSONObject>();
	private final WebOpener mOpener;
	private final KeyPair mCa;
	private final Random mRandom = new Random();

	public WebOpenerMore(StubServer s) {
		mOpener = s.opener;
		mOpener.more = this;
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			mCa = g.generateKeyPair();
			q(mRisk, 1, "您的投资经验有多少年？", "A.没有经验;B.1至3年;C.3年以上", "2;6;10");
			q(mRisk, 2, "您能承受的最大投资损失是多少？", "A.不能有损失;B.10%以内;C.30%以上", "2;6;10");
			q(mRisk, 3, "您的投资目的是什么？", "A.资产保值;B.稳健增值;C.追求高收益", "2;6;10");
			mLevels.put(level(1, "保守型", 0, 10)).put(level(2, "稳健型", 11, 20)).put(level(3, "积极型", 21, 100));
			q(mVisit, 11, "开户是否由您本人自愿办理？", "A.是;B.否", "0;10");
			q(mVisit, 12, "开户过程中是否有人向您承诺投资收益？", "A.没有;B.有", "0;10");
			bank("ICBC", "工商银行", "1;2", "1", 41, "工商银行：请准备本人工商银行借记卡，可直接指定或预指定");
			bank("CMB", "招商银行", "2", "0", 42, "招商银行：预指定后请登录招商银行网站确认第三方存管");
			mAgreements.put(41, new JSONObject().put("XYBT", "工商银行第三方存管协议").put("XYNR", "<p>投资者资金由工商银行存管。</p>"));
			mAgreements.put(42, new JSONObject().put("XYBT", "招商银行第三方存管协议").put("XYNR", "<p>投资者资金由招商银行存管。</p>"));
			mAgreements.put(32, new JSONObject().put("XYBT", "证券交易委托代理协议").put("XYNR", "<p>委托人委托示例证券代理证券交易。</p>"));
			mAgreements.put(33, new JSONObject().put("XYBT", "风险揭示书").put("XYNR", "<p>证券投资有风险。</p>"));
			agent("1001", "周明", "1", "3", "证券经纪人", "S0010115010001", "证券经纪");
			agent("1001", "陈丽", "2", "2", "投资顾问", "S0010115010002", "证券投资咨询");
			agent("1002", "吴强", "1", "4", "证券经纪人", "S0010115020001", "证券经纪");
			agent("1002", "郑洁", "2", "3", "客户经理", "S0010115020002", "证券经纪、投资咨询");
			agent("2001", "王磊", "1", "3", "证券经纪人", "S0010132010001", "证券经纪");
			agent("2001", "冯雪", "2", "2", "投资顾问", "S0010132010002", "证券投资咨询");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		for (String path : new String[] {"queryCert", "updateCert", "checkDn", "reloadCert", "downLoadCert", "detachedSign"}) {
			s.web.put("/wskh/mobile/cert/" + path, this::cert);
		}
		s.web.put("/wskh/mobile/query/queryCgxy", this::bankAgreement);
		s.web.put("/wskh/mobile/query/sfxxhc", this::identity);
		s.web.put("/onlinebooking/json_query.htm", this::agentQuery);
		s.web.put("/public/listByYyb.htm", this::agentPage);
		s.web.put("/app/100155.ha", (ex, p) -> WebPledge.json(new JSONObject().put("rs", agentsOf(p(p, "custcard")))));
		s.web.put("/app/100158.ha", this::bookAgent);
		final StubServer.Web save = s.web.get("/wskh/mobile/main/saveStepInfo");
		s.web.put("/wskh/mobile/main/saveStepInfo", (ex, p) -> {
			String why = p.containsKey("formjson") ? refuse(p.get("sj"), p.get("stepname"), new JSONObject(p.get("formjson"))) : null;
			return why != null ? WebOpener.reply(false, why, new JSONObject()) : save.handle(ex, p);
		});
	}

	private static void q(JSONArray to, int qid, String text, String answers, String scores) throws Exception {
		to.put(new JSONObject().put("QID", qid).put("QDESCRIBE", text).put("SANSWER", answers).put("SCORE", scores).put("WJID", qid < 10 ? 1 : 2));
	}

	private static JSONObject level(int id, String name, int from, int to) throws Exception {
		return new JSONObject().put("FXCSNL", id).put("FXCSNLMC", name).put("PFXX", from).put("PFSX", to).put("WJID", 1).put("TZMS", name + "投资者");
	}

	private void agent(String yyb, String name, String xb, String xl, String flmc, String zsbh, String hdfw) throws Exception {
		if (!branchAgents.containsKey(yyb)) branchAgents.put(yyb, new JSONArray());
		branchAgents.get(yyb).put(new JSONObject().put("jjrxm", name).put("xb", xb).put("xl", xl).put("flmc", flmc).put("cyzg", "1").put("zsbh", zsbh).put("hdfw", hdfw));
	}

	private void bank(String code, String name, String ways, String pwd, int xy, String tip) throws Exception {
		mBanks.put(new JSONObject().put("YHDM", code).put("YHMC", name).put("CGZDFS", ways).put("MMSR", pwd).put("XYID", "" + xy).put("KHTS", tip).put("BZ", 1));
	}

	private static String p(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	/** Adds the parameters of fxpc, hfwj, cgzd, zqzh and qrtj to a gotoStep reply. */
	void stepParams(String step, WebOpener.Applicant a, JSONObject o) throws Exception {
		if ("fxpc".equals(step)) {
			o.put("fxpcJson", new JSONObject().put("tmRecords", mRisk).put("bzRecords", mLevels));
		} else if ("hfwj".equals(step)) {
			o.put("hfwjJson", new JSONObject().put("tmRecords", mVisit).put("bzRecords", new JSONArray().put(new JSONObject().put("WJID", 2).put("PFXX", 0).put("PFSX", 0))));
		} else if ("cgzd".equals(step)) {
			o.put("cgyhArr", mBanks).put("dhyhParams", "");
		} else if ("zqzh".equals(step)) {
			JSONArray xy = new JSONArray();
			for (int id : new int[] {32, 33}) xy.put(new JSONObject(mAgreements.get(id).toString()).put("ID", "" + id).put("XYBB", "1.0"));
			o.put("KhxyArr", xy);
		} else if ("qrtj".equals(step) && mOpener.steps != null) {
			mOpener.steps.stepParams("jbzl", a, o);
			if (a.steps.containsKey("jbzl")) o.put("jbzlJson", a.steps.get("jbzl"));
		}
	}

	/** Answers "QID|A;QID|B" scored against the questions. */
	static int score(JSONArray questions, String answers) throws Exception {
		int total = 0;
		for (String qa : answers.split(";")) {
			String[] f = qa.split("\\|");
			for (int i = 0; i < questions.length(); i++) {
				JSONObject q = questions.getJSONObject(i);
				if (f.length < 2 || !String.valueOf(q.getInt("QID")).equals(f[0])) continue;
				String[] ans = q.getString("SANSWER").split(";"), sc = q.getString("SCORE").split(";");
				for (int j = 0; j < ans.length; j++) {
					if (ans[j].startsWith(f[1])) total += Integer.parseInt(sc[j]);
				}
			}
		}
		return total;
	}

	/** The reason a step's form is refused, null when it may be saved. */
	String refuse(String sj, String step, JSONObject form) throws Exception {
		if ("fxpc".equals(step)) {
			if (form.optString("TMDAC").split(";").length != mRisk.length()) return "风险测评未完成";
			int score = score(mRisk, form.getString("TMDAC"));
			if (!String.valueOf(score).equals(form.optString("SCORE"))) return "风险测评分数与答案不符";
			for (int i = 0; i < mLevels.length(); i++) {
				JSONObject l = mLevels.getJSONObject(i);
				if (score >= l.getInt("PFXX") && score <= l.getInt("PFSX") && l.getInt("FXCSNL") != form.optInt("FXCSNL")) return "风险承受能力等级与分数不符";
			}
		} else if ("hfwj".equals(step)) {
			if (score(mVisit, form.optString("HFTMDAC")) > 0 || form.optString("HFTMDAC").split(";").length != mVisit.length()) return "回访答案不符合开户条件";
		} else if ("cgzd".equals(step) || "zqzh".equals(step)) {
			JSONArray xy = form.optJSONArray("cgzd".equals(step) ? "CGXYSTR" : "XYSTR");
			for (int i = 0; xy != null && i < xy.length(); i++) {
				if (!signatures.containsKey(xy.getJSONObject(i).optString("QMLSH"))) return "协议签名流水号无效";
			}
			if (xy == null || xy.length() == 0) return "请签署协议";
			if ("cgzd".equals(step)) {
				JSONObject b = form.getJSONArray("CGYHSTR").getJSONObject(0);
				if (b.optString("YHZH").length() > 0 && !b.optString("YHZH").matches("\\d{15,20}")) return "银行卡号有误";
			}
		}
		return null;
	}

	private JSONObject certJson(String sj, Cert c, String bfjg) throws Exception {
		JSONObject jbzl = mOpener.applicant(sj).steps.get("jbzl");
		return new JSONObject().put("KHH", "").put("DN", c.dn).put("SN", c.sn).put("LX", "1").put("EMAIL", "").put("MOBILE", sj).put("GJ", "156")
				.put("SQFS", "1").put("BFJG", bfjg).put("ID", c.ckh.substring(2)).put("STATUS", c.status).put("STARTTIME", c.start).put("ENDTIME", c.end)
				.put("MODIFYTIME", "").put("AUTHCODE", c.authcode).put("ZJBH", jbzl.optString("ZJBH")).put("ZJLB", "0").put("KHXM", jbzl.optString("KHXM"))
				.put("YYBID", jbzl.optString("YYB")).put("YYBMC", jbzl.optString("YYBMC")).put("YYB", jbzl.optString("YYB")).put("CKH", c.ckh).put("KHQC", jbzl.optString("KHXM"));
	}

	/** The phone whose saved basic info holds this ID number and name. */
	private String byIdentity(String zjbh, String khxm) {
		for (Map.Entry<String, WebOpener.Applicant> e : mOpener.applicants.entrySet()) {
			JSONObject j = e.getValue().steps.get("jbzl");
			if (j != null && j.optString("ZJBH").equalsIgnoreCase(zjbh) && (khxm == null || j.optString("KHXM").equals(khxm))) return e.getKey();
		}
		return null;
	}

	Object cert(HttpExchange ex, Map<String, String> p) throws Exception {
		String op = ex.getRequestURI().getPath().replaceAll(".*/", "");
		if ("downLoadCert".equals(op)) return download(new JSONObject(p(p, "p")));
		if ("detachedSign".equals(op)) return sign(p);
		String sj = op.equals("checkDn") ? byIdentity(p(p, "zjbh"), p(p, "khxm")) : p(p, "sj");
		if (sj == null || !mOpener.applicants.containsKey(sj)) return WebOpener.reply(false, "未查到证书申请", new JSONObject());
		if (!mOpener.applicant(sj).steps.containsKey("jbzl")) return WebOpener.reply(false, "请先完成基本资料", new JSONObject());
		Cert c = certs.get(sj);
		boolean renew = op.equals("updateCert") || op.equals("reloadCert");
		if (c == null || renew) {
			c = new Cert();
			c.ckh = "CK" + sj.substring(3);
			c.authcode = String.format("%06d", mRandom.nextInt(1000000));
			certs.put(sj, c);
		}
		String note = renew ? "证书已重新申请" : c.status == 1 ? "证书已审核通过，请下载安装" : "证书已下载";
		return WebOpener.reply(true, note, new JSONObject().put("status", c.status).put("certJson", certJson(sj, c, p(p, "bfjg")).toString()));
	}

	/** Issues the certificate for the key in PKCS (the request names CN and E, then the public key, Base64) to the applicant named by CKH. */
	Object download(JSONObject q) throws Exception {
		String sj = null;
		for (Map.Entry<String, Cert> e : certs.entrySet()) {
			if (e.getValue().ckh.equals(q.optString("CKH"))) sj = e.getKey();
		}
		Cert c = sj == null ? null : certs.get(sj);
		if (c == null || !c.authcode.equals(q.optString("AUTHCODE"))) return WebOpener.reply(false, "证书授权码错误", new JSONObject());
		if (c.status != 1) return WebOpener.reply(false, "证书已下载，请重新申请", new JSONObject());
		String body = new String(Base64.getMimeDecoder().decode(q.getString("PKCS").replaceAll("-----[A-Z ]+-----", "")), "UTF-8");
		String[] lines = body.split("\n");
		if (lines.length < 2) return WebOpener.reply(false, "证书请求格式错误", new JSONObject());
		JSONObject jbzl = mOpener.applicant(sj).steps.get("jbzl");
		X500Principal subject = new X500Principal("CN=" + jbzl.optString("KHXM") + ",OU=" + jbzl.optString("ZJBH") + ",O=示例证券");
		BigInteger serial = new BigInteger(63, mRandom).add(BigInteger.ONE);
		Date from = new Date(), to = new Date(from.getTime() + 2L * 365 * 24 * 3600 * 1000);
		c.x509 = issue(subject, serial, from, to, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(lines[1].trim()))).getEncoded());
		c.sn = serial.toString(16).toUpperCase();
		c.dn = subject.getName();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		c.start = f.format(from);
		c.end = f.format(to);
		c.status = 2;
		return WebOpener.reply(true, "证书下载成功", new JSONObject().put("ZSKSSJ", c.start).put("ZSJSSJ", c.end).put("DN", c.dn).put("SN", c.sn)
				.put("ZSSJ", Base64.getEncoder().encodeToString(c.x509.getEncoded())));
	}

	/** The text must be signed (SHA1withRSA) by the issued certificate with this serial number. */
	Object sign(Map<String, String> p) throws Exception {
		for (Cert c : certs.values()) {
			if (c.status != 2 || !c.sn.equalsIgnoreCase(p(p, "sn"))) continue;
			Signature v = Signature.getInstance("SHA1withRSA");
			v.initVerify(c.x509.getPublicKey());
			v.update(p(p, "value").getBytes("GBK"));
			if (!v.verify(Base64.getMimeDecoder().decode(p(p, "sign")))) break;
			String id = "QM" + (100001 + signatures.size());
			signatures.put(id, p(p, "value"));
			return WebOpener.reply(true, "签名成功", new JSONObject().put("recordid", id));
		}
		return WebOpener.reply(false, "签名验证失败", new JSONObject());
	}

	private X509Certificate issue(X500Principal subject, BigInteger serial, Date from, Date to, byte[] key) throws Exception {
		SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		byte[] alg = der(0x30, der(6, new byte[] {0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 1, 1, 0x0b}), new byte[] {5, 0});
		byte[] tbs = der(0x30, der(0xa0, der(2, new byte[] {2})), der(2, serial.toByteArray()), alg, new X500Principal("CN=示例证券CA,O=示例证券").getEncoded(),
				der(0x30, der(0x17, utc.format(from).getBytes("US-ASCII")), der(0x17, utc.format(to).getBytes("US-ASCII"))), subject.getEncoded(), key);
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(mCa.getPrivate());
		s.update(tbs);
		byte[] sig = s.sign(), bits = new byte[sig.length + 1];
		System.arraycopy(sig, 0, bits, 1, sig.length);
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der(0x30, tbs, alg, der(3, bits))));
	}

	private static byte[] der(int tag, byte[]... parts) {
		ByteArrayOutputStream body = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		for (byte[] b : parts) body.write(b, 0, b.length);
		int n = body.size();
		out.write(tag);
		if (n < 128) {
			out.write(n);
		} else {
			out.write(n < 256 ? 0x81 : 0x82);
			if (n >= 256) out.write(n >> 8);
			out.write(n & 0xff);
		}
		out.write(body.toByteArray(), 0, n);
		return out.toByteArray();
	}

	Object bankAgreement(HttpExchange ex, Map<String, String> p) throws Exception {
		for (int i = 0; i < mBanks.length(); i++) {
			JSONObject b = mBanks.getJSONObject(i);
			if (!b.getString("YHDM").equals(p(p, "yhdm"))) continue;
			JSONObject x = mAgreements.get(Integer.valueOf(b.getString("XYID")));
			return WebOpener.reply(true, "", new JSONObject(x.toString()).put("ID", b.getString("XYID")).put("YHDM", p(p, "yhdm")).put("XYBB", "1.0"));
		}
		return WebOpener.reply(false, "该银行暂不支持第三方存管", new JSONObject());
	}

	/** The final identity check: the ID number must belong to an application at that branch and not be blocked. */
	Object identity(HttpExchange ex, Map<String, String> p) throws Exception {
		String sj = byIdentity(p(p, "zjbh"), null);
		if (sj == null || !mOpener.applicant(sj).steps.get("jbzl").optString("YYB").equals(p(p, "yyb"))) return WebOpener.reply(false, "身份信息核查不通过：未查到该营业部的开户申请", new JSONObject());
		if (blocked.containsKey(p(p, "zjbh"))) return WebOpener.reply(false, "身份信息核查不通过：" + blocked.get(p(p, "zjbh")), new JSONObject());
		return WebOpener.reply(true, "身份信息核查通过", new JSONObject());
	}

	/** JSONP: status 1 and the agent when one is booked for the ID number, else status 0. */
	Object agentQuery(HttpExchange ex, Map<String, String> p) throws Exception {
		String agent = agents.get(p(p, "idno"));
		JSONObject o = agent == null ? new JSONObject().put("status", "0") : new JSONObject().put("status", "1").put("jjrxm", agent);
		return new StubServer.Reply("application/javascript; charset=utf-8", (p(p, "jsonp") + "(" + o + ")").getBytes(StubServer.UTF8));
	}

	/** The agents of the branch chosen in the basic info of the application with this ID number, with the branch's name. */
	JSONArray agentsOf(String zjbh) throws Exception {
		String sj = byIdentity(zjbh, null);
		String yyb = sj == null ? "" : mOpener.applicant(sj).steps.get("jbzl").optString("YYB");
		JSONArray rs = new JSONArray(), all = branchAgents.get(yyb);
		if (all == null) return rs;
		String yybname = mOpener.steps.branches.get(Integer.valueOf(yyb)).getString("NAME");
		for (int i = 0; i < all.length(); i++) {
			rs.put(new JSONObject(all.getJSONObject(i).toString()).put("yybname", yybname));
		}
		return rs;
	}

	/** Books the agent picked (zsbh) among the branch's agents for the ID number (custcard). */
	Object bookAgent(HttpExchange ex, Map<String, String> p) throws Exception {
		JSONArray rs = agentsOf(p(p, "custcard"));
		for (int i = 0; i < rs.length(); i++) {
			if (!rs.getJSONObject(i).getString("zsbh").equals(p(p, "zsbh"))) continue;
			agents.put(p(p, "custcard"), rs.getJSONObject(i).getString("jjrxm"));
			return WebPledge.json(WebPledge.status("1", "预约成功，您的经纪人：" + rs.getJSONObject(i).getString("jjrxm")));
		}
		return WebPledge.json(WebPledge.status("0", rs.length() == 0 ? "未查到开户申请" : "请选择一位经纪人"));
	}

	Object agentPage(HttpExchange ex, Map<String, String> p) throws Exception {
		String agent = agents.get(p(p, "custno"));
		String html = "<html><body><p>" + (agent == null ? "您尚未预约客户经理" : "您的客户经理：" + agent) + "</p><p><a href=\"tel:4000123456\">4000-123-456</a></p></body></html>";
		return new StubServer.Reply("text/html; charset=utf-8", html.getBytes(StubServer.UTF8));
	}
}
