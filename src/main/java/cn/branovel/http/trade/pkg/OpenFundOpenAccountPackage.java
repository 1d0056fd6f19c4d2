/*
 * Builds an open-account request and reads the entrust_no of each row in the reply.
 * writeJSONString sends account fields from the DataModule user info, plus login_str and
 * begin_pos_str from mStartNum. It then writes mRequestData into head and data arrays keyed by the
 * first row's entries. readJSONString stores the error code and message and appends one
 * single-field map per returned row to mResponseData.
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
 * 开户请求
 */
public class OpenFundOpenAccountPackage extends TradePackageImpl {

    /**
     * The head is passed unchanged to TradePackageImpl.
     */
    public OpenFundOpenAccountPackage(DataHeadImpl head) {
        super(head);
    }

    @Override
    public void readJSONString(String result) {
        try {
            JSONObject jsObj = new JSONObject(result);
            String code = jsObj.getString("code");
            mErrCode = Integer.parseInt(code);
            // Both are set before the head and data are read, so they keep their values even when
            // the reply lacks those arrays.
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
                    map.put("entrust_no", data.getString(keys.get("entrust_no")));
                }
                // A row with no columns still adds an empty map.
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
            jsObj.put("branch_no", userInfo.getBranchNo());
            jsObj.put("login_str", userInfo.getLoginString());
            jsObj.put("begin_pos_str", String.valueOf(mStartNum));

            //下面有单独的head数组，有独立的data数组
            JSONArray headArr = new JSONArray();
            JSONArray dataArr = new JSONArray();
            for (int i = 0; i < mRequestData.size(); i ++) {
                Map<String, String> data = mRequestData.get(i);

                // The first map fixes the set and order of columns. Each row, the first included,
                // is then written by walking headArr, so every data row has exactly
                // headArr.length() entries.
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

            jsObj.put("head", headArr);
            jsObj.put("data", dataArr);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If a put throws JSONException, the trace is printed and the fields written so far are
        // still returned.
        return jsObj.toString();
    }

}
