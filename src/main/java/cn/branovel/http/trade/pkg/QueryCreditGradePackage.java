/*
 * Builds a JSON query from the logged-in user's account fields and any mRequestData rows, and
 * parses the reply into maps with exam_score, credit_level, credit_level_name and credit_limit.
 * readJSONString sets the inherited mErrCode and mErrMsg and appends rows to mResponseData.
 * writeJSONString sends a fixed page_count of "5" and an empty begin_pos_str, and sends no
 * trade_pwd.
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

public class QueryCreditGradePackage extends TradePackageImpl {

	public QueryCreditGradePackage(DataHeadImpl head) {
		super(head);
	}

	@Override
	public void readJSONString(String result) {
		try {
			JSONObject jsObj = new JSONObject(result);
			String code = jsObj.getString("code");
			// A code such as "0" parses to 0. A non-numeric code throws NumberFormatException,
			// which the JSONException handler does not catch.
			mErrCode = Integer.parseInt(code);
			mErrMsg = jsObj.getString("msg");

			// Its return value is ignored, but a missing funcid throws JSONException before head
			// or data are read.
			jsObj.getString("funcid");
			JSONArray headArr = jsObj.getJSONArray("head");
			JSONArray dataArr = jsObj.getJSONArray("data");

			Map<String, Integer> keys = new HashMap<String, Integer>();
			for (int i = 0; i < headArr.length(); i++) {
				String key = headArr.getString(i);
				// Lets each field be read by name. For head ["credit_limit","exam_score"], keys is
				// {credit_limit=0, exam_score=1}.
				keys.put(key, i);
			}

			for (int i = 0; i < dataArr.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONArray data = dataArr.getJSONArray(i);
				// Each of the four names must be in head; otherwise keys.get gives null and
				// unboxing throws. Every pass writes the same four keys.
				for (int j = 0; j < data.length(); j++) {
					map.put("exam_score", data.getString(keys.get("exam_score")));
					map.put("credit_level",
							data.getString(keys.get("credit_level")));
					map.put("credit_level_name",
							data.getString(keys.get("credit_level_name")));
					map.put("credit_limit",
							data.getString(keys.get("credit_limit")));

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
		// A null UserInfo from DataModule would throw outside the JSONException handler.
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		try {
			jsObj.put("funcid", String.valueOf(mRequestType));
			jsObj.put("login_account", userInfo.getLoginAccount());
			jsObj.put("client_id", userInfo.getClientId());
			jsObj.put("main_fund_account", userInfo.getMainFundAccount());
			jsObj.put("branch_no", userInfo.getBranchNo());
			jsObj.put("login_str", userInfo.getLoginString());
			jsObj.put("begin_pos_str", "");
			// The page size is fixed at 5 and is not taken from any field.
			jsObj.put("page_count", "5");

			JSONArray headArr = new JSONArray();
			JSONArray dataArr = new JSONArray();

			for (int i = 0; i < mRequestData.size(); i++) {
				Map<String, String> data = mRequestData.get(i);

				// The head is taken from the first map's keys, so every later row is laid out in
				// that column order.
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
