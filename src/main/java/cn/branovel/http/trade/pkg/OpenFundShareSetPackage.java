/*
 * Packs the logged-in user's account fields, mStartNum and the inherited request rows into a
 * head-plus-data JSON request. It unpacks the reply's code and msg into mErrCode and mErrMsg, and
 * each reply row into a map holding only entrust_no, appended to mResponseData.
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
 *
 * <p/>
 * 功能描述:基金 转托管
 */
public class OpenFundShareSetPackage extends TradePackageImpl {

	public OpenFundShareSetPackage(DataHeadImpl mDataHead) {
		super(mDataHead);
	}

	@Override
	public void readJSONString(String data) {
		try {
			JSONObject jsObj = new JSONObject(data);

			String code = jsObj.getString("code");
			mErrCode = Integer.parseInt(code);
			mErrMsg = jsObj.getString("msg");
			// The value is unused; the call only forces funcid to be present, else the parse ends
			// here.
			jsObj.getString("funcid");

			JSONArray jsObjHead = jsObj.getJSONArray("head");
			JSONArray jsObjData = jsObj.getJSONArray("data");

			// column name -> column index
			Map<String, Integer> headMap = new HashMap<String, Integer>();
			for (int j = 0; j < jsObjHead.length(); j++) {
				headMap.put(jsObjHead.getString(j), j);
			}
			for (int k = 0; k < jsObjData.length(); k++) {
				Map<String, String> mapData = new HashMap<String, String>();
				JSONArray jsObjDataList = jsObjData.getJSONArray(k);
				for (int i = 0; i < jsObjDataList.length(); i++) {
					// Without an entrust_no column, unboxing the null index throws
					// NullPointerException.
					mapData.put("entrust_no", jsObjDataList.getString(headMap
							.get("entrust_no")));
				}
				// Not cleared first, so rows from earlier replies remain.
				mResponseData.add(mapData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String writeJSONString() {

		UserInfo user = DataModule.getInstance().getUserInfo();
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("funcid", String.valueOf(mRequestType));
			jsObj.put("login_account", user.getLoginAccount());
			jsObj.put("client_id", user.getClientId());
			jsObj.put("main_fund_account", user.getMainFundAccount());
			jsObj.put("trade_pwd", user.getPassword());
			jsObj.put("branch_no", user.getBranchNo());
			jsObj.put("login_str", user.getLoginString());

			jsObj.put("begin_pos_str", String.valueOf(mStartNum));

			JSONArray jsObjHead = new JSONArray();
			JSONArray jsObjData = new JSONArray();

			for (int j = 0; j < mRequestData.size(); j++) {
				Map<String, String> map = mRequestData.get(j);
				// the column header is taken from the keys of the first row
				if (j == 0) {
					int index = 0;
					for (Map.Entry<String, String> entry : map
							.entrySet()) {
						String key = entry.getKey();
						jsObjHead.put(index++, key);
					}
				}

				JSONArray jsObjDataList = new JSONArray();
				for (int k = 0; k < jsObjHead.length(); k++) {
					String key = jsObjHead.getString(k);
					jsObjDataList.put(k, map.get(key));
				}
				jsObjData.put(jsObjDataList);
			}

			jsObj.put("head", jsObjHead);
			jsObj.put("data", jsObjData);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// After a JSONException this returns the object as filled so far.
		return jsObj.toString();
	}
}
