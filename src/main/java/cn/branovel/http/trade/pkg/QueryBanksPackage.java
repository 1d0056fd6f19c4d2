/*
 * Builds a JSON query for the logged-in user's fund and bank accounts, and parses the reply into
 * one map per account row. Each map holds balances, currency, bank details, account status and the
 * chk_* password flags. readJSONString fills the inherited mErrCode and mErrMsg and appends to
 * mResponseData. writeJSONString combines UserInfo from DataModule with mRequestType and any
 * mRequestData rows, and always sends begin_pos_str as an empty string.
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

/**
 * 查询银行账户信息交易包
 *
 */
public class QueryBanksPackage extends TradePackageImpl {

	public QueryBanksPackage(DataHeadImpl head) {
		super(head);
	}

	@Override
	public void readJSONString(String result) {
		try {
			JSONObject jsObj = new JSONObject(result);
			String code = jsObj.getString("code");
			// parseInt throws NumberFormatException on a non-numeric code; that exception is not
			// the JSONException caught below.
			mErrCode = Integer.parseInt(code);
			mErrMsg = jsObj.getString("msg");

			// The result is unused, but a reply without funcid throws here and leaves
			// mResponseData untouched.
			jsObj.getString("funcid");
			JSONArray headArr = jsObj.getJSONArray("head");
			JSONArray dataArr = jsObj.getJSONArray("data");

			// Name-to-index map, so each cell is taken by column name rather than position. Every
			// name read below must appear in head, or the null index fails when unboxed.
			Map<String, Integer> keys = new HashMap<String, Integer>();
			for (int i = 0; i < headArr.length(); i++) {
				String key = headArr.getString(i);
				keys.put(key, i);
			}

			for (int i = 0; i < dataArr.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONArray data = dataArr.getJSONArray(i);
				// The inner loop repeats identical puts once per cell, so its count does not
				// change the map's contents.
				for (int j = 0; j < data.length(); j++) {
					map.put("fund_account",
							data.getString(keys.get("fund_account")));
					map.put("current_balance",
							data.getString(keys.get("current_balance")));
					map.put("enable_balance",
							data.getString(keys.get("enable_balance")));
					map.put("fetch_balance",
							data.getString(keys.get("fetch_balance")));
					map.put("frozen_balance",
							data.getString(keys.get("frozen_balance")));
					map.put("transable_balance",
							data.getString(keys.get("transable_balance")));
					map.put("actual_balance",
							data.getString(keys.get("actual_balance")));
					map.put("market_value",
							data.getString(keys.get("market_value")));
					map.put("asset", data.getString(keys.get("asset")));
					map.put("currency", data.getString(keys.get("currency")));
					map.put("currency_name",
							data.getString(keys.get("currency_name")));
					map.put("bank_code", data.getString(keys.get("bank_code")));
					map.put("bank_name", data.getString(keys.get("bank_name")));
					map.put("bank_account",
							data.getString(keys.get("bank_account")));
					map.put("inner_trafer_flag",
							data.getString(keys.get("inner_trafer_flag")));
					map.put("main_fund_acc_flag",
							data.getString(keys.get("main_fund_acc_flag")));
					map.put("main_account_name",
							data.getString(keys.get("main_account_name")));
					map.put("account_status",
							data.getString(keys.get("account_status")));
					map.put("account_status_name",
							data.getString(keys.get("account_status_name")));
					map.put("chk_bkpwd_in",
							data.getString(keys.get("chk_bkpwd_in")));
					map.put("chk_bkpwd_out",
							data.getString(keys.get("chk_bkpwd_out")));
					map.put("chk_bkpwd_qry",
							data.getString(keys.get("chk_bkpwd_qry")));
					map.put("chk_fundpwd_in",
							data.getString(keys.get("chk_fundpwd_in")));
					map.put("chk_fundpwd_out",
							data.getString(keys.get("chk_fundpwd_out")));
					map.put("chk_fundpwd_qry",
							data.getString(keys.get("chk_fundpwd_qry")));

				}

				// Rows are appended; this method never clears mResponseData, so a second call adds
				// to the rows already there.
				mResponseData.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String writeJSONString() {
		JSONObject jsObj = new JSONObject();
		// getUserInfo must return a non-null object, since every getter below is called on it
		// directly.
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		try {
			jsObj.put("funcid", String.valueOf(mRequestType));
			jsObj.put("login_account", userInfo.getLoginAccount());
			jsObj.put("client_id", userInfo.getClientId());
			jsObj.put("main_fund_account", userInfo.getMainFundAccount());
			jsObj.put("branch_no", userInfo.getBranchNo());
			jsObj.put("login_str", userInfo.getLoginString());
			jsObj.put("trade_pwd", userInfo.getPassword());
			// Sent empty here; mStartNum is not used by this package.
			jsObj.put("begin_pos_str", "");

			JSONArray headArr = new JSONArray();
			JSONArray dataArr = new JSONArray();

			for (int i = 0; i < mRequestData.size(); i++) {
				Map<String, String> data = mRequestData.get(i);

				// Head names come from the first map only, in its iteration order.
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
					// A key missing from a later map gives data.get's null for that cell, and keys
					// found only in later maps are left out.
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
