/*
 * Sends a paged query with the shared user's credentials and start position, then parses a tabular
 * reply into one map per row with date, time, serial number, amount, balance, business, currency
 * and description fields. It sets mErrCode, mErrMsg and the mHasMore flag. It can also rebuild the
 * mLstPairs column list from "visible" before appending the rows to mResponseData. The request
 * side writes mRequestData as a head array of names and a data array of rows.
 */
package cn.branovel.http.trade.pkg;

import cn.branovel.data.DataModule;
import cn.branovel.data.NameValuePair;
import cn.branovel.data.UserInfo;

import com.gallenia.libs.network.pkg.DataHeadImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryMoneyFlowPackage extends TradePackageImpl
{
	public QueryMoneyFlowPackage(DataHeadImpl head)
	{
		super(head);
	}
	
	@Override
	public void readJSONString(String jsonString)
	{
		try {
			JSONObject jsObj = new JSONObject(jsonString);
			
			String code = jsObj.getString("code");
			mErrCode = Integer.parseInt(code);
			mErrMsg = jsObj.getString("msg");
			
			if(jsObj.has("isleft"))
			{
				// Only the exact string "1" means more rows remain; anything else or no key gives
				// false.
				mHasMore = "1".equals(jsObj.getString("isleft"));
			}
			else
			{
				mHasMore = false;
			}
			
			if(jsObj.has("visible"))
			{
				String showString = jsObj.getString("visible");
				// The old column list is replaced only for non-blank text; blank text leaves
				// mLstPairs as it was.
				if(showString.trim().length() > 0)
				{
					mLstPairs.clear();
				}
				String[] arrs = showString.split("\\|");
				for(int i = 0; i < arrs.length; i++)
				{
					// "serial_no*Serial" becomes a pair with "Serial" first and "serial_no"
					// second; a piece without '*' is skipped.
					String[] keyAndName = arrs[i].split("\\*");
					if(keyAndName.length >= 2)
					{
						NameValuePair pair = new NameValuePair(keyAndName[1], keyAndName[0]);
						mLstPairs.add(pair);
					}
				}
			}
			
			// The value is unused, but its absence throws JSONException and abandons the parse.
			jsObj.getString("funcid");
			JSONArray headArr = jsObj.getJSONArray("head");
			JSONArray dataArr = jsObj.getJSONArray("data");
			
			// Rows are read by column name through this index map, so the server may send columns
			// in any order; each listed name must be in "head" or unboxing a null index throws.
			Map<String, Integer> keys = new HashMap<String, Integer>();
			for(int i = 0; i < headArr.length(); i++)
			{
				keys.put(headArr.getString(i), i);
			}
			
			for(int i = 0; i < dataArr.length(); i++)
			{
				Map<String, String> map = new HashMap<String, String>();
				JSONArray data = dataArr.getJSONArray(i);
				
				// The identical puts repeat per column, so each non-empty row gives one map with
				// these fourteen keys; an empty row gives an empty map.
				for(int j = 0; j < data.length(); j++)
				{
					map.put("occur_date", data.getString(keys.get("occur_date")));
					map.put("occur_time", data.getString(keys.get("occur_time")));
					map.put("sec_code", data.getString(keys.get("sec_code")));
					map.put("sec_account", data.getString(keys.get("sec_account")));
					map.put("serial_no", data.getString(keys.get("serial_no")));
					map.put("occur_balance", data.getString(keys.get("occur_balance")));
					map.put("balance_this_time", data.getString(keys.get("balance_this_time")));
					map.put("business_name", data.getString(keys.get("business_name")));
					map.put("business_code", data.getString(keys.get("business_code")));
					map.put("currency_name", data.getString(keys.get("currency_name")));
					map.put("currency", data.getString(keys.get("currency")));
					map.put("fund_account", data.getString(keys.get("fund_account")));
					map.put("abstract", data.getString(keys.get("abstract")));
					map.put("money_flow", data.getString(keys.get("money_flow")));
				}
				
				// Appended without clearing mResponseData, so results from earlier calls remain.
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
			jsObj.put("login_str", userInfo.getLoginString());			
			jsObj.put("trade_pwd", userInfo.getPassword());
			// mStartNum is sent as the start position, letting the caller page using mHasMore.
			jsObj.put("begin_pos_str", String.valueOf(mStartNum));

			JSONArray headArr = new JSONArray();
			JSONArray dataArr = new JSONArray();
			for(int i = 0; i < mRequestData.size(); i++)
			{
				Map<String, String> data = mRequestData.get(i);
				// The header follows the first row's key order. Later rows are written in that
				// order; their extra keys are dropped.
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
		// Returned even if a JSONException cut construction short.
		return jsObj.toString();
	}

}
