/*
 * Decodes the response holding the logged-in client's profile and encodes the request for it.
 * readJSONString stores code and msg in mErrCode and mErrMsg and appends to mResponseData one map
 * of seventeen named fields per "data" row, finding each field through a column index built from
 * "head". writeJSONString sends the user's identifiers and login string from DataModule, an empty
 * "begin_pos_str", and mRequestData as a head/data table whose columns come from the first map.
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
 * 获取用户信息
 * @Function
 * 获取用户信息用来获取当前登录的用户信息
 *
 */
public class QueryUserInfoPackage extends TradePackageImpl {

	public QueryUserInfoPackage(DataHeadImpl head){
		super(head);
	}

	@Override
	public void readJSONString(String result) {
		try {
			final JSONObject jsObj = new JSONObject(result);
			String  code = jsObj.getString("code");
			// The code must be a numeric string; otherwise NumberFormatException escapes, since
			// only JSONException is caught.
			mErrCode = Integer.parseInt(code);
	        mErrMsg  = jsObj.getString("msg");
			
	        jsObj.getString("funcid");
			JSONArray headArr = jsObj.getJSONArray("head");
			JSONArray dataArr = jsObj.getJSONArray("data");
			
			// Column name to position; if head repeats a name, the later index wins.
			Map<String,Integer> keys = new HashMap<String, Integer>();
			for( int i = 0; i < headArr.length(); i++){
				keys.put(headArr.getString(i), i);
			}
			
			
			for(int i = 0; i < dataArr.length(); i++){
				Map<String, String> map = new HashMap<String, String>();
				JSONArray data = dataArr.getJSONArray(i);
				// The same fields are copied on every pass, so one map results per row; a row with
				// no cells yields an empty map.
				for( int j = 0; j <data.length(); j++){				
					//client_name  sex          career          address          post_no         phone           mobile            email            fax
					//client_prop  id_type id_type_name  id_no   open_day     entrust_method   branch_no
					map.put( "client_name", data.getString(keys.get("client_name")));
					map.put( "sex", data.getString(keys.get("sex")));
					map.put( "career", data.getString(keys.get("career")));
					map.put( "address", data.getString(keys.get("address")));
					map.put( "post_no", data.getString(keys.get("post_no")));
					map.put( "phone", data.getString(keys.get("phone")));
					map.put( "mobile", data.getString(keys.get("mobile")));
					map.put( "email", data.getString(keys.get("email")));
					map.put( "fax", data.getString(keys.get("fax")));
					map.put( "client_prop", data.getString(keys.get("client_prop")));
					map.put( "id_type", data.getString(keys.get("id_type")));
					map.put( "id_type_name", data.getString(keys.get("id_type_name")));
					map.put( "id_no", data.getString(keys.get("id_no")));
					map.put( "open_day", data.getString(keys.get("open_day")));
					map.put( "entrust_method", data.getString(keys.get("entrust_method")));
					map.put( "branch_no", data.getString(keys.get("branch_no")));
					// Like every other lookup here, a head without this name makes keys.get return
					// null and the unboxing throws NullPointerException.
					map.put("risk_level", data.getString(keys.get("risk_level")));
					
				}
				// Rows are appended, so earlier contents of mResponseData are kept.
				mResponseData.add(map);
			}
		} catch (JSONException e) {
			// A JSON error ends parsing early; rows added before it remain in mResponseData.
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
			jsObj.put("login_str", userInfo.getLoginString());
			
			// No paging position is used for this query; the field is sent but empty.
			jsObj.put("begin_pos_str", "");
			
			final JSONArray headArr = new JSONArray();
			final JSONArray dataArr = new JSONArray();
			for (int i = 0; i < mRequestData.size(); i++) {
				final Map<String, String> data = mRequestData.get(i);
				// The head is taken from the first map only; later maps supply values just for
				// those keys.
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
					one.put(j, data.get(key));
				}
				dataArr.put(one);
			}
			
			jsObj.put("head", headArr);
			jsObj.put("data", dataArr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns the text of whatever was built, even when a JSON error cut building short.
		return jsObj.toString();
	}

}
