/*
 * Decodes the credit-application response and encodes the application request. readJSONString
 * stores code and msg in mErrCode and mErrMsg and appends to mResponseData one map per "data" row
 * with five fields: serial number, exam score, credit level, its name and credit limit. Each field
 * is read through a column-name index built from "head". writeJSONString sends the user's account,
 * client and branch identifiers and trade password from DataModule, then mRequestData as a
 * head/data table.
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
 * 提交授信申请
 * @Function
 * 客户提交授信申请
 *
 */
public class SubmitCreditPackage extends TradePackageImpl {
 
	public SubmitCreditPackage(DataHeadImpl head){
		super(head);
	}

	@Override
	public void readJSONString(String result) {

		try {
			final JSONObject jsObj = new JSONObject(result);
			String  code = jsObj.getString("code");
			// A non-numeric code throws NumberFormatException, which escapes the JSONException
			// handler.
			mErrCode = Integer.parseInt(code);
	        mErrMsg  = jsObj.getString("msg");
			
	        jsObj.getString("funcid");
			JSONArray headArr = jsObj.getJSONArray("head");
			JSONArray dataArr = jsObj.getJSONArray("data");
			
			// Column name to index; a repeated name keeps its later position.
			Map<String,Integer> keys = new HashMap<String, Integer>();
			for( int i = 0; i < headArr.length(); i++){
				keys.put(headArr.getString(i), i);
			}
			
			
			for(int i = 0; i < dataArr.length(); i++){
				Map<String, String> map = new HashMap<String, String>();
				JSONArray data = dataArr.getJSONArray(i);
				// The five puts repeat per cell with the same result, so each row gives one map;
				// an empty row gives an empty map. A head missing any of the five names makes
				// keys.get return null and unboxing throws NullPointerException.
				for( int j = 0; j <data.length(); j++){				
					//serial_no      exam_score      credit_level      credit_level_name      credit_limit
					map.put( "serial_no", data.getString(keys.get("serial_no")));
					map.put( "exam_score", data.getString(keys.get("exam_score")));
					map.put( "credit_level", data.getString(keys.get("credit_level")));
					map.put( "credit_level_name", data.getString(keys.get("credit_level_name")));
					map.put( "credit_limit", data.getString(keys.get("credit_limit")));
					
				}
				mResponseData.add(map);
			}
		} catch (JSONException e) {
			// Parsing stops at the first JSON error; earlier rows stay in mResponseData.
			e.printStackTrace();
		}


	}

	@Override
	public String writeJSONString() {
		final JSONObject jsObj = new JSONObject();
		final UserInfo userInfo = DataModule.getInstance().getUserInfo();
		
		try {
			jsObj.put("funcid", String.valueOf(mRequestType));
			jsObj.put("login_account", userInfo.getLoginAccount());
			jsObj.put("client_id", userInfo.getClientId());
			jsObj.put("main_fund_account", userInfo.getMainFundAccount()); 
			jsObj.put("branch_no", userInfo.getBranchNo()); 	
			jsObj.put("trade_pwd", userInfo.getPassword());
			
			final JSONArray headArr = new JSONArray();
			final JSONArray dataArr = new JSONArray();
			
			for (int i = 0; i < mRequestData.size(); i++) {
				final Map<String, String> data = mRequestData.get(i);
				// Only the first map's keys, in its iteration order, become head columns.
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
					// Each row's values follow head order, so rows and head align by index.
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
