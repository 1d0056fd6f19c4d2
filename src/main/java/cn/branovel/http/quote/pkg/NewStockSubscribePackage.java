/*
 * Encodes a request for the new-share subscription list and decodes rows with six named columns.
 * As in the other list packages, the request carries only the function id, an empty head and one
 * empty array for each request map. Decoding fills the error code and message first, so they stay
 * set even when a later missing key aborts parsing.
 */
package cn.branovel.http.quote.pkg;

import com.gallenia.libs.network.pkg.DataHeadImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新股申购包
 * @note 数据格式：GBK
 *
 */
public class NewStockSubscribePackage extends QuotePackageImpl
{

	public NewStockSubscribePackage(DataHeadImpl head)
	{
		super(head);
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
			//返回类型
			jsObj.getString("funcid");
			//返回头数据
			JSONArray headArr = jsObj.getJSONArray("head");
			//返回数据
			JSONArray dataArr = jsObj.getJSONArray("data");
			//解析头数组
			Map<String, Integer> keys = new HashMap<String, Integer>();
			// Indexes the head so that each column is found by name rather than by a fixed
			// position.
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
				// The inner loop writes the same six keys on every pass, leaving one value per
				// key; a row with zero elements yields an empty map that is still added.
				for (int j=0; j<data.length(); ++j)
				{
					map.put("NM", data.getString(keys.get("NM")));
					map.put("NC", data.getString(keys.get("NC")));
					map.put("C", data.getString(keys.get("C")));
					map.put("CC", data.getString(keys.get("CC")));
					map.put("T", data.getString(keys.get("T")));
					map.put("LMT", data.getString(keys.get("LMT")));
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
			//带上一个空的头数组
			JSONArray headArr = new JSONArray();
			jsObj.put("head", headArr);
			//编辑数据，每条请求对应一个空数组
			JSONArray dataArr = new JSONArray();
			for (int i=0; i<mRequestData.size(); ++i)
			{
				JSONArray subArr = new JSONArray();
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
