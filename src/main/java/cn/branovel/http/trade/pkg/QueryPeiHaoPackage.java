/*
 * Reads a query reply whose rows carry assign_no, assign_date and subscribe columns into inherited
 * result fields, and builds the matching request. readJSONString stores the code, message and
 * more-rows flag, may replace mLstPairs from "visible", and then converts each row array into a
 * map keyed by column name, using indexes taken from "head". writeJSONString sends session values
 * from UserInfo, mRequestType, mStartNum and the trade password, followed by a head/data table
 * built from mRequestData. It sends no page_count.
 */
package cn.branovel.http.trade.pkg;

import cn.branovel.data.DataModule;
import cn.branovel.data.NameValuePair;
import cn.branovel.data.UserInfo;

import com.gallenia.libs.network.pkg.DataHeadImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易客户端：
 * 配号查询
 *
 */
public class QueryPeiHaoPackage extends TradePackageImpl {

    public QueryPeiHaoPackage(DataHeadImpl packageHead) {

        super(packageHead);
    }

    @Override
    public void readJSONString(String data) {

        try {
            JSONObject jsObj = new JSONObject(data);

            String code = jsObj.getString("code");
            // A non-numeric code raises NumberFormatException, which the JSONException catch does
            // not handle, so mErrMsg and the later fields stay unset.
            mErrCode = Integer.parseInt(code);
            mErrMsg = jsObj.getString("msg");
            if (jsObj.has("isleft")) {
                // mHasMore is true only for the literal "1"; any other value, or no key, gives
                // false.
                mHasMore = "1".equals(jsObj.getString("isleft"));
            } else {
                mHasMore = false;
            }
            int i, j;
            if (jsObj.has("visible")) {
                String showString = jsObj.getString("visible");
                // Existing pairs are cleared only when "visible" has non-whitespace text, so an
                // empty value keeps the old list.
                if (showString.trim().length() > 0) {
                    mLstPairs.clear();
                }
                String[] arrs = showString.split("\\|");
                NameValuePair pair;
                String[] keyAndName;
                for (i = 0; i < arrs.length; i++) {
                    keyAndName = arrs[i].split("\\*");
                    if (keyAndName.length >= 2) {
                        // Entry "a*b" becomes NameValuePair("b", "a"): the part after "*" is
                        // passed first, and entries without "*" are skipped.
                        pair = new NameValuePair(keyAndName[1], keyAndName[0]);
                        mLstPairs.add(pair);
                    }
                }
            }
            // Requires "funcid"; without it, JSONException stops parsing after code, msg and
            // isleft are set, and no rows are added.
            jsObj.getString("funcid");
            JSONArray headArr = jsObj.getJSONArray("head");

            JSONArray dataArr = jsObj.getJSONArray("data");
            JSONArray data2;
            Map<String, Integer> keys = new HashMap<String, Integer>();
            // Builds the column index lookup, so head ["assign_no","sec_code"] yields assign_no→0
            // and sec_code→1.
            for (i = 0; i < headArr.length(); i++) {
                keys.put(headArr.getString(i), i);
            }
            for (i = 0; i < dataArr.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                data2 = dataArr.getJSONArray(i); // 获取该条数据
                for (j = 0; j < data2.length(); j++) {
                    // A name missing from head makes keys.get return null, and unboxing it throws
                    // NullPointerException outside the catch.
                    map.put("sec_code", data2.getString(keys.get("sec_code")));
                    map.put("sec_name", data2.getString(keys.get("sec_name")));
                    map.put("entrust_no", data2.getString(keys.get("entrust_no")));
                    map.put("assign_no", data2.getString(keys.get("assign_no")));
                    map.put("assign_date", data2.getString(keys.get("assign_date")));
                    map.put("subscribe_date", data2.getString(keys.get("subscribe_date")));
                    map.put("subscribe_amt", data2.getString(keys.get("subscribe_amt")));
                    map.put("subscribe_balance", data2.getString(keys.get("subscribe_balance")));
                    map.put("entrust_name", data2.getString(keys.get("entrust_name")));
                    map.put("market_code", data2.getString(keys.get("market_code")));
                    map.put("market_name", data2.getString(keys.get("market_name")));
                }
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
            // Unlike the order query, this request carries the trade password from UserInfo and
            // sends no page_count.
            jsObj.put("trade_pwd", userInfo.getPassword());

            int i;
            int count = 0;
            JSONArray headArr = new JSONArray();
            JSONArray dataArr = new JSONArray();
            JSONArray data = null;
            for (i = 0; i < mRequestData.size(); i++) {
                Map<String, String> map = mRequestData.get(i);
                // The first map's entrySet iteration fixes the head order, and values for every
                // row are looked up by those keys.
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
        // Returns the JSON text even when a put failed, holding only the fields added before the
        // failure.
        return jsObj.toString();
    }

}
