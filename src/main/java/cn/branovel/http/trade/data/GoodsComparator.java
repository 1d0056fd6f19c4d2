/*
 * Orders Goods for a list sort by a field picked by the sort type: 4 price, 1 getZDF, 2 getZD, 3
 * amount and 5 ratio, with each positive code ascending and its negative descending. Any other
 * code reports all goods as equal. Values are compared as floats, "--" entries are placed by
 * compareDash, amounts are ranked by their unit suffix before their number, and equal ratios fall
 * back to getZDF in the same direction.
 */
package cn.branovel.http.trade.data;

import cn.branovel.data.Goods;

import java.util.Comparator;

public class GoodsComparator  implements Comparator<Goods>, TradeInterface 
{
	private int mSortType = 4;
	 
	public GoodsComparator( int sortType )
	{
		mSortType = sortType;
	}
	@Override
	public int compare(Goods lhs, Goods rhs) 
	{
		// Starts at -1; equal values compare as 0, and a "--" value ranks below any number in
		// the ascending order.
		int result = -1;
		
		// Each branch reads the same getter from both goods; a null value there makes equals throw
		// NullPointerException out of compare.
		if( mSortType == 4 )
		{
			String leftPrice = lhs.getPrice();
			
			String rightPrice = rhs.getPrice();
			
			// Only an exact "--" takes this path; any other non-numeric text makes
			// Float.parseFloat throw NumberFormatException.
			if( leftPrice.equals( "--" ) || rightPrice.equals( "--" ) )
				result = compareDash( leftPrice, rightPrice );
			else
			{
				float flp = Float.parseFloat( leftPrice );
				
				float frp = Float.parseFloat( rightPrice );
				
				// Float.compare gives a consistent total order even for odd values, placing NaN
				// above every number.
				result = Float.compare( flp, frp );
			}
		}
		else if( mSortType == -4 )
		{
			String leftPrice = lhs.getPrice();
			
			String rightPrice = rhs.getPrice();
			
			// Swapping the arguments to compareDash reverses the placement, so "--" sorts after
			// every number when descending.
			if( leftPrice.equals( "--" ) || rightPrice.equals( "--" ) )
				result = compareDash( rightPrice, leftPrice );
			else
			{
				float flp = Float.parseFloat( leftPrice );
				
				float frp = Float.parseFloat( rightPrice );
				
				result = Float.compare( frp, flp );
			}
		}
		else if( mSortType == 1 )
		{
			String leftZDF = lhs.getZDF();
			
			String rightZDF = rhs.getZDF();
			
			if( leftZDF.equals( "--" ) || rightZDF.equals( "--" ) )
				result = compareDash( leftZDF, rightZDF );
			else
			{
				float flz = Float.parseFloat( leftZDF );
				
				float frz = Float.parseFloat( rightZDF );
				
				result = Float.compare( flz, frz );
			}
		}
		else if( mSortType == -1 )
		{
			String leftZDF = lhs.getZDF();
			
			String rightZDF = rhs.getZDF();
			
			if( leftZDF.equals( "--" ) || rightZDF.equals( "--" ) )
				result = compareDash( rightZDF, leftZDF );
			else
			{
				float flz = Float.parseFloat( leftZDF );
				
				float frz = Float.parseFloat( rightZDF );
				
				result = Float.compare( frz, flz );
			}
		}
		else if( mSortType == 2 )
		{
			String leftZDE = lhs.getZD();
			
			String rightZDE = rhs.getZD();
			
			if( leftZDE.equals( "--" ) || rightZDE.equals( "--" ) )
				result = compareDash( leftZDE, rightZDE );
			else
			{
				float flz = Float.parseFloat( leftZDE );
				
				float frz = Float.parseFloat( rightZDE );
				
				result = Float.compare( flz, frz );
			}
		}
		else if( mSortType == -2 )
		{
			String leftZDE = lhs.getZD();
			
			String rightZDE = rhs.getZD();
			
			if( leftZDE.equals( "--" ) || rightZDE.equals( "--" ) )
				result = compareDash( rightZDE, leftZDE );
			else
			{
				float flz = Float.parseFloat( leftZDE );
				
				float frz = Float.parseFloat( rightZDE );
				
				result = Float.compare( frz, flz );
			}
		}
		else if( mSortType == 3 )
		{
			String leftAmount = lhs.getAmount();
			
			String rightAmount = rhs.getAmount();
			
			// Any 亿 amount outranks any 万 amount, which outranks a bare number, and only amounts
			// with the same unit are compared by value, so "1.5亿" sorts after "9000万".
			if( leftAmount.equals( "--" ) || rightAmount.equals( "--" ) )
				result = compareDash( leftAmount, rightAmount );
			else if( leftAmount.contains( "亿" ) )
			{
				if( rightAmount.contains( "亿" ) )
				{
					// replaceAll strips every 亿 character before parsing, so "2.3亿" parses as 2.3.
					String leftAmountEx = leftAmount.replaceAll( "亿", "" );
					
					String rightAmountEx = rightAmount.replaceAll( "亿", "" );
					
					float flp = Float.parseFloat( leftAmountEx );
					
					float frp = Float.parseFloat( rightAmountEx );
					
					result = Float.compare( flp, frp );
				}
				else
				{
					result = 1;
				}
			}
			else if( leftAmount.contains( "万" ) )
			{
				if( rightAmount.contains( "亿" ) )
				{
					result = -1;
				}
				else if( rightAmount.contains( "万" ) )
				{
					String leftAmountEx = leftAmount.replaceAll( "万", "" );
					
					String rightAmountEx = rightAmount.replaceAll( "万", "" );
					
					float flp = Float.parseFloat( leftAmountEx );
					
					float frp = Float.parseFloat( rightAmountEx );
					
					result = Float.compare( flp, frp );
				}
				else
				{
					result = 1;	
				}
			}
			else
			{
				if( rightAmount.contains( "亿" ) )
				{
					result = -1;
				}
				else if( rightAmount.contains( "万" ) )
				{
					result = -1;	
				}
				else
				{
					// Two bare amounts, with no unit on either side, compare directly as numbers.
					float flp = Float.parseFloat( leftAmount );
					
					float frp = Float.parseFloat( rightAmount );
					
					result = Float.compare( flp, frp );
				}
			}
		}
		else if( mSortType == -3 )
		{
			String leftAmount = lhs.getAmount();
			
			String rightAmount = rhs.getAmount();
			
			// Mirrors the ascending branch with every fixed result and numeric comparison
			// reversed, so 亿 amounts come first.
			if( leftAmount.equals( "--" ) || rightAmount.equals( "--" ) )
				result = compareDash( rightAmount, leftAmount );
			else if( leftAmount.contains( "亿" ) )
			{
				if( rightAmount.contains( "亿" ) )
				{
					String leftAmountEx = leftAmount.replaceAll( "亿", "" );
					
					String rightAmountEx = rightAmount.replaceAll( "亿", "" );
					
					float flp = Float.parseFloat( leftAmountEx );
					
					float frp = Float.parseFloat( rightAmountEx );
					
					result = Float.compare( frp, flp );
				}
				else
				{
					result = -1;
				}
			}
			else if( leftAmount.contains( "万" ) )
			{
				if( rightAmount.contains( "亿" ) )
				{
					result = 1;
				}
				else if( rightAmount.contains( "万" ) )
				{
					String leftAmountEx = leftAmount.replaceAll( "万", "" );
					
					String rightAmountEx = rightAmount.replaceAll( "万", "" );
					
					float flp = Float.parseFloat( leftAmountEx );
					
					float frp = Float.parseFloat( rightAmountEx );
					
					result = Float.compare( frp, flp );
				}
				else
				{
					result = -1;	
				}
			}
			else
			{
				if( rightAmount.contains( "亿" ) )
				{
					result = 1;
				}
				else if( rightAmount.contains( "万" ) )
				{
					result = 1;	
				}
				else
				{
					float flp = Float.parseFloat( leftAmount );
					
					float frp = Float.parseFloat( rightAmount );
					
					result = Float.compare( frp, flp );
				}
			}
		}
		else if( mSortType == 5 )
		{
			String leftRatio = lhs.getRatio();
			
			String rightRatio = rhs.getRatio();
			
			if( leftRatio.equals( "--" ) || rightRatio.equals( "--" ) )
				result = compareDash( leftRatio, rightRatio );
			else
			{
				float flp = Float.parseFloat( leftRatio );
				
				float frp = Float.parseFloat( rightRatio );
				
				// Equal ratios are broken by getZDF ascending; because the values are compared as
				// floats, "1.0" and "1.00" count as a tie.
				if( flp == frp )
				{
					String leftZDF = lhs.getZDF();
					
					String rightZDF = rhs.getZDF();
					
					if( leftZDF.equals( "--" ) || rightZDF.equals( "--" ) )
						result = compareDash( leftZDF, rightZDF );
					else
					{
						float flz = Float.parseFloat( leftZDF );
						
						float frz = Float.parseFloat( rightZDF );
						
						result = Float.compare( flz, frz );
					}
				}
				else
				{
					// result is still -1 from its start, so a smaller left ratio needs no branch;
					// only a larger one sets 1.
					if( flp > frp )
						result = 1;
				}
			}
		}
		else if( mSortType == -5 )
		{
			String leftRatio = lhs.getRatio();
			
			String rightRatio = rhs.getRatio();
			
			if( leftRatio.equals( "--" ) || rightRatio.equals( "--" ) )
				result = compareDash( rightRatio, leftRatio );
			else
			{
				float flp = Float.parseFloat( leftRatio );
				
				float frp = Float.parseFloat( rightRatio );
				
				// Ties use getZDF descending; otherwise the initial -1 stands unless the left
				// ratio is smaller, which sets 1 so larger ratios come first.
				if( flp == frp )
				{
					String leftZDF = lhs.getZDF();
					
					String rightZDF = rhs.getZDF();
					
					if( leftZDF.equals( "--" ) || rightZDF.equals( "--" ) )
						result = compareDash( rightZDF, leftZDF );
					else
					{
						float flz = Float.parseFloat( leftZDF );
						
						float frz = Float.parseFloat( rightZDF );
						
						result = Float.compare( frz, flz );
					}
				}
				else if( flp < frp )
					result = 1;
			}
		}
		else
		{
			// Any other sort type reports every pair as equal.
			result = 0;
		}
		
		return result;
	}
	
	/**
	 * Returns -1, 0 or 1 by scoring "--" as 0 and anything else as 1: compareDash("--", "3.2") is
	 * 0 - 1 = -1, and two dashes give 0.
	 */
	private static int compareDash( String left, String right )
	{
		return ( left.equals( "--" ) ? 0 : 1 ) - ( right.equals( "--" ) ? 0 : 1 );
	}

}
