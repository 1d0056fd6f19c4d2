/*
 * Writes and reads the quote packet header for the base header class, putting the type before the
 * body length.
 */
package cn.branovel.http.quote.data;

import com.gallenia.libs.network.pkg.DataHeadImpl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 行情包头: data type (2 bytes) and body length (4 bytes), big-endian.
 */
public class QuoteHead extends DataHeadImpl
{
	public static final short	HEAD_LENGTH = 6;

	public QuoteHead(short type)
	{
		super(type);
	}

	@Override
	public short getHeadLength()
	{
		return HEAD_LENGTH;
	}

	@Override
	public void write(DataOutputStream os)
	{
		try
		{
			// writeShort keeps the low 16 bits of the type. Errors are printed, not thrown, so a
			// failed write can leave an incomplete header in the stream.
			os.writeShort(mDataType);
			os.writeInt(mBodyLength);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void read(byte[] buf, int position, int length)
	{
		try
		{
			// Reads from buf at position. Fewer than 6 bytes in range raise EOFException, which is
			// printed and leaves the fields partly or wholly unchanged.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf, position, length));
			mDataType = in.readShort();
			mBodyLength = in.readInt();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
