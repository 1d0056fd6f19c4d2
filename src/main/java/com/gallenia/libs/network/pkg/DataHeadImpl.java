/*
 * Abstract frame header holding the data type and body length; subclasses define the header's byte
 * size, how it is written to a stream, and how a received header is parsed back into these fields.
 */
package com.gallenia.libs.network.pkg;

import java.io.DataOutputStream;

/**
 * 请求包头类
 */
public abstract class DataHeadImpl 
{						
	public static final int ASKFRAME = 1;		//询问帧
	/**
	 * Shifts 1 left once, so this frame value is 2.
	 */
	public static int ANSWERFRAME = ASKFRAME << 1;	//应答帧
	public static final int REASKFRAME = 3;	//再次询帧
	public static final int REANSWERFRAME = 4;	//再次应答帧
	public static final int NOTICEFRAME = 5;	//通知帧
	
	protected int mBodyLength = 0;		//数据体长度
	protected short mDataType = 0;		//数据类型，应答的类型为请求的类型加1
	
	public DataHeadImpl(short type)
	{
		mDataType = type;
	}
	
	public short getDataType(){ return mDataType; }
	
	public void setBodyLength(int len)
	{
		mBodyLength = len;
	}
	
	public int getBodyLength(){ return mBodyLength; }
	
	/**
	 * 头长度
	 */
	public abstract short getHeadLength();
	/**
	 * 写包头
	 */
	public abstract void write(DataOutputStream os);
	/**
	 * 收到的应答解析完包头的更新
	 */
	public abstract void read(byte[] buf, int position, int length);
}
