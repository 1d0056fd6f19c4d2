// Stand-in for the account-opening server's video-witness side (spjz): the video service parameters of the
// applicant's branch, the UUID the agent reads the customer's info by, and the tips (getTips).
package stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class WebVideo {
	/** UUIDs issued, by phone. */
	public final Map<String, String> uuids = new HashMap<String, String>();
	/** Tip texts by key. */
	public final Map<String, String> tips = new HashMap<String, String>();
	private final StubServer mServer;

	public WebVideo(StubServer s) {
		mServer = s;
		s.opener.video = this;
		s.web.put("/wskh/mobile/cowork/getUUID", this::uuid);
		s.web.put("/wskh/mobile/query/getTips", this::tip);
		tips.put("TIP_SPJZZYSX", "视频见证时请保持光线充足、环境安静，准备好身份证原件，按见证人员的提示回答问题。");
	}

	/** spjzParams for a gotoStep of spjz: the video service runs on this server; the queue is the branch chosen in jbzl. */
	void stepParams(String step, WebOpener.Applicant a, JSONObject o) throws Exception {
		if (!"spjz".equals(step)) return;
		URL base = new URL(mServer.baseUrl());
		String yyb = a.steps.containsKey("jbzl") ? a.steps.get("jbzl").optString("YYB") : "";
		o.put("spjzParams", new JSONObject().put("COWORK_CC_SERVER", base.getHost()).put("COWORK_CC_PORT", base.getPort())
				.put("FXCKH_WSKH_ZDZH_UID", "wskh" + yyb).put("YYB", yyb).put("COWORK_CC_WORKGROUP", "openaccount_" + yyb + "@workgroup." + base.getHost())
				.put("COWORK_CC_WSKH_URL", mServer.baseUrl()).toString());
	}

	Object uuid(HttpExchange ex, Map<String, String> p) throws Exception {
		String sj = p.containsKey("sj") ? p.get("sj") : "";
		if (!mServer.opener.applicants.containsKey(sj)) return WebOpener.reply(false, "请先登录", new JSONObject());
		if (!uuids.containsKey(sj)) uuids.put(sj, UUID.randomUUID().toString());
		return WebOpener.reply(true, "", new JSONObject().put("uuid", uuids.get(sj)));
	}

	Object tip(HttpExchange ex, Map<String, String> p) throws Exception {
		String tip = tips.get(p.get("tipkey"));
		if (tip == null) return WebOpener.reply(false, "提示信息不存在", new JSONObject());
		return WebOpener.reply(true, "", new JSONObject().put("tip", tip));
	}
}
