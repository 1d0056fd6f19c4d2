/*
 * Parses numbers leniently, falling back to 0, and renders a long holding a fixed count of implied
 * decimal places as text, with Long2FloatString re-rounding that text through BigDecimal. The
 * remaining helpers validate email, letter-only and digit-only strings and shorten large volumes
 * to units of 10000.
 */
package cn.branovel.http.trade.data;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CDataUtils {
	
	/**
	 * Null, non-digit, space-padded or out-of-range input yields 0, which the caller cannot tell
	 * apart from a parsed "0".
	 */
	public static int GetInt( String strInt )
	{
		int nT = 0;
		try
		{
			nT = Integer.parseInt( strInt );
		}
		catch( Exception e )
		{
		}
		return nT;
	}
	
	public static int GetInt( String strInt, int radix )
	{
		int nT = 0;
		try
		{
			nT = Integer.parseInt( strInt, radix );
		}
		catch( Exception e )
		{
		}
		return nT;
	}
	
	/**
	 * Double.parseDouble trims surrounding spaces, so " 5" gives 5.0 here while GetInt(" 5") gives
	 * 0; bad input gives 0.
	 */
	public static double GetDouble( String strDouble )
	{
		double dT = 0;
		try
		{
			dT = Double.parseDouble( strDouble );
		}
		catch( Exception e )
		{
		}
		return dT;
	}
	
	// 把 long 转换成 nBits 位小数点的浮点数字符串
	public static String Long2FloatString( long nData, int nBits )
	{
		// The BigDecimal starts from the double's exact binary expansion and setScale rounds it
		// back to nBits places, so 12345 with 2 places comes out as "123.45".
		Double dbl = GetDouble( Int2FloatString( nData, nBits ) );
		
		BigDecimal b = new BigDecimal( dbl.doubleValue() );   
		
		b = b.setScale( nBits, BigDecimal.ROUND_HALF_DOWN );
		
		return b.toPlainString();
	}
	
	// 把 double 转换成 2 位小数点的浮点数字符串
	public static String DBL2FloatString( double dbl ) 
	{   
        // 0.125 is exact in binary, so half-down rounding gives "0.12" rather than "0.13".
        BigDecimal b = new BigDecimal( dbl );   
		
		b = b.setScale( 2, BigDecimal.ROUND_HALF_DOWN );
		
		return b.toPlainString();
	}
	
	// 把 long 转换成 nBits 位小数点的浮点数字符串
	public static String Int2FloatString( long nData, int nBits )
	{
		String	strResult = "";

		long nIntPart, nFloat;

		int nTimes;

		// Four or more places divide by 10^nBits and left-pad the remainder with zeros: 123 with 4
		// places gives integer part 0, remainder 123, one pad zero, "0.0123".
		if( nBits > 3 )
		{
			nTimes = 1;

			for( int i = 0 ; i < nBits; i++ )
			{
				nTimes *= 10;
			}

			int nOffset = 0;

			nIntPart = Math.abs( ( nData + nOffset ) / nTimes );

			nFloat = Math.abs( nData + nOffset ) - nIntPart * nTimes;

			//整数

			strResult += nIntPart;

			strResult += ".";

			//小数

			String leftZero = "";

			int numLen = String.valueOf( nFloat ).length();

			int leftNumLen = nBits - numLen;

			if( leftNumLen < 0 )

				leftNumLen = 0;

			for( int i = 0 ; i < leftNumLen; i++ )
			{

				leftZero += "0";

			}

			strResult += leftZero;

			strResult += nFloat;

			// The sign is prepended after formatting the absolute values because integer division
			// loses it when the integer part is 0: -5 with 4 places gives "-0.0005".
			if( nData < 0 )
			{
				strResult = "-" + strResult;
			}
			
			return strResult;

		}

		// Below four places only nBits 2 divides by 100 and every other value divides by 1000;
		// -12345 with 2 places gives integer 123, remainder 45, "-123.45".
		nTimes = 1000;

		if( nBits == 2 ) nTimes = 100;

		int nOffset = 0;

		nIntPart = Math.abs( ( nData + nOffset ) / nTimes );

		nFloat = Math.abs( nData + nOffset ) - nIntPart * nTimes;

		//整数

		strResult += nIntPart;

		strResult += ".";

		// With 3 places a remainder of 5 becomes "005" and 45 becomes "045"; a zero remainder
		// prints only zeros.
		if( nFloat != 0 )
		{
			if( nFloat < 10 )
			{
				if( nBits == 3 )
				{
					strResult += "00";
				}
				else
				{
					strResult += "0";
				}
			}
			else if( nFloat< 100 )
			{
				if( nBits == 3 )
				{
					strResult += "0";
				}
			}

			strResult += nFloat;
		}
		else
		{
			if( nBits == 3 )
			{
				strResult += "000";
			}
			else
			{
				strResult += "00";
			}
		}

		if( nData < 0 )
		{
			strResult = "-" + strResult;
		}

		return strResult;
	}

	//检查Email是否合法
	public static boolean IsValidEmail( String strEmailStr )
	{
		boolean	bValid = true;

		String strPattern = "^[a-z0-9A-Z]([_\\-.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";

		Pattern p = Pattern.compile(strPattern);
		Matcher mat = p.matcher( strEmailStr );
		bValid = mat.find();
		return bValid;
	}
	
	public static boolean IsAllText( String str )
	{
		if( str == null || str.length() == 0 )
			return false;
		
		int nLength = str.length();
		
		for( int i = 0; i < nLength; i++ )
		{
			char c = str.charAt( i );
			
			if( !( ( c >= 'a' && c <= 'z' )
					|| ( c >= 'A' && c <= 'Z' ) ) )
				return false;
		}
		
		return true;
	}
	
	public static boolean IsAllNum( String str )
	{
		if( str == null || str.length() == 0 )
			return false;
		
		int nLength = str.length();
		
		for( int i = 0; i < nLength; i++ )
		{
			char c = str.charAt( i );
			
			if( !( c >= '0' && c <= '9' ) )
				return false;
		}
		
		return true;
	}
	
	public static String GetFormatNum(int volumn, int maxLen)
	{
		String _num = String.valueOf(volumn);
		
		int base = 1;
		if (maxLen > 0) {
			for (int i = 0; i < maxLen; i++)
			{
				base = base*10;
			}
			// Only values of at least 10^maxLen are shortened, to volumn/10000 with one decimal:
			// 123456 with maxLen 5 gives 12.3, and 99600 with maxLen 4 rounds 9.96 up to 10.0,
			// each followed by a fixed suffix.
			if (volumn >= base) {
				int intPart = volumn/10000;
				int deicmalPart = (volumn%10000)/1000;
				int remainder = volumn%10000 - deicmalPart*1000;
				if (remainder >= 500) {
					// A decimal digit of 9 that rounds up carries into the integer part.
					deicmalPart ++;
					if (deicmalPart == 10) {
						intPart ++;
						deicmalPart = 0;
					}
				}
				_num = intPart + "." + deicmalPart + "\ufffd\ufffd";
			}
		}
		
		return _num;
	}
}
