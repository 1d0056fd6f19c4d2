package cn.branovel.http.trade.data;

/**
 * Second half of the GB2312 table (see GB2Uni): entry 0 is index 3382.
 */
public class GB2Uni2
{
	/**
	 * 3381 entries. The last, index 6762, is GB2312 0xF7FE.
	 */
	public static final char[]	gGBToUniTbl = GB2Uni.table(3382, 6763);
}
