/*
 * Base request package: a subclass writes its body, and getEntity puts the header in front of it
 * to build an HTTP entity. decodeData parses a reply's header into the same header object and
 * passes the rest to readData only when the reply type is one above the request type.
 */
package com.gallenia.libs.network.pkg;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 请求包基类
 */
public abstract class DataPackageImpl 
{
	public static final int RequestDataType_None = 0;
	protected DataHeadImpl mFrameHead = null;
	protected int mRequestType = RequestDataType_None;

	public DataPackageImpl(DataHeadImpl head)
	{
		// Copied at construction, so getRequestType still returns the request type after
		// decodeData overwrites the header's type.
		mRequestType = head.getDataType(); 
		mFrameHead = head;
	}
	
	public short getRequestType(){ return (short)mRequestType; }
	
	public HttpEntity getEntity()
	{
		byte[] hd = null, bd = null; 
		
		try
		{
			ByteArrayOutputStream bs1 = new ByteArrayOutputStream();
			ExDataOutputStream ds1 = new ExDataOutputStream(bs1);
			// The body is serialized first so its byte length can be set in the header before the
			// header is written.
			writeData(ds1);
			bs1.close();
			ds1.close();
			bd = bs1.toByteArray();
			mFrameHead.setBodyLength(bd.length);
		    
		    ByteArrayOutputStream bs2 = new ByteArrayOutputStream();
			ExDataOutputStream ds2 = new ExDataOutputStream(bs2);
			mFrameHead.write(ds2);
			bs2.close();
			ds2.close();
			hd = bs2.toByteArray();
		}
		catch(Exception ex){}
	    
		byte[] bytes = new byte[hd.length + bd.length];
		System.arraycopy(hd, 0, bytes, 0, hd.length);
		System.arraycopy(bd, 0, bytes, hd.length, bd.length);
		return new ByteArrayEntity(bytes);
	}
	
	public boolean decodeData(byte[] binaryData)
	{
		// Saved before read replaces the header's fields; for example, a request of type 10
		// accepts only a reply of type 11.
		short sDataType = mFrameHead.getDataType();
        mFrameHead.read(binaryData,0,mFrameHead.getHeadLength());
        if(mFrameHead.getDataType() == (sDataType+1))
        {
        	return readData(binaryData,mFrameHead.getHeadLength(),binaryData.length-mFrameHead.getHeadLength());
        }
        return false;
	}
	
	/**
	 * 返回帧头.
	 */
	public DataHeadImpl getDataHead()
	{
		return mFrameHead;
	}
	
	/**
	 * 写数据.
	 */
	public abstract void writeData(ExDataOutputStream _data);
	/**
	 * 读数据.
	 */
	public abstract boolean readData(byte[] data,int _d,int len);
}
