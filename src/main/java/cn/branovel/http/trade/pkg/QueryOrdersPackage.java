/*
 * Decodes the server reply to an order query into inherited result fields, and builds the outgoing
 * query request. readJSONString stores mErrCode, mErrMsg and mHasMore, and may rebuild mLstPairs
 * from the "visible" string. It then appends one name-to-value map per returned row to
 * mResponseData, finding each column by its position in the reply's "head" array. writeJSONString
 * reads the current session from the shared UserInfo plus mRequestType, mStartNum and
 * mRequestData, and returns the request text with a fixed page size of 20. readJSONString only
 * appends to mResponseData and never clears it.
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
 * 查询委托
 *
 */
public class QueryOrdersPackage extends TradePackageImpl {

    public QueryOrdersPackage(DataHeadImpl packageHead) {
        super(packageHead);
    }

    @Override
    public void readJSONString(String data) {

        try {
            JSONObject jsObj = new JSONObject(data);
            String code = jsObj.getString("code");
            // Integer.parseInt throws NumberFormatException on a non-numeric code such as "ok",
            // and the JSONException handler below does not catch it.
            mErrCode = Integer.parseInt(code);
            mErrMsg = jsObj.getString("msg");
            if (jsObj.has("isleft")) {
                // Only the exact string "1" sets mHasMore; "0", "true" or a missing key leave it
                // false.
                mHasMore = "1".equals(jsObj.getString("isleft"));
            } else {
                mHasMore = false;
            }
            int i, j;
            if (jsObj.has("visible")) {
                String showString = jsObj.getString("visible");
                // A blank "visible" value keeps the previous pairs; only non-blank text replaces
                // them.
                if (showString.trim().length() > 0) {
                    mLstPairs.clear();
                }
                String[] arrs = showString.split("\\|");
                NameValuePair pair;
                String[] keyAndName;
                for (i = 0; i < arrs.length; i++) {
                    // For "code*Code|x", the first entry gives NameValuePair("Code", "code") with
                    // the two parts swapped, and "x" has no "*" so it is skipped; parts after the
                    // second are ignored.
                    keyAndName = arrs[i].split("\\*");
                    if (keyAndName.length >= 2) {
                        pair = new NameValuePair(keyAndName[1], keyAndName[0]);
                        mLstPairs.add(pair);
                    }
                }
            }
            // Throws JSONException when the reply has no "funcid", so such a reply yields no rows
            // even though code and msg were already stored.
            jsObj.getString("funcid");
            JSONArray headArr = jsObj.getJSONArray("head");

            JSONArray dataArr = jsObj.getJSONArray("data");
            JSONArray data2;
            Map<String, Integer> keys = new HashMap<String, Integer>();
            // Maps each column name to its index, so head ["sec_code","sec_name"] gives sec_code→0
            // and sec_name→1 and rows may list columns in any order; a repeated name keeps its
            // last index.
            for (i = 0; i < headArr.length(); i++) {
                keys.put(headArr.getString(i), i);
            }
            for (i = 0; i < dataArr.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                data2 = dataArr.getJSONArray(i); // 获取该条数据
                // Every pass writes the same keys from the same row, and an empty row array never
                // enters the loop, so it appends an empty map.
                for (j = 0; j < data2.length(); j++) {
                    // If head lacks any listed column, keys.get returns null and unboxing it
                    // throws NullPointerException, which escapes the catch; a row shorter than an
                    // index throws JSONException instead.
                    map.put("sec_code", data2.getString(keys.get("sec_code")));
                    map.put("sec_name", data2.getString(keys.get("sec_name")));
                    map.put("entrust_no", data2.getString(keys.get("entrust_no")));
                    map.put("entrust_price", data2.getString(keys.get("entrust_price")));
                    map.put("entrust_amt", data2.getString(keys.get("entrust_amt")));
                    map.put("entrust_balance", data2.getString(keys.get("entrust_balance")));
                    map.put("business_price", data2.getString(keys.get("business_price")));
                    map.put("business_amt", data2.getString(keys.get("business_amt")));
                    map.put("business_balance", data2.getString(keys.get("business_balance")));
                    map.put("withdraw_amt", data2.getString(keys.get("withdraw_amt")));
                    map.put("entrust_type", data2.getString(keys.get("entrust_type")));
                    map.put("entrust_name", data2.getString(keys.get("entrust_name")));
                    map.put("entrust_status", data2.getString(keys.get("entrust_status")));
                    map.put("entrust_status_name", data2.getString(keys.get("entrust_status_name")));
                    map.put("entrust_time", data2.getString(keys.get("entrust_time")));
                    map.put("entrust_date", data2.getString(keys.get("entrust_date")));
                    map.put("branch_no", data2.getString(keys.get("branch_no")));
                    map.put("market_code", data2.getString(keys.get("market_code")));
                    map.put("market_name", data2.getString(keys.get("market_name")));
                    map.put("sec_account", data2.getString(keys.get("sec_account")));
                    map.put("client_id", data2.getString(keys.get("client_id")));
                    map.put("fund_account", data2.getString(keys.get("fund_account")));
                    map.put("withdraw_cate", data2.getString(keys.get("withdraw_cate")));
                    map.put("order_type_name", data2.getString(keys.get("order_type_name")));
                    map.put("usable", data2.getString(keys.get("usable")));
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
        // Login, account and branch values come from the UserInfo held by DataModule, so they
        // reflect the session current when the request is built.
        UserInfo userInfo = DataModule.getInstance().getUserInfo();
        try {
            jsObj.put("funcid", String.valueOf(mRequestType));
            jsObj.put("login_account", userInfo.getLoginAccount());
            jsObj.put("client_id", userInfo.getClientId());
            jsObj.put("main_fund_account", userInfo.getMainFundAccount());
            jsObj.put("branch_no", userInfo.getBranchNo());
            jsObj.put("login_str", userInfo.getLoginString());
            // mStartNum is sent as the start position, and the page size is fixed at 20 rows.
            jsObj.put("begin_pos_str", String.valueOf(mStartNum));
            jsObj.put("page_count", String.valueOf(20));

            int i;
            int count = 0;
            JSONArray headArr = new JSONArray();
            JSONArray dataArr = new JSONArray();
            JSONArray data = null;
            for (i = 0; i < mRequestData.size(); i++) {
                Map<String, String> map = mRequestData.get(i);
                // Column names come only from the first request map, in its entrySet order, so
                // keys that appear only in later maps are not sent.
                if (i == 0) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        String key = entry.getKey();
                        headArr.put(count, key);
                        count++;
                    }
                }
                data = new JSONArray();
                // Each row lists its values in head order; a later map missing a head key
                // contributes map.get's null at that position.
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
        // With an empty mRequestData, head and data go out as empty arrays.
        return jsObj.toString();
    }

}
