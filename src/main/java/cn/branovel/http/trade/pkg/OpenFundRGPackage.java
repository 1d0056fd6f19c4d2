/*
 * Turns the logged-in user's account fields and the inherited request rows into a JSON request. It
 * parses the JSON reply into mErrCode, mErrMsg and one entrust_no map per data row in
 * mResponseData. A reply with code 12288 and an extend_data key also sets the string that
 * getExtendString returns. The request copies extend_data from its first row.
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
 * <p/>
 * 功能描述：开放式基金认购
 */
public class OpenFundRGPackage extends TradePackageImpl {

    /**
     * Not reset by a later reply that lacks code 12288 or extend_data, so it keeps the last such
     * value.
     */
    private String mExtendString = "";

    public OpenFundRGPackage(DataHeadImpl mDataHead) {
        super(mDataHead);
    }

    @Override
    public void readJSONString(String data) {
        try {
            JSONObject jsObj = new JSONObject(data);
            String code = jsObj.getString("code");
            // A code that is not a whole number throws NumberFormatException, which the
            // JSONException catch does not cover.
            mErrCode = Integer.parseInt(code);
            mErrMsg = jsObj.getString("msg");
            if (mErrCode == 12288 && jsObj.has("extend_data")) {
                mExtendString = jsObj.getString("extend_data");
            }
            // The value is unused, but getString throws if funcid is missing, which ends the parse
            // before head and data are read.
            jsObj.getString("funcid");

            JSONArray jsObjHead = jsObj.getJSONArray("head");
            JSONArray jsObjData = jsObj.getJSONArray("data");

            // column name -> column index
            Map<String, Integer> headMap = new HashMap<String, Integer>();
            for (int j = 0; j < jsObjHead.length(); j++) {
                headMap.put(jsObjHead.getString(j), j);
            }
            for (int k = 0; k < jsObjData.length(); k++) {
                Map<String, String> mapData = new HashMap<String, String>();
                JSONArray jsObjDataList = jsObjData.getJSONArray(k);
                for (int i = 0; i < jsObjDataList.length(); i++) {
                    // Unboxing headMap.get throws NullPointerException when the header has no
                    // entrust_no column. Each pass rewrites the same key, so a row with any cells
                    // yields a one-entry map and an empty row yields an empty map.
                    mapData.put("entrust_no", jsObjDataList.getString(headMap
                            .get("entrust_no")));
                }
                // Appended without clearing; rows added before a JSONException remain.
                mResponseData.add(mapData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String writeJSONString() {

        UserInfo user = DataModule.getInstance().getUserInfo();
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("funcid", String.valueOf(mRequestType));
            jsObj.put("login_account", user.getLoginAccount());
            jsObj.put("client_id", user.getClientId());
            jsObj.put("main_fund_account", user.getMainFundAccount());
            jsObj.put("trade_pwd", user.getPassword());
            jsObj.put("branch_no", user.getBranchNo());
            jsObj.put("login_str", user.getLoginString());
            jsObj.put("begin_pos_str", String.valueOf(mStartNum));
            // Needs at least one request row; a null value here leaves extend_data out of the
            // object.
            jsObj.put("extend_data", mRequestData.get(0).get("extend_data"));

            JSONArray jsObjHead = new JSONArray();
            JSONArray jsObjData = new JSONArray();

            for (int j = 0; j < mRequestData.size(); j++) {
                Map<String, String> map = mRequestData.get(j);
                // the column header is taken from the keys of the first row
                if (j == 0) {
                    int index = 0;
                    for (Map.Entry<String, String> entry : map
                            .entrySet()) {
                        String key = entry.getKey();
                        jsObjHead.put(index++, key);
                    }
                }

                JSONArray jsObjDataList = new JSONArray();
                // Later rows follow the first row's key order. With header [a, b] and a later row
                // {b=2}, position 0 gets map.get's null; keys outside the header are dropped.
                for (int k = 0; k < jsObjHead.length(); k++) {
                    String key = jsObjHead.getString(k);
                    jsObjDataList.put(k, map.get(key));
                }
                jsObjData.put(jsObjDataList);
            }

            jsObj.put("head", jsObjHead);
            jsObj.put("data", jsObjData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObj.toString();
    }

    public String getExtendString() {
        return mExtendString;
    }
}
