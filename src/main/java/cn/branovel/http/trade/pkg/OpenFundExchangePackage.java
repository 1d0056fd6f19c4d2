/*
 * Builds a fund exchange request and reads back the entrust_no of each returned row, carrying
 * server-supplied extend_data from one call to the next. writeJSONString adds login and paging
 * fields (login_str, and begin_pos_str from mStartNum). It also adds an extend_data value taken
 * from the first request row, then writes mRequestData as head and data arrays. readJSONString
 * stores code and msg and keeps extend_data in mExtendString when the reply code is 12288. It then
 * adds one entrust_no map per data row to mResponseData, and getExtendString exposes the stored
 * value.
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

public class OpenFundExchangePackage extends TradePackageImpl {

    /**
     * Starts empty and is only ever overwritten, never cleared, so it holds the last value this
     * instance stored.
     */
    private String mExtendString = "";

    public OpenFundExchangePackage(DataHeadImpl head) {
        super(head);
    }

    @Override
    public void readJSONString(String result) {
        try {
            JSONObject jsObj = new JSONObject(result);
            String code = jsObj.getString("code");
            mErrCode = Integer.parseInt(code);
            mErrMsg = jsObj.getString("msg");

            // Only this reply code, together with an extend_data key, updates mExtendString; any
            // other reply leaves the earlier value in place.
            if (mErrCode == 12288 && jsObj.has("extend_data")) {
                //记下后台返回的扩展数据
                mExtendString = jsObj.getString("extend_data");
            }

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
                    // Only entrust_no is kept from each row, whatever other columns the head
                    // lists.
                    map.put("entrust_no", data.getString(keys.get("entrust_no")));
                }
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
            // mStartNum is sent as a decimal string, so 20 becomes "20".
            jsObj.put("begin_pos_str", String.valueOf(mStartNum));

            //需要等于上次返回的数据
            jsObj.put("extend_data", mRequestData.get(0).get("extend_data"));

            //下面有单独的head数组，有独立的data数组
            JSONArray headArr = new JSONArray();
            JSONArray dataArr = new JSONArray();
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

    /**
     * 获取后台返回的扩展数据，以便用于下次请求使用
     */
    public String getExtendString() {
        // Returns "" until a reply with code 12288 and an extend_data key has been parsed.
        return mExtendString;
    }

}
