/*
 * Builds a query request from the logged-in user's identity fields, including the trade password,
 * plus mRequestData, and reads the reply's pledge_ect_contract column into mResponseData. Both
 * directions use a head array of column names and a data array of rows in that column order.
 * readJSONString sets mErrCode and mErrMsg and adds one map per reply row. writeJSONString takes
 * its columns from the first request map.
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

public class QuerySignAgreementPackage extends TradePackageImpl {

    public QuerySignAgreementPackage(DataHeadImpl msgHead) {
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


            // Lets the single field below be found by name. For example, head
            // ["x","pledge_ect_contract"] puts it at index 1.
            Map<String, Integer> mapHead = new HashMap<String, Integer>();

            for (int i = 0; i < arrayHead.length(); i++) {
                String key = arrayHead.getString(i);
                mapHead.put(key, i);
            }

            // Rows are added to mResponseData without clearing it, so earlier results remain ahead
            // of these.
            for (int i = 0; i < arrayData.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                JSONArray values = arrayData.getJSONArray(i);
                // The key is rewritten on every pass, so the result is one entry per row with
                // cells, and an empty map for a row without cells. If head lacks
                // pledge_ect_contract, unboxing the null index throws a NullPointerException that
                // is not caught here.
                for (int j = 0; j < values.length(); j++) {
                    map.put("pledge_ect_contract", values.getString(mapHead.get("pledge_ect_contract")));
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
            // Unlike the paged queries, this request also carries the trade password and sends no
            // page size.
            jsObj.put("trade_pwd", userInfo.getPassword());
            jsObj.put("begin_pos_str","");

            JSONArray arrHead = new JSONArray();
            JSONArray arrData = new JSONArray();

            // The first map's key order defines head. Every map, including the first, is then
            // written value-by-key in that order, so data columns match head. For example, [{k=v}]
            // gives head ["k"] and data [["v"]]. A key missing from a later map leaves null in its
            // slot.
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
