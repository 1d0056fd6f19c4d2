// Stand-in for the broker's quote server (DataModule.HTTP_QUOTE): QuoteHead + GBK JSON requests,
// answered with type = request + 1 from the in-memory Market.
package stub.server;

import cn.branovel.http.quote.data.QuoteHead;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Quote {
	public interface Handler {
		JSONObject handle(Req r) throws Exception;
	}

	public static class Req {
		public int type;
		public JSONObject json;
		public List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

		public String get(String key) {
			String v = rows.isEmpty() ? null : rows.get(0).get(key);
			return v == null ? "" : v;
		}

		public int getInt(String key, int def) {
			try {
				return Integer.parseInt(get(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	static final String[] FIVE = {"PS1", "PS2", "PS3", "PS4", "PS5", "VS1", "VS2", "VS3", "VS4", "VS5", "PB1", "PB2", "PB3", "PB4",
			"PB5", "VB1", "VB2", "VB3", "VB4", "VB5"};

	public final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();
	final Market market;

	public Quote(Market market) {
		this.market = market;
		handlers.put(9800, this::five);
		handlers.put(9801, this::five);
		handlers.put(9810, this::kline);
		handlers.put(9811, this::index);
		handlers.put(9830, this::minutes);
		handlers.put(9840, this::ticks);
		handlers.put(9850, this::grid);
		handlers.put(9861, this::stockList);
		handlers.put(9870, this::objects);
		handlers.put(10001, this::prepublish);
		handlers.put(10002, this::subscribe);
		handlers.put(10003, this::ballotRates);
		handlers.put(10004, this::published);
		// more handler groups: one line each
	}

	synchronized byte[] handle(byte[] frame) throws Exception {
		QuoteHead head = new QuoteHead((short) 0);
		head.read(frame, 0, head.getHeadLength());
		Req r = new Req();
		r.type = head.getDataType() & 0xffff;
		int len = Math.max(0, Math.min(head.getBodyLength(), frame.length - head.getHeadLength()));
		JSONObject out;
		try {
			try {
				r.json = new JSONObject(new String(frame, head.getHeadLength(), len, Trade.GBK));
				JSONArray h = r.json.getJSONArray("head");
				JSONArray data = r.json.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					JSONArray row = data.getJSONArray(i);
					Map<String, String> m = new HashMap<String, String>();
					for (int j = 0; j < h.length() && j < row.length(); j++) {
						m.put(h.getString(j), row.isNull(j) ? "" : row.getString(j));
					}
					r.rows.add(m);
				}
			} catch (Exception e) {
				throw new Trade.Refuse(1005, "请求数据格式错误");
			}
			Handler h = handlers.get(r.type);
			if (h == null) throw new Trade.Refuse(1000, "不支持的请求:" + r.type);
			out = h.handle(r);
		} catch (Trade.Refuse e) {
			out = Trade.table(reply(r, e.code, e.getMessage()), new String[0], new ArrayList<Object[]>());
		}
		byte[] body = out.toString().getBytes(Trade.GBK);
		QuoteHead rh = new QuoteHead((short) (r.type + 1));
		rh.setBodyLength(body.length);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		rh.write(new DataOutputStream(bo));
		bo.write(body, 0, body.length);
		return bo.toByteArray();
	}

	JSONObject reply(Req r, int code, String msg) throws Exception {
		JSONObject o = new JSONObject();
		o.put("code", String.valueOf(code));
		o.put("msg", msg);
		o.put("funcid", r.json != null ? r.json.optString("funcid", "" + r.type) : "" + r.type);
		o.put("IO", market.clock()[2] == 1 ? "1" : "0");
		return o;
	}

	private Market.Sec sec(String codes) throws Trade.Refuse {
		Market.Sec s = market.find(codes);
		if (s == null) throw new Trade.Refuse(1, "证券代码不存在:" + codes);
		return s;
	}

	private static String ratio(Market.Sec s) {
		return s.kind == Market.INDEX ? "--" : Market.fmt(s.rt, 2);
	}

	private static String zf(Market.Snap n) {
		return Market.fmt((n.c - n.lc) / n.lc * 100, 2);
	}

	// ---- 9800 / 9801 five-level quote

	JSONObject five(Req r) throws Exception {
		boolean withMarket = r.type == 9801;
		List<String> head = new ArrayList<String>();
		if (withMarket) head.add("M");
		Collections.addAll(head, "T", "NM", "NC", "C", "O", "H", "L", "V", "A", "ZT", "DT", "VV", "LC", "ZD", "ZF");
		if (!withMarket) Collections.addAll(head, "WP", "NP");
		Collections.addAll(head, FIVE);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, String> q : r.rows) {
			Market.Sec s = sec(q.get("Codes"));
			Market.Snap n = market.snap(s);
			int d = s.dec;
			List<Object> row = new ArrayList<Object>();
			if (withMarket) row.add(s.market);
			Collections.addAll(row, Market.minuteLabel(n.minute) + "00", s.name, s.id, Market.fmt(n.c, d), Market.fmt(n.o, d),
					Market.fmt(n.h, d), Market.fmt(n.l, d), n.v, Math.round(n.a), Market.fmt(market.limitUp(n), d),
					Market.fmt(market.limitDown(n), d), Math.round(n.lastVol), Market.fmt(n.lc, d), Market.fmt(n.c - n.lc, d), zf(n));
			if (!withMarket) Collections.addAll(row, Math.round(n.wp), n.v - Math.round(n.wp));
			for (int i = 0; i < 5; i++) row.add(Market.fmt(n.ask[i], d));
			for (int i = 0; i < 5; i++) row.add(n.askVol[i]);
			for (int i = 0; i < 5; i++) row.add(Market.fmt(n.bid[i], d));
			for (int i = 0; i < 5; i++) row.add(n.bidVol[i]);
			rows.add(row.toArray());
		}
		if (rows.isEmpty()) throw new Trade.Refuse(1, "缺少证券代码");
		return Trade.table(reply(r, 0, ""), head.toArray(new String[0]), rows);
	}

	// ---- 9850 watch-list grid

	JSONObject grid(Req r) throws Exception {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, String> q : r.rows) {
			Market.Sec s = market.find(q.get("Codes"));
			if (s == null) continue;
			Market.Snap n = market.snap(s);
			rows.add(new Object[] {Market.minuteLabel(n.minute) + "00", s.name, s.id, Market.fmt(n.c, s.dec), Math.round(n.a), zf(n),
					Market.fmt(n.c - n.lc, s.dec), ratio(s)});
		}
		return Trade.table(reply(r, 0, ""), new String[] {"T", "NM", "NC", "C", "A", "ZF", "ZD", "RT"}, rows);
	}

	// ---- 9810 K-line and 9811 its indicators

	private List<double[]> bars(Req r, int extra) throws Exception {
		Market.Sec s = sec(r.get("Codes"));
		int period = r.getInt("period", 0);
		if (period < 0 || period > 2) throw new Trade.Refuse(1, "不支持的周期:" + r.get("period"));
		int num = Math.max(1, Math.min(r.getInt("num", 200), 500));
		return market.bars(s, period, num + extra);
	}

	private static double ma(List<double[]> b, int i, int n) {
		double sum = 0;
		int c = 0;
		for (int j = Math.max(0, i - n + 1); j <= i; j++, c++) sum += b.get(j)[3];
		return sum / c;
	}

	JSONObject kline(Req r) throws Exception {
		int num = Math.max(1, Math.min(r.getInt("num", 200), 500));
		List<double[]> b = bars(r, 19);
		int d = sec(r.get("Codes")).dec;
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int i = Math.max(0, b.size() - num); i < b.size(); i++) {
			double[] x = b.get(i);
			rows.add(new Object[] {Market.fmt(x[0], d), Market.fmt(x[3], d), Market.fmt(x[1], d), Market.fmt(x[2], d), (long) x[4],
					Math.round(x[5]), Market.date((long) x[6]), Market.fmt(ma(b, i, 5), d), Market.fmt(ma(b, i, 10), d),
					Market.fmt(ma(b, i, 20), d)});
		}
		return Trade.table(reply(r, 0, ""), new String[] {"O", "C", "H", "L", "V", "A", "T", "MA5", "MA10", "MA20"}, rows);
	}

	/** type 0 MACD (MACD, DEA, DIF), 1 KDJ (K, D, J), 2 CCI, 3 ARBR (AR, BR), 4 BOLL (MID, UPPER, LOWER). */
	JSONObject index(Req r) throws Exception {
		int type = r.getInt("type", -1);
		if (type < 0 || type > 4) throw new Trade.Refuse(1, "不支持的指标:" + r.get("type"));
		int num = Math.max(1, Math.min(r.getInt("num", 200), 500));
		List<double[]> b = bars(r, 100);
		int n = b.size();
		double[][] v = new double[n][3];
		double e12 = 0, e26 = 0, dea = 0, k = 50, dd = 50;
		for (int i = 0; i < n; i++) {
			double[] x = b.get(i);
			double c = x[3];
			if (type == 0) {
				e12 = i == 0 ? c : e12 + (c - e12) * 2 / 13;
				e26 = i == 0 ? c : e26 + (c - e26) * 2 / 27;
				double dif = e12 - e26;
				dea = i == 0 ? dif : dea + (dif - dea) * 2 / 10;
				v[i] = new double[] {2 * (dif - dea), dea, dif};
			} else if (type == 1) {
				double hh = x[1], ll = x[2];
				for (int j = Math.max(0, i - 8); j <= i; j++) {
					hh = Math.max(hh, b.get(j)[1]);
					ll = Math.min(ll, b.get(j)[2]);
				}
				double rsv = hh == ll ? 50 : (c - ll) / (hh - ll) * 100;
				k = k * 2 / 3 + rsv / 3;
				dd = dd * 2 / 3 + k / 3;
				v[i] = new double[] {k, dd, 3 * k - 2 * dd};
			} else if (type == 2) {
				int from = Math.max(0, i - 13);
				double sum = 0;
				for (int j = from; j <= i; j++) sum += tp(b.get(j));
				double mean = sum / (i - from + 1), md = 0;
				for (int j = from; j <= i; j++) md += Math.abs(tp(b.get(j)) - mean);
				md /= i - from + 1;
				v[i][0] = md == 0 ? 0 : (tp(x) - mean) / (0.015 * md);
			} else if (type == 3) {
				double hu = 0, ld = 0, br1 = 0, br2 = 0;
				for (int j = Math.max(1, i - 25); j <= i; j++) {
					double[] y = b.get(j);
					double pc = b.get(j - 1)[3];
					hu += y[1] - y[0];
					ld += y[0] - y[2];
					br1 += Math.max(0, y[1] - pc);
					br2 += Math.max(0, pc - y[2]);
				}
				v[i][0] = ld == 0 ? 100 : hu / ld * 100;
				v[i][1] = br2 == 0 ? 100 : br1 / br2 * 100;
			} else {
				double mid = ma(b, i, 20), var = 0;
				int from = Math.max(0, i - 19);
				for (int j = from; j <= i; j++) var += Math.pow(b.get(j)[3] - mid, 2);
				double sd = Math.sqrt(var / (i - from + 1));
				v[i] = new double[] {mid, mid + 2 * sd, mid - 2 * sd};
			}
		}
		int lines = type == 2 ? 1 : type == 3 ? 2 : 3;
		String[] head = new String[lines + 1];
		for (int i = 0; i < lines; i++) head[i] = "ID" + i;
		head[lines] = "T";
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int i = Math.max(0, n - num); i < n; i++) {
			Object[] row = new Object[lines + 1];
			for (int j = 0; j < lines; j++) row[j] = Market.fmt(v[i][j], 2);
			row[lines] = Market.date((long) b.get(i)[6]);
			rows.add(row);
		}
		JSONObject o = reply(r, 0, "");
		o.put("type", String.valueOf(type));
		return Trade.table(o, head, rows);
	}

	private static double tp(double[] x) {
		return (x[1] + x[2] + x[3]) / 3;
	}

	// ---- 9830 minute line and 9840 ticks

	JSONObject minutes(Req r) throws Exception {
		Market.Sec s = sec(r.get("Codes"));
		long[] c = market.clock();
		int last = (int) c[1];
		int start = Math.max(0, r.getInt("start", 0));
		int end = Math.min(r.getInt("end", Market.MINUTES - 1), last);
		double vol = 0, amt = 0, sum = 0;
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int k = 0; k <= end; k++) {
			double p = market.price(s, c[0], k);
			long v = market.volume(s, c[0], k);
			double a = market.amount(s, c[0], k);
			vol += v;
			amt += a;
			sum += p;
			double ap = s.kind == Market.INDEX ? sum / (k + 1) : amt / vol / 100;
			if (k >= start) rows.add(new Object[] {Market.fmt(p, s.dec), Market.fmt(ap, s.dec), Market.minuteLabel(k), v, Math.round(a)});
		}
		JSONObject o = reply(r, 0, "");
		o.put("LC", Market.fmt(market.lastClose(s, c[0]), s.dec));
		o.put("sum", String.valueOf(last + 1));
		o.put("start", String.valueOf(start));
		return Trade.table(o, new String[] {"C", "AP", "T", "V", "A"}, rows);
	}

	/** Three ticks a minute (:00, :20, :40); index 0 is the latest. */
	JSONObject ticks(Req r) throws Exception {
		Market.Sec s = sec(r.get("Codes"));
		long[] c = market.clock();
		int from = Math.max(0, r.getInt("from", 0));
		int to = Math.min(r.getInt("to", 15), 300);
		int total = ((int) c[1] + 1) * 3;
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int j = from; j <= to && j < total; j++) {
			int t = total - 1 - j;
			double p = tickPrice(s, c[0], t);
			double prev = t == 0 ? market.lastClose(s, c[0]) : tickPrice(s, c[0], t - 1);
			String time = Market.minuteLabel(t / 3) + String.format("%02d", t % 3 * 20);
			rows.add(new Object[] {time, market.volume(s, c[0], t / 3) / 3, Market.fmt(p, s.dec), p >= prev ? "B" : "S"});
		}
		JSONObject o = reply(r, 0, "");
		o.put("NC", s.goodsId());
		return Trade.table(o, new String[] {"T", "V", "C", "PT"}, rows);
	}

	private double tickPrice(Market.Sec s, long day, int t) {
		int k = t / 3;
		double p = market.price(s, day, k);
		double prev = k == 0 ? market.lastClose(s, day) : market.price(s, day, k - 1);
		return Market.round(prev + (p - prev) * (t % 3 + 1) / 3, s.dec);
	}

	// ---- 9861 the code list (listed after the given yyyyMMdd date, all when empty)

	JSONObject stockList(Req r) throws Exception {
		long after = Long.MIN_VALUE;
		String date = r.get("date");
		if (date.matches("\\d{8}")) after = java.time.LocalDate.parse(date, Market.DAY).toEpochDay();
		JSONArray data = new JSONArray();
		for (Market.Sec s : market.secs) {
			if (!market.listed(s) || after != Long.MIN_VALUE && s.listDay <= after) continue;
			data.put(new JSONArray().put(s.goodsId()).put(s.code).put(s.name).put(Pinyin.initials(s.name)));
		}
		JSONObject o = reply(r, 0, "");
		o.put("head", new JSONArray().put("NC").put("SC").put("NM").put("PY"));
		o.put("data", data);
		return o;
	}

	// ---- 9870 pledge objects: class filter, sort and page

	JSONObject objects(Req r) throws Exception {
		final int cls = r.getInt("sortclass", 0);
		final String type = r.get("type");
		final int orient = r.getInt("orient", 1);
		final Map<Market.Sec, Market.Snap> snaps = new HashMap<Market.Sec, Market.Snap>();
		List<Market.Sec> list = new ArrayList<Market.Sec>();
		for (Market.Sec s : market.secs) {
			boolean in = s.cls == cls || (cls == 0 && (s.cls == 1 || s.cls == 2));
			if (s.kind == Market.INDEX || s.rt <= 0 || !in || !market.listed(s)) continue;
			list.add(s);
			snaps.put(s, market.snap(s));
		}
		Collections.sort(list, new Comparator<Market.Sec>() {
			public int compare(Market.Sec a, Market.Sec b) {
				Market.Snap x = snaps.get(a), y = snaps.get(b);
				double va = "4".equals(type) ? x.c : "-140".equals(type) ? (x.c - x.lc) / x.lc : a.rt;
				double vb = "4".equals(type) ? y.c : "-140".equals(type) ? (y.c - y.lc) / y.lc : b.rt;
				int c = Double.compare(va, vb);
				return (orient == 1 ? -c : c) != 0 ? (orient == 1 ? -c : c) : a.id - b.id;
			}
		});
		int from = Math.max(0, r.getInt("from", 0));
		int to = Math.min(r.getInt("to", from + 20), list.size());
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int i = from; i < to; i++) {
			Market.Sec s = list.get(i);
			Market.Snap n = snaps.get(s);
			rows.add(new Object[] {s.name, s.id, Market.fmt(n.c, s.dec), Math.round(n.a), zf(n), ratio(s)});
		}
		JSONObject o = reply(r, 0, "");
		o.put("sum", String.valueOf(list.size()));
		return Trade.table(o, new String[] {"NM", "NC", "C", "A", "ZF", "RT"}, rows);
	}

	// ---- new issues: 10001 coming, 10002 subscribable today, 10003 ballot rates, 10004 listed

	JSONObject prepublish(Req r) throws Exception {
		return ipoList(r, false);
	}

	JSONObject subscribe(Req r) throws Exception {
		return ipoList(r, true);
	}

	private JSONObject ipoList(Req r, boolean today) throws Exception {
		long d = market.today();
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Market.Ipo p : market.ipos) {
			if (today ? p.subDay != d : p.subDay <= d) continue;
			Object[] row = {p.sec.name, p.sec.id, Market.fmt(p.price, 2), p.subId(), Market.dateEn(p.subDay), p.limit};
			rows.add(today ? row : java.util.Arrays.copyOf(row, 5));
		}
		String[] head = today ? new String[] {"NM", "NC", "C", "CC", "T", "LMT"} : new String[] {"NM", "NC", "C", "CC", "T"};
		return Trade.table(reply(r, 0, ""), head, rows);
	}

	JSONObject ballotRates(Req r) throws Exception {
		long d = market.today();
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, String> q : r.rows) {
			String cc = q.get("Codes");
			for (Market.Ipo p : market.ipos) {
				String m = "" + p.sec.market;
				if (!cc.equals(m + p.sec.code) && !cc.equals(m + p.subCode) || p.subDay + 2 > d) continue;
				int seed = Integer.parseInt(p.sec.code) % 9973;
				String rate = Market.fmt(0.2 + seed % 61 / 100.0, 4);
				int[] tl = p.tails();
				String cnt = "末四位数:" + String.format("%04d", tl[0]) + "," + String.format("%04d", tl[1]) + ";末五位数:"
						+ String.format("%05d", tl[2]);
				rows.add(new Object[] {p.sec.name, p.sec.id, Market.dateEn(p.subDay + 2), rate, cc, cnt});
			}
		}
		return Trade.table(reply(r, 0, ""), new String[] {"NM", "NC", "T", "RT", "CC", "CNT"}, rows);
	}

	JSONObject published(Req r) throws Exception {
		List<Market.Ipo> list = new ArrayList<Market.Ipo>();
		for (Market.Ipo p : market.ipos) {
			if (market.listed(p.sec)) list.add(p);
		}
		int from = Math.max(0, r.getInt("from", 0));
		int to = Math.min(r.getInt("to", from + 20), list.size());
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int i = from; i < to; i++) {
			Market.Sec s = list.get(i).sec;
			Market.Snap n = market.snap(s);
			rows.add(new Object[] {s.name, s.id, Market.fmt(n.c, s.dec), Math.round(n.a), zf(n)});
		}
		JSONObject o = reply(r, 0, "");
		o.put("sum", String.valueOf(list.size()));
		return Trade.table(o, new String[] {"NM", "NC", "C", "A", "ZF"}, rows);
	}
}
