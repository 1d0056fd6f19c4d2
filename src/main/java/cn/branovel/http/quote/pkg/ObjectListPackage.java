/*
 * Requests a list of objects using five parameters and decodes the reply into rows, a total and
 * the market-open flag. Each request map supplies from, to, type, sortclass and orient, written in
 * the same order as the head names. The reply's "sum" is stored for getSum and "IO" sets the
 * shared open flag. Both are read before the head and data, so they stay set even if row parsing
 * fails.
 */
package cn.branovel.http.quote.pkg;

import com.gallenia.libs.network.pkg.DataHeadImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对象列表包
 * @note 数据格式：GBK
 */
public class ObjectListPackage extends QuotePackageImpl
{
	/**
	 * Total reported by the reply's "sum" field; it stays 0 until a reply is decoded.
	 */
	private int mSum = 0;
	
	public ObjectListPackage(DataHeadImpl head)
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
			//是否开市
			mIsOpen = jsObj.getString("IO").equals("1");
			//总数
			String sum = jsObj.getString("sum");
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
					map.put("NM", data.getString(keys.get("NM")));
					map.put("NC", data.getString(keys.get("NC")));
					map.put("C", data.getString(keys.get("C")));
					map.put("A", data.getString(keys.get("A")));
					map.put("ZF", data.getString(keys.get("ZF")));
					map.put("RT", data.getString(keys.get("RT")));
				}
				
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
			//Head
			JSONArray headArr = new JSONArray();
			headArr.put(0, "from");
			headArr.put(1, "to");
			headArr.put(2, "type");
			headArr.put(3, "sortclass");
			headArr.put(4, "orient");
			jsObj.put("head", headArr);
			
			//编辑数据
			JSONArray dataArr = new JSONArray();
			for (int i=0; i<mRequestData.size(); ++i)
			{
				JSONArray subArr = new JSONArray();
				Map<String,String> map = mRequestData.get(i);
				// Positions 0 to 4 line up with the head names above, so the two orders must
				// change together.
				subArr.put(0, map.get("from"));
				subArr.put(1, map.get("to"));
				subArr.put(2, map.get("type"));
				subArr.put(3, map.get("sortclass"));
				subArr.put(4, map.get("orient"));
				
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
