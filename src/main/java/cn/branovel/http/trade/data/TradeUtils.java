/*
 * Market codes and goods-ID helpers: IsSZ is true only for "1" and "3", and getGoodsIdByMarket
 * prefixes "1" for those markets, so market "3" with "000001" gives "1000001".
 */
package cn.branovel.http.trade.data;

public class TradeUtils 
{
	public static final String				LEFT_SZA = "1";

	public static final String				LEFT_SBA = "5";
	
	public static final String				LEFT_SHA = "0";
	
	public static final String				LEFT_SHB = "2";
	
	public static final String				LEFT_SZB = "3";
	
	public static final String				LEFT_SBB = "7";
	
	public static final String				LEFT_ZJZH = "4";
	
	public static boolean IsSZ( String strLeft )
	{
		return LEFT_SZA.equals( strLeft ) || LEFT_SZB.equals( strLeft );
	}
	
	public static String getGoodsIdByMarket( String market, String goodsId )
	{
		return IsSZ( market ) ? "1" + goodsId : goodsId;
	}
}
