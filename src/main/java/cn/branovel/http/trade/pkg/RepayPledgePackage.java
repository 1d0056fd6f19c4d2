/*
 * Decodes the pledge-repayment response, which carries an entrust number per row, and encodes the
 * repayment request. readJSONString stores the code and message and appends a map holding only
 * "entrust_no" for each "data" row, found by its position in "head". writeJSONString sends the
 * user's account, client and branch identifiers and trade password from DataModule with
 * mRequestData as a head/data table; unlike the query packages it sends no login string or paging
 * field.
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

/**
 * 质押还款
 * @Function
 * 提交质押还款请求，返回委托编号
 *
 */
public class RepayPledgePackage extends TradePackageImpl {

	public RepayPledgePackage(DataHeadImpl head){
		super(head);
	}

	@Override
	public void readJSONString(String result) {
		try {
			final JSONObject jsObj = new JSONObject(result);
			String  code = jsObj.getString("code");
			// A non-numeric code throws NumberFormatException, outside the JSONException handler.
			mErrCode = Integer.parseInt(code);
	        mErrMsg  = jsObj.getString("msg");
	        
	        jsObj.getString("funcid");
			JSONArray headArr = jsObj.getJSONArray("head");
			JSONArray dataArr = jsObj.getJSONArray("data");
			
			// If "entrust_no" is missing from head, keys.get returns null and reading any
			// non-empty row throws NullPointerException.
			Map<String,Integer> keys = new HashMap<String, Integer>();
			for( int i = 0; i < headArr.length(); i++){
				keys.put(headArr.getString(i), i);
			}
			
			
			for(int i = 0; i < dataArr.length(); i++){
				Map<String, String> map = new HashMap<String, String>();
				JSONArray data = dataArr.getJSONArray(i);
				// One or many cells, the row still yields a single entry; an empty row yields an
				// empty map.
				for( int j = 0; j <data.length(); j++){				
					//"entrust_no"
					map.put( "entrust_no", data.getString(keys.get("entrust_no")));
				}
				mResponseData.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public String writeJSONString() {
		final UserInfo userInfo = DataModule.getInstance().getUserInfo();
		
		final JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("funcid", String.valueOf(mRequestType));
			jsObj.put("login_account", userInfo.getLoginAccount());
			jsObj.put("main_fund_account", userInfo.getMainFundAccount()); 
			jsObj.put("client_id", userInfo.getClientId());
			jsObj.put("trade_pwd", userInfo.getPassword());
			jsObj.put("branch_no", userInfo.getBranchNo()); 
			
			final JSONArray headArr = new JSONArray();
			final JSONArray dataArr = new JSONArray();
			for (int i = 0; i < mRequestData.size(); i++) {
				final Map<String, String> data = mRequestData.get(i);
				// The first map fixes the column names and their order for all rows.
				if (i == 0) {
					int count = 0;
					for(final Map.Entry<String, String> entry : data.entrySet()){	
						final String key = entry.getKey();
						headArr.put(count, key);
						count++;
					}
				}
				
				final JSONArray one = new JSONArray();
				for(int j = 0; j < headArr.length(); j++){
					final String key = headArr.getString(j);
					// Later maps lacking a head key contribute data.get's null for that cell.
					one.put(j, data.get(key));
				}
				dataArr.put(one);
			}
			
			jsObj.put("head", headArr);
			jsObj.put("data", dataArr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns the text built so far even after a caught JSON error.
		return jsObj.toString();
	}

}
