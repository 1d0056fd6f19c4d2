/*
 * Builds a paged JSON query for executed trades from the logged-in user's account fields,
 * mStartNum and any mRequestData rows. The reply is parsed into one map per trade, holding
 * security, date and time, price, amount, fees, settlement and account fields. readJSONString also
 * sets mHasMore from isleft and rebuilds mLstPairs from the visible string, along with the
 * inherited mErrCode and mErrMsg. Rows are appended to mResponseData. The request carries
 * begin_pos_str from mStartNum and sends no trade_pwd.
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

public class QueryDealsPackage extends TradePackageImpl {

	public QueryDealsPackage(DataHeadImpl head) {
		super(head);
	}

	@Override
	public void readJSONString(String result) {
		try {
			JSONObject jsObj = new JSONObject(result);
			String code = jsObj.getString("code");
			// parseInt throws NumberFormatException on a non-numeric code, and that exception
			// passes the JSONException handler.
			mErrCode = Integer.parseInt(code);
			mErrMsg = jsObj.getString("msg");
			if (jsObj.has("isleft")) {
				// mHasMore is true only for the exact value "1"; anything else, or no isleft
				// field, makes it false.
				mHasMore = "1".equals(jsObj.getString("isleft"));
			} else {
				mHasMore = false;
			}

			if (jsObj.has("visible")) {
				String showString = jsObj.getString("visible");
				if (showString.trim().length() > 0) {
					// A blank visible string leaves the earlier pairs in place, because the clear
					// only runs for non-blank text.
					mLstPairs.clear();
				}
				String[] arrs = showString.split("\\|");
				for (int i = 0; i < arrs.length; i++) {
					// Segments are "key*label": "business_price*Price" gives the pair (Price,
					// business_price). A segment without a star yields one part and is skipped;
					// parts past the second are ignored.
					String[] keyAndName = arrs[i].split("\\*");
					if (keyAndName.length >= 2) {

						NameValuePair pair = new NameValuePair(keyAndName[1],
								keyAndName[0]);
						mLstPairs.add(pair);
					}
				}
			}

			// The value is not kept, but getString throws if funcid is missing, so no rows are
			// parsed from such a reply.
			jsObj.getString("funcid");
			JSONArray headArr = jsObj.getJSONArray("head");
			JSONArray dataArr = jsObj.getJSONArray("data");

			Map<String, Integer> keys = new HashMap<String, Integer>();
			for (int i = 0; i < headArr.length(); i++) {
				String key = headArr.getString(i);
				// Column name to index, so cells are found by name. Each of the 23 names read
				// below must be in head, or the null index fails when unboxed.
				keys.put(key, i);
			}

			for (int i = 0; i < dataArr.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONArray data = dataArr.getJSONArray(i);
				// The same puts run once per cell, so the map matches a single pass; an empty row
				// still appends an empty map.
				for (int j = 0; j < data.length(); j++) {
					map.put("sec_code", data.getString(keys.get("sec_code")));
					map.put("sec_name", data.getString(keys.get("sec_name")));
					map.put("business_date",
							data.getString(keys.get("business_date")));
					map.put("business_time",
							data.getString(keys.get("business_time")));
					map.put("entrust_type",
							data.getString(keys.get("entrust_type")));
					map.put("entrust_name",
							data.getString(keys.get("entrust_name")));
					map.put("business_price",
							data.getString(keys.get("business_price")));
					map.put("business_amt",
							data.getString(keys.get("business_amt")));
					map.put("business_balance",
							data.getString(keys.get("business_balance")));
					map.put("clear_balance",
							data.getString(keys.get("clear_balance")));
					map.put("entrust_no", data.getString(keys.get("entrust_no")));
					map.put("business_no",
							data.getString(keys.get("business_no")));
					map.put("commission", data.getString(keys.get("commission")));
					map.put("stamp_duty", data.getString(keys.get("stamp_duty")));
					map.put("other_fee", data.getString(keys.get("other_fee")));
					map.put("amt_this_time",
							data.getString(keys.get("amt_this_time")));
					map.put("balance_this_time",
							data.getString(keys.get("balance_this_time")));
					map.put("balance_receive",
							data.getString(keys.get("balance_receive")));
					map.put("branch_no", data.getString(keys.get("branch_no")));
					map.put("market_code",
							data.getString(keys.get("market_code")));
					map.put("market_name",
							data.getString(keys.get("market_name")));
					map.put("sec_account",
							data.getString(keys.get("sec_account")));
					map.put("client_id", data.getString(keys.get("client_id")));
					map.put("fund_account",
							data.getString(keys.get("fund_account")));

				}

				// This method never clears mResponseData, so each parsed page adds to earlier
				// rows.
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
			// mStartNum supplies the paging start position as a decimal string.
			jsObj.put("begin_pos_str", String.valueOf(mStartNum));

			JSONArray headArr = new JSONArray();
			JSONArray dataArr = new JSONArray();

			for (int i = 0; i < mRequestData.size(); i++) {
				Map<String, String> data = mRequestData.get(i);

				// The first map fixes the head names in its iteration order, and later maps are
				// written in that order.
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
					// A name the current map lacks gives data.get's null for this cell.
					one.put(j, data.get(key));
				}
				dataArr.put(one);
			}
			jsObj.put("head", headArr);
			jsObj.put("data", dataArr);
		} catch (JSONException e) {
			// On JSONException the partly built object is still returned as the request text.
			e.printStackTrace();
		}

		return jsObj.toString();
	}
}
