/*
 * Sends the logged-in user's account fields and any mRequestData rows as a JSON query, and parses
 * the reply into maps that each hold only a bank_balance value. readJSONString sets the inherited
 * mErrCode and mErrMsg and appends one map per reply row to mResponseData. writeJSONString reads
 * mRequestType and mRequestData.
 */
package cn.branovel.http.trade.pkg;

import cn.branovel.data.DataModule;
import cn.branovel.data.UserInfo;

import com.gallenia.libs.network.pkg.DataHeadImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryBankBalancePackage extends TradePackageImpl {

	public QueryBankBalancePackage(DataHeadImpl head) {
		super(head);
	}

	@Override
	public void readJSONString(String result) {
		try {
			JSONObject jsObj = new JSONObject(result);
			String code = jsObj.getString("code");
			// A non-numeric code throws NumberFormatException, which escapes the JSONException
			// handler.
			mErrCode = Integer.parseInt(code);
			mErrMsg = jsObj.getString("msg");

			jsObj.getString("funcid");
			JSONArray headArr = jsObj.getJSONArray("head");
			JSONArray dataArr = jsObj.getJSONArray("data");

			Map<String, Integer> keys = new HashMap<String, Integer>();
			for (int i = 0; i < headArr.length(); i++) {
				String key = headArr.getString(i);
				keys.put(key, i);
			}

			for (int i = 0; i < dataArr.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONArray data = dataArr.getJSONArray(i);
				// The head array must list bank_balance; otherwise keys.get returns null and
				// unboxing it throws. Every pass rewrites the same single key.
				for (int j = 0; j < data.length(); j++) {
					map.put("bank_balance",
							data.getString(keys.get("bank_balance")));

				}

				mResponseData.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String writeJSONString() {
		JSONObject jsObj = new JSONObject();
		// DataModule must hold a non-null UserInfo, because its getters are called without a
		// check.
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		try {
			jsObj.put("funcid", String.valueOf(mRequestType));
			jsObj.put("login_account", userInfo.getLoginAccount());
			jsObj.put("client_id", userInfo.getClientId());
			jsObj.put("main_fund_account", userInfo.getMainFundAccount());
			jsObj.put("branch_no", userInfo.getBranchNo());
			jsObj.put("trade_pwd", userInfo.getPassword());

			JSONArray headArr = new JSONArray();
			JSONArray dataArr = new JSONArray();

			for (int i = 0; i < mRequestData.size(); i++) {
				Map<String, String> data = mRequestData.get(i);

				// With first map {a=1,b=2} iterating a then b, and second map {b=4,a=3}, head
				// becomes [a,b] and data becomes [[1,2],[3,4]]. Later maps are read by these
				// names, so their own order does not matter.
				if (i == 0) {
					int count = 0;
					Iterator<Entry<String, String>> iter = data.entrySet()
							.iterator();
					while (iter.hasNext()) {
						Map.Entry<String, String> entry = (Map.Entry<String, String>) iter
								.next();
						String key = (String) entry.getKey();
						headArr.put(count, key);
						count++;
					}
				}

				JSONArray one = new JSONArray();
				for (int j = 0; j < headArr.length(); j++) {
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

		return jsObj.toString();
	}
}
