/*
 * Requests the stock code list for given dates and keeps the reply's data unparsed. Each request
 * map contributes its "date" value as a one-element row under a head of ["date"].
 */
package cn.branovel.http.quote.pkg;

import com.gallenia.libs.network.pkg.DataHeadImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 股票代码列表包
 * @note 数据格式：Json
 */
public class StockListPackage extends QuotePackageImpl
{
	public StockListPackage(DataHeadImpl head)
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
			//返回数据
			Map<String, String> map = new HashMap<String, String>();
			// The data field is stored as a single string under "result", so each reply adds
			// exactly one row and no per-column parsing happens here.
			map.put("result", jsObj.getString("data"));
			//加入
			mResponseData.add(map);
			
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
			//inner field:date
			JSONArray headArr = new JSONArray();
			headArr.put(0, "date");
			jsObj.put("head", headArr);
			JSONArray dataArr = new JSONArray();
			//inner field:date
			for (int i=0; i<mRequestData.size(); ++i)
			{
				// One row per request map, so two maps request two dates in one message.
				JSONArray subArr = new JSONArray();
				Map<String,String> map = mRequestData.get(i);
				subArr.put(0, map.get("date"));
				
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
