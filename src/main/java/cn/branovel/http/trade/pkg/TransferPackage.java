/*
 * Builds a transfer request and parses its reply (type 3023 in the factory). writeJSONString adds
 * the logged-in user's account fields and password from DataModule. It then writes a head array of
 * column names, taken from the first request row's key order, and a data array holding one value
 * array per row in that column order. readJSONString maps the reply's head names to column indexes
 * and keeps only entrust_no from each data row.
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

public class TransferPackage extends TradePackageImpl {

	public TransferPackage(DataHeadImpl frameHead) {
		super(frameHead);
	}
	
	@Override
	public void readJSONString(String jsonString) {

		try {
			JSONObject jsObj = new JSONObject(jsonString);
			
			String code = jsObj.getString("code");
			mErrCode = Integer.parseInt(code);
			
			String msg = jsObj.getString("msg");
			mErrMsg = msg;
			
			// Read only to require its presence. A missing funcid throws and ends parsing before
			// any row is added, though code and msg are already set.
			jsObj.getString("funcid");	
			
			JSONArray head = jsObj.getJSONArray("head");
			JSONArray data = jsObj.getJSONArray("data");
			
			Map<String, Integer> mapIndex = new HashMap<String, Integer>();
			for(int i = 0; i < head.length(); i++){
				String key = head.getString(i);
				mapIndex.put(key, i);
			}
			
			for(int i = 0; i < data.length(); i++){
				Map<String, String> one = new HashMap<String, String>();
				JSONArray element = data.getJSONArray(i);
				
				for(int j = 0; j < element.length(); j++){
					// Each row map gets only entrust_no, looked up through its head index. A reply
					// lacking that column makes mapIndex.get return null, and unboxing throws
					// NullPointerException, which is not caught here.
					one.put("entrust_no", element.getString(mapIndex.get("entrust_no")));
				}
				
				mResponseData.add(one);
			}
		} catch(JSONException e){
			e.printStackTrace();
		}
	}

	@Override
	public String writeJSONString() {
		JSONObject jsObj = new JSONObject();
		
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		
		try {
			jsObj.put("funcid", String.valueOf(mRequestType));
			jsObj.put("login_account", userInfo.getLoginAccount());
			jsObj.put("client_id", userInfo.getClientId());
			jsObj.put("main_fund_account", userInfo.getMainFundAccount());
			jsObj.put("branch_no", userInfo.getBranchNo());
			jsObj.put("trade_pwd", userInfo.getPassword());
						
			JSONArray head = new JSONArray();
			JSONArray dataJs = new JSONArray();
			
			for(int i = 0; i < mRequestData.size(); i++){
				Map<String, String> data = mRequestData.get(i);
				
				// Columns come from the first row only. Later rows are read in that column order,
				// so keys absent from the first row are not sent.
				if(i == 0){
					int index = 0;
					for(Map.Entry<String, String> entry : data.entrySet()){
						String key = entry.getKey();
						head.put(index, key);
						
						index++;
					}
				}
				
				JSONArray element = new JSONArray();
				for(int j = 0; j < head.length(); j++){
					String key = head.getString(j);
					element.put(j, data.get(key));
				}
				
				dataJs.put(element);
			}
			
			jsObj.put("head", head);
			jsObj.put("data", dataJs);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsObj.toString();
	}
}
