// Stand-in for the broker's servers that the app names by literal addresses (DataModule.HTTP_JR,
// HTTP_WEB and the URLs built on it, HTTP_TRADE, HTTP_QUOTE, the Config.xml and upgrade download):
// one local HTTP server. Trade and quote frames go to Trade and Quote; the web endpoints are here.
package stub.server;

import cn.branovel.data.DataModule;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class StubServer {
	static final Charset UTF8 = Charset.forName("UTF-8");

	public interface Web {
		/** Returns String (text), byte[] or a Reply. */
		Object handle(HttpExchange ex, Map<String, String> params) throws Exception;
	}

	public static class Reply {
		final String type;
		final byte[] body;

		Reply(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	public final Market market = new Market();
	public final Trade trade = new Trade(market);
	public final Quote quote = new Quote(market);
	/** Web endpoints by path. */
	public final Map<String, Web> web = new HashMap<String, Web>();
	/** The account opener's /wskh state. */
	public WebOpener opener;

	/** The version code Config.xml offers (the app is 19), its note, and the versions forced to upgrade. */
	public volatile int version = 19;
	public volatile String upgradeMsg = "新版本修复了已知问题";
	public final List<String> forcedVersions = new ArrayList<String>();
	/** Watch lists (goods ids) by phone number. */
	public final Map<String, List<Integer>> watchLists = new HashMap<String, List<Integer>>();
	/** SMS codes sent, by phone number. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	/** Captcha digits by session (JSESSIONID cookie, else the imei field). */
	public final Map<String, String> captchas = new HashMap<String, String>();
	private volatile String mLastCaptcha;
	private final Random mRandom = new Random();
	private int mNextSession = 1;
	private HttpServer mServer;

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 0));
		System.out.println(s.baseUrl());
	}

	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer();
		s.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.mServer.createContext("/", s::serve);
		// a slow or dropped connection must not hold up the others; the handlers run one at a time
		s.mServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		s.mServer.start();
		return s;
	}

	public void stop() {
		mServer.stop(0);
	}

	/** e.g. http://127.0.0.1:8099 (no trailing slash). */
	public String baseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	/** Points the app's server addresses at a stand-in server's base URL. */
	public static void pointApp(String base) {
		String b = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
		DataModule.HTTP_JR = b + "/app/";
		DataModule.HTTP_KH = b;
		DataModule.HTTP_WWW = b;
		DataModule.HTTP_WEB = b + "/";
		DataModule.HTTP_TRADE = b + "/trade";
		DataModule.HTTP_QUOTE = b + "/quote";
		DataModule.HTTP_DOWNLOAD_CONFIG = configUrl(b);
		DataModule.ResetWebUrls();
	}

	/** The Config.xml address on this server. */
	public static String configUrl(String base) {
		return (base.endsWith("/") ? base : base + "/") + "Security/Interface/Config.xml";
	}

	public String lastCaptcha() {
		return mLastCaptcha;
	}

	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	{
		web.put("/Security/Interface/Config.xml", this::config);
		web.put("/download/shzq.apk", this::apk);
		web.put("/Handler/StockInterface.ashx", this::watchList);
		web.put("/Security/Interface/Handler.ashx", this::checkPhone);
		web.put("/app/randimage.ha", this::captcha);
		web.put("/app/100001.ha", this::preLogin);
		opener = new WebOpener(this);
		// more web endpoint groups: one line each, e.g. new WebPledge(this);
		new WebVideo(this);
		new WebOpenerMore(this);
		new WebPledge(this);
		TradeStocks.of(trade).web(this);
		new WebMine(this);
		new WebOpenerSteps(this);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] in = readAll(ex.getRequestBody());
			Reply out;
			if ("/trade".equals(path)) {
				synchronized (this) {
					out = new Reply("application/octet-stream", trade.handle(in));
				}
			} else if ("/quote".equals(path)) {
				out = new Reply("application/octet-stream", quote.handle(in));
			} else {
				Web w = web.get(path);
				if (w == null) {
					send(ex, 404, new Reply("text/plain; charset=utf-8", ("no such path: " + path).getBytes(UTF8)));
					return;
				}
				Map<String, String> params = new LinkedHashMap<String, String>();
				form(ex.getRequestURI().getRawQuery(), params);
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.startsWith("multipart/form-data")) WebOpenerSteps.multipart(ex, ct, in, params);
				else form(new String(in, UTF8), params);
				Object o;
				synchronized (this) {
					o = w.handle(ex, params);
				}
				out = o instanceof Reply ? (Reply) o : o instanceof byte[] ? new Reply("application/octet-stream", (byte[]) o)
						: new Reply("text/plain; charset=utf-8", String.valueOf(o).getBytes(UTF8));
			}
			send(ex, 200, out);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, new Reply("text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF8)));
		}
	}

	private static void send(HttpExchange ex, int status, Reply r) throws IOException {
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(status, r.body.length == 0 ? -1 : r.body.length);
		OutputStream os = ex.getResponseBody();
		os.write(r.body);
		os.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		return out.toByteArray();
	}

	static void form(String s, Map<String, String> into) throws IOException {
		if (s == null || s.length() == 0) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return host != null ? "http://" + host : baseUrl();
	}

	// ---- Config.xml: servers, the Android version on offer, SMS channels

	Object config(HttpExchange ex, Map<String, String> p) {
		String b = base(ex);
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<config>\n");
		x.append("<server><lbname>行情主站</lbname><lbip>").append(b).append("/quote</lbip><tradename>交易主站</tradename><tradeip>")
				.append(b).append("/trade</tradeip><infoname>资讯主站</infoname><infoip>").append(b).append("/</infoip></server>\n");
		x.append("<fileinfo name=\"Android\"><version>").append(version).append("</version><msg>").append(upgradeMsg)
				.append("</msg><upgradeurl>").append(b).append("/download/shzq.apk</upgradeurl><ForcedVersion>");
		for (String v : forcedVersions) x.append("<Version>").append(v).append("</Version>");
		x.append("</ForcedVersion></fileinfo>\n");
		x.append("<channel><msg>发送短信开通手机验证</msg><name>中国移动</name><number>10690000001</number></channel>\n");
		x.append("<channel><msg>发送短信开通手机验证</msg><name>中国联通</name><number>10690000002</number></channel>\n");
		x.append("</config>\n");
		return new Reply("text/xml; charset=utf-8", x.toString().getBytes(UTF8));
	}

	/** The upgrade package: bytes derived from the offered version. */
	Object apk(HttpExchange ex, Map<String, String> p) {
		byte[] b = new byte[64 * 1024];
		new Random(version).nextBytes(b);
		b[0] = 'P';
		b[1] = 'K';
		return new Reply("application/vnd.android.package-archive", b);
	}

	// ---- watch list: SID = op|phone|arg; 0 download, 1 add (ids, put first; a list holding every current id
	// replaces the order), 2 delete (ids). Answers "0|id1,id2" ("0" when empty), "1" on a bad request.

	Object watchList(HttpExchange ex, Map<String, String> p) {
		String[] f = (p.containsKey("SID") ? p.get("SID") : "").split("\\|");
		if (f.length < 2 || !f[1].matches("\\d{11}") || !f[0].matches("[012]")) return "1";
		List<Integer> list = watchLists.get(f[1]);
		if (list == null) {
			// a new phone starts with the list the app itself starts with: 上证指数, 深成指数, 创业板
			list = new ArrayList<Integer>(java.util.Arrays.asList(1, 1399001, 1399006));
			watchLists.put(f[1], list);
		}
		if (!"0".equals(f[0])) {
			List<Integer> ids = new ArrayList<Integer>();
			for (String s : (f.length > 2 ? f[2] : "").split(",")) {
				if (!s.matches("\\d{1,7}")) return "1";
				ids.add(Integer.valueOf(s));
			}
			if ("2".equals(f[0])) {
				list.removeAll(ids);
			} else if (ids.containsAll(list)) {
				list.clear();
				for (Integer id : ids) {
					if (!list.contains(id)) list.add(id);
				}
			} else {
				// new ids go first, as the app puts an added stock at the top
				for (int i = ids.size() - 1; i >= 0; i--) {
					if (!list.contains(ids.get(i))) list.add(0, ids.get(i));
				}
			}
		}
		StringBuilder s = new StringBuilder("0");
		for (int i = 0; i < list.size(); i++) s.append(i == 0 ? "|" : ",").append(list.get(i));
		return s.toString();
	}

	// ---- phone check: SID = phone,platform sends a code; phone,platform,code verifies it ("0" = ok)

	Object checkPhone(HttpExchange ex, Map<String, String> p) {
		String[] f = (p.containsKey("SID") ? p.get("SID") : "").split(",");
		if (f.length < 2 || !f[0].matches("1\\d{10}")) return "-1";
		if (f.length == 2) {
			smsCodes.put(f[0], String.format("%06d", mRandom.nextInt(1000000)));
			return "0";
		}
		if (f[2].equals(smsCodes.get(f[0]))) {
			smsCodes.remove(f[0]);
			return "0";
		}
		return "1";
	}

	// ---- login pre-check: captcha image per session, then account + password + captcha

	private String session(HttpExchange ex, Map<String, String> p, boolean create) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String c : cookie.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && "JSESSIONID".equals(kv[0])) return kv[1];
			}
		}
		if (!create) return p.containsKey("imei") ? "imei:" + p.get("imei") : null;
		String id = "S" + (mNextSession++) + Long.toHexString(mRandom.nextLong() & 0xffffffffL);
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		return id;
	}

	Object captcha(HttpExchange ex, Map<String, String> p) throws IOException {
		String code = String.format("%04d", mRandom.nextInt(10000));
		captchas.put(session(ex, p, true), code);
		if (p.containsKey("imei")) captchas.put("imei:" + p.get("imei"), code);
		mLastCaptcha = code;
		return new Reply("image/png", png(code));
	}

	Object preLogin(HttpExchange ex, Map<String, String> p) throws Exception {
		JSONObject o = new JSONObject();
		String sid = session(ex, p, false);
		String code = sid == null ? null : captchas.get(sid);
		if (code == null && p.containsKey("imei")) code = captchas.get("imei:" + p.get("imei"));
		captchas.remove(sid);
		captchas.remove("imei:" + p.get("imei"));
		Trade.Client c = trade.find(p.containsKey("no") ? p.get("no") : "");
		if (code == null || !code.equals(p.get("check_code"))) {
			o.put("status", "0").put("msg", "验证码错误");
		} else if (c == null || !c.pwd.equals(p.get("pwd"))) {
			o.put("status", "0").put("msg", "账号或密码错误");
		} else {
			o.put("status", "1").put("khh", c.id).put("msg", "");
		}
		return new Reply("application/json; charset=utf-8", o.toString().getBytes(UTF8));
	}

	/** Draws the digits with a 3x5 pixel font, scaled, on a light noisy background. */
	static byte[] png(String digits) throws IOException {
		String[] font = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
				"111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
		int scale = 4, w = 16 * digits.length() + 8, h = 28;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Random noise = new Random(digits.hashCode());
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) img.setRGB(x, y, noise.nextInt(8) == 0 ? 0xb0b0b0 : 0xf0f0e8);
		}
		for (int i = 0; i < digits.length(); i++) {
			String g = font[digits.charAt(i) - '0'];
			for (int k = 0; k < 15; k++) {
				if (g.charAt(k) != '1') continue;
				for (int dy = 0; dy < scale; dy++) {
					for (int dx = 0; dx < scale; dx++) {
						img.setRGB(6 + i * 16 + k % 3 * scale + dx, 4 + k / 3 * scale + dy, 0x2040a0);
					}
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
