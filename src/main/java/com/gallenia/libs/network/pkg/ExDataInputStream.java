/*
 * Reads strings stored as a signed 16-bit character count followed by that many 16-bit chars, the
 * layout that ExDataOutputStream.writeString produces.
 */
package com.gallenia.libs.network.pkg;

import java.io.DataInputStream;
import java.io.InputStream;

public class ExDataInputStream extends DataInputStream
{
	public ExDataInputStream(InputStream in) 
	{
		super(in);
	}
	
	public String readString()
	{
		String sRetStr = "";
		try
		{
			short sSize = readShort();
			// A negative count, or a read failure, returns an empty string.
			if (sSize >= 0)
			{				
				char[]pcString = new char[sSize]; 
				for(short i=0;i<sSize;i++)
				{
					char c = readChar();
					pcString[i] = c;
				}				
				sRetStr = new String(pcString);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return sRetStr;		
	}
}
