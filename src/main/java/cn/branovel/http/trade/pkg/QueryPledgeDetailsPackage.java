/*
 * Turns a reply whose rows describe agreements, with repurchase amounts, interest, dates, ratios
 * and delivery fields, into maps appended to mResponseData, and builds the request for that query.
 * Status fields are read first, then the "head" array supplies the index of each of the 57 columns
 * copied from every row. No "visible" field is read, so mLstPairs is left untouched.
 * writeJSONString sends session values from UserInfo, mRequestType, mStartNum and the trade
 * password plus a head/data table from mRequestData, with no page size.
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
 * Inherits the result and request fields used below from TradePackageImpl, and adds only the JSON
 * mapping for this query.
 */
public class QueryPledgeDetailsPackage extends TradePackageImpl {

    /**
     * Passes the header straight to the superclass; no other state is set up.
     */
    public QueryPledgeDetailsPackage(DataHeadImpl packageHead) {

        super(packageHead);
    }

    @Override
    public void readJSONString(String data) {
        // Order matters: code, msg and isleft are stored before head and data are read, so a
        // malformed table still leaves the status fields set.
        try {
            JSONObject jsObj = new JSONObject(data);

            String code = jsObj.getString("code");
            // "code" must be a numeric string, so "0" gives 0, while a value like "ok" throws
            // NumberFormatException, which escapes this method.
            mErrCode = Integer.parseInt(code);
            mErrMsg = jsObj.getString("msg");
            if (jsObj.has("isleft")) {
                // Only the exact string "1" sets mHasMore; "0" or a missing key clears it.
                mHasMore = "1".equals(jsObj.getString("isleft"));
            } else {
                mHasMore = false;
            }
            int i, j;
            // A reply without "funcid" throws here, so no rows are appended.
            jsObj.getString("funcid");
            JSONArray headArr = jsObj.getJSONArray("head");

            JSONArray dataArr = jsObj.getJSONArray("data");
            JSONArray data2;
            Map<String, Integer> keys = new HashMap<String, Integer>();
            // Builds a name→index map, so head ["serial_no","client_id"] gives serial_no→0 and
            // client_id→1, letting rows use any column order.
            for (i = 0; i < headArr.length(); i++) {
                keys.put(headArr.getString(i), i);
            }
            for (i = 0; i < dataArr.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                data2 = dataArr.getJSONArray(i); // 获取该条数据
                // Every pass writes the same 57 keys from the same row, so the map ends the same
                // after one pass or many; an empty row never enters the loop and appends an empty
                // map.
                for (j = 0; j < data2.length(); j++) {
                    // Every one of these names must appear in head. A missing name makes keys.get
                    // return null and unboxing throws NullPointerException, not caught below,
                    // while a row too short for an index throws JSONException.
                    map.put("serial_no", data2.getString(keys.get("serial_no")));
                    map.put("agreement_no", data2.getString(keys.get("agreement_no")));
                    map.put("client_id", data2.getString(keys.get("client_id")));
                    map.put("client_name", data2.getString(keys.get("client_name")));
                    map.put("market_code", data2.getString(keys.get("market_code")));
                    map.put("sec_code", data2.getString(keys.get("sec_code")));
                    map.put("sec_account", data2.getString(keys.get("sec_account")));
                    map.put("sec_name", data2.getString(keys.get("sec_name")));
                    map.put("business_amt", data2.getString(keys.get("business_amt")));
                    map.put("business_balance", data2.getString(keys.get("business_balance")));
                    map.put("repur_balance", data2.getString(keys.get("repur_balance")));
                    map.put("repured_balance", data2.getString(keys.get("repured_balance")));
                    map.put("repured_interest", data2.getString(keys.get("repured_interest")));
                    map.put("interest_balance", data2.getString(keys.get("interest_balance")));
                    map.put("business_date", data2.getString(keys.get("business_date")));
                    map.put("clear_date", data2.getString(keys.get("clear_date")));
                    map.put("business_no", data2.getString(keys.get("business_no")));
                    map.put("pledge_mk_value", data2.getString(keys.get("pledge_mk_value")));
                    map.put("entrust_no", data2.getString(keys.get("entrust_no")));
                    map.put("apply_no", data2.getString(keys.get("apply_no")));
                    map.put("est_repur_date", data2.getString(keys.get("est_repur_date")));
                    map.put("repur_date", data2.getString(keys.get("repur_date")));
                    map.put("delivery_date", data2.getString(keys.get("delivery_date")));
                    map.put("delivery_flag", data2.getString(keys.get("delivery_flag")));
                    map.put("delivery_name", data2.getString(keys.get("delivery_name")));
                    map.put("repured_amt", data2.getString(keys.get("repured_amt")));
                    map.put("repur_price", data2.getString(keys.get("repur_price")));
                    map.put("auto_save", data2.getString(keys.get("auto_save")));
                    map.put("auto_save_name", data2.getString(keys.get("auto_save_name")));
                    map.put("contract_no", data2.getString(keys.get("contract_no")));
                    map.put("seat_no", data2.getString(keys.get("seat_no")));
                    map.put("enable_amt", data2.getString(keys.get("enable_amt")));
                    map.put("enable_balance", data2.getString(keys.get("enable_balance")));
                    map.put("init_agrmt_no", data2.getString(keys.get("init_agrmt_no")));
                    map.put("transing_interest", data2.getString(keys.get("transing_interest")));
                    map.put("pledge_no", data2.getString(keys.get("pledge_no")));
                    map.put("exp_interest_date", data2.getString(keys.get("exp_interest_date")));
                    map.put("exp_interest_balance", data2.getString(keys.get("exp_interest_balance")));
                    map.put("product_no", data2.getString(keys.get("product_no")));
                    map.put("convert_ratio", data2.getString(keys.get("convert_ratio")));
                    map.put("trade_days", data2.getString(keys.get("trade_days")));
                    map.put("trade_fee", data2.getString(keys.get("trade_fee")));
                    map.put("book_fee", data2.getString(keys.get("book_fee")));
                    map.put("entrust_type", data2.getString(keys.get("entrust_type")));
                    map.put("entrust_name", data2.getString(keys.get("entrust_name")));
                    map.put("sec_nature", data2.getString(keys.get("sec_nature")));
                    map.put("sec_nature_name", data2.getString(keys.get("sec_nature_name")));
                    map.put("penalty_ratio", data2.getString(keys.get("penalty_ratio")));
                    map.put("keep_ratio_min", data2.getString(keys.get("keep_ratio_min")));
                    map.put("warning_keep_ratio", data2.getString(keys.get("warning_keep_ratio")));
                    map.put("pay_balance", data2.getString(keys.get("pay_balance")));
                    map.put("total_interest", data2.getString(keys.get("total_interest")));
                    map.put("rate_days", data2.getString(keys.get("rate_days")));
                    map.put("is_today", data2.getString(keys.get("is_today")));
                    map.put("duration_flag", data2.getString(keys.get("duration_flag")));
                    map.put("duration_name", data2.getString(keys.get("duration_name")));
                    map.put("expand_min_days", data2.getString(keys.get("expand_min_days")));
                }
                // Rows accumulate, because nothing here clears mResponseData between replies.
                mResponseData.add(map);
            }
        } catch (JSONException e) {
            // After a JSONException, the status fields and rows already added remain, and the
            // method returns normally.
            e.printStackTrace();
        }
    }

