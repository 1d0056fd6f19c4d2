/*
 * Builds the request for a user contact change and parses each reply row into attn_email,
 * attn_mobile and attn_name. writeJSONString takes the login and account fields from the user info
 * held by DataModule. It then turns mRequestData, a list of string maps, into a head array of
 * column names and a data array of value rows. readJSONString does the reverse on the reply: it
 * records code and msg, indexes the reply head by name, and adds one map per data row to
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

public class ModifyUserInfoPackage extends TradePackageImpl {

    public ModifyUserInfoPackage(DataHeadImpl head) {
        super(head);
    }

    @Override
    public void readJSONString(String result) {
        try {
            JSONObject jsObj = new JSONObject(result);
            String code = jsObj.getString("code");
            // code and msg are stored before the rest is parsed, so a reply that lacks head or
            // data still leaves them set when the JSONException is caught.
            mErrCode = Integer.parseInt(code);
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
                for (int j = 0; j < data.length(); j ++) {
                    map.put("attn_email", data.getString(keys.get("attn_email")));
                    map.put("attn_mobile", data.getString(keys.get("attn_mobile")));
                    map.put("attn_name", data.getString(keys.get("attn_name")));
                }
                // Each data row adds one map, and an empty row adds an empty map, so mResponseData
                // grows by the number of rows.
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
            jsObj.put("trade_pwd", userInfo.getPassword());

            //下面有单独的head数组，有独立的data数组
            JSONArray headArr = new JSONArray();
            JSONArray dataArr = new JSONArray();
            for (int i = 0; i < mRequestData.size(); i ++) {
                Map<String, String> data = mRequestData.get(i);

                // Only the first map's keys form the head, in that map's iteration order. Every
                // later row is written in the same column order by key lookup, so keys that only
                // later rows have are not sent.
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
                    one.put(j, data.get(key));
                }
                dataArr.put(one);
            }

            // With an empty mRequestData both arrays are written empty.
            jsObj.put("head", headArr);
            jsObj.put("data", dataArr);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsObj.toString();
    }

}
