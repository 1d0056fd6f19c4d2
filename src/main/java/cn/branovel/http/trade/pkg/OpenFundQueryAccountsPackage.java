/*
 * Queries the client's accounts with fund companies and parses each reply row into thirteen named
 * fields, from ta_code to id_no. writeJSONString sends only the login and account fields from the
 * DataModule user info, without login_str or paging. It also sends mRequestData flattened into
 * head and data arrays. readJSONString keeps the code and message and indexes the reply head by
 * column name. It then copies the thirteen fields of every data row into a new map added to
 * mResponseData.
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
 * 查询客户有交易账户的TA信息
 */
public class OpenFundQueryAccountsPackage extends TradePackageImpl {

    public OpenFundQueryAccountsPackage(DataHeadImpl head) {
        super(head);
    }

    @Override
    public void readJSONString(String result) {
        try {
            JSONObject jsObj = new JSONObject(result);
            String code = jsObj.getString("code");
            mErrCode = Integer.parseInt(code);
            // msg is read with getString, so a reply without msg throws and stops parsing right
            // after mErrCode is set.
            mErrMsg = jsObj.getString("msg");

            //拆解数据
            jsObj.getString("funcid");
            JSONArray headArr = jsObj.getJSONArray("head");
            JSONArray dataArr = jsObj.getJSONArray("data");

            //先解析头部，拿到字段和索引的对应关系
            Map<String, Integer> keys = new HashMap<String, Integer>();
            for (int i = 0; i < headArr.length(); i ++) {
                String one = headArr.getString(i);
                keys.put(one, i);
            }

            //解析数据
            for (int i = 0; i < dataArr.length(); i ++) {
                Map<String, String> map = new HashMap<String, String>();
                JSONArray data = dataArr.getJSONArray(i);
                // Each named field is fetched as a string through the head index. The reply's
                // column order does not matter, and columns not named here are dropped.
                for (int j = 0; j < data.length(); j ++) {
                    map.put("ta_code",data.getString(keys.get("ta_code")));
                    map.put("ta_name",data.getString(keys.get("ta_name")));
                    map.put("ta_account",data.getString(keys.get("ta_account")));
                    map.put("client_name",data.getString(keys.get("client_name")));
                    map.put("fund_account",data.getString(keys.get("fund_account")));
                    map.put("div_method",data.getString(keys.get("div_method")));
                    map.put("div_name",data.getString(keys.get("div_name")));
                    map.put("open_day",data.getString(keys.get("open_day")));
                    map.put("account_status",data.getString(keys.get("account_status")));
                    map.put("account_status_name",data.getString(keys.get("account_status_name")));
                    map.put("id_type",data.getString(keys.get("id_type")));
                    map.put("id_type_name",data.getString(keys.get("id_type_name")));
                    map.put("id_no",data.getString(keys.get("id_no")));
                }
                // This method only appends to mResponseData; it does not clear it first.
                mResponseData.add(map);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String writeJSONString() {
        UserInfo userInfo = DataModule.getInstance().getUserInfo();
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("funcid", String.valueOf(mRequestType));
            jsObj.put("login_account", userInfo.getLoginAccount());
            jsObj.put("client_id", userInfo.getClientId());
            jsObj.put("main_fund_account", userInfo.getMainFundAccount());
            jsObj.put("trade_pwd", userInfo.getPassword());
            // Unlike the paging requests in this package, no login_str or begin_pos_str is sent.
            jsObj.put("branch_no", userInfo.getBranchNo());

            //下面有单独的head数组，有独立的data数组
            JSONArray headArr = new JSONArray();
            JSONArray dataArr = new JSONArray();
            for (int i = 0; i < mRequestData.size(); i ++) {
                Map<String, String> data = mRequestData.get(i);

                // The head comes from the first map alone. A request list of several maps should
                // therefore share the first map's keys, or their extra keys are left out.
                if (i == 0) {
                    //先写头
                    int count = 0;
                    for (Map.Entry<String, String> entry : data.entrySet()) {
                        String key = entry.getKey();
                        headArr.put(count, key);
                        count ++;
                    }
                }

                //再写data部分
                JSONArray one = new JSONArray();
                for (int j = 0; j < headArr.length(); j ++) {
                    String key = headArr.getString(j);
                    // Each value is looked up by the head key at the same index, keeping row
                    // values aligned with the column names.
                    one.put(j, data.get(key));
                }
                dataArr.put(one);
            }

            jsObj.put("head", headArr);
            jsObj.put("data", dataArr);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON text is returned even when building stopped part way.
        return jsObj.toString();
    }

}
