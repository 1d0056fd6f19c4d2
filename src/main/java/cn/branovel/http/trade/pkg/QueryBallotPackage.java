/*
 * Turns the logged-in user's account details and any mRequestData rows into a JSON query request,
 * and parses the reply into one string map per row with subscription and winning figures for each
 * security. Both methods work through fields inherited from TradePackageImpl. writeJSONString
 * reads mRequestType, mStartNum and mRequestData. readJSONString sets mErrCode, mErrMsg, mHasMore
 * and mLstPairs, and appends to mResponseData. In both directions, rows travel as a "head" array
 * of column names plus a "data" array of value arrays in that column order.
 */
package cn.branovel.http.trade.pkg;

import cn.branovel.data.DataModule;
import cn.branovel.data.NameValuePair;
import cn.branovel.data.UserInfo;

import com.gallenia.libs.network.pkg.DataHeadImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryBallotPackage extends TradePackageImpl {

	public QueryBallotPackage(DataHeadImpl head) {
		super(head);
	}

	@Override
	public void readJSONString(String result) {
		try {
			JSONObject jsObj = new JSONObject(result);
			String code = jsObj.getString("code");
			// parseInt throws NumberFormatException on a non-numeric code, and the JSONException
			// handler below does not catch it.
			mErrCode = Integer.parseInt(code);
			mErrMsg = jsObj.getString("msg");
			if (jsObj.has("isleft")) {
				// Only the exact string "1" sets mHasMore; any other value, or a missing isleft
				// field, leaves it false.
				mHasMore = "1".equals(jsObj.getString("isleft"));
			} else {
				mHasMore = false;
			}

			if (jsObj.has("visible")) {
				String showString = jsObj.getString("visible");
				if (showString.trim().length() > 0) {
					// The list is cleared only when the visible text is non-blank, so a blank
					// value keeps the previous pairs.
					mLstPairs.clear();
				}
				String[] arrs = showString.split("\\|");
				for (int i = 0; i < arrs.length; i++) {
					// Each segment has the form "key*label", so "sec_code*Code" gives a pair built
					// as (Code, sec_code); a segment without a star is skipped.
					String[] keyAndName = arrs[i].split("\\*");
					if (keyAndName.length >= 2) {

						NameValuePair pair = new NameValuePair(keyAndName[1],
								keyAndName[0]);
						mLstPairs.add(pair);
					}
				}
			}

			// The value is discarded, but getString throws when funcid is absent, so such a reply
			// stops before any row is read.
			jsObj.getString("funcid");
			JSONArray headArr = jsObj.getJSONArray("head");
			JSONArray dataArr = jsObj.getJSONArray("data");

			Map<String, Integer> keys = new HashMap<String, Integer>();
			for (int i = 0; i < headArr.length(); i++) {
				String key = headArr.getString(i);
				// Maps each column name to its index so cells are found by name in whatever order
				// the server sends; a repeated name keeps its last index.
				keys.put(key, i);
			}

			for (int i = 0; i < dataArr.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONArray data = dataArr.getJSONArray(i);
				// Each pass writes the same keys, so the map ends as one pass would leave it; a
				// row with no cells still adds an empty map.
				for (int j = 0; j < data.length(); j++) {
					map.put("sec_code", data.getString(keys.get("sec_code")));
					map.put("sec_name", data.getString(keys.get("sec_name")));
					map.put("subscribe_date",
							data.getString(keys.get("subscribe_date")));
					map.put("win_balance",
							data.getString(keys.get("win_balance")));
					map.put("win_amt", data.getString(keys.get("win_amt")));
					map.put("subscribe_balance", data.getString(keys.get("subscribe_balance")));
					map.put("subscribe_amt", data.getString(keys.get("subscribe_amt")));
					map.put("win_date", data.getString(keys.get("win_date")));
					map.put("win_price", data.getString(keys.get("win_price")));
					map.put("entrust_name",
							data.getString(keys.get("entrust_name")));
					map.put("market_code",
							data.getString(keys.get("market_code")));
					map.put("market_name",
							data.getString(keys.get("market_name")));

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
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		try {
			jsObj.put("funcid", String.valueOf(mRequestType));
			jsObj.put("login_account", userInfo.getLoginAccount());
			jsObj.put("client_id", userInfo.getClientId());
			jsObj.put("main_fund_account", userInfo.getMainFundAccount());
			jsObj.put("branch_no", userInfo.getBranchNo());
			jsObj.put("login_str", userInfo.getLoginString());
			jsObj.put("begin_pos_str", String.valueOf(mStartNum));
			jsObj.put("trade_pwd", userInfo.getPassword());

			JSONArray headArr = new JSONArray();
			JSONArray dataArr = new JSONArray();

			for (int i = 0; i < mRequestData.size(); i++) {
				Map<String, String> data = mRequestData.get(i);

				// Column order is the first map's iteration order; an empty mRequestData sends
				// empty head and data arrays.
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
