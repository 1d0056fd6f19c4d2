/*
 * Sends a cancel request for one or more entries and parses each returned row into ta_code,
 * entrust_no, ret_code and ret_msg. writeJSONString combines account fields from the DataModule
 * user info with mRequestData, which it flattens into a shared head of keys and a data array of
 * value rows. readJSONString sets the error code and message. It then rebuilds one map per
 * returned row, using the head as a name-to-index table, and appends it to mResponseData.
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

public class OpenFundCancelPackage extends TradePackageImpl {

    public OpenFundCancelPackage(DataHeadImpl head) {
        super(head);
    }

    @Override
    public void readJSONString(String result) {
        try {
            JSONObject jsObj = new JSONObject(result);
            String code = jsObj.getString("code");
            // The code arrives as a string and is converted to an int, while msg is kept as sent.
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
                // The same four fields are stored again for each column of the row. The map
                // therefore ends with four entries when the row is non-empty and none when it is
                // empty.
                for (int j = 0; j < data.length(); j ++) {
                    map.put("ta_code",data.getString(keys.get("ta_code")));
                    map.put("entrust_no",data.getString(keys.get("entrust_no")));
                    map.put("ret_code",data.getString(keys.get("ret_code")));
                    map.put("ret_msg",data.getString(keys.get("ret_msg")));
                }
                mResponseData.add(map);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String writeJSONString() {
        // The user info is read once per call, so the credentials sent match the DataModule state
        // at the moment the request is built.
        UserInfo userInfo = DataModule.getInstance().getUserInfo();
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("funcid", String.valueOf(mRequestType));
            jsObj.put("login_account", userInfo.getLoginAccount());
            jsObj.put("client_id", userInfo.getClientId());
            jsObj.put("trade_pwd", userInfo.getPassword());
            jsObj.put("main_fund_account", userInfo.getMainFundAccount());
            jsObj.put("branch_no", userInfo.getBranchNo());

            //下面有单独的head数组，有独立的data数组
            JSONArray headArr = new JSONArray();
            JSONArray dataArr = new JSONArray();
            // Rows are written in list order: row i of mRequestData becomes element i of data.
            for (int i = 0; i < mRequestData.size(); i ++) {
                Map<String, String> data = mRequestData.get(i);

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
                    // Values line up with headArr by index. For example, head
                    // ["ta_code","entrust_no"] and a row {entrust_no=7, ta_code=A} give ["A","7"].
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
