/*
 * Decodes the client securities-profile response, covering identity, credit, risk and
 * anti-money-laundering fields, and encodes its request. readJSONString parses code and msg into
 * mErrCode and mErrMsg, indexes the "head" column names, then appends to mResponseData one map of
 * thirty-one named fields per "data" row. writeJSONString adds the user's identifiers, trade
 * password and login string from DataModule plus an empty "begin_pos_str" ahead of mRequestData,
 * laid out as a head/data table. Parsing needs all thirty-one column names to be present in
 * "head".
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
 * 获取用户证券资料
 * @Function
 * 获取当前用户的证券资料，包括授信、风险及反洗钱等级等
 *
 */
public class QueryUserParamPackage extends TradePackageImpl {
	public QueryUserParamPackage(DataHeadImpl head){
		super(head);
	}

	@Override
	public void readJSONString(String result) {
		try {
			final JSONObject jsObj = new JSONObject(result);
			String  code = jsObj.getString("code");
			// A non-numeric code throws NumberFormatException, which the JSONException handler
			// does not catch.
			mErrCode = Integer.parseInt(code);
	        mErrMsg  = jsObj.getString("msg");
			
	        jsObj.getString("funcid");
			JSONArray headArr = jsObj.getJSONArray("head");
			JSONArray dataArr = jsObj.getJSONArray("data");
			
			// For head ["a","b"], keys becomes {a=0, b=1}, so field "b" is read from cell 1 of
			// every row.
			Map<String,Integer> keys = new HashMap<String, Integer>();
			for( int i = 0; i < headArr.length(); i++){
				keys.put(headArr.getString(i), i);
			}
			
			
			for(int i = 0; i < dataArr.length(); i++){
				Map<String, String> map = new HashMap<String, String>();
				JSONArray data = dataArr.getJSONArray(i);
				// All thirty-one fields are written on each pass, so cell count does not change
				// the map; zero cells give an empty map.
				for( int j = 0; j <data.length(); j++){				
					//client_name         client_prop            id_type             id_type_name          id_no                address
					//post_no              phone           mobile            email             fax               open_day
					//agreement_cate         exam_score            credit_limit            credit_level              credit_level_name
					//credit_l_pass         credit_l_pass_name         risk_level              risk_level_name             risk_l_pass
					//risk_l_pass_name          client_borrow_max            sec_borrow_max            permit_borrow_min             anti_money_level
					//anti_money_level_name         anti_money_l_pass            anti_money_l_pass_name            bank_status_pass
					map.put( "client_name", data.getString(keys.get("client_name")));
					map.put( "client_prop", data.getString(keys.get("client_prop")));
					map.put( "id_type", data.getString(keys.get("id_type")));
					map.put( "id_type_name", data.getString(keys.get("id_type_name")));
					map.put( "id_no", data.getString(keys.get("id_no")));
					map.put( "address", data.getString(keys.get("address")));
					map.put( "post_no", data.getString(keys.get("post_no")));
					map.put( "phone", data.getString(keys.get("phone")));
					map.put( "mobile", data.getString(keys.get("mobile")));
					map.put( "email", data.getString(keys.get("email")));
					map.put( "fax", data.getString(keys.get("fax")));
					map.put( "open_day", data.getString(keys.get("open_day")));
					map.put( "agreement_cate", data.getString(keys.get("agreement_cate")));
					map.put( "exam_score", data.getString(keys.get("exam_score")));
					map.put( "credit_limit", data.getString(keys.get("credit_limit")));
					map.put( "credit_level", data.getString(keys.get("credit_level")));
					map.put( "credit_level_name", data.getString(keys.get("credit_level_name")));
					map.put( "credit_l_pass", data.getString(keys.get("credit_l_pass")));
					map.put( "credit_l_pass_name", data.getString(keys.get("credit_l_pass_name")));
					map.put( "risk_level", data.getString(keys.get("risk_level")));
					map.put( "risk_level_name", data.getString(keys.get("risk_level_name")));
					map.put( "risk_l_pass", data.getString(keys.get("risk_l_pass")));
					map.put( "risk_l_pass_name", data.getString(keys.get("risk_l_pass_name")));
					map.put( "client_borrow_max", data.getString(keys.get("client_borrow_max")));
					map.put( "sec_borrow_max", data.getString(keys.get("sec_borrow_max")));
					map.put( "permit_borrow_min", data.getString(keys.get("permit_borrow_min")));
					map.put( "anti_money_level", data.getString(keys.get("anti_money_level")));
					map.put( "anti_money_level_name", data.getString(keys.get("anti_money_level_name")));
					map.put( "anti_money_l_pass", data.getString(keys.get("anti_money_l_pass")));
					map.put( "anti_money_l_pass_name", data.getString(keys.get("anti_money_l_pass_name")));
					map.put("bank_status_pass", data.getString(keys.get("bank_status_pass")));
					
				}
				// Appended, never replaced, so repeated parses accumulate rows.
				mResponseData.add(map);
			}
		} catch (JSONException e) {
			// Only JSON errors are caught; fields and rows set before the failure remain.
			e.printStackTrace();
		}
		
	}

	@Override
	public String writeJSONString() {
		final JSONObject jsObj = new JSONObject();
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		
		try {
			jsObj.put("funcid", String.valueOf(mRequestType));
			jsObj.put("login_account", userInfo.getLoginAccount());
			jsObj.put("client_id", userInfo.getClientId());
			jsObj.put("main_fund_account", userInfo.getMainFundAccount()); 
			jsObj.put("branch_no", userInfo.getBranchNo()); 	
			jsObj.put("trade_pwd", userInfo.getPassword());
			jsObj.put("login_str", userInfo.getLoginString());
			
			
			// This query sends no paging position; the field is present but empty.
			jsObj.put("begin_pos_str", "");
			
			final JSONArray headArr = new JSONArray();
			final JSONArray dataArr = new JSONArray();
			for (int i = 0; i < mRequestData.size(); i++) {
				final Map<String, String> data = mRequestData.get(i);
				// Head columns come from the first map's iteration order; keys only in later maps
				// are dropped.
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
					// Values are placed by head index, so each data row lines up with head column
					// for column.
					one.put(j, data.get(key));
				}
				dataArr.put(one);
			}
			
			jsObj.put("head", headArr);
			jsObj.put("data", dataArr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The text is returned even if a JSON error stopped building partway.
		return jsObj.toString();
	}

}