    @Override
    public String writeJSONString() {
        JSONObject jsObj = new JSONObject();
        // Session values are read from DataModule's UserInfo at the moment the request is built.
        UserInfo userInfo = DataModule.getInstance().getUserInfo();
        try {
            jsObj.put("funcid", String.valueOf(mRequestType));
            jsObj.put("login_account", userInfo.getLoginAccount());
            jsObj.put("client_id", userInfo.getClientId());
            jsObj.put("main_fund_account", userInfo.getMainFundAccount());
            jsObj.put("branch_no", userInfo.getBranchNo());
            jsObj.put("login_str", userInfo.getLoginString());
            // The start position comes from mStartNum, and no page size is sent, unlike the order
            // query's fixed 20.
            jsObj.put("begin_pos_str", String.valueOf(mStartNum));
            // The trade password from UserInfo travels in the request body.
            jsObj.put("trade_pwd", userInfo.getPassword());

            int i;
            int count = 0;
            JSONArray headArr = new JSONArray();
            JSONArray dataArr = new JSONArray();
            JSONArray data = null;
            for (i = 0; i < mRequestData.size(); i++) {
                Map<String, String> map = mRequestData.get(i);
                // Only the first map defines the columns, in its entrySet order; with an empty
                // mRequestData, head and data are both empty arrays.
                if (i == 0) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        String key = entry.getKey();
                        headArr.put(count, key);
                        count++;
                    }
                }
                data = new JSONArray();
                // Each row's values follow head order, and a key missing from this map yields
                // map.get's null at its position.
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
        // Returns the text even after a JSONException, holding only the fields put before it.
        return jsObj.toString();
    }

}
