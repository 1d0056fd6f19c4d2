/*
 * Parses the reply to a planned-fund order query and builds the matching request as JSON, on top
 * of TradePackageImpl. readJSONString stores the error code, message, paging flag and display
 * pairs in inherited fields. It then maps each data row, by the positions of the head's column
 * names, into a map of named fields and appends it to mResponseData. writeJSONString reads the
 * current user from DataModule, adds mRequestType and mStartNum, and flattens mRequestData into
 * head and data arrays of the same shape the reply uses.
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

public class PlanFundQueryOrdersPackage extends TradePackageImpl {

	public PlanFundQueryOrdersPackage(DataHeadImpl head) {
		super(head);
	}

	@Override
	public void readJSONString(String result) {
		try {
			JSONObject jsObj = new JSONObject(result);
			// 错误码
			String code = jsObj.getString("code");
			// A code that is not an integer throws NumberFormatException, which is not a
			// JSONException, so it escapes this method.
			mErrCode = Integer.parseInt(code);
			// 错误信息
			mErrMsg = jsObj.getString("msg");
			// 是否有更多数据
			if (jsObj.has("isleft")) {
				// Only the exact string "1" sets mHasMore; any other value, or no isleft key at
				// all, means there are no further pages.
				mHasMore = "1".equals(jsObj.getString("isleft"));
			} else {
				mHasMore = false;
			}

			// 显示消息类
			if (jsObj.has("visible")) {
				String showString = jsObj.getString("visible");
				// Old pairs are dropped only when visible has non-blank text. A blank value leaves
				// mLstPairs as it was, because its single piece has no asterisk and is skipped
				// below.
				if (showString.trim().length() > 0)
					mLstPairs.clear();
				// visible is a list of key*name items split on | and then on *. For
				// "a*Cash|b*Asset" the pairs are built as ("Cash","a") and ("Asset","b"), second
				// part first, and an item without an asterisk is skipped.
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
			// The funcid value is unused, but getString throws if it is missing, which ends
			// parsing before head and data are read.
			jsObj.getString("funcid");
			// 返回显示的头信息
			JSONArray headArr = jsObj.getJSONArray("head");
			// 返回数据
			JSONArray dataArr = jsObj.getJSONArray("data");

			// 保存头信息
			Map<String, Integer> keys = new HashMap<String, Integer>();
			// Maps each column name to its position, so head ["fund_code","fund_name"] gives
			// fund_code→0 and fund_name→1; a repeated name keeps its last position.
			for (int i = 0; i < headArr.length(); i++) {
				keys.put(headArr.getString(i), i);
			}

			// 解析数据，并保存到mResponseData中
			for (int i = 0; i < dataArr.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONArray data = dataArr.getJSONArray(i);
				// The same named fields are written once per column, so the map ends as after one
				// pass, and a row with no columns adds an empty map. A field name absent from head
				// makes keys.get return null, and unboxing it throws NullPointerException, which
				// the catch below does not handle.
				for (int j = 0; j < data.length(); j++) {
					map.put("ta_code", data.getString(keys.get("ta_code")));
					map.put("ta_name", data.getString(keys.get("ta_name")));
					map.put("ta_account",
							data.getString(keys.get("ta_account")));
					map.put("fund_code", data.getString(keys.get("fund_code")));
					map.put("fund_name", data.getString(keys.get("fund_name")));
					map.put("entrust_balance",
							data.getString(keys.get("entrust_balance")));
					map.put("payment_date",
							data.getString(keys.get("payment_date")));
					map.put("start_date", data.getString(keys.get("start_date")));
					map.put("end_date", data.getString(keys.get("end_date")));
					map.put("deal_date", data.getString(keys.get("deal_date")));
					map.put("deal_flag", data.getString(keys.get("deal_flag")));
					map.put("deal_flag_name",
							data.getString(keys.get("deal_flag_name")));
					map.put("agreement_no",
							data.getString(keys.get("agreement_no")));
					map.put("continuous_break",
							data.getString(keys.get("continuous_break")));
					map.put("total_break",
							data.getString(keys.get("total_break")));
					map.put("auto_product",
							data.getString(keys.get("auto_product")));
					map.put("auto_product_name",
							data.getString(keys.get("auto_product_name")));
					map.put("charge_type",
							data.getString(keys.get("charge_type")));
					map.put("charge_name",
							data.getString(keys.get("charge_name")));
					map.put("note", data.getString(keys.get("note")));
				}
				mResponseData.add(map);
			}
		} catch (JSONException e) {
			// On a JSON error, fields set before it keep their new values and rows already added
			// stay in mResponseData.
			e.printStackTrace();
		}
	}

	@Override
	public String writeJSONString() {
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		JSONObject jsObj = new JSONObject();
		try {
			// 类型ID
			jsObj.put("funcid", String.valueOf(mRequestType));
			// 客户端账号
			jsObj.put("login_account", userInfo.getLoginAccount());
			// 客户id
			jsObj.put("client_id", userInfo.getClientId());
			// 主资金账号
			jsObj.put("main_fund_account", userInfo.getMainFundAccount());
			// 交易密码
			jsObj.put("trade_pwd", userInfo.getPassword());
			// 营业部
			jsObj.put("branch_no", userInfo.getBranchNo());
			// 登陆的子串
			jsObj.put("login_str", userInfo.getLoginString());
			// 请求开始的位置
			jsObj.put("begin_pos_str", String.valueOf(mStartNum));
			// 请求数据
			JSONArray headArr = new JSONArray();
			JSONArray dataArr = new JSONArray();
			// Column order comes from iterating the first request map, and every row, including
			// the first, is written in that order; an empty mRequestData sends empty head and data
			// arrays.
			for (int i = 0; i < mRequestData.size(); i++) {
				Map<String, String> data = mRequestData.get(i);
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
					// A later map lacking one of those keys puts data.get's null at that position,
					// and keys beyond the first map's are left out.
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
