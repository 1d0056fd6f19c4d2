/*
 * Parses a fund balance reply, with per-account currency, balance, market value and asset fields,
 * and builds the request as JSON, on top of TradePackageImpl. readJSONString sets the inherited
 * error code and message and the display pairs. It then indexes the head's column names and turns
 * each data row into a map of named fields appended to mResponseData. writeJSONString adds the
 * current user's account fields from DataModule and mRequestType, and flattens mRequestData into
 * head and data arrays.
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
 * 查询资金余额
 *
 */
public class QueryBalancePackage extends TradePackageImpl {
	public QueryBalancePackage(DataHeadImpl head) {
		super(head);
	}

	@Override
	public void readJSONString(String result) {
		try {
			JSONObject jsObj = new JSONObject(result);
			// 错误码
			String code = jsObj.getString("code");
			// A code that is not an integer throws NumberFormatException, which escapes the
			// JSONException catch.
			mErrCode = Integer.parseInt(code);
			// 错误信息
			mErrMsg = jsObj.getString("msg");
			// 显示消息类
			if (jsObj.has("visible")) {
				String showString = jsObj.getString("visible");
				// Previous pairs are cleared only when visible has non-blank text; a blank value
				// leaves mLstPairs unchanged, since its one piece has no asterisk.
				if (showString.trim().length() > 0)
					mLstPairs.clear();
				// Items have the form key*name separated by |; "a*Cash|b*Asset" yields
				// ("Cash","a") and ("Asset","b"), second part first, and items without an asterisk
				// are skipped.
				String[] arrs = showString.split("\\|");
				for (int i = 0; i < arrs.length; i++) {
					String[] keyAndName = arrs[i].split("\\*");
					if (keyAndName.length >= 2) {
						NameValuePair pair = new NameValuePair(keyAndName[1],
								keyAndName[0]);
						mLstPairs.add(pair);
					}
				}
			}

			// The value is unused, but a missing funcid throws here, so head and data are never
			// read.
			jsObj.getString("funcid");
			// 返回显示的头信息
			JSONArray headArr = jsObj.getJSONArray("head");
			// 返回数据
			JSONArray dataArr = jsObj.getJSONArray("data");

			// 保存头信息
			Map<String, Integer> keys = new HashMap<String, Integer>();
			for (int i = 0; i < headArr.length(); i++) {
				// Name-to-position index: head ["currency","asset"] gives currency→0 and asset→1,
				// and a duplicated name keeps its last index.
				keys.put(headArr.getString(i), i);
			}
			// 解析数据，并保存到mResponseData中
			for (int i = 0; i < dataArr.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONArray data = dataArr.getJSONArray(i);
				// The fields are copied once per column to the same keys, so the result equals one
				// pass, and an empty row adds an empty map. A name absent from head makes keys.get
				// return null, and unboxing it throws NullPointerException, which is not caught
				// here.
				for (int j = 0; j < data.length(); j++) {
					map.put("fund_account",
							data.getString(keys.get("fund_account")));
					map.put("currency", data.getString(keys.get("currency")));
					map.put("currency_name",
							data.getString(keys.get("currency_name")));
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
					map.put("market_value",
							data.getString(keys.get("market_value")));
					map.put("asset", data.getString(keys.get("asset")));
					map.put("profit", data.getString(keys.get("profit")));
					map.put("usable", data.getString(keys.get("usable")));
					map.put("main_account_flag",
							data.getString(keys.get("main_account_flag")));
				}
				mResponseData.add(map);
			}
		} catch (JSONException e) {
			// Values set before a JSON error keep their new values and rows already added stay in
			// mResponseData.
			e.printStackTrace();
		}

	}

	@Override
	public String writeJSONString() {
		JSONObject jsObj = new JSONObject();
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		// No login_str or begin_pos_str is sent, so mStartNum plays no part in this request.
		try {
			// 类型ID
			jsObj.put("funcid", String.valueOf(mRequestType));
			// 客户端账号
			jsObj.put("login_account", userInfo.getLoginAccount());
			// 客户id
			jsObj.put("client_id", userInfo.getClientId());
			// 主资金账号
			jsObj.put("main_fund_account", userInfo.getMainFundAccount());
			// 营业部
			jsObj.put("branch_no", userInfo.getBranchNo());
			// 交易密码
			jsObj.put("trade_pwd", userInfo.getPassword());

			// 请求数据
			JSONArray headArr = new JSONArray();
			JSONArray dataArr = new JSONArray();
			for (int i = 0; i < mRequestData.size(); i++) {
				Map<String, String> data = mRequestData.get(i);
				// Column order comes from iterating the first map, and every row is written in
				// that order; an empty mRequestData gives empty head and data arrays.
				if (i == 0) {
					int count = 0;
					for (Map.Entry<String, String> entry : data.entrySet()) {
						String key = entry.getKey();
						headArr.put(count, key);
						count++;
					}
				}

				JSONArray one = new JSONArray();
				for (int j = 0; j < headArr.length(); j++) {
					String key = headArr.getString(j);
					// A map lacking one of the first map's keys puts data.get's null in that slot,
					// and its extra keys are left out.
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
