/*
 * Builds holdings queries and parses their tabular replies. writeJSONString sends the session's
 * account, client, branch, login string and trade password with the request type, start position
 * and request rows. readJSONString records status, a more-pages flag and display pairs. It then
 * maps each response row, through a column-name index built from head, into a string map appended
 * to mResponseData. The fields kept per holding are identifiers, hold price, current and enable
 * amounts, net value, fund value, profit, and charge and dividend settings.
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

/**
 * 查询持仓
 */
public class OpenFundQueryPositionPackage extends TradePackageImpl
{
	public OpenFundQueryPositionPackage(DataHeadImpl head)
	{
		super(head);
	}
	
	@Override
	public void readJSONString(String strResult)
	{
		try
		{
			JSONObject jsObj = new JSONObject(strResult);
			
			String strCode = jsObj.getString("code");
			// These fields are filled first and keep their values even if the head or data parsing
			// below throws.
			this.mErrCode = Integer.parseInt(strCode);
			this.mErrMsg = jsObj.getString("msg");
			
			if(jsObj.has("isleft"))
			{
				String strFlag = jsObj.getString("isleft");
				// Exact match on "1"; anything else, or a missing key, means no more data.
				this.mHasMore = ("1".equals(strFlag) ? true : false);
			}
			else
			{
				this.mHasMore = false;
			}
			
			if(jsObj.has("visible"))
			{
				String strShow = jsObj.getString("visible");
				// A blank visible string leaves the earlier pairs in place.
				if(strShow.trim().length() > 0)
				{
					this.mLstPairs.clear();
				}

				String strShowArr[] = strShow.split("\\|");
				for(int i = 0; i < strShowArr.length; i++)
				{
					String strPair[] = strShowArr[i].split("\\*");
					if(strPair.length >= 2)
					{
						// Each '|' item "A*B" is stored as NameValuePair(B, A); items lacking '*'
						// are skipped.
						NameValuePair pair = new NameValuePair(strPair[1], strPair[0]);
						this.mLstPairs.add(pair);
					}
				}
			}
			
			// required field; throws if the response lacks it
			jsObj.getString("funcid");
			
			JSONArray headArr = jsObj.getJSONArray("head");
			JSONArray dataArr = jsObj.getJSONArray("data");
			
			Map<String, Integer> keys = new HashMap<String, Integer>();
			
			for (int i = 0; i < headArr.length(); i++)
			{
				// Index of each column name; with repeats the last position is kept. keys.get
				// returns null for a name not in head.
				keys.put(headArr.getString(i), i);
			}
			
			for (int i = 0; i < dataArr.length(); i++)
			{
				Map<String, String> map = new HashMap<String, String>();
				JSONArray data = dataArr.getJSONArray(i);
				
				// The stores do not use j and just repeat per cell; a row with no cells still
				// yields an empty map.
				for(int j = 0; j < data.length(); j++)
				{
					map.put("ta_account", data.getString(keys.get("ta_account")));
					map.put("ta_code", data.getString(keys.get("ta_code")));
					map.put("ta_name", data.getString(keys.get("ta_name")));
					map.put("fund_code", data.getString(keys.get("fund_code")));
					map.put("fund_name", data.getString(keys.get("fund_name")));
					map.put("hold_price", data.getString(keys.get("hold_price")));
					map.put("current_amt", data.getString(keys.get("current_amt")));
					map.put("enable_amt", data.getString(keys.get("enable_amt")));
					map.put("fund_nav", data.getString(keys.get("fund_nav")));
					map.put("fund_value", data.getString(keys.get("fund_value")));
					map.put("profit", data.getString(keys.get("profit")));
					map.put("charge_type", data.getString(keys.get("charge_type")));
					map.put("charge_name", data.getString(keys.get("charge_name")));
					map.put("div_method", data.getString(keys.get("div_method")));
					map.put("div_name", data.getString(keys.get("div_name")));
				}
				// Appended without clearing, so repeated calls accumulate rows.
				mResponseData.add(map);
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public String writeJSONString()
	{
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		JSONObject jsObj = new JSONObject();
		try
		{
			jsObj.put("funcid", String.valueOf(this.mRequestType));
			jsObj.put("login_account", userInfo.getLoginAccount());
			jsObj.put("client_id", userInfo.getClientId());
			jsObj.put("main_fund_account", userInfo.getMainFundAccount());
			jsObj.put("trade_pwd", userInfo.getPassword());
			jsObj.put("branch_no", userInfo.getBranchNo());
			jsObj.put("login_str", userInfo.getLoginString());
			jsObj.put("begin_pos_str", String.valueOf(this.mStartNum));
			JSONArray headArr = new JSONArray();
			JSONArray dataArr = new JSONArray();
			// An empty request list sends empty head and data arrays; otherwise the first map's
			// entry-set order sets the columns, and later maps are read by those keys only.
			for (int i = 0; i < this.mRequestData.size(); i++)
			{
				Map<String, String> data = this.mRequestData.get(i);
				if(i==0)
				{
					int count=0;
					for (Map.Entry<String, String> entry : data.entrySet()) 
					{
						String key = entry.getKey();

						headArr.put(count, key);
						count++;
						
					}
				}
				
				JSONArray one = new JSONArray();
				for(int j=0;j<headArr.length();j++)
				{
					String key = headArr.getString(j);
					
					one.put(j, data.get(key));
				}	
				dataArr.put(one);
				
			}
			jsObj.put("head", headArr);
			jsObj.put("data", dataArr);
		}
		catch(JSONException e)
		{
			// Only the trace is printed; whatever was put is still returned as JSON text.
			e.printStackTrace();
		}
		
		String strResult = jsObj.toString();
		return strResult;
	}
}
