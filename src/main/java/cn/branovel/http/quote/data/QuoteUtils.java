package cn.branovel.http.quote.data;

import cn.branovel.data.Goods;

/**
 * Goods id = market * 1000000 + code; market 0 is Shanghai, 1 is Shenzhen.
 */
public class QuoteUtils
{
	public static final int	MARKET_BASE = 1000000;

	public static String getStockCodeByGoodsId(String goodsId)
	{
		return Goods.getGoodsCodeByGoodsId(Integer.parseInt(goodsId));
	}

	public static String getMarketByGoodsId(String goodsId)
	{
		// Integer division, e.g. "1000001" gives "1". A non-numeric id throws
		// NumberFormatException.
		return String.valueOf(Integer.parseInt(goodsId) / MARKET_BASE);
	}

	/**
	 * 指数: Shanghai 000xxx, Shenzhen 399xxx.
	 */
	public static boolean IsZS(int goodsId)
	{
		int market = goodsId / MARKET_BASE;
		int code = goodsId % MARKET_BASE;
		// E.g. 1399001: market 1, code 399001, and 399001 / 1000 = 399, so the result is true.
		return (market == 0 && code < 1000) || (market == 1 && code / 1000 == 399);
	}
}
