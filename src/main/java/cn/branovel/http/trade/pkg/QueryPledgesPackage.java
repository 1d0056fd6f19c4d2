/*
 * Serialises a query request carrying the logged-in user's identity fields and mRequestData, and
 * parses the reply into rows keyed by market, security, pledgable balance and amount, price, fee,
 * ratio and nature fields. The request and the reply share one layout: a head array of column
 * names and a data array of value arrays in that column order. readJSONString sets mErrCode and
 * mErrMsg from the reply and appends one String map per data row to the inherited mResponseData.
 * writeJSONString builds its head from the keys of the first request map.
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

public class QueryPledgesPackage extends TradePackageImpl {

    public QueryPledgesPackage(DataHeadImpl msgHead) {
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


            // Name-to-index lookup built from head, so the fixed key list below can find its
            // values in any column order. For example, head ["sec_code","last_price"] yields
            // sec_code→0 and last_price→1.
            Map<String, Integer> mapHead = new HashMap<String, Integer>();

            for (int i = 0; i < arrayHead.length(); i++) {
                String key = arrayHead.getString(i);
                mapHead.put(key, i);
            }

            // Rows are appended without clearing mResponseData first, so results from an earlier
            // call stay ahead of these.
            for (int i = 0; i < arrayData.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                JSONArray values = arrayData.getJSONArray(i);
                // The same seventeen keys are written on each pass, so cell count only matters
                // when it is zero, which adds an empty map. Each of these names must be in head. A
                // missing one makes mapHead.get return null, and the unboxing NullPointerException
                // is not caught by the JSONException handler below.
                for (int j = 0; j < values.length(); j++) {

                    map.put("market_code", values.getString(mapHead.get("market_code")));
                    map.put("market_name", values.getString(mapHead.get("market_name")));
                    map.put("pledgable_balance", values.getString(mapHead.get("pledgable_balance")));
                    map.put("last_price", values.getString(mapHead.get("last_price")));
                    map.put("pledgable_amt", values.getString(mapHead.get("pledgable_amt")));
                    map.put("trade_unit", values.getString(mapHead.get("trade_unit")));
                    map.put("convert_ratio",values.getString(mapHead.get("convert_ratio")));
                    map.put("usable",values.getString(mapHead.get("usable")));
                    map.put("sec_code",values.getString(mapHead.get("sec_code")));
                    map.put("sec_name",values.getString(mapHead.get("sec_name")));
                    map.put("sec_account",values.getString(mapHead.get("sec_account")));
                    map.put("trade_fee",values.getString(mapHead.get("trade_fee")));
                    map.put("book_fee",values.getString(mapHead.get("book_fee")));
                    map.put("rate_days",values.getString(mapHead.get("rate_days")));
                    map.put("sec_nature",values.getString(mapHead.get("sec_nature")));
                    map.put("sec_nature_name",values.getString(mapHead.get("sec_nature_name")));
                    map.put("close_price",values.getString(mapHead.get("close_price")));
                    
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
            // Paging is fixed: an empty start position and five rows per page.
            jsObj.put("begin_pos_str","");
            jsObj.put("page_count","5");

            JSONArray arrHead = new JSONArray();
            JSONArray arrData = new JSONArray();

            // Column order comes only from the first map's iteration order, and every later map is
            // read by those same keys. Data rows therefore line up with head, later-only keys are
            // omitted, and a key a later map lacks leaves map.get's null in its slot. With
            // mRequestData [{x=1},{x=2}], head is ["x"] and data is [["1"],["2"]].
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
