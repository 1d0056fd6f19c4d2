// Stand-in for the account-opening server's later steps (the /wskh/... paths UrlConstant names): ID photos uploaded
// per phone (multipart form), the card those photos show read back as OCR, the public-security register the
// identity check looks in, branches with their opening channels, the agreements, and each step's parameters.
package stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebOpenerSteps {
	static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	/** An uploaded ID photo. */
	public static class Image {
		public final String name;
		public final int width, height;
		public final byte[] jpeg;

		public Image(String name, int width, int height, byte[] jpeg) {
			this.name = name;
			this.width = width;
			this.height = height;
			this.jpeg = jpeg;
		}
	}

	/** Photos by phone, then by image type (275 front, 276 back). */
	public final Map<String, Map<Integer, Image>> images = new HashMap<String, Map<Integer, Image>>();
	/** The ID card each applicant photographs (KHXM, ZJBH, CSRQ, ZJDZ, ZJYXQ, FZJG, XB...), by phone. */
	public final Map<String, JSONObject> cards = new HashMap<String, JSONObject>();
	/** The public-security register: name by ID number. */
	public final Map<String, String> register = new HashMap<String, String>();
	/** Branches: ID → {NAME, PROVINCEMC, KHQZMC (opening channel)}. */
	public final Map<Integer, JSONObject> branches = new LinkedHashMap<Integer, JSONObject>();
	/** Shareholder accounts already held, by ID number: records {JYS ("SH"/"SZ"), ZHLB (1 A-share, 2 fund), ZDGDH}. */
	public final Map<String, JSONArray> holderAccounts = new HashMap<String, JSONArray>();
	/** Agreements: ID → {XYBT, XYNR}. */
	public final Map<Integer, JSONObject> agreements = new LinkedHashMap<Integer, JSONObject>();
	private final WebOpener mOpener;

	public WebOpenerSteps(StubServer s) {
		mOpener = s.opener;
		mOpener.steps = this;
		s.web.put("/wskh/mobile/main/upload", this::upload);
		s.web.put("/wskh/mobile/main/getOcrInfo", this::ocr);
		s.web.put("/wskh/mobile/query/queryKhqzxx", this::channel);
		s.web.put("/wskh/mobile/query/gawAndShxxhc", this::identityCheck);
		s.web.put("/wskh/mobile/query/queryHtxy", this::agreement);
		try {
			branch(1001, "上海市", "示例证券上海浦东南路营业部", "网上开户");
			branch(1002, "上海市", "示例证券上海淮海中路营业部", "手机开户");
			branch(2001, "江苏省", "示例证券南京中山路营业部", "手机开户");
			register.put("310101199003151230", "刘洋");
			register.put("310115199207082343", "黄敏");
			register.put("320102198811203450", "林涛");
			agreements.put(31, new JSONObject().put("XYBT", "个人数字证书申请责任书").put("XYNR", "<p>申请人应妥善保管数字证书及其密码。</p>"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void branch(int id, String province, String name, String channel) throws Exception {
		branches.put(id, new JSONObject().put("ID", id).put("NAME", name).put("PROVINCEMC", province).put("KHQZMC", channel));
	}

	private static String p(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	/** Adds the parameters of the steps after yxcj to a gotoStep reply. */
	void stepParams(String step, WebOpener.Applicant a, JSONObject o) throws Exception {
		if ("jbzl".equals(step)) {
			JSONArray xy = new JSONArray();
			for (Map.Entry<Integer, JSONObject> e : agreements.entrySet()) xy.put(new JSONObject().put("ID", "" + e.getKey()).put("XYBT", e.getValue().get("XYBT")));
			JSONArray yyb = new JSONArray();
			for (JSONObject b : branches.values()) {
				JSONObject r = new JSONObject(b.toString());
				r.remove("KHQZMC");
				yyb.put(r);
			}
			o.put("szzrsArr", xy).put("zydm", codes("专业技术人员", "企业管理人员", "其他"))
					.put("xldm", codes("博士", "硕士", "本科", "大专", "其他")).put("yybJson", new JSONObject().put("total", yyb.length()).put("records", yyb));
		} else if ("gdzh".equals(step)) {
			JSONObject jbzl = a.steps.get("jbzl");
			JSONArray held = jbzl == null ? null : holderAccounts.get(jbzl.optString("ZJBH"));
			JSONObject zdzh = new JSONObject();
			for (String jys : new String[] {"SH", "SZ"}) {
				JSONArray r = new JSONArray();
				for (int i = 0; held != null && i < held.length(); i++) {
					if (jys.equals(held.getJSONObject(i).getString("JYS"))) r.put(held.getJSONObject(i));
				}
				zdzh.put(jys + "_A", new JSONObject().put("total", r.length()).put("records", r));
			}
			// rights: 1 ordinary trading (always), 2 ChiNext; the fund rows offer ordinary trading only
			JSONObject show = new JSONObject();
			for (String tag : new String[] {"SH", "SZ", "HJ", "SJ"}) {
				boolean stock = tag.equals("SH") || tag.equals("SZ");
				show.put("ENGDJYQX_" + tag, stock ? new JSONArray().put("1").put("2") : new JSONArray().put("1")).put("GDJYQX_" + tag, new JSONArray().put("1"));
			}
			o.put("zdzhJson", zdzh).put("showMap", show).put("gdjyqxJson", new JSONArray().put(new JSONObject().put("IBM", "1").put("NOTE", "普通交易"))
					.put(new JSONObject().put("IBM", "2").put("NOTE", "创业板")));
		}
	}

	private static JSONObject codes(String... notes) throws Exception {
		JSONArray r = new JSONArray();
		for (int i = 0; i < notes.length; i++) r.put(new JSONObject().put("ID", i + 1).put("IBM", i + 1).put("NOTE", notes[i]));
		return new JSONObject().put("total", r.length()).put("records", r);
	}

	/** One ID photo (yxlx, yxlxmc, sj, file): it must be a JPEG; a new one replaces that side. */
	Object upload(HttpExchange ex, Map<String, String> p) throws Exception {
		String sj = p(p, "sj");
		if (!mOpener.applicants.containsKey(sj)) return WebOpener.reply(false, "请先登录", new JSONObject());
		byte[] file = (byte[]) ex.getAttribute("file");
		BufferedImage img = file == null ? null : ImageIO.read(new ByteArrayInputStream(file));
		if (img == null || file[0] != (byte) 0xff || file[1] != (byte) 0xd8) return WebOpener.reply(false, p(p, "yxlxmc") + "不是有效的JPEG照片，请重新上传", new JSONObject());
		if (!images.containsKey(sj)) images.put(sj, new HashMap<Integer, Image>());
		images.get(sj).put(Integer.valueOf(p(p, "yxlx")), new Image(p(p, "file"), img.getWidth(), img.getHeight(), file));
		return WebOpener.reply(true, p(p, "yxlxmc") + "上传成功", new JSONObject());
	}

	/** The card read from the phone's photos: both sides must be there. */
	Object ocr(HttpExchange ex, Map<String, String> p) throws Exception {
		Map<Integer, Image> im = images.get(p(p, "sj"));
		if (im == null || !im.containsKey(275) || !im.containsKey(276)) return WebOpener.reply(false, "请先上传身份证正反面照片", new JSONObject());
		JSONObject card = cards.get(p(p, "sj"));
		if (card == null) return WebOpener.reply(false, "未能识别身份证信息，请手工填写", new JSONObject());
		JSONObject o = new JSONObject(card.toString());
		JSONArray yx = new JSONArray();
		for (Map.Entry<Integer, Image> e : im.entrySet()) yx.put(new JSONObject().put("YXLX", e.getKey()).put("FILEPATH", e.getValue().name));
		return WebOpener.reply(true, "", o.put("YXSTR", yx));
	}

	Object channel(HttpExchange ex, Map<String, String> p) throws Exception {
		JSONObject b = p(p, "yyb").matches("\\d+") ? branches.get(Integer.valueOf(p(p, "yyb"))) : null;
		if (b == null) return WebOpener.reply(false, "营业部不存在", new JSONObject());
		return WebOpener.reply(true, "", new JSONObject().put("KHQZMC", b.get("KHQZMC")));
	}

	/** Name and ID number must match the register, and the branch must exist. */
	Object identityCheck(HttpExchange ex, Map<String, String> p) throws Exception {
		if (!mOpener.applicants.containsKey(p(p, "sj"))) return WebOpener.reply(false, "请先登录", new JSONObject());
		String name = register.get(p(p, "zjbh").toUpperCase());
		if (name == null) return WebOpener.reply(false, "公安网核查不通过：查无此身份证号码", new JSONObject());
		if (!name.equals(p(p, "khxm"))) return WebOpener.reply(false, "公安网核查不通过：姓名与身份证号码不符", new JSONObject());
		if (!p(p, "yyb").matches("\\d+") || !branches.containsKey(Integer.valueOf(p(p, "yyb")))) return WebOpener.reply(false, "营业部不存在", new JSONObject());
		return WebOpener.reply(true, "核查通过", new JSONObject());
	}

	Object agreement(HttpExchange ex, Map<String, String> p) throws Exception {
		JSONObject x = p(p, "id").matches("\\d+") ? agreements.get(Integer.valueOf(p(p, "id"))) : null;
		if (x == null) return WebOpener.reply(false, "协议不存在", new JSONObject());
		return WebOpener.reply(true, "", new JSONObject(x.toString()).put("ID", p(p, "id")).put("XYLX", "1").put("XYBB", "1.0").put("XYZT", "1"));
	}

	/** Reads a multipart/form-data body: text fields into params, a file's name into params and its bytes into the exchange's attribute of that name. */
	static void multipart(HttpExchange ex, String contentType, byte[] in, Map<String, String> params) {
		String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		String body = new String(in, LATIN1);
		for (int at = body.indexOf(boundary); at >= 0;) {
			int start = at + boundary.length() + 2, next = body.indexOf(boundary, start);
			if (next < 0 || body.startsWith("--", at + boundary.length())) break;
			int head = body.indexOf("\r\n\r\n", start);
			String headers = body.substring(start, head);
			String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			byte[] value = body.substring(head + 4, next - 2).getBytes(LATIN1);
			if (headers.contains("filename=\"")) {
				params.put(name, headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
				ex.setAttribute(name, value);
			} else {
				params.put(name, new String(value, StubServer.UTF8));
			}
			at = next;
		}
	}
}
