/*
 * Builds the request for a query whose reply rows describe products by trade days, rate, limits,
 * fees and ratio fields, and parses that reply. writeJSONString sends the logged-in user's
 * identity fields plus mRequestData in a column-oriented head/data object. readJSONString reads a
 * reply of the same head/data shape into mErrCode, mErrMsg and one String map per data row in
 * mResponseData. Both methods work on fields inherited from TradePackageImpl.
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

public class QueryPledgeParamPackage extends TradePackageImpl {

    public QueryPledgeParamPackage(DataHeadImpl msgHead) {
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


            // Maps each column name in head to its position so row values can be picked by name
            // whatever the column order. A repeated name keeps its last position. For example,
            // head ["rate","product_no"] gives {rate=0, product_no=1}.
            Map<String, Integer> mapHead = new HashMap<String, Integer>();

            for (int i = 0; i < arrayHead.length(); i++) {
                String key = arrayHead.getString(i);
                mapHead.put(key, i);
            }

            // mResponseData is not cleared in this method, so parsed rows are appended after
            // anything it already holds.
            for (int i = 0; i < arrayData.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                JSONArray values = arrayData.getJSONArray(i);
                // Every pass of this loop stores the same keys, so any row with at least one cell
                // yields the same map, and a row with no cells adds an empty map. Every listed
                // column must appear in head. Otherwise mapHead.get returns null, and unboxing it
                // throws a NullPointerException that the JSONException catch does not handle.
                for (int j = 0; j < values.length(); j++) {
                    map.put("trade_days", values.getString(mapHead.get("trade_days")));
                    map.put("product_no", values.getString(mapHead.get("product_no")));
                    map.put("product_name",values.getString(mapHead.get("product_name")));
                    map.put("min_trade_days",values.getString(mapHead.get("min_trade_days")));
                    map.put("rate",values.getString(mapHead.get("rate")));
                    map.put("total_limit",values.getString(mapHead.get("total_limit")));
                    map.put("occupy_limit",values.getString(mapHead.get("occupy_limit")));
                    map.put("usable",values.getString(mapHead.get("usable")));
                    map.put("trade_fee",values.getString(mapHead.get("trade_fee")));
                    map.put("book_fee",values.getString(mapHead.get("book_fee")));
                    map.put("penalty_ratio",values.getString(mapHead.get("penalty_ratio")));
                    map.put("keep_ratio_min",values.getString(mapHead.get("keep_ratio_min")));
                    map.put("warning_keep_ratio",values.getString(mapHead.get("warning_keep_ratio")));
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
            jsObj.put("client_id",userInfo.getClientId());
            jsObj.put("main_fund_account", userInfo.getMainFundAccount());
            jsObj.put("branch_no",userInfo.getBranchNo());
            jsObj.put("login_str", userInfo.getLoginString());
            // The paging fields are fixed here: an empty start position and a page size of "5".
            jsObj.put("begin_pos_str","");
            jsObj.put("page_count","5");

            JSONArray arrHead = new JSONArray();
            JSONArray arrData = new JSONArray();

            // The first request map fixes the columns. Its keys, in that map's iteration order,
            // become head, and every map is then written as the values of those keys in that
            // order, which keeps data aligned with head. For example, [{a=1,b=2},{a=3}] iterating
            // a then b gives head ["a","b"], and the second row's b slot gets map.get's null. Keys
            // found only in later maps are dropped. An empty mRequestData sends empty head and
            // data arrays.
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
