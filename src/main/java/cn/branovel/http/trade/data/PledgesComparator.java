/*
 * Sorts maps descending by pledgable_balance parsed as a double, so the largest balance comes
 * first; a missing value makes Double.parseDouble throw NullPointerException.
 */
package cn.branovel.http.trade.data;

import java.util.Comparator;
import java.util.Map;

public class PledgesComparator implements Comparator<Map<String, String>>, TradeInterface
{
	@Override
	public int compare(Map<String, String> map1, Map<String, String> map2) 
	{
		int sortResult = 0;
		
		String strBalance1 = map1.get( "pledgable_balance" );
		
		String strBalance2 = map2.get( "pledgable_balance" );
		
		double df1 = Double.parseDouble( strBalance1 );
		
		double df2 = Double.parseDouble( strBalance2 );
		
		// Reversed signs give descending order, e.g. 500 before 20.
		if( df1 < df2 )
		{
			sortResult = 1;
		}
		else if( df1 > df2 )
		{
			sortResult = -1;
		}
		
		return sortResult;
	}

}
