/*
 * Handles the login exchange in JSON. The request carries only funcid and the inherited request
 * records in head/data form, with no user account fields. The reply is split into two parts.
 * Top-level fields go into mLoginInfo, which getLoginInfo exposes. Each head/data row becomes an
 * account record of fourteen named columns in the inherited response list. For reply code 12288
 * only, an optional extend_data string is also kept for getExtendString. All required fields are
 * read with getString, so one missing key throws JSONException. The handler prints it, and every
 * map filled up to that point keeps what it received.
 */
package cn.branovel.http.trade.pkg;

import com.gallenia.libs.network.pkg.DataHeadImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆请求响应数据包
 *
 * @className: LoginPackage
 * @packageName: cn.branovel.http.trade.pkg
 */

public class LoginPackage extends TradePackageImpl {
    /**
     * Starts as an empty string and is set only by a 12288 reply that carries extend_data;
     * readJSONString never resets it, so a later reply leaves an earlier value in place.
     */
    private String mExtendString = "";

    /**
     * Flat copy of the top-level reply fields, emptied and rebuilt on each readJSONString call.
     */
    private Map<String, String> mLoginInfo = new HashMap<String, String>();

    public LoginPackage(DataHeadImpl header) {
        super(header);
    }

    @Override
    public void readJSONString(String jsonString){
        try {
            JSONObject jsObj = new JSONObject(jsonString);
            String err = jsObj.getString("code");
            mErrCode = Integer.parseInt(err);
            // extend_data is read only when the numeric code equals exactly 12288, and even then
            // only if the key is present.
            if(mErrCode == 12288){
                if(jsObj.has("extend_data")){
                    mExtendString = jsObj.getString("extend_data");
                }
            }
            mErrMsg = jsObj.getString("msg");
            // Cleared before the required fields are read, so if one is missing the map stays
            // empty, or partly filled for the fields put inside the put calls below.
            mLoginInfo.clear();

            // Each of these keys is required; the first missing one throws JSONException before
            // anything is stored.
            String branch_no = jsObj.getString("branch_no");
            String
                    clientId =
                    jsObj.getString(
                            "client_id");
            String mainFundAccount = jsObj.getString("main_fund_account");
            String clientName = jsObj.getString("client_name");
            String funcid = jsObj.getString("funcid");
            String login_account = jsObj.getString("login_account");
            String login_str = jsObj.getString("login_str");
            String exam_score = jsObj.getString("exam_score");
            String credit_level = jsObj.getString("credit_level");
            String credit_level_name = jsObj.getString("credit_level_name");
            String credit_limit = jsObj.getString("credit_limit");
            String pedge_ect_contract = jsObj.getString("pledge_ect_contract");
            String risk_level = jsObj.getString("risk_level");
            String risk_level_name = jsObj.getString("risk_level_name");

            // id_no is optional and defaults to "" when absent, unlike every other top-level field
            // here.
            String id_no = "";
            if (jsObj.has("id_no")) {
                id_no =jsObj.getString("id_no");
            }

            mLoginInfo.put("funcid", funcid);
            mLoginInfo.put("branch_no", branch_no);
            mLoginInfo.put("client_id", clientId);
            mLoginInfo.put("client_name", clientName);
            mLoginInfo.put("login_account", login_account);
            mLoginInfo.put("login_str", login_str);
            mLoginInfo.put("exam_score", exam_score);
            mLoginInfo.put("pledge_ect_contract", pedge_ect_contract);
            mLoginInfo.put("risk_level", risk_level);
            mLoginInfo.put("risk_level_name", risk_level_name);
            mLoginInfo.put("main_fund_account", mainFundAccount);
            mLoginInfo.put("credit_level", credit_level);
            mLoginInfo.put("credit_limit", credit_limit);
            mLoginInfo.put("credit_level_name", credit_level_name);
            mLoginInfo.put("id_no",id_no);
            // These values are read inside the put calls, so a missing key here leaves the map
            // holding the fields already stored above.
            mLoginInfo.put("client_prop",jsObj.getString("client_prop"));
            mLoginInfo.put("client_borrow_max",jsObj.getString("client_borrow_max"));
            mLoginInfo.put("sec_borrow_max",jsObj.getString("sec_borrow_max"));
            mLoginInfo.put("permit_borrow_min",jsObj.getString("permit_borrow_min"));
            mLoginInfo.put("anti_money_level",jsObj.getString("anti_money_level"));
            mLoginInfo.put("anti_money_level_name",jsObj.getString("anti_money_level_name"));
            mLoginInfo.put("anti_money_l_pass",jsObj.getString("anti_money_l_pass"));
            mLoginInfo.put("anti_money_l_pass_name",jsObj.getString("anti_money_l_pass_name"));
            mLoginInfo.put("credit_l_pass",jsObj.getString("credit_l_pass"));
            mLoginInfo.put("credit_l_pass_name",jsObj.getString("credit_l_pass_name"));
            mLoginInfo.put("risk_l_pass",jsObj.getString("risk_l_pass"));
            mLoginInfo.put("risk_l_pass_name",jsObj.getString("risk_l_pass_name"));

            JSONArray heads = jsObj.getJSONArray("head");
            JSONArray datas = jsObj.getJSONArray("data");

            // Column name to position for the account rows, e.g. head ["client_id","market_code"]
            // gives {client_id=0, market_code=1}.
            Map<String, Integer> headIndex = new HashMap<String, Integer>();
            for (int i = 0; i < heads.length(); i++) {
                String key = heads.getString(i);
                headIndex.put(key, i);
            }

            for (int i = 0; i < datas.length(); i++) {
                Map<String, String> record = new HashMap<String, String>();
                JSONArray child = datas.getJSONArray(i);
                // The fourteen puts repeat once per cell with identical results, giving one record
                // of these keys per row. Every one of the fourteen names must appear in head, or
                // headIndex.get returns null and unboxing throws NullPointerException, which this
                // handler does not catch.
                for (int j = 0; j < child.length(); j++) {
                    record.put("client_id", child.getString(headIndex.get("client_id").intValue()));
                    record.put("market_code", child.getString(headIndex.get("market_code").intValue()));
                    record.put("market_name", child.getString(headIndex.get("market_name").intValue()));
                    record.put("sec_account", child.getString(headIndex.get("sec_account").intValue()));
                    record.put("fund_account", child.getString(headIndex.get("fund_account").intValue()));
                    record.put("branch_no", child.getString(headIndex.get("branch_no").intValue()));
                    record.put("main_account_flag",
                            child.getString(headIndex.get("main_account_flag").intValue()));
                    record.put("credit_flag",
                            child.getString(headIndex.get("credit_flag").intValue()));
                    record.put("seat_no", child.getString(headIndex.get("seat_no").intValue()));
                    record.put("sec_account_type",
                            child.getString(headIndex.get("sec_account_type").intValue()));
                    record.put("stockholder_rigth",
                            child.getString(headIndex.get("stockholder_rigth").intValue()));
                    record.put("login_account", child.getString(headIndex.get("login_account").intValue()));
                    record.put("usable", child.getString(headIndex.get("usable").intValue()));
                    record.put("id_no", child.getString(headIndex.get("id_no").intValue()));
                }
                mResponseData.add(record);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live map, not a copy; the next readJSONString clears and refills the same object
     * that callers hold.
     */
    public Map<String, String> getLoginInfo() {
        return this.mLoginInfo;
    }

    /**
     * Unlike the trade requests, only funcid and the request records are sent; the column order is
     * taken from the first record's map iteration order.
     */
    @Override
    public String writeJSONString(){
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("funcid", String.valueOf(mRequestType));
            JSONArray heads = new JSONArray();
            JSONArray datas = new JSONArray();
            for (int i = 0; i < mRequestData.size(); i++) {
                Map<String, String> record = mRequestData.get(i);
                if (i == 0) {
                    int index = 0;
                    for (Map.Entry<String, String> entry : record.entrySet()) {
                        String key = entry.getKey();
                        heads.put(index, key);
                        index++;
                    }
                }
                JSONArray data = new JSONArray();
                for (int j = 0; j < heads.length(); j++) {
                    String key = heads.getString(j);

                    data.put(j, record.get(key));

                }
                datas.put(data);
            }
            jsObj.put("head", heads);
            jsObj.put("data", datas);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObj.toString();
    }

    /**
     * Empty unless a reply with code 12288 and an extend_data field has been parsed.
     */
    public String getExtendString() {
        return mExtendString;
    }
}
