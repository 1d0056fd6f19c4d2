// Part of the stand-in broker server: one client's money and holdings, shared by the trade, fund
// and pledge handler groups so that every reply reads the same state.
package stub.server;

import java.util.LinkedHashMap;
import java.util.Map;

public class Book {
	/** Cash available in the main fund account (CNY). */
	public double cash = 200000.00;
	/** Cash frozen by open orders. */
	public double frozen = 0;
	/** Shares held per goods id (market * 1000000 + code), including those open sell orders hold (TradeStocks.enableShares). */
	public final Map<Integer, Long> shares = new LinkedHashMap<Integer, Long>();
	/** Average cost per goods id. */
	public final Map<Integer, Double> cost = new LinkedHashMap<Integer, Double>();
}
