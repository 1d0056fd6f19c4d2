/*
 * Requests a range of new-share entries and decodes the reply into rows plus a total count. Each
 * request map contributes its "from" and "to" values in that order, matching the fixed head sent
 * with them. On reply, the code and message go to the shared error fields and "sum" is kept for
 * getSum. Each data row then becomes a map of five columns, located through the reply's head.
 */
package cn.branovel.http.quote.pkg;

import com.gallenia.libs.network.pkg.DataHeadImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新股已公告包
 * @note 数据格式：GBK
 *
 */
public class NewStockPublishedPackage extends QuotePackageImpl
{
	//总计，服务器返回的新股数目
	private int mSum = 0;
	
	public NewStockPublishedPackage(DataHeadImpl head)
	{
		super(head);
	}

	public int getSum()
	{
		return mSum;
	}

	@Override
	public void readJSONString(String result)
	{
		try
		{
			JSONObject jsObj = new JSONObject(result);
			//返回错误代码
			String code = jsObj.getString("code");
			mErrCode = Integer.parseInt(code);
			//返回信息
			mErrMsg = jsObj.getString("msg");
			//返回新股个数
			String sum = jsObj.getString("sum");
			// The count arrives as a string; a non-numeric value throws NumberFormatException,
			// which escapes the JSONException handler and leaves mSum at its previous value.
			mSum = Integer.parseInt(sum);
			//返回类型
			jsObj.getString("funcid");
			//返回头数据
			JSONArray headArr = jsObj.getJSONArray("head");
			//返回数据
			JSONArray dataArr = jsObj.getJSONArray("data");
			//解析头数组
			Map<String, Integer> keys = new HashMap<String, Integer>();
			for (int i=0; i<headArr.length(); ++i)
			{
				String key =headArr.getString(i);
				keys.put(key, i);
			}
			//初始化数据
			for (int i=0; i<dataArr.length(); ++i)
			{
				Map<String, String> map = new HashMap<String, String>();
				JSONArray data = dataArr.getJSONArray(i);
				for (int j=0; j<data.length(); ++j)
				{
					map.put("NM", 	data.getString(keys.get("NM")));
					map.put("NC", 	data.getString(keys.get("NC")));
					map.put("C", 	data.getString(keys.get("C")));
					map.put("A", 	data.getString(keys.get("A")));
					map.put("ZF", 	data.getString(keys.get("ZF")));
				}
				
				// Rows are appended, so decoding a second reply into the same package adds to the
				// earlier rows instead of replacing them.
				mResponseData.add(map);
			}
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}


	@Override
	public String writeJSONString()
	{
		JSONObject jsObj = new JSONObject();
		try
		{
			//请求类型
			jsObj.put("funcid", String.valueOf(mRequestType));
			//头
			JSONArray headArr = new JSONArray();
			headArr.put(0, "from");
			headArr.put(1, "to");
			jsObj.put("head", headArr);
			//编辑数据
			JSONArray dataArr = new JSONArray();
			for (int i=0; i<mRequestData.size(); ++i)
			{
				JSONArray subArr = new JSONArray();
				Map<String,String> map = mRequestData.get(i);
				// Value positions follow the head array built above: index 0 holds from and index
				// 1 holds to.
				subArr.put(0, map.get("from"));
				subArr.put(1, map.get("to"));
				
				dataArr.put(i, subArr);
			}
			jsObj.put("data", dataArr);
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return jsObj.toString();
	}

}
