/*
 * Builds, serializes and parses the fixed 100-byte header of trade packets. The constructor fills
 * the 40-byte answer area with device details from DataModule. Head2ByteArray copies in the shared
 * session value from TradePackageFactory, writes every field big-endian and, for version 0x2012 or
 * later, applies Des3Code to all but the first 4 bytes. read() reverses this and stores the
 * received session value back into TradePackageFactory for the next outgoing header. write() emits
 * the same layout to a stream without the Des3Code step or the session refresh.
 */
package cn.branovel.http.trade.data;

import cn.branovel.data.ConfigInfo;
import cn.branovel.data.DataModule;
import cn.branovel.data.UserInfo;
import cn.branovel.http.trade.pkg.TradePackageFactory;

import com.gallenia.libs.network.pkg.DataHeadImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class TradeHead extends DataHeadImpl
{
	/**
	 * The field sizes written below add up to this total; any added or resized field must keep it
	 * at 100 because Head2ByteArray copies exactly this many bytes.
	 */
	public static final short				    FRAMEHEAD_LENGTH = 100;
	public static final int                     NETWORK_TIMEOUT1 = 0x1000;          //未登录状态
	public static final int                     NETWORK_TIMEOUT2 = 0x1001;          //登录状态超时(弹出交易登录窗口)
	public static final int                     NETWORK_TIMEOUT3 = 0x1200;          //行情用户没有操作超时(行情关闭连接不需要弹框)
	public static final int                     NETWORK_TIMEOUT4 = 0x2001;          //登录状态超时(网络连接超时)
	public int					m_lDataBagID;			    //数据包ID 4 byte

	//每个数据包必须有这个包头，长度 = 100 byte
	public short				m_uFrameID;				//帧ID 2 byte
	public short				m_uVersion;				//软件版本号 2 byte
	public int					m_iPasswdID;			//套接字标识等 4 byte
	public short				m_uSessionID;			//桢标识码，时间戳 2 byte
	public int					m_iFrameLength;			//包头和数据的总长度 4 byte
	public short				m_uEncrypID;			//加密解密的ID号 2 byte
	public int					m_iSrcCode;				//源地址 4 byte
	public int					m_iDesCode;				//目的地址 4 byte
	public int					m_iCoCode;				//相关地址 4 byte
	public int					m_iFrameClass;			//数据包性质 4 byte

	public short				m_uWorkClass;			//工作状态标志位 2 byte
	public short				m_uAnswerCode;			//应答信息码 2 byte
	public byte[]				m_pcAnswerContent;		//应答信息内容 40 byte

	public short				m_wAfterID;				//后续帧ID 2 byte
	public byte					m_bySignatureAlg;		//签名算法 1 byte
	public byte					m_byEncrypAlg;			//密钥算法 1 byte
	public int					m_iEncrypLength;		//帧数据加密长度 4 byte
	public short				m_uSignatureLength;		//签名数据长度 2 byte
	public int					m_lSourceIP;			//源IP地址 4 byte
	public byte[]				m_pcReserve;			//保留 4 byte
	
	/**
	 * Filled only by read(), from the 4 reserve bytes via Utility.GBK2Unicode; it stays empty
	 * until a header has been read.
	 */
	private String			    mSecCode = "";			//资金帐号 占了保留的空间
	
	public int GetPacketLength()
	{
		// 返回协议头 + 数据 的长度
		return m_iFrameLength;		
	}
	
	public TradeHead( short dataType )
	{
		super( dataType );
		m_iFrameLength = 0;
		// 0xFE01 does not fit a positive short and becomes -511, but writeShort emits the low 16
		// bits, so the wire bytes stay FE 01.
		m_uFrameID = (short) 0xFE01;
		// Below 0x2012, so Head2ByteArray skips the Des3Code step unless the version is changed
		// first.
		m_uVersion = 0x2011;
		
		m_pcAnswerContent = new byte[40]; // 应答信息内容
		// Needs DataModule's user and config info to be available whenever a header is
		// constructed.
		initMobileInfo(m_pcAnswerContent);
		m_pcReserve = new byte[4];
	}
	
	@Override
	public void write( DataOutputStream out )
	{
		try
		{
			out.writeShort( m_uFrameID );			// 2 byte
			out.writeShort( m_uVersion );			// 2 byte
			
			out.writeInt( m_iPasswdID );			// 4 byte
			out.writeShort( m_uSessionID );			// 2 byte
			out.writeInt( m_iFrameLength );			// 4 byte
			out.writeShort( m_uEncrypID );			// 2 byte
			// 4 + 4 + 4 + 4 byte 
			out.writeInt( m_iSrcCode );
			out.writeInt( m_iDesCode );
			out.writeInt( m_iCoCode );
			out.writeInt( m_iFrameClass );
			// 2 + 2 byte 
			out.writeShort( m_uWorkClass );
			// The data type sits between the work-class and answer-code fields, at offset 34, and
			// comes from the inherited mDataType.
			out.writeShort( mDataType );
			out.writeShort( m_uAnswerCode );		// 2 byte
			//直接写入
			out.write( m_pcAnswerContent );
			out.writeShort( m_wAfterID );			// 2 byte
			out.writeByte( m_bySignatureAlg );		// 1 byte
			out.writeByte( m_byEncrypAlg );			// 1 byte
			// 4 + 2 byte 
			out.writeInt( m_iEncrypLength );
			out.writeShort( m_uSignatureLength );
			//后续
			out.writeInt( m_lSourceIP );			// 4 byte
			out.write( m_pcReserve );				// 4 byte
			out.writeInt( m_lDataBagID );			// 4 byte
			//注意：返回时，流位于对象末尾
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void initMobileInfo(byte[] data)
	{
		// Fallback used when the user has no phone number; a non-numeric number makes
		// Long.parseLong throw NumberFormatException out of the constructor.
		long phoneNum = 10000000000l;
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		ConfigInfo congfigInfo = DataModule.getInstance().getConfigInfo();
		if (userInfo.getPhoneNumber() != null
				&& userInfo.getPhoneNumber().length() > 0) {
			phoneNum = Long.parseLong(userInfo.getPhoneNumber());
		}
		
		// 0x00 手机号
		Utility.long2byte(data, 0, phoneNum);
		// 0x08 IMEI号
		Utility.StringCopybyte(data, 8, congfigInfo.getIMEINumber());
		// 0x20 客户端版本号
		Utility.short2byte(data, 32, (short) 2028);
		// 0x22 客户端系统
		Utility.short2byte(data, 34, (short) 10);
	}
	
	//从数据包中读取数据包头
	@Override
	public void read( byte[] abyData, int nOffset, int nLen )
	{
		try
		{
			ByteArrayInputStream byteIn = new ByteArrayInputStream( abyData, nOffset, abyData.length - nOffset );
			DataInputStream DataIn = new DataInputStream( byteIn );
			m_uFrameID = DataIn.readShort();
			m_uVersion = DataIn.readShort();
			// The frame ID and version are read first, before any change; the rest is transformed
			// in place in abyData, and DataIn sees the result because ByteArrayInputStream reads
			// the array itself rather than a copy.
			if(m_uVersion >= 0x2012)
			{
				// 解密数据包头
				byte[] szSecretKey = new byte[32];
				Des3Code.GetHeadEncryptKey(szSecretKey);
				// The range is GetHeadLength() - 4 = 96 bytes after those 4, so abyData needs 100
				// bytes from nOffset.
				Des3Code.NewBufferDzyjm(abyData, nOffset + 4, GetHeadLength() - 4, szSecretKey);
			}
			m_iPasswdID = DataIn.readInt();
			m_uSessionID = DataIn.readShort();
			m_iFrameLength = DataIn.readInt();
			m_uEncrypID = DataIn.readShort();
			m_iSrcCode = DataIn.readInt();
			m_iDesCode = DataIn.readInt();
			m_iCoCode = DataIn.readInt();
			m_iFrameClass = DataIn.readInt();
			m_uWorkClass = DataIn.readShort();
			mDataType = DataIn.readShort();
			m_uAnswerCode = DataIn.readShort();
			DataIn.read( m_pcAnswerContent );
			m_wAfterID = DataIn.readShort();
			m_bySignatureAlg = DataIn.readByte();
			m_byEncrypAlg = DataIn.readByte();
			m_iEncrypLength = DataIn.readInt();
			m_uSignatureLength = DataIn.readShort();
			m_lSourceIP = DataIn.readInt();
			DataIn.read( m_pcReserve );
			m_lDataBagID = DataIn.readInt();
			DataIn.close();			
			byteIn.close();
			
			// Shares the received session value with Head2ByteArray, which stamps it into the next
			// outgoing header.
			TradePackageFactory.getInstance().m_uTimeStamp = m_uSessionID;
			
			mSecCode = Utility.GBK2Unicode(m_pcReserve);
		}
		catch(IOException e)
		{
			// On a short buffer, the fields read so far keep their new values and the rest keep
			// their old ones.
			return;
		}
	}
	
	public short GetHeadLength()
	{
		return TradeHead.FRAMEHEAD_LENGTH;//100
	}
	
	//带一个参数的按字节转换
	public short Head2ByteArray( byte[] abyDes, int nOffset )
	{		
		try	
		{
			// Refreshed from TradePackageFactory on every call, so any value set directly on
			// m_uSessionID is overwritten.
			m_uSessionID = TradePackageFactory.getInstance().m_uTimeStamp;//自动分配


			//***************************按字节写入***************************
			ByteArrayOutputStream byteout = new ByteArrayOutputStream();
			DataOutputStream Dataout = new DataOutputStream( byteout );
			Dataout.writeShort(m_uFrameID);			// 2 byte
			Dataout.writeShort(m_uVersion);			// 2 byte
			
			Dataout.writeInt(m_iPasswdID);			// 4 byte
			Dataout.writeShort(m_uSessionID);			// 2 byte
			Dataout.writeInt(m_iFrameLength);			// 4 byte
			Dataout.writeShort(m_uEncrypID);			// 2 byte
			// 4 + 4 + 4 + 4 byte 
			Dataout.writeInt(m_iSrcCode);
			Dataout.writeInt(m_iDesCode);
			Dataout.writeInt(m_iCoCode);
			Dataout.writeInt(m_iFrameClass);
			// 2 + 2 byte 
			Dataout.writeShort(m_uWorkClass);
			Dataout.writeShort(mDataType);
			Dataout.writeShort(m_uAnswerCode);		// 2 byte
			//直接写入
			Dataout.write(m_pcAnswerContent);
			Dataout.writeShort(m_wAfterID);			// 2 byte
			Dataout.writeByte(m_bySignatureAlg);		// 1 byte
			Dataout.writeByte(m_byEncrypAlg);			// 1 byte
			// 4 + 2 byte 
			Dataout.writeInt(m_iEncrypLength);
			Dataout.writeShort(m_uSignatureLength);
			//后续
			Dataout.writeInt(m_lSourceIP);			// 4 byte
			Dataout.write(m_pcReserve);				// 4 byte
			Dataout.writeInt(m_lDataBagID);			// 4 byte
			
			//***************************按数组加密***************************
			byte[] subbyteout = byteout.toByteArray();//把从开始到当前位置的内容生成一个新的数组。 
			
			// 加密时跳过前 4 字节（帧ID和版本号）
			if( m_uVersion >= 0x2012)
			{
				byte[]  szSecretKey = new byte[32];
				Des3Code.GetHeadEncryptKey( szSecretKey );
				// Transforms the 96 bytes after the frame ID and version in the serialized copy
				// only; the fields of this object keep their plain values.
				Des3Code.NewBufferZyjm(subbyteout, 4, GetHeadLength() - 4, szSecretKey);
			}
			//将新的数组整个复制到数组abyDes中nOffset开始的位置。 
			for(int i=0;i<TradeHead.FRAMEHEAD_LENGTH;i++)
			{
				abyDes[i+nOffset]=subbyteout[i];
			}		
			Dataout.close();			
			byteout.close();		
			//******************************************************************
		}
		catch(IOException e)
		{   

		}

		return TradeHead.FRAMEHEAD_LENGTH;
	}

	@Override
	public short getHeadLength()
	{
		return TradeHead.FRAMEHEAD_LENGTH;
	}
	
	public int getFrameClass()
	{
		return m_iFrameClass;
	}
	
	public short getAnswerCode()
	{
		return m_uAnswerCode;
	}
	
	public String getAnswerString()
	{
		String ret = "";
		
		try 
		{
			// All 40 bytes are decoded, so trailing zero bytes appear as NUL characters in the
			// result.
			ret = new String( m_pcAnswerContent, "GBK" );
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
			ret = "未知错误！";
		}
		
		return ret;
	}
	
	/**
	 * Returns the co-code field, not m_uSessionID.
	 */
	public int getSessionID()
	{
		return m_iCoCode;
	}
	
	public int getEncrypLength()
	{
		return m_iEncrypLength;
	}
	
	public String getSecCode()
	{
		return mSecCode;
	}
}
