package cn.branovel.http.trade.data;

import cn.branovel.data.Goods;

import java.util.Comparator;

/**
 * Sort types: 4 price, 1 ZDF, 2 ZD, 3 amount, 5 ratio then ZDF; the negative of each reverses the
 * order. Any other type treats all items as equal.
 */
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
		// Starts at -1, so equal values compare as -1 in both directions, not 0. A "--" value
		// compares as 0 with anything. Sorts that check the comparator contract may throw.
		int result = -1;
		
		if( mSortType == 4 )
		{
			String leftPrice = lhs.getPrice();
			
			String rightPrice = rhs.getPrice();
			
			if( leftPrice.equals( "--" ) || rightPrice.equals( "--" ) )
				result = 0;
			else
			{
				// Any value other than "--" must parse as a float, otherwise NumberFormatException
				// escapes from compare.
				float flp = Float.parseFloat( leftPrice );
				
				float frp = Float.parseFloat( rightPrice );
				
				if( flp > frp )
					result = 1;
			}
		}
		else if( mSortType == -4 )
		{
			String leftPrice = lhs.getPrice();
			
			String rightPrice = rhs.getPrice();
			
			if( leftPrice.equals( "--" ) || rightPrice.equals( "--" ) )
				result = 0;
			else
			{
				float flp = Float.parseFloat( leftPrice );
				
				float frp = Float.parseFloat( rightPrice );
				
				if( flp < frp )
					result = 1;
			}
		}
		else if( mSortType == 1 )
		{
			String leftZDF = lhs.getZDF();
			
			String rightZDF = rhs.getZDF();
			
			if( leftZDF.equals( "--" ) || rightZDF.equals( "--" ) )
				result = 0;
			else
			{
				float flz = Float.parseFloat( leftZDF );
				
				float frz = Float.parseFloat( rightZDF );
				
				if( flz > frz )
					result = 1;
			}
		}
		else if( mSortType == -1 )
		{
			String leftZDF = lhs.getZDF();
			
			String rightZDF = rhs.getZDF();
			
			if( leftZDF.equals( "--" ) || rightZDF.equals( "--" ) )
				result = 0;
			else
			{
				float flz = Float.parseFloat( leftZDF );
				
				float frz = Float.parseFloat( rightZDF );
				
				if( flz < frz )
					result = 1;
			}
		}
		else if( mSortType == 2 )
		{
			String leftZDE = lhs.getZD();
			
			String rightZDE = rhs.getZD();
			
			if( leftZDE.equals( "--" ) || rightZDE.equals( "--" ) )
				result = 0;
			else
			{
				float flz = Float.parseFloat( leftZDE );
				
				float frz = Float.parseFloat( rightZDE );
				
				if( flz > frz )
					result = 1;
			}
		}
		else if( mSortType == -2 )
		{
			String leftZDE = lhs.getZD();
			
			String rightZDE = rhs.getZD();
			
			if( leftZDE.equals( "--" ) || rightZDE.equals( "--" ) )
				result = 0;
			else
			{
				float flz = Float.parseFloat( leftZDE );
				
				float frz = Float.parseFloat( rightZDE );
				
				if( flz < frz )
					result = 1;
			}
		}
		else if( mSortType == 3 )
		{
			String leftAmount = lhs.getAmount();
			
			String rightAmount = rhs.getAmount();
			
			// Amounts carry a unit suffix: 亿 ranks above 万, which ranks above a bare number, and
			// only values with the same unit are compared by number.
			if( leftAmount.equals( "--" ) || rightAmount.equals( "--" ) )
				result = 0;
			else if( leftAmount.contains( "亿" ) )
			{
				if( rightAmount.contains( "亿" ) )
				{
					// Only the unit character is removed, so the rest of the string must be a
					// plain number.
					String leftAmountEx = leftAmount.replaceAll( "亿", "" );
					
					String rightAmountEx = rightAmount.replaceAll( "亿", "" );
					
					float flp = Float.parseFloat( leftAmountEx );
					
					float frp = Float.parseFloat( rightAmountEx );
					
					if( flp > frp )
						result = 1;		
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
					
					if( flp > frp )
						result = 1;	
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
					float flp = Float.parseFloat( leftAmount );
					
					float frp = Float.parseFloat( rightAmount );
					
					if( flp > frp )
						result = 1;	
				}
			}
		}
		else if( mSortType == -3 )
		{
			String leftAmount = lhs.getAmount();
			
			String rightAmount = rhs.getAmount();
			
			if( leftAmount.equals( "--" ) || rightAmount.equals( "--" ) )
				result = 0;
			else if( leftAmount.contains( "亿" ) )
			{
				if( rightAmount.contains( "亿" ) )
				{
					String leftAmountEx = leftAmount.replaceAll( "亿", "" );
					
					String rightAmountEx = rightAmount.replaceAll( "亿", "" );
					
					float flp = Float.parseFloat( leftAmountEx );
					
					float frp = Float.parseFloat( rightAmountEx );
					
					if( flp < frp )
						result = 1;		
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
					
					if( flp < frp )
						result = 1;	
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
					
					if( flp < frp )
						result = 1;	
				}
			}
		}
		else if( mSortType == 5 )
		{
			String leftRatio = lhs.getRatio();
			
			String rightRatio = rhs.getRatio();
			
			if( leftRatio.equals( "--" ) || rightRatio.equals( "--" ) )
				result = 0;
			else
			{
				float flp = Float.parseFloat( leftRatio );
				
				float frp = Float.parseFloat( rightRatio );
				
				// Equal ratios fall back to ZDF in the same direction.
				if( flp == frp )
				{
					String leftZDF = lhs.getZDF();
					
					String rightZDF = rhs.getZDF();
					
					if( leftZDF.equals( "--" ) || rightZDF.equals( "--" ) )
						result = 0;
					else
					{
						float flz = Float.parseFloat( leftZDF );
						
						float frz = Float.parseFloat( rightZDF );
						
						if( flz > frz )
							result = 1;
					}
				}
				else
				{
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
				result = 0;
			else
			{
				float flp = Float.parseFloat( leftRatio );
				
				float frp = Float.parseFloat( rightRatio );
				
				if( flp == frp )
				{
					String leftZDF = lhs.getZDF();
					
					String rightZDF = rhs.getZDF();
					
					if( leftZDF.equals( "--" ) || rightZDF.equals( "--" ) )
						result = 0;
					else
					{
						float flz = Float.parseFloat( leftZDF );
						
						float frz = Float.parseFloat( rightZDF );
						
						if( flz < frz )
							result = 1;
					}
				}
				else if( flp < frp )
					result = 1;
			}
		}
		else
		{
			result = 0;
		}
		
		return result;
	}

}
