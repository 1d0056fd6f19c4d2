// Stand-in for the broker's feedback endpoints (DataModule.HTTP_FEEDBACK, HTTP_FEEDBACK_WEB):
// suggestions kept per phone, and the feedback web page as plain HTML posting to the same endpoint.
package stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebMine {
	/** Suggestions "ids|content" by phone ("0" when none was given). */
	public final Map<String, List<String>> feedback = new HashMap<String, List<String>>();

	public WebMine(StubServer s) {
		s.web.put("/handler/Suggestion.ashx", this::suggest);
		s.web.put("/Srb/Opinion.aspx", this::page);
	}

	/** SID = phone|ids|content; "0" stored, "1" refused (bad phone or ids, nothing to say). */
	Object suggest(HttpExchange ex, Map<String, String> p) {
		String[] f = (p.containsKey("SID") ? p.get("SID") : "").split("\\|", 3);
		if (f.length < 3 || !f[0].matches("0|1\\d{10}") || !f[1].matches("([1-6](,[1-6])*)?")
				|| f[1].length() + f[2].trim().length() == 0) return "1";
		List<String> list = feedback.get(f[0]);
		if (list == null) {
			list = new ArrayList<String>();
			feedback.put(f[0], list);
		}
		list.add(f[1] + "|" + f[2]);
		return "0";
	}

	Object page(HttpExchange ex, Map<String, String> p) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>意见反馈</title></head><body>"
				+ "<form action=\"../handler/Suggestion.ashx\" method=\"post\" onsubmit=\"var f=this;"
				+ "f.SID.value=(f.phone.value||'0')+'|'+f.ids.value+'|'+f.content.value;\">"
				+ "<p>意见类型(1-6,逗号分隔)：<input name=\"ids\"></p><p><textarea name=\"content\"></textarea></p>"
				+ "<p>手机号码：<input name=\"phone\" maxlength=\"11\"></p><input type=\"hidden\" name=\"SID\">"
				+ "<input type=\"submit\" value=\"提交\"></form></body></html>";
		return new StubServer.Reply("text/html; charset=utf-8", html.getBytes(StubServer.UTF8));
	}
}
