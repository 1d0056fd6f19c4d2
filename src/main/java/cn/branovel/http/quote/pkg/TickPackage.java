/*
 * Requests records for the Codes, from and to parameters and decodes each returned row into four
 * named fields. The reply must carry NC and funcid, while IO is optional. Head names from the
 * reply locate T, V, C and PT in every data row, so the column order may vary.
 */
package cn.branovel.http.quote.pkg;

import com.gallenia.libs.network.pkg.DataHeadImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分笔成交数据包
 * @note 数据格式：GBK
 *
 */
public class TickPackage extends QuotePackageImpl
{
	public TickPackage(DataHeadImpl head)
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
			
			//NC字段必须存在
			jsObj.getString("NC");
			//是否开市
			if (jsObj.has("IO"))
			{
				// Without IO the flag keeps its previous value, which is false on a new package.
				mIsOpen = jsObj.getString("IO").equals("1");
			}
			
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
					// Each lookup needs its name in the head; a missing one unboxes null and
					// throws NullPointerException outside the JSONException handler.
					map.put("T", 		data.getString(keys.get("T")));
					map.put("V", 		data.getString(keys.get("V")));
					map.put("C", 		data.getString(keys.get("C")));
					map.put("PT", 		data.getString(keys.get("PT")));
				}
				
				// Rows are appended to the base list, so rows from earlier decodes remain.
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
			headArr.put(0, "Codes");
			headArr.put(1, "from");
			headArr.put(2, "to");
			jsObj.put("head", headArr);
			//编辑数据
			JSONArray dataArr = new JSONArray();
			for (int i=0; i<mRequestData.size(); ++i)
			{
				JSONArray subArr = new JSONArray();
				Map<String,String> map = mRequestData.get(i);
				// The order must stay Codes, from, to to match the head array.
				subArr.put(0, map.get("Codes"));
				subArr.put(1, map.get("from"));
				subArr.put(2, map.get("to"));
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
