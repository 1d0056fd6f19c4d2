// Stand-in for the account-opening server (the /wskh/... paths UrlConstant names): SMS codes sent per phone,
// each phone's application (current step, the step forms saved, account type, committed or not) and its status
// (the first step still to finish, or under review once committed).
package stub.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebOpener {
	static final String[] STEPS = {"login", "yxcj", "jbzl", "spjz", "szzs", "zqzh", "mmsz", "fxpc", "cgzd", "gdzh", "qrtj", "khzt", "hfwj"};
	/** The steps after the basic info that save a form, with the names the status note gives them. */
	static final String[][] TODO = {{"spjz", "视频见证"}, {"zqzh", "签署协议"}, {"mmsz", "密码设置"}, {"fxpc", "风险测评"}, {"cgzd", "三方存管"},
			{"gdzh", "股东账户"}, {"hfwj", "开户回访"}};

	public static class Applicant {
		public String currentStep = "";
		public String khlx = "";
		public final Map<String, JSONObject> steps = new LinkedHashMap<String, JSONObject>();
		public boolean committed;
		public String gtkhh = "";
	}

	/** SMS codes sent, by phone. */
	public final Map<String, String> codes = new HashMap<String, String>();
	/** Applications by phone. */
	public final Map<String, Applicant> applicants = new HashMap<String, Applicant>();
	private final Random mRandom = new Random();
	/** The later steps' state and parameters. */
	public WebOpenerSteps steps;
	/** The video witness's parameters. */
	public WebVideo video;
	/** Risk, custody, certificate, confirm and return-visit steps. */
	public WebOpenerMore more;

	public WebOpener(StubServer s) {
		s.web.put("/wskh/mobile/login/getSjyzm", this::sendCode);
		s.web.put("/wskh/mobile/main/loginBysj", this::login);
		s.web.put("/wskh/mobile/login/removeData", this::removeData);
		s.web.put("/wskh/mobile/main/saveCurrentStep", this::saveCurrentStep);
		s.web.put("/wskh/mobile/main/gotoStep", this::gotoStep);
		s.web.put("/wskh/mobile/main/saveStepInfo", this::saveStepInfo);
		s.web.put("/wskh/mobile/main/getStepInfo", this::getStepInfo);
		s.web.put("/wskh/mobile/main/lastCommit", this::lastCommit);
		s.web.put("/wskh/mobile/query/queryKhztxx", this::queryStatus);
	}

	public synchronized Applicant applicant(String phone) {
		Applicant a = applicants.get(phone);
		if (a == null) {
			a = new Applicant();
			applicants.put(phone, a);
		}
		return a;
	}

	static StubServer.Reply reply(boolean success, String note, JSONObject o) throws Exception {
		o.put("success", success).put("note", note);
		return new StubServer.Reply("application/json; charset=utf-8", o.toString().getBytes(StubServer.UTF8));
	}

	private static String p(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	Object sendCode(com.sun.net.httpserver.HttpExchange ex, Map<String, String> p) throws Exception {
		String sj = p(p, "sj");
		if (!sj.matches("1\\d{10}")) return reply(false, "手机号码有误", new JSONObject());
		String code = String.format("%06d", mRandom.nextInt(1000000));
		codes.put(sj, code);
		return reply(true, "验证码已发送至" + sj, new JSONObject().put("yzm", code));
	}

	/** The code must be the one last sent to the phone; a committed application answers with khbdinfo. */
	Object login(com.sun.net.httpserver.HttpExchange ex, Map<String, String> p) throws Exception {
		String sj = p(p, "sj");
		if (codes.get(sj) == null || !codes.get(sj).equals(p(p, "yzm"))) return reply(false, "验证码错误或已失效", new JSONObject());
		codes.remove(sj);
		Applicant a = applicant(sj);
		JSONObject jbzl = a.steps.containsKey("jbzl") ? a.steps.get("jbzl") : new JSONObject();
		if (a.committed) {
			return reply(true, "登录成功", new JSONObject().put("khbdinfo",
					new JSONObject().put("YYB", jbzl.optString("YYB")).put("ZJBH", jbzl.optString("ZJBH"))));
		}
		JSONObject user = new JSONObject().put("currentStep", a.currentStep);
		if (a.khlx.length() > 0) user.put("isnewWskh", a.khlx);
		if (jbzl.length() > 0) user.put("stepData", new JSONObject().put("jbzl", jbzl));
		return reply(true, "登录成功", new JSONObject().put(sj, user));
	}

	Object removeData(com.sun.net.httpserver.HttpExchange ex, Map<String, String> p) throws Exception {
		applicants.put(p(p, "sj"), new Applicant());
		return reply(true, "已清除上次的开户资料", new JSONObject());
	}

	Object saveCurrentStep(com.sun.net.httpserver.HttpExchange ex, Map<String, String> p) throws Exception {
		if (!applicants.containsKey(p(p, "sj"))) return reply(false, "请先登录", new JSONObject());
		applicant(p(p, "sj")).currentStep = p(p, "stepname");
		return reply(true, "", new JSONObject());
	}

	/** Records the account type chosen and answers the step's parameters. */
	Object gotoStep(com.sun.net.httpserver.HttpExchange ex, Map<String, String> p) throws Exception {
		if (!applicants.containsKey(p(p, "sj"))) return reply(false, "请先登录", new JSONObject());
		Applicant a = applicant(p(p, "sj"));
		a.khlx = p(p, "isnewWskh");
		JSONObject o = new JSONObject();
		if ("yxcj".equals(p(p, "stepname"))) {
			o.put("yxArr", new JSONArray().put(new JSONObject().put("YXLX", 275).put("YXLXMC", "身份证正面").put("BX", "1"))
					.put(new JSONObject().put("YXLX", 276).put("YXLXMC", "身份证反面").put("BX", "1")));
		}
		if (steps != null) steps.stepParams(p(p, "stepname"), a, o);
		if (video != null) video.stepParams(p(p, "stepname"), a, o);
		if (more != null) more.stepParams(p(p, "stepname"), a, o);
		return reply(true, "", o);
	}

	/** Saves the step's form; the application then resumes at the step after it. */
	Object saveStepInfo(com.sun.net.httpserver.HttpExchange ex, Map<String, String> p) throws Exception {
		String step = p(p, "stepname");
		int i = java.util.Arrays.asList(STEPS).indexOf(step);
		if (!applicants.containsKey(p(p, "sj")) || i < 0) return reply(false, "请先登录", new JSONObject());
		Applicant a = applicant(p(p, "sj"));
		a.steps.put(step, p.containsKey("formjson") ? new JSONObject(p.get("formjson")) : new JSONObject());
		// saving an earlier step again (qrtj saves jbzl) does not move the application back
		if (i + 1 > java.util.Arrays.asList(STEPS).indexOf(a.currentStep)) a.currentStep = i + 1 < STEPS.length ? STEPS[i + 1] : step;
		return reply(true, "保存成功", new JSONObject());
	}

	Object getStepInfo(com.sun.net.httpserver.HttpExchange ex, Map<String, String> p) throws Exception {
		Applicant a = applicants.get(p(p, "sj"));
		JSONObject form = a == null ? null : a.steps.get(p(p, "stepname"));
		return reply(true, "", new JSONObject().put(p(p, "stepname"), form == null ? "" : form.toString()));
	}

	Object lastCommit(com.sun.net.httpserver.HttpExchange ex, Map<String, String> p) throws Exception {
		Applicant a = applicants.get(p(p, "sj"));
		if (a == null || !a.steps.containsKey("jbzl")) return reply(false, "开户资料不完整，请补充基本资料", new JSONObject());
		a.committed = true;
		a.gtkhh = "8" + p(p, "sj").substring(3);
		return reply(true, "开户申请已提交", new JSONObject());
	}

	Object queryStatus(com.sun.net.httpserver.HttpExchange ex, Map<String, String> p) throws Exception {
		Applicant a = applicants.get(p(p, "sj"));
		if (a == null || !a.steps.containsKey("jbzl")) return reply(false, "未查到开户申请", new JSONObject());
		JSONObject jbzl = a.steps.get("jbzl");
		String state = "正在审核";
		for (int i = TODO.length - 1; i >= 0 && !a.committed; i--) {
			if (!a.steps.containsKey(TODO[i][0])) state = "待完成" + TODO[i][1];
		}
		return reply(true, "", new JSONObject().put("khxm", jbzl.optString("KHXM")).put("zjbh", jbzl.optString("ZJBH")).put("zjlb", "0")
				.put("isnewWskh", a.khlx).put("statename", state).put("gtkhh", a.gtkhh).put("cgyhzdzt", "").put("gdhktzt", "0"));
	}
}
