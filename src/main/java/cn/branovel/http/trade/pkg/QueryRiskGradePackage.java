/*
 * Sends a query carrying the logged-in user's identity fields and mRequestData, and reads the
 * reply's score and level columns into maps in mResponseData. writeJSONString turns mRequestData
 * into a head array of column names and a data array of value rows. readJSONString sets mErrCode
 * and mErrMsg, then maps the reply's head/data rows by column name. The reply's credit_level
 * columns are stored under risk_level keys.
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

public class QueryRiskGradePackage extends TradePackageImpl {

    public QueryRiskGradePackage(DataHeadImpl msgHead) {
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


            // Index of each head column by name. For example, head ["exam_score","credit_level"]
            // gives exam_score→0 and credit_level→1. A duplicated name keeps the later index.
            Map<String, Integer> mapHead = new HashMap<String, Integer>();

            for (int i = 0; i < arrayHead.length(); i++) {
                String key = arrayHead.getString(i);
                mapHead.put(key, i);
            }

            // mResponseData is appended to, not reset, so repeated calls accumulate rows.
            for (int i = 0; i < arrayData.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                JSONArray values = arrayData.getJSONArray(i);
                // Each pass writes the same three keys, so only a row with no cells differs: it
                // adds an empty map. head must name all three source columns. A missing one
                // unboxes a null index into a NullPointerException that escapes the JSONException
                // catch.
                for (int j = 0; j < values.length(); j++) {

                    map.put("exam_score",values.getString(mapHead.get("exam_score")));
                    // Stored under different names than the reply uses: credit_level becomes
                    // risk_level and credit_level_name becomes risk_level_name, so readers of
                    // mResponseData must use the risk_ keys.
                    map.put("risk_level",values.getString(mapHead.get("credit_level")));
                    map.put("risk_level_name",values.getString(mapHead.get("credit_level_name")));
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
            jsObj.put("begin_pos_str","");
            jsObj.put("page_count","5");

            JSONArray arrHead = new JSONArray();
            JSONArray arrData = new JSONArray();

            // head is taken from the first map's key iteration order, and each map is emitted as
            // its values for those keys. Later maps lacking a key leave null in that slot, and
            // their extra keys are dropped. No maps means empty head and data.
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
