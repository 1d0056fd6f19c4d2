// Stand-in for the broker's market data source behind the quote server: a small in-memory market
// (three indexes, some stocks, funds and bonds, a few new issues) whose prices follow a fixed rule
// of the trading minute, so every quote, minute line and K-line is computed, never stored.
package stub.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Market {
	public static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	public static final int INDEX = 0, STOCK = 1, FUND = 2, BOND = 3;
	public static final int MINUTES = 240;
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
	static final DateTimeFormatter DAY_EN = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	/** One security. goodsId = market * 1000000 + code. */
	public static class Sec {
		public final int id, market, kind, cls, dec;
		public final String code, name;
		public final double base, rt, phase;
		public final long vol;
		public long listDay = Long.MIN_VALUE;

		Sec(int market, String code, String name, int kind, int cls, double base, double rt, long vol) {
			this.market = market;
			this.code = code;
			this.name = name;
			this.kind = kind;
			this.cls = cls;
			this.base = base;
			this.rt = rt;
			this.vol = vol;
			this.id = market * 1000000 + Integer.parseInt(code);
			this.dec = kind == FUND ? 3 : 2;
			this.phase = (Integer.parseInt(code) % 97) / 15.0;
		}

		public String goodsId() {
			return String.valueOf(id);
		}
	}

	/** A new issue; days are relative to today when seeded. */
	public static class Ipo {
		public final Sec sec;
		public final String subCode;
		public final double price;
		public final long limit;
		public final long subDay;

		Ipo(Sec sec, String subCode, double price, long limit, long subDay) {
			this.sec = sec;
			this.subCode = subCode;
			this.price = price;
			this.limit = limit;
			this.subDay = subDay;
		}

		public int subId() {
			return sec.market * 1000000 + Integer.parseInt(subCode);
		}

		/** The lottery's winning tails: two of four digits, one of five. */
		public int[] tails() {
			int seed = Integer.parseInt(sec.code) % 9973;
			return new int[] {seed * 7 % 10000, seed * 13 % 10000, seed * 31 % 100000};
		}
	}

	/** The state of one security at one trading minute of one day. */
	public static class Snap {
		public Sec sec;
		public long day;
		public int minute;
		public boolean open;
		public double c, lc, o, h, l, a, lastVol, wp;
		public long v;
		public double[] bid = new double[5], ask = new double[5];
		public long[] bidVol = new long[5], askVol = new long[5];
	}

	public final List<Sec> secs = new ArrayList<Sec>();
	public final List<Ipo> ipos = new ArrayList<Ipo>();
	/** Fixed clock for tests (epoch millis); 0 follows the real clock. */
	public volatile long fixedMillis = 0;
	private final Map<Long, double[]> mDayCache = new HashMap<Long, double[]>();

	public Market() {
		add(0, "000001", "上证指数", INDEX, -1, 3000, 0, 900000);
		add(1, "399001", "深成指数", INDEX, -1, 10000, 0, 700000);
		add(1, "399006", "创业板", INDEX, -1, 2000, 0, 300000);
		add(0, "600000", "浦发银行", STOCK, 0, 10.50, 60, 3000);
		add(0, "600036", "招商银行", STOCK, 0, 18.20, 65, 2500);
		add(0, "601398", "工商银行", STOCK, 0, 4.80, 70, 6000);
		add(0, "600999", "招商证券", STOCK, 0, 15.60, 0, 1800);
		add(1, "000001", "平安银行", STOCK, 0, 12.30, 60, 2800);
		add(1, "000002", "万科A", STOCK, 0, 9.80, 55, 2600);
		add(1, "002415", "海康威视", STOCK, 1, 30.50, 50, 1500);
		add(1, "300059", "东方财富", STOCK, 2, 16.40, 45, 4000);
		add(0, "510050", "50ETF", FUND, 5, 2.500, 80, 5000);
		add(1, "159915", "创业板ETF", FUND, 5, 1.800, 75, 4500);
		add(1, "160706", "沪深300LOF", FUND, 6, 1.200, 70, 800);
		add(0, "019507", "15国债07", BOND, 3, 101.20, 90, 300);
		add(1, "112001", "12企业债", BOND, 4, 100.80, 85, 200);
		long today = today();
		ipo(add(0, "603901", "华瑞股份", STOCK, 0, 8.99 * 1.6, 0, 1200), "732901", 8.99, 12000, today - 12);
		ipo(add(1, "300471", "科达新材", STOCK, 2, 15.20 * 1.6, 0, 900), "300471", 15.20, 8000, today - 6);
		ipo(new Sec(0, "603966", "新华电气", STOCK, 0, 12.58, 0, 0), "732966", 12.58, 15000, today);
		ipo(new Sec(1, "300488", "瑞丰智能", STOCK, 2, 21.06, 0, 0), "300488", 21.06, 10000, today);
		ipo(new Sec(0, "603985", "天成股份", STOCK, 0, 9.87, 0, 0), "732985", 9.87, 13000, today + 2);
		ipo(new Sec(1, "002790", "恒信电子", STOCK, 1, 17.35, 0, 0), "002790", 17.35, 9000, today + 3);
	}

	private Sec add(int market, String code, String name, int kind, int cls, double base, double rt, long vol) {
		Sec s = new Sec(market, code, name, kind, cls, base, rt, vol);
		secs.add(s);
		return s;
	}

	private void ipo(Sec s, String subCode, double price, long limit, long subDay) {
		// listed two trading days after the ballot
		s.listDay = subDay + 4;
		ipos.add(new Ipo(s, subCode, price, limit, subDay));
	}

	public Sec byId(int id) {
		for (Sec s : secs) {
			if (s.id == id) return s;
		}
		return null;
	}

	/** Looks a security up by goods id, by market + code, or by a plain code (tradable ones first). */
	public Sec find(String codes) {
		if (codes == null || codes.length() == 0 || !codes.matches("\\d+")) return null;
		if (codes.length() == 7) return byId(Integer.parseInt(codes));
		for (Sec s : secs) {
			if (s.code.equals(codes) && s.kind != INDEX && listed(s)) return s;
		}
		return codes.length() < 7 ? byId(Integer.parseInt(codes)) : null;
	}

	public boolean listed(Sec s) {
		return secs.contains(s) && s.listDay <= today();
	}

	// ---- clock: trading minutes 9:30-11:30 (0..119) and 13:00-15:00 (120..239)

	public ZonedDateTime now() {
		long ms = fixedMillis != 0 ? fixedMillis : System.currentTimeMillis();
		return Instant.ofEpochMilli(ms).atZone(ZONE);
	}

	public long today() {
		return now().toLocalDate().toEpochDay();
	}

	/** {day, minute, open?1:0}: the latest trading minute; before 9:30 the previous day's close. */
	public long[] clock() {
		// Every calendar day counts as a trading day here, weekends and holidays included, so
		// before 9:30 on a Monday the previous close is Sunday's; a real exchange calendar skips
		// days without trading.
		ZonedDateTime t = now();
		long day = t.toLocalDate().toEpochDay();
		int m = t.getHour() * 60 + t.getMinute();
		if (m < 570) return new long[] {day - 1, MINUTES - 1, 0};
		if (m < 690) return new long[] {day, m - 570, 1};
		if (m < 780) return new long[] {day, 119, 0};
		if (m < 900) return new long[] {day, 120 + m - 780, 1};
		return new long[] {day, MINUTES - 1, 0};
	}

	public static String minuteLabel(int k) {
		int m = k < 120 ? 570 + k : 780 + k - 120;
		return String.format(Locale.US, "%02d%02d", m / 60, m % 60);
	}

	public static String date(long day) {
		return LocalDate.ofEpochDay(day).format(DAY);
	}

	public static String dateEn(long day) {
		return LocalDate.ofEpochDay(day).format(DAY_EN);
	}

	// ---- the price rule

	public double price(Sec s, long day, int k) {
		double x = day * MINUTES + k;
		double f = 1 + 0.03 * Math.sin(x / 41.0 + s.phase) + 0.01 * Math.sin(x / 6.0 + 2 * s.phase);
		return round(s.base * f, s.dec);
	}

	public long volume(Sec s, long day, int k) {
		double x = day * MINUTES + k;
		return Math.round(s.vol * (1 + 0.5 * Math.sin(x / 13.0 + 3 * s.phase)));
	}

	/** Amount in yuan of one minute (volume in lots of 100). */
	public double amount(Sec s, long day, int k) {
		double p = s.kind == INDEX ? 12 : price(s, day, k);
		return p * volume(s, day, k) * 100;
	}

	public double lastClose(Sec s, long day) {
		return price(s, day - 1, MINUTES - 1);
	}

	public Snap snap(Sec s) {
		long[] c = clock();
		return snap(s, c[0], (int) c[1], c[2] == 1);
	}

	public Snap snap(Sec s, long day, int k, boolean open) {
		Snap n = new Snap();
		n.sec = s;
		n.day = day;
		n.minute = k;
		n.open = open;
		n.lc = lastClose(s, day);
		n.o = price(s, day, 0);
		n.h = n.o;
		n.l = n.o;
		double prev = n.lc;
		for (int i = 0; i <= k; i++) {
			double p = price(s, day, i);
			long v = volume(s, day, i);
			n.h = Math.max(n.h, p);
			n.l = Math.min(n.l, p);
			n.v += v;
			n.a += amount(s, day, i);
			if (p >= prev) n.wp += v;
			prev = p;
		}
		n.c = price(s, day, k);
		n.lastVol = volume(s, day, k) / 10;
		if (s.kind != INDEX) {
			double tick = s.dec == 3 ? 0.001 : 0.01;
			for (int i = 0; i < 5; i++) {
				n.bid[i] = round(n.c - (i + 1) * tick, s.dec);
				n.ask[i] = round(n.c + (i + 1) * tick, s.dec);
				n.bidVol[i] = 20 + (s.id + k * 7 + i * 13) % 480;
				n.askVol[i] = 20 + (s.id + k * 11 + i * 17) % 480;
			}
		}
		return n;
	}

	public double limitUp(Snap n) {
		return round(n.lc * 1.1, n.sec.dec);
	}

	public double limitDown(Snap n) {
		return round(n.lc * 0.9, n.sec.dec);
	}

	// ---- day, week and month bars: {O, H, L, C, V, A, last day}

	double[] dayBar(Sec s, long day, int lastK) {
		boolean whole = lastK == MINUTES - 1;
		Long key = s.id * 100000L + day;
		if (whole) {
			synchronized (mDayCache) {
				double[] b = mDayCache.get(key);
				if (b != null) return b;
			}
		}
		Snap n = snap(s, day, lastK, false);
		double[] b = {n.o, n.h, n.l, n.c, n.v, n.a, day};
		if (whole) {
			synchronized (mDayCache) {
				mDayCache.put(key, b);
			}
		}
		return b;
	}

	/** The last num bars of a period (0 day, 1 week, 2 month), oldest first. */
	public List<double[]> bars(Sec s, int period, int num) {
		long[] c = clock();
		long last = c[0];
		LocalDate d = LocalDate.ofEpochDay(last);
		long start;
		if (period == 1) {
			start = d.minusWeeks(num - 1).minusDays(d.getDayOfWeek().getValue() - 1).toEpochDay();
		} else if (period == 2) {
			start = d.minusMonths(num - 1).withDayOfMonth(1).toEpochDay();
		} else {
			start = last - num + 1;
		}
		List<double[]> out = new ArrayList<double[]>();
		long group = Long.MIN_VALUE;
		for (long day = Math.max(start, s.listDay); day <= last; day++) {
			double[] b = dayBar(s, day, day == last ? (int) c[1] : MINUTES - 1);
			LocalDate ld = LocalDate.ofEpochDay(day);
			long g = period == 1 ? Math.floorDiv(day + 3, 7) : period == 2 ? ld.getYear() * 12 + ld.getMonthValue() : day;
			if (g != group || out.isEmpty()) {
				out.add(b.clone());
				group = g;
			} else {
				double[] w = out.get(out.size() - 1);
				w[1] = Math.max(w[1], b[1]);
				w[2] = Math.min(w[2], b[2]);
				w[3] = b[3];
				w[4] += b[4];
				w[5] += b[5];
				w[6] = day;
			}
		}
		return out.size() > num ? out.subList(out.size() - num, out.size()) : out;
	}

	public static double round(double v, int dec) {
		double m = Math.pow(10, dec);
		return Math.round(v * m) / m;
	}

	public static String fmt(double v, int dec) {
		return String.format(Locale.US, "%." + dec + "f", v);
	}
}
