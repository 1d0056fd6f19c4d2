/*
 * Writes one trade request as JSON and parses its reply, both in a table form where head names the
 * columns and each data row is an array in head order. Account fields come from the UserInfo held
 * by the DataModule singleton, and the rows come from the inherited mRequestData. Parsing sets
 * mErrCode and mErrMsg, then appends to mResponseData one map per reply row carrying entrust_no.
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

public class EntrustPledgePackage extends TradePackageImpl {

    public EntrustPledgePackage(DataHeadImpl dataHead) {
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
            // Builds a name-to-index lookup so values can be found by column name whatever order
            // the server uses; for head ["a","entrust_no"], entrust_no maps to 1.
            for (int x = 0; x < jHead.length(); x++) {
                String key = jHead.getString(x);
                keys.put(key, x);
            }
            //数据
            for (int i = 0; i < jData.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                JSONArray one = jData.getJSONArray(i);

                for (int k = 0; k < one.length(); k++) {
                    // A head without entrust_no makes keys.get return null, and unboxing it throws
                    // NullPointerException, which the JSONException catch does not handle.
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
                // Columns are fixed by the first map's keys. For a first map {price=10, qty=100},
                // the head holds those two names in the map's iteration order, and each row gives
                // their values.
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
            // Errors are only printed; the caller still gets a string, possibly without head and
            // data.
            e.printStackTrace();
        }
        return jsObj.toString();
    }
}
