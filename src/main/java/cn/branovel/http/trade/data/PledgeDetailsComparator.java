/*
 * Sorts maps ascending by est_repur_date parsed as an int; a missing or non-numeric value makes
 * Integer.parseInt throw NumberFormatException out of compare.
 */
package cn.branovel.http.trade.data;

import java.util.Comparator;
import java.util.Map;

public class PledgeDetailsComparator implements Comparator<Map<String, String>>, TradeInterface 
{
	@Override
	public int compare(Map<String, String> map1, Map<String, String> map2) 
	{
		int sortResult = 0;
		
		String strTime1 = map1.get( "est_repur_date" );
		
		String strTime2 = map2.get( "est_repur_date" );
		
		int t1 = Integer.parseInt( strTime1 );
		
		int t2 = Integer.parseInt( strTime2 );
		
		if( t1 > t2 )
		{
			sortResult = 1;
		}
		else if( t1 < t2 )
		{
			sortResult = -1;
		}
		
		return sortResult;
	}

}
