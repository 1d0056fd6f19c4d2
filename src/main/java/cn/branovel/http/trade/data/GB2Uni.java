package cn.branovel.http.trade.data;

import java.nio.charset.Charset;

/**
 * GB2312 hanzi to Unicode in the order Utility.converter indexes them: 94 cells a row from 0xB0A1,
 * the 5 empty cells after 0xD7F9 left out. This table holds indexes 0..3381, GB2Uni2 the rest.
 */
public class GB2Uni
{
	public static final char[]	gGBToUniTbl = table(0, 3382);

	static char[] table(int from, int to)
	{
		byte[] gb = new byte[(to - from) * 2];
		for (int i = from; i < to; i++)
		{
			// Index 3754 is 0xD7F9. Index 3755 jumps to cell 3760, i.e. 0xD8A1.
			int cell = i < 3755 ? i : i + 5;
			gb[(i - from) * 2] = (byte) (0xB0 + cell / 94);
			gb[(i - from) * 2 + 1] = (byte) (0xA1 + cell % 94);
		}
		// Each pair decodes to one char. The platform must support the GB2312 charset.
		return new String(gb, Charset.forName("GB2312")).toCharArray();
	}
}
