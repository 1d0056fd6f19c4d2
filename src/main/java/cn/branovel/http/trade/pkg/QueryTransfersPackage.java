/*
 * Decodes the fund-flow (transfer history) response and encodes its paged request. readJSONString
 * sets the inherited error code and message, the has-more flag from "isleft" and the display
 * column pairs from "visible", then appends one map of seventeen named fields per "data" row; it
 * only appends to mResponseData and never clears it. writeJSONString sends the logged-in user's
 * identifiers from DataModule, the paging position from mStartNum and mRequestData as a head/data
 * table. Both directions use the same table shape: "head" lists column names and each "data" row
 * holds values aligned to head by index.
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
 * 资金流水
 * @Function
 * 资金流水查询用来查询资金的历史流转情况，按 begin_pos_str 分页，isleft 表示是否还有更多数据。
 *
 */
public class QueryTransfersPackage extends TradePackageImpl {

	public QueryTransfersPackage(DataHeadImpl head){
		super(head);
	}

	@Override
	public void readJSONString(String result) {
		try {
			final JSONObject jsObj = new JSONObject(result);
			String  code = jsObj.getString("code");
			// A non-numeric code makes Integer.parseInt throw NumberFormatException, which the
			// JSONException handler below does not catch.
			mErrCode = Integer.parseInt(code);
	        mErrMsg  = jsObj.getString("msg");
	        
	        
	        if(jsObj.has("isleft")){
	        	// Only the exact string "1" counts as more data; any other value, or a missing
	        	// key, leaves mHasMore false.
	        	mHasMore = "1".equals(jsObj.getString("isleft"));
	        }else{
	        	mHasMore = false;
	        }
	        
	        // visible 格式为 "key*name|key*name|..."
	        if(jsObj.has("visible")){
				String showString = jsObj.getString("visible");
				
				// A blank "visible" keeps the pairs from the previous parse, because nothing is
				// cleared and none of its pieces contains a '*'.
				if(showString.trim().length() > 0){
					mLstPairs.clear();
				}
				
				String[] arrs = showString.split("\\|");
				for( int i = 0; i < arrs.length; i++){
					String[] keyAndName = arrs[i].split("\\*");
					if( keyAndName.length >= 2 ){
						// The text after '*' is passed first and the text before it second; for
						// "k1*n1|k2" one pair is added, built from "n1" and "k1", and "k2" is
						// skipped for having no '*'.
						NameValuePair pair =new NameValuePair(keyAndName[1], keyAndName[0]);
						mLstPairs.add(pair);
					}
				}
			}
			
	        jsObj.getString("funcid");
			JSONArray headArr = jsObj.getJSONArray("head");
			JSONArray dataArr = jsObj.getJSONArray("data");
			
			// Maps each column name to its position so cells can be read by name whatever order
			// the server sends the columns in.
			Map<String,Integer> keys = new HashMap<String, Integer>();
			for( int i = 0; i < headArr.length(); i++){
				keys.put(headArr.getString(i), i);
			}
			
			
			for(int i = 0; i < dataArr.length(); i++){
				Map<String, String> map = new HashMap<String, String>();
				JSONArray data = dataArr.getJSONArray(i);
				// Each pass writes the same seventeen keys from the same cells, so the result is
				// one map per row however many cells it has; a row with no cells gives an empty
				// map. If head lacks any of these names, keys.get returns null and unboxing it
				// throws NullPointerException.
				for( int j = 0; j <data.length(); j++){				
					//"fund_account   currency     currency_name occur_date     occur_time
					// bank_code        bank_name    bank_account  bank_serial_no transfer_balance bank_balance    initaitor     money_flow   status_name
					// business_name    ret_msg     note
					map.put( "fund_account", data.getString(keys.get("fund_account")));
					map.put( "currency", data.getString(keys.get("currency")));
					map.put( "currency_name", data.getString(keys.get("currency_name")));
					map.put( "occur_date", data.getString(keys.get("occur_date")));
					map.put( "occur_time", data.getString(keys.get("occur_time")));
					map.put( "bank_code", data.getString(keys.get("bank_code")));
					map.put( "bank_name", data.getString(keys.get("bank_name")));
					map.put( "bank_account", data.getString(keys.get("bank_account")));
					map.put( "bank_serial_no", data.getString(keys.get("bank_serial_no")));
					map.put( "transfer_balance", data.getString(keys.get("transfer_balance")));
					map.put( "bank_balance", data.getString(keys.get("bank_balance")));
					map.put( "initaitor", data.getString(keys.get("initaitor")));
					map.put( "money_flow", data.getString(keys.get("money_flow")));
					map.put( "status_name", data.getString(keys.get("status_name")));
					map.put( "business_name", data.getString(keys.get("business_name")));
					map.put( "ret_msg", data.getString(keys.get("ret_msg")));
					map.put( "note", data.getString(keys.get("note")));
					
				}
				mResponseData.add(map);
			}
		} catch (JSONException e) {
			// On a JSON error parsing stops; the code, message, flag, pairs and rows already
			// stored before the failure stay in place.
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
			jsObj.put("trade_pwd", userInfo.getPassword());
			
			// The paging position goes out as the decimal text of mStartNum.
			jsObj.put("begin_pos_str", String.valueOf(mStartNum));
			
			final JSONArray headArr = new JSONArray();
			final JSONArray dataArr = new JSONArray();
			for (int i = 0; i < mRequestData.size(); i++) {
				final Map<String, String> data = mRequestData.get(i);
				// Column names come from the first map only, in its iteration order; keys that
				// appear only in later maps are not sent.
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
					// Each row's values follow the head order; with an empty mRequestData, head
					// and data go out as empty arrays.
					one.put(j, data.get(key));
				}
				dataArr.put(one);
			}
			
			jsObj.put("head", headArr);
			jsObj.put("data", dataArr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj.toString();
	}

}
