/*
 * Sends the shared user's credentials plus head/data request rows, then reads back a tabular reply
 * and keeps only each row's "enable_amt" value as a one-entry map in mResponseData. It sets
 * mErrCode and mErrMsg from the reply. Unlike the paged queries, it sends no start position or
 * login string and ignores "isleft" and "visible".
 */
package cn.branovel.http.trade.pkg;

import cn.branovel.data.DataModule;
import cn.branovel.data.UserInfo;

import com.gallenia.libs.network.pkg.DataHeadImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryMaxAmountPackage extends TradePackageImpl
{
	public QueryMaxAmountPackage(DataHeadImpl head)
	{
		super(head);
	}
	
	@Override
	public void readJSONString(String jsonString)
	{
		try {
			JSONObject jsObj = new JSONObject(jsonString);
			
			String code = jsObj.getString("code");
			// A non-numeric "code" throws NumberFormatException, which escapes the JSONException
			// handler.
			mErrCode = Integer.parseInt(code);
			mErrMsg = jsObj.getString("msg");
			
			// Only checks presence: a missing "funcid" throws JSONException before any row is
			// parsed.
			jsObj.getString("funcid");
			JSONArray headArr = jsObj.getJSONArray("head");
			JSONArray dataArr = jsObj.getJSONArray("data");

			// Column names from "head" map to their indexes, so a missing "enable_amt" column
			// makes keys.get return null and unboxing it throws.
			Map<String, Integer> keys = new HashMap<String, Integer>();
			for(int i = 0; i < headArr.length(); i++)
			{
				keys.put(headArr.getString(i), i);
			}

			for(int i = 0; i < dataArr.length(); i++)
			{
				Map<String, String> map = new HashMap<String, String>();
				JSONArray data = dataArr.getJSONArray(i);

				// The same single key is rewritten once per column, so the result is one entry per
				// row; an empty row gives an empty map.
				for(int j = 0; j < data.length(); j++)
				{
					map.put("enable_amt", data.getString(keys.get("enable_amt")));
				}

				mResponseData.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String writeJSONString()
	{
		JSONObject jsObj = new JSONObject();
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		try {
			jsObj.put("funcid", String.valueOf(mRequestType));

			jsObj.put("login_account", userInfo.getLoginAccount());
			jsObj.put("client_id", userInfo.getClientId());
			jsObj.put("main_fund_account", userInfo.getMainFundAccount());
			jsObj.put("branch_no", userInfo.getBranchNo());
			jsObj.put("trade_pwd", userInfo.getPassword());

			JSONArray headArr = new JSONArray();
			JSONArray dataArr = new JSONArray();
			for(int i = 0; i < mRequestData.size(); i++)
			{
				Map<String, String> data = mRequestData.get(i);
				// Column order is taken from the first row's keys only; keys found only in later
				// rows are not sent.
				if(i == 0)
				{
					int count = 0;
					for(Map.Entry<String, String> entry: data.entrySet())
					{
						String key = entry.getKey();
						headArr.put(count, key);
						count++;
					}
				}

				JSONArray one = new JSONArray();
				for(int j = 0; j < headArr.length(); j++)
				{
					String key = headArr.getString(j);
					one.put(j, data.get(key));
				}
				dataArr.put(one);
			}
			jsObj.put("head", headArr);
			jsObj.put("data", dataArr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returned even if an exception left the object partly filled.
		return jsObj.toString();
	}
}
