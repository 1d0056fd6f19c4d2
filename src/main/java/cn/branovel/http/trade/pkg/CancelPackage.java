/*
 * Serializes a cancel request and parses the per-order results that come back. writeJSONString
 * puts the user's account fields and the current password at the top level, then encodes the
 * inherited mRequestData as a head of column names and rows of values in that order.
 * readJSONString sets mErrCode and mErrMsg first, then maps head names to indexes. For each data
 * row it appends to mResponseData a map of market_code, entrust_no, ret_code and ret_msg.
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
 * 撤单请求实现类
 *
 */

public class CancelPackage extends TradePackageImpl {

    public CancelPackage(DataHeadImpl dataHead) {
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
            // Maps each column name to its index. For head
            // ["entrust_no","market_code","ret_code","ret_msg"], entrust_no maps to 0 and ret_msg
            // to 3. A repeated name keeps its last index.
            for (int x = 0; x < jHead.length(); x++) {
                String key = jHead.getString(x);
                keys.put(key, x);
            }
            for (int i = 0; i < jData.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                JSONArray one = jData.getJSONArray(i);

                for (int k = 0; k < one.length(); k++) {
                    map.put("market_code", one.getString(keys.get("market_code")));
                    map.put("entrust_no", one.getString(keys.get("entrust_no")));
                    map.put("ret_code", one.getString(keys.get("ret_code")));
                    map.put("ret_msg", one.getString(keys.get("ret_msg")));
                }
                // This method does not clear mResponseData first, so each call appends to whatever
                // it already holds.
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
            jsObj.put("client_id", userInfo.getClientId());
            jsObj.put("trade_pwd", userInfo.getPassword());
            jsObj.put("main_fund_account", userInfo.getMainFundAccount());
            jsObj.put("branch_no", userInfo.getBranchNo());
            JSONArray jHead = new JSONArray();
            JSONArray jData = new JSONArray();

            // With an empty mRequestData the loop is skipped, and head and data are sent as empty
            // arrays.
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
                    one.put(j, map.get(val));
                }
                jData.put(one);
            }

            jsObj.put("head", jHead);
            jsObj.put("data", jData);
        } catch (JSONException e) {
            // On a JSON error the stack trace is printed, and the fields put so far are still
            // returned.
            e.printStackTrace();
        }
        return jsObj.toString();
    }
}
