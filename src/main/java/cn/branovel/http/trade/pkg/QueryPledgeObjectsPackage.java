/*
 * Reads a query reply whose rows carry convert_ratio, repur_days, security, market and nature
 * columns plus self_pledgable and usable values, and stores each row as a map in mResponseData. It
 * also builds the request for this query. Status fields are read first, then the head array
 * supplies the column indexes used to pick values by name. The request carries session values from
 * UserInfo, mRequestType, mStartNum, the trade password and a head/data table from mRequestData.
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

public class QueryPledgeObjectsPackage extends TradePackageImpl {

    public QueryPledgeObjectsPackage(DataHeadImpl packageHead) {

        super(packageHead);
    }

    @Override
    public void readJSONString(String data) {
        try {
            JSONObject jsObj = new JSONObject(data);

            String code = jsObj.getString("code");
            // A non-numeric "code" throws NumberFormatException, which is not caught here.
            mErrCode = Integer.parseInt(code);
            mErrMsg = jsObj.getString("msg");
            if (jsObj.has("isleft")) {
                // mHasMore is true only when "isleft" is exactly "1".
                mHasMore = "1".equals(jsObj.getString("isleft"));
            } else {
                mHasMore = false;
            }
            int i, j;
            // A missing "funcid" ends parsing with a JSONException before any row is read.
            jsObj.getString("funcid");
            JSONArray headArr = jsObj.getJSONArray("head");

            JSONArray dataArr = jsObj.getJSONArray("data");
            JSONArray data2;
            Map<String, Integer> keys = new HashMap<String, Integer>();
            // Head ["sec_code","usable"] gives sec_code→0 and usable→1, and the loop below picks
            // each value by those indexes.
            for (i = 0; i < headArr.length(); i++) {
                keys.put(headArr.getString(i), i);
            }
            for (i = 0; i < dataArr.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                data2 = dataArr.getJSONArray(i); // 获取该条数据
                for (j = 0; j < data2.length(); j++) {
                    // All ten names must be in head, or keys.get returns null and unboxing throws
                    // NullPointerException, which escapes the catch.
                    map.put("convert_ratio", data2.getString(keys.get("convert_ratio")));
                    map.put("repur_days", data2.getString(keys.get("repur_days")));
                    map.put("sec_code", data2.getString(keys.get("sec_code")));
                    map.put("sec_name", data2.getString(keys.get("sec_name")));
                    map.put("market_code", data2.getString(keys.get("market_code")));
                    map.put("market_name", data2.getString(keys.get("market_name")));
                    map.put("sec_nature", data2.getString(keys.get("sec_nature")));
                    map.put("sec_nature_name", data2.getString(keys.get("sec_nature_name")));
                    map.put("self_pledgable", data2.getString(keys.get("self_pledgable")));
                    map.put("usable", data2.getString(keys.get("usable")));
                }
                // Rows are appended to whatever mResponseData already holds.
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
            jsObj.put("login_str", userInfo.getLoginString());
            jsObj.put("begin_pos_str", String.valueOf(mStartNum));
            jsObj.put("trade_pwd", userInfo.getPassword());

            int i;
            int count = 0;
            JSONArray headArr = new JSONArray();
            JSONArray dataArr = new JSONArray();
            JSONArray data = null;
            for (i = 0; i < mRequestData.size(); i++) {
                Map<String, String> map = mRequestData.get(i);
                // Column order comes from the first map's entrySet. Keys found only in later maps
                // are not sent, and keys a later map lacks give null entries.
                if (i == 0) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        String key = entry.getKey();
                        headArr.put(count, key);
                        count++;
                    }
                }
                data = new JSONArray();
                for (int k = 0; k < headArr.length(); k++) {
                    String key = headArr.getString(k);
                    String value = map.get(key);
                    data.put(k, value);
                }
                dataArr.put(data);
            }
            jsObj.put("head", headArr);
            jsObj.put("data", dataArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After a JSONException, the returned text holds only the fields put before it.
        return jsObj.toString();
    }

}
