/*
 * Builds the JSON request for one trade function and parses the reply, both laid out as a head
 * array of column names plus data rows ordered by that head. writeJSONString takes account fields
 * from the user info held by the DataModule singleton and flattens the inherited mRequestData maps
 * into rows. readJSONString records the error code and message, then appends to mResponseData one
 * map per reply row with sec_account, ret_code and ret_msg.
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

public class ApplyPledgeRightPackage extends TradePackageImpl {

    public ApplyPledgeRightPackage(DataHeadImpl dataHead) {
        super(dataHead);
    }

    @Override
    public void readJSONString(String strJSON) {
        try {
            JSONObject jsObj = new JSONObject(strJSON);
            String strCode = jsObj.getString("code");
            mErrCode = Integer.parseInt(strCode);
            mErrMsg = jsObj.getString("msg");
            jsObj.getString("funcid");
            JSONArray jHead = jsObj.getJSONArray("head");
            JSONArray jData = jsObj.getJSONArray("data");

            //建立数据对应矩阵
            Map<String, Integer> keys = new HashMap<String, Integer>();
            for (int x = 0; x < jHead.length(); x++) {
                String key = jHead.getString(x);
                keys.put(key, x);
            }
            //数据
            for (int i = 0; i < jData.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                JSONArray one = jData.getJSONArray(i);

                for (int k = 0; k < one.length(); k++) {
                    map.put("sec_account", one.getString(keys.get("sec_account")));
                    map.put("ret_code", one.getString(keys.get("ret_code")));
                    map.put("ret_msg", one.getString(keys.get("ret_msg")));
                }
                mResponseData.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String writeJSONString() {
        //生成发送请求的JSON字符串。
        UserInfo userInfo = DataModule.getInstance().getUserInfo();
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("funcid", String.valueOf(mRequestType));
            jsObj.put("login_account", userInfo.getLoginAccount());
            jsObj.put("main_fund_account", userInfo.getMainFundAccount());
            jsObj.put("client_id", userInfo.getClientId());
            jsObj.put("trade_pwd", userInfo.getPassword());
            jsObj.put("branch_no", userInfo.getBranchNo());
            JSONArray jHead = new JSONArray();
            JSONArray jData = new JSONArray();

            for (int i = 0; i < mRequestData.size(); i++) {
                Map<String, String> map = mRequestData.get(i);
                if (i == 0) {
                    int key = 0;
                    //生成HEAD
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        String strKey = entry.getKey();
                        jHead.put(key, strKey);
                        key++;
                    }
                }

                JSONArray one = new JSONArray();
                for (int j = 0; j < jHead.length(); j++) {
                    String val = jHead.getString(j);
                    // A key that a later map lacks passes null here, and a key that only it has is
                    // dropped. For head ["a","b"], a map {b=5,c=9} gives a row whose second value
                    // is 5.
                    one.put(j, map.get(val));
                }
                jData.put(one);
            }
            jsObj.put("head", jHead);
            jsObj.put("data", jData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObj.toString();
    }
}
