/*
 * Holds the shared state and wire handling for quote packages whose bodies are JSON text encoded
 * in GBK. Callers set request maps, and writeData serialises the subclass's writeJSONString
 * output. decodeData checks the frame head, then hands the remaining bytes through readData to the
 * subclass's readJSONString. Subclasses fill the error fields, the open flag and the response
 * rows, which callers read through the getters.
 */
package cn.branovel.http.quote.pkg;

import cn.branovel.http.quote.data.QuoteInterface;

import com.gallenia.libs.network.pkg.DataHeadImpl;
import com.gallenia.libs.network.pkg.DataPackageImpl;
import com.gallenia.libs.network.pkg.ExDataOutputStream;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class QuotePackageImpl extends DataPackageImpl implements QuoteInterface
{
	//错误代码
	protected int mErrCode = -1;
	//返回信息
	protected String mErrMsg = null;

	//请求数据
	protected List<Map<String,String>> mRequestData = new ArrayList<Map<String,String>>();
	//响应数据
	protected List<Map<String,String>> mResponseData = new ArrayList<Map<String,String>>();
	//开市状态
	protected boolean mIsOpen = false;
	
	public QuotePackageImpl(DataHeadImpl head)
	{
		super(head);
	}
	public int getErrCode()
	{
		return mErrCode;
	}
	public String getErrMsg()
	{
		return mErrMsg;
	}
	
	/**
	* @param data 参数对
	* @note 替换行情请求数据
	*/
	public void setRequestData(List<Map<String, String>> data)
	{
		// Replaces the request data rather than appending to it; a null list leaves the request
		// empty.
		mRequestData.clear();
		if (data!=null)
			mRequestData.addAll(data);
	}
	
	/**
	* @param data 参数对
	* @note 替换行情请求数据
	*/
	public void setRequestData(Map<String, String> data)
	{
		mRequestData.clear();
		if (data!=null)
			mRequestData.add(data);
	}

	@Override
	public void writeData(ExDataOutputStream dos)
	{
		try
		{
			dos.write(writeJSONString().getBytes("GBK"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean readData(byte[] byData, int nOffset, int nDataSize)
	{
		try
		{
			readJSONString(new String(byData, nOffset, nDataSize, "GBK"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		// Returns true even when the charset is unsupported or parsing fails, so true here only
		// means the body was handed on.
		return true;
	}
	
	@Override
	public boolean decodeData(byte[] binaryData)
	{
		// The request type is saved before read overwrites the head, so the reply can be checked
		// against it: a 9870 request accepts only a 9871 reply.
		short sDataType = mFrameHead.getDataType();
		//先把头部读出来
		mFrameHead.read(binaryData, 0, mFrameHead.getHeadLength());
		//核对一下服务器返回的是否正确结果
		if (mFrameHead.getDataType()!=(sDataType+1))
			return false;
		//然后剩下的都是数据部分,为自定义数据
		return readData(binaryData,
						mFrameHead.getHeadLength(),
						binaryData.length-mFrameHead.getHeadLength());
	}
	
	abstract public void readJSONString(String result);
	
	abstract public String writeJSONString();
	
	public List<Map<String, String>> getResponseData()
	{
		return mResponseData;
	}
	
	public boolean isOpen()
	{
		return mIsOpen;
	}
	
}
