/*
 * Reads and writes the JSON for one trade request type on top of TradePackageImpl. readJSONString
 * sets the inherited error code and message from the reply, indexes the head's column names and
 * appends one map per data row to mResponseData. writeJSONString takes the current user's account
 * fields from DataModule, adds mRequestType and mStartNum, and flattens mRequestData into a head
 * array of names and a data array of rows.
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
 * 理财产品解约接口
 *
 */
public class PlanFundUnregistPackage extends TradePackageImpl {

	public PlanFundUnregistPackage(DataHeadImpl head) {
		super(head);
	}

	@Override
	public void readJSONString(String result) {
		try {
			JSONObject jsObj = new JSONObject(result);
			String code = jsObj.getString("code");
			// A non-numeric code throws NumberFormatException, which is not a JSONException and so
			// leaves the method.
			mErrCode = Integer.parseInt(code);
			mErrMsg = jsObj.getString("msg");
			// Unused value, but a missing funcid throws here and skips the head and data parsing.
			jsObj.getString("funcid");

			// 头信息
			JSONArray headArr = jsObj.getJSONArray("head");
			// 返回数据
			JSONArray dataArr = jsObj.getJSONArray("data");

			Map<String, Integer> keys = new HashMap<String, Integer>();
			for (int i = 0; i < headArr.length(); i++) {
				String key = headArr.getString(i);

				// A name that appears twice in head keeps the later position.
				keys.put(key, i);
			}

			for (int i = 0; i < dataArr.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();

				JSONArray data = dataArr.getJSONArray(i);
				for (int j = 0; j < data.length(); j++) {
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
			for (int i = 0; i < mRequestData.size(); i++) {
				Map<String, String> data = mRequestData.get(i);
				// Column names come from iterating the first map alone; each row is then written
				// in that column order.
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
					// A row without one of those keys gets data.get's null in that slot, and its
					// extra keys are not sent.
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
