/*
 * Sends a query carrying the logged-in user's identity fields, including the trade password, plus
 * mRequestData, and parses the reply into maps of market value, balance, bonus, ratio and usable
 * fields. The request and reply share the head/data layout: an array of column names plus rows of
 * values in that order. readJSONString fills mErrCode, mErrMsg and one map per data row in
 * mResponseData. writeJSONString derives its head from the first request map.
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

public class QuerySupplyMoneyPackage extends TradePackageImpl {

    public QuerySupplyMoneyPackage(DataHeadImpl msgHead) {
        super(msgHead);
    }

    @Override
    public void readJSONString(String data) {
        JSONObject jsObj;
        try {
            jsObj = new JSONObject(data);
            String errCode = jsObj.getString("code");
            mErrCode = Integer.parseInt(errCode);
            mErrMsg = jsObj.getString("msg");
            String funcId = jsObj.getString("funcid");

            JSONArray arrayHead = jsObj.getJSONArray("head");
            JSONArray arrayData = jsObj.getJSONArray("data");


            // Positions of the head columns by name. For example, head ["usable","init_balance"]
            // maps init_balance to 1, so the reply's column order does not matter.
            Map<String, Integer> mapHead = new HashMap<String, Integer>();

            for (int i = 0; i < arrayHead.length(); i++) {
                String key = arrayHead.getString(i);
                mapHead.put(key, i);
            }

            // mResponseData is only appended to here, so a second parse adds to the first one's
            // rows.
            for (int i = 0; i < arrayData.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                JSONArray values = arrayData.getJSONArray(i);
                // The six keys are put again on each pass, leaving the same map for any non-empty
                // row. A row with no cells yields an empty map. All six names must be in head. A
                // missing one produces a NullPointerException from unboxing null, which the
                // JSONException catch does not cover.
                for (int j = 0; j < values.length(); j++) {
                    map.put("total_market_value", values.getString(mapHead.get("total_market_value")));
                    map.put("init_balance", values.getString(mapHead.get("init_balance")));
                    map.put("total_bonus", values.getString(mapHead.get("total_bonus")));
                    map.put("current_ratio", values.getString(mapHead.get("current_ratio")));
                    map.put("dis_market_value", values.getString(mapHead.get("dis_market_value")));
                    map.put("usable", values.getString(mapHead.get("usable")));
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
            // The trade password is sent along with the identity fields. The start position is
            // empty and no page size is given.
            jsObj.put("trade_pwd", userInfo.getPassword());
            jsObj.put("begin_pos_str","");

            JSONArray arrHead = new JSONArray();
            JSONArray arrData = new JSONArray();

            // Columns follow the iteration order of the first map's keys, and each map is written
            // as its values for those columns. For example, [{p=1,q=2}] iterating p then q gives
            // head ["p","q"] and data [["1","2"]]. Keys only in later maps are skipped, and an
            // empty list sends empty arrays.
            for (int i = 0; i < mRequestData.size(); i++) {
                Map<String,String> map = mRequestData.get(i);
                if (i == 0) {
                    int j = 0;
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        String key = entry.getKey();
                        arrHead.put(j,key);
                        j++;
                    }
                }
                JSONArray array = new JSONArray();
                for (int k = 0; k < arrHead.length(); k++) {
                    String key = arrHead.getString(k);
                    array.put(k,map.get(key));
                }
                arrData.put(array);
            }
            jsObj.put("head",arrHead);
            jsObj.put("data",arrData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObj.toString();
    }
}
