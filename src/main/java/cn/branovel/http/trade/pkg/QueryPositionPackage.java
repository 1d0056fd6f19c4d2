/*
 * Requests a page of position rows from a starting offset and parses the reply into per-security
 * maps, an optional list of display pairs and a more-rows flag. writeJSONString sends user
 * identity fields, mStartNum as the start position and a fixed market_code/sec_code filter with
 * empty values. readJSONString first clears mResponseData, then sets mErrCode, mErrMsg and
 * mHasMore. It rebuilds mLstPairs from a "visible" string when one is present and fills one map
 * per data row from head-indexed columns.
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

public class QueryPositionPackage extends TradePackageImpl {

    public QueryPositionPackage(DataHeadImpl msgHead) {
        super(msgHead);
    }

    @Override
    public void readJSONString(String data) {
        // Cleared first so each parse holds only this reply's rows. A parse that fails midway
        // leaves just the rows read before the failure.
        mResponseData.clear();
        JSONObject jsObj;
        try {
            jsObj = new JSONObject(data);
            String errCode = jsObj.getString("code");
            mErrCode = Integer.parseInt(errCode);
            mErrMsg = jsObj.getString("msg");

            // Only the exact string "1" means more rows remain. Any other value, or a missing
            // isleft, sets mHasMore to false.
            if (jsObj.has("isleft")) {
                mHasMore = "1".equals(jsObj.getString("isleft"));
            } else {
                mHasMore = false;
            }

            // Without a visible field, mLstPairs keeps whatever it held before.
            if (jsObj.has("visible")) {
                String showString = jsObj.getString("visible");
                // The old pairs are dropped only when visible has non-blank text. A blank value
                // leaves them in place, and splitting it yields a single empty segment that adds
                // nothing.
                if (showString.trim().length() > 0) {
                    mLstPairs.clear();
                }
                // The format is segments split on '|', each split on '*'. For example,
                // "sec_code*Code|sec_name*Name" gives two segments and so two pairs.
                String[] arrs = showString.split("\\|");
                for (int i = 0; i < arrs.length; i++) {
                    String[] keyAndName = arrs[i].split("\\*");
                    // A segment with no '*' is skipped. Parts after the second one are ignored.
                    if (keyAndName.length >= 2) {
                        // The text after '*' is passed as the first constructor argument and the
                        // text before it as the second.
                        NameValuePair pair = new NameValuePair(keyAndName[1], keyAndName[0]);
                        mLstPairs.add(pair);
                    }
                }
            }

            JSONArray arrayHead = jsObj.getJSONArray("head");
            JSONArray arrayData = jsObj.getJSONArray("data");

            // Column name to index from head, so the lookups below find each field whatever order
            // the server sends. For example, head ["sec_code","profit"] maps profit to 1.
            Map<String, Integer> mapHead = new HashMap<String, Integer>();

            for (int i = 0; i < arrayHead.length(); i++) {
                String key = arrayHead.getString(i);
                mapHead.put(key, i);
            }
            
            for (int i = 0; i < arrayData.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                JSONArray values = arrayData.getJSONArray(i);
                // Each pass re-puts the same keys, so a row's map is the same for any non-zero
                // cell count, and an empty row adds an empty map. All twenty-four names must be
                // present in head. A missing one unboxes null and throws a NullPointerException
                // that is not caught here.
                for (int j = 0; j < values.length(); j++) {
                    map.put("sec_code",values.getString(mapHead.get("sec_code")));
                    map.put("sec_name",values.getString(mapHead.get("sec_name")));
                    map.put("market_code",values.getString(mapHead.get("market_code")));
                    map.put("market_name",values.getString(mapHead.get("market_name")));
                    map.put("sec_account",values.getString(mapHead.get("sec_account")));
                    map.put("current_amt",values.getString(mapHead.get("current_amt")));
                    map.put("enable_amt",values.getString(mapHead.get("enable_amt")));
                    map.put("hold_amt",values.getString(mapHead.get("hold_amt")));
                    map.put("frozen_amt",values.getString(mapHead.get("frozen_amt")));
                    map.put("hold_price",values.getString(mapHead.get("hold_price")));
                    map.put("breakeven_price",values.getString(mapHead.get("breakeven_price")));
                    map.put("dilute_breakeven",values.getString(mapHead.get("dilute_breakeven")));
                    map.put("cost_price",values.getString(mapHead.get("cost_price")));
                    map.put("last_price",values.getString(mapHead.get("last_price")));
                    map.put("market_value",values.getString(mapHead.get("market_value")));
                    map.put("profit",values.getString(mapHead.get("profit")));
                    map.put("total_profit",values.getString(mapHead.get("total_profit")));
                    map.put("realize_profit",values.getString(mapHead.get("realize_profit")));
                    map.put("profit_ratio",values.getString(mapHead.get("profit_ratio")));
                    map.put("dilute_profit_ratio",values.getString(mapHead.get("dilute_profit_ratio")));
                    map.put("client_id",values.getString(mapHead.get("client_id")));
                    map.put("fund_account",values.getString(mapHead.get("fund_account")));
                    map.put("seat_no",values.getString(mapHead.get("seat_no")));
                    map.put("self_pledgable",values.getString(mapHead.get("self_pledgable")));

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
            // The paging offset comes from mStartNum. No page size is sent, and mRequestData is
            // not used by this request.
            jsObj.put("begin_pos_str", String.valueOf(mStartNum));

            // A fixed one-row filter: columns market_code and sec_code, both with empty values.
            JSONArray head = new JSONArray();
            head.put(0, "market_code");
            head.put(1, "sec_code");
            JSONArray data = new JSONArray();
            JSONArray arr = new JSONArray();
            arr.put(0, "");
            arr.put(1, "");
            data.put(arr);
            jsObj.put("head", head);
            jsObj.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObj.toString();
    }
}
