/*
 * Converts one trade request to JSON and parses its reply, both in a head/data table form: head is
 * an array of column names, and each data row holds values in that column order. writeJSONString
 * fills the common account fields from the shared user info, then turns the inherited mRequestData
 * rows into that table. readJSONString sets the inherited error code and message, then appends to
 * mResponseData one map per reply row, holding only entrust_no.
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

public class AheadPledgePackage extends TradePackageImpl {

    public AheadPledgePackage(DataHeadImpl dataHead) {
        super(dataHead);
    }

    @Override
    public void readJSONString(String strJSON) {
        try {
            JSONObject jsObj = new JSONObject(strJSON);
            String strCode = jsObj.getString("code");
            // A non-numeric code throws NumberFormatException, which the JSONException catch below
            // does not handle.
            mErrCode = Integer.parseInt(strCode);
            mErrMsg = jsObj.getString("msg");
            // The value is unused, but a missing funcid throws here, so head and data are not read
            // while code and message already are set.
            jsObj.getString("funcid");
            JSONArray jHead = jsObj.getJSONArray("head");
            JSONArray jData = jsObj.getJSONArray("data");

            //建立数据对应矩阵
            Map<String, Integer> keys = new HashMap<String, Integer>();
            for (int x = 0; x < jHead.length(); x++) {
                String key = jHead.getString(x);
                keys.put(key, x);
            }

            for (int i = 0; i < jData.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                JSONArray one = jData.getJSONArray(i);

                for (int k = 0; k < one.length(); k++) {
                    // The head must list entrust_no. For head ["code","entrust_no"] and row
                    // ["x","1001"], the index is 1 and the map gets entrust_no=1001. An empty row
                    // skips this loop and adds an empty map.
                    map.put("entrust_no", one.getString(keys.get("entrust_no")));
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
        JSONObject jsObj = new JSONObject();
        UserInfo userInfo = DataModule.getInstance().getUserInfo();
        try {
            jsObj.put("funcid", String.valueOf(mRequestType));
            jsObj.put("login_account", userInfo.getLoginAccount());
            jsObj.put("client_id", userInfo.getClientId());
            jsObj.put("main_fund_account", userInfo.getMainFundAccount());
            jsObj.put("branch_no", userInfo.getBranchNo());
            jsObj.put("trade_pwd", userInfo.getPassword());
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
