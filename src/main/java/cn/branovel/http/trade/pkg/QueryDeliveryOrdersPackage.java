/*
 * Sends a paged query built from the shared user's credentials and parses a tabular JSON reply
 * into one map per row with security, date, price, amount, fee and account fields. writeJSONString
 * flattens mRequestData into a "head" array of column names plus a "data" array of rows, with
 * mStartNum as the start position. readJSONString reverses that layout. It sets mErrCode and
 * mErrMsg, sets the mHasMore paging flag from "isleft", and can replace the mLstPairs column list
 * from "visible". Parsed rows are appended to mResponseData.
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

public class QueryDeliveryOrdersPackage extends TradePackageImpl
{
	public QueryDeliveryOrdersPackage(DataHeadImpl head)
	{
		super(head);
	}
	
	@Override
	public void readJSONString(String jsonString)
	{
		try {
			JSONObject jsObj = new JSONObject(jsonString);
			
			String code = jsObj.getString("code");
			// A non-numeric "code" throws NumberFormatException, which the JSONException handler
			// below does not catch.
			mErrCode = Integer.parseInt(code);
			mErrMsg = jsObj.getString("msg");
			
			if(jsObj.has("isleft"))
			{
				// mHasMore is true only for the exact string "1"; "0", "true" or an absent key all
				// give false.
				mHasMore = "1".equals(jsObj.getString("isleft"));
			}
			else
			{
				mHasMore = false;
			}
			
			if(jsObj.has("visible"))
			{
				String showString = jsObj.getString("visible");
				// A blank "visible" keeps the previous mLstPairs, because its single piece has no
				// '*' and adds nothing.
				if(showString.trim().length() > 0)
				{
					mLstPairs.clear();
				}
				// Example: "sec_code*Code|sec_name*Name" yields pairs ("Code", "sec_code") and
				// ("Name", "sec_name"), with the part after '*' passed first; pieces without '*'
				// are skipped.
				String[] arrs = showString.split("\\|");
				for(int i = 0; i < arrs.length; i++)
				{
					String[] keyAndName = arrs[i].split("\\*");
					if(keyAndName.length >= 2)
					{
						NameValuePair pair = new NameValuePair(keyAndName[1], keyAndName[0]);
						mLstPairs.add(pair);
					}
				}
			}
			
			// The value is discarded, but a missing "funcid" throws JSONException and ends parsing
			// before any row is read.
			jsObj.getString("funcid");
			JSONArray headArr = jsObj.getJSONArray("head");
			JSONArray dataArr = jsObj.getJSONArray("data");

			// Maps each column name to its index in "head", so rows can be read by name whatever
			// the server's column order; a repeated name keeps its last index.
			Map<String, Integer> keys = new HashMap<String, Integer>();
			for(int i = 0; i < headArr.length(); i++)
			{
				keys.put(headArr.getString(i), i);
			}

			for(int i = 0; i < dataArr.length(); i++)
			{
				Map<String, String> map = new HashMap<String, String>();
				JSONArray data = dataArr.getJSONArray(i);

				// Every pass writes the same keys, so the map is the same for any non-empty row;
				// an empty row adds an empty map. A listed column absent from "head" makes
				// keys.get return null, and unboxing it throws NullPointerException.
				for(int j = 0; j < data.length(); j++)
				{

					map.put("sec_code", data.getString(keys.get("sec_code")));
					map.put("sec_name", data.getString(keys.get("sec_name")));
					map.put("business_date", data.getString(keys.get("business_date")));
					map.put("business_time", data.getString(keys.get("business_time")));
					map.put("entrust_type", data.getString(keys.get("entrust_type")));
					map.put("entrust_name", data.getString(keys.get("entrust_name")));
					map.put("business_price", data.getString(keys.get("business_price")));					
					map.put("business_amt", data.getString(keys.get("business_amt")));
					map.put("business_balance", data.getString(keys.get("business_balance")));
					map.put("occur_balance", data.getString(keys.get("occur_balance")));
					map.put("clear_balance", data.getString(keys.get("clear_balance")));
					map.put("entrust_no", data.getString(keys.get("entrust_no")));
					map.put("business_no", data.getString(keys.get("business_no")));
					map.put("commission", data.getString(keys.get("commission")));							
					map.put("stamp_duty", data.getString(keys.get("stamp_duty")));
					map.put("other_fee", data.getString(keys.get("other_fee")));
					map.put("balance_this_time", data.getString(keys.get("balance_this_time")));
					map.put("amt_this_time", data.getString(keys.get("amt_this_time")));
					map.put("balance_receive", data.getString(keys.get("balance_receive")));					
					map.put("branch_no", data.getString(keys.get("branch_no")));
					map.put("market_code", data.getString(keys.get("market_code")));
					map.put("market_name", data.getString(keys.get("market_name")));
					map.put("sec_account", data.getString(keys.get("sec_account")));
					map.put("client_id", data.getString(keys.get("client_id")));	
					map.put("fund_account", data.getString(keys.get("fund_account")));
				}

				// Rows are appended; this method never clears mResponseData, so earlier contents
				// stay.
				mResponseData.add(map);
			}
		} catch (JSONException e) {
			// Values already set, such as mErrCode or rows added so far, stay as they were when
			// the exception hit.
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
			jsObj.put("login_str", userInfo.getLoginString());
			// mStartNum goes out as a string start position for paging, matching the "isleft" flag
			// read back.
			jsObj.put("begin_pos_str", String.valueOf(mStartNum));
			
			JSONArray headArr = new JSONArray();
			JSONArray dataArr = new JSONArray();
			for(int i = 0; i < mRequestData.size(); i++)
			{
				Map<String, String> data = mRequestData.get(i);
				// The column list comes only from the first row's key iteration order. For rows
				// {a=1,b=2} then {b=3,c=4}, head is [a,b] and c is dropped from the second row.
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
		// Returns whatever was built, even if a JSONException stopped construction partway.
		return jsObj.toString();
	}

}
