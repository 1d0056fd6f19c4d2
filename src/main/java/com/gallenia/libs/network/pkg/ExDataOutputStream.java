/*
 * Adds length-prefixed writes on top of DataOutputStream: strings as a short count followed by
 * 16-bit chars, optionally passed through DES_PLUS first, and short arrays as a byte count
 * followed by shorts.
 */
package com.gallenia.libs.network.pkg;

import com.gallenia.libs.security.DES_PLUS;

import java.io.DataOutputStream;
import java.io.OutputStream;

public class ExDataOutputStream extends DataOutputStream
{
	public ExDataOutputStream(OutputStream out) 
	{
		super(out);
	}
	
	public void  writeDESString (String strValue, int nSession) throws Exception
	{
		// Empty strings skip the DES_PLUS step and are written as a zero count.
		if (strValue.length () > 0)
		{
			strValue = DES_PLUS.Str2Des (strValue, ""+nSession);
		}
		
		
		writeString (strValue);
	}

	public void writeString(String str)throws Exception
	{
		char[] pcString = str.toCharArray();
		short nSize = (short)pcString.length;
		writeShort(nSize);
		for(short i=0;i<nSize;i++)
		{
			writeChar(pcString[i]);
		}
	}
	
	public void writeIndParams(short[] params) throws Exception
	{
		int nSize = 0;
		// Null is written as a single 0 count byte with no entries.
		if (params == null)
		{
			nSize = 0;
		}
		else
		{
			nSize = params.length;
		}
		
	    writeByte((byte)(nSize));
	    for (int i = 0; i < nSize; ++i)
	    {
	    	writeShort((short)(params[i]));
	    }
	}
}
