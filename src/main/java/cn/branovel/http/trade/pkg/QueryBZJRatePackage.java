/*
 * Parses a reply whose rows describe agreements, with client, security, amount, repurchase dates,
 * ratio fields and a per-row return code, and builds the request as JSON, on top of
 * TradePackageImpl. readJSONString sets the inherited error code and message, indexes the head's
 * column names and turns each data row into a map of named fields in mResponseData.
 * writeJSONString adds the current user's account fields from DataModule and mRequestType, and
 * flattens mRequestData into head and data arrays in the reply's shape.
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
 * 统配 - 查询保证金比例
 *
 */
public class QueryBZJRatePackage extends TradePackageImpl {

	public QueryBZJRatePackage(DataHeadImpl head) {
		super(head);
	}

	@Override
	public void readJSONString(String result) {
		try {
			JSONObject jsObj = new JSONObject(result);
			// 错误码
			String code = jsObj.getString("code");
			// A non-numeric code throws NumberFormatException, which the JSONException catch does
			// not handle.
			mErrCode = Integer.parseInt(code);
			// 错误信息
			mErrMsg = jsObj.getString("msg");
			// The value is unused, but a missing funcid throws and stops parsing before head and
			// data are read.
			jsObj.getString("funcid");
			// 返回显示的头信息
			JSONArray headArr = jsObj.getJSONArray("head");
			// 返回数据
			JSONArray dataArr = jsObj.getJSONArray("data");
			// 保存头信息
			Map<String, Integer> keys = new HashMap<String, Integer>();
			for (int i = 0; i < headArr.length(); i++) {
				// Maps names to positions, so head ["serial_no","sec_code"] gives serial_no→0 and
				// sec_code→1; a repeated name keeps its last position.
				keys.put(headArr.getString(i), i);
			}
			// 解析数据，并保存到mResponseData中
			for (int i = 0; i < dataArr.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONArray data = dataArr.getJSONArray(i);
				// The same fields are copied once per column, so the map ends as after a single
				// pass, and a row with no columns adds an empty map. A field missing from head
				// makes keys.get return null, and unboxing it throws NullPointerException, which
				// the catch does not handle.
				for (int j = 0; j < data.length(); j++) {
					map.put("serial_no", data.getString(keys.get("serial_no")));
					map.put("agreement_no", data.getString(keys.get("agreement_no")));
					map.put("client_id", data.getString(keys.get("client_id")));
					map.put("client_name", data.getString(keys.get("client_name"))); 
					map.put("market_code", data.getString(keys.get("market_code")));
					map.put("sec_account", data.getString(keys.get("sec_account")));
					map.put("sec_code", data.getString(keys.get("sec_code")));
					map.put("sec_name", data.getString(keys.get("sec_name"))); 
					map.put("business_amt", data.getString(keys.get("business_amt")));
					map.put("business_balance", data.getString(keys.get("business_balance")));
					map.put("business_date", data.getString(keys.get("business_date")));
					map.put("est_repur_date", data.getString(keys.get("est_repur_date")));
					map.put("repur_date", data.getString(keys.get("repur_date"))); 
					map.put("auto_save_name", data.getString(keys.get("auto_save_name"))); 
					map.put("entrust_name", data.getString(keys.get("entrust_name"))); 
					map.put("penalty_ratio", data.getString(keys.get("penalty_ratio"))); 
					map.put("keep_ratio", data.getString(keys.get("keep_ratio")));
					map.put("keep_ratio_min", data.getString(keys.get("keep_ratio_min")));
					map.put("warning_keep_ratio", data.getString(keys.get("warning_keep_ratio")));
					map.put("ret_code", data.getString(keys.get("ret_code")));
					map.put("ret_msg", data.getString(keys.get("ret_msg")));  
				}
				mResponseData.add(map);
			}
		} catch (JSONException e) {
			// Values set before a JSON error keep their new values and rows already added remain
			// in mResponseData.
			e.printStackTrace();
		}
	}

	@Override
	public String writeJSONString() {
		JSONObject jsObj = new JSONObject();
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		// begin_pos_str is sent as an empty string here, so mStartNum is not used by this request.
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
			// 登陆的子串
			jsObj.put("login_str", userInfo.getLoginString());
			// 请求开始的位置
			jsObj.put("begin_pos_str", "");
			// 交易密码
			jsObj.put("trade_pwd", userInfo.getPassword());
			// 请求数据
			JSONArray headArr = new JSONArray();
			JSONArray dataArr = new JSONArray();
			for (int i = 0; i < mRequestData.size(); i++) {
				Map<String, String> data = mRequestData.get(i);
				// Column names come from iterating the first map; every row, the first included,
				// is then written in that order, and an empty mRequestData sends empty head and
				// data arrays.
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
					// A later map lacking one of those keys puts data.get's null in that slot, and
					// keys beyond the first map's are dropped.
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
