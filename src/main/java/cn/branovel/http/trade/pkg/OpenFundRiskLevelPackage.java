/*
 * Sends the user's login account, client id, main fund account, branch and password together with
 * the inherited request rows. It parses a reply whose rows each carry eighteen columns of level,
 * pass and test fields for the sec, fund and margin groups. Each reply row becomes a map keyed by
 * the same eighteen names and is appended to mResponseData, while code and msg go to mErrCode and
 * mErrMsg. This request sends no login_str or begin_pos_str.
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
 * 功能描述：风险级别
 */
public class OpenFundRiskLevelPackage extends TradePackageImpl {

    public OpenFundRiskLevelPackage(DataHeadImpl mDataHead) {
        super(mDataHead);
    }

    @Override
    public void readJSONString(String data) {
        try {
            JSONObject jsObj = new JSONObject(data);

            String code = jsObj.getString("code");
            // A non-numeric code throws NumberFormatException, which escapes the JSONException
            // catch below.
            mErrCode = Integer.parseInt(code);
            mErrMsg = jsObj.getString("msg");
            // The result is discarded, but a reply without funcid throws here and no rows are
            // read.
            jsObj.getString("funcid");

            JSONArray jsObjHead = jsObj.getJSONArray("head");
            JSONArray jsObjData = jsObj.getJSONArray("data");

            // column name -> column index
            Map<String, Integer> headMap = new HashMap<String, Integer>();
            // If the header repeats a name, the later index wins, since put replaces the earlier
            // mapping.
            for (int j = 0; j < jsObjHead.length(); j++) {
                headMap.put(jsObjHead.getString(j), j);
            }
            for (int k = 0; k < jsObjData.length(); k++) {
                Map<String, String> mapData = new HashMap<String, String>();
                JSONArray jsObjDataList = jsObjData.getJSONArray(k);
                // All eighteen names must be in the header, or unboxing a null index throws
                // NullPointerException and ends the whole parse. Each pass rewrites the same keys,
                // so only whether the row is non-empty matters. An index past the row's end makes
                // getString throw JSONException.
                for (int i = 0; i < jsObjDataList.length(); i++) {
                    mapData.put("sec_level",
                            jsObjDataList.getString(headMap.get("sec_level")));
                    mapData.put("sec_level_name",
                            jsObjDataList.getString(headMap.get("sec_level_name")));
                    mapData.put("sec_l_pass",
                            jsObjDataList.getString(headMap.get("sec_l_pass")));
                    mapData.put("sec_l_pass_name",
                            jsObjDataList.getString(headMap.get("sec_l_pass_name")));
                    mapData.put("fund_level",
                            jsObjDataList.getString(headMap.get("fund_level")));
                    mapData.put("fund_level_name",
                            jsObjDataList.getString(headMap.get("fund_level_name")));
                    mapData.put("fund_l_pass",
                            jsObjDataList.getString(headMap.get("fund_l_pass")));
                    mapData.put("fund_l_pass_name",
                            jsObjDataList.getString(headMap.get("fund_l_pass_name")));
                    mapData.put("margin_level",
                            jsObjDataList.getString(headMap.get("margin_level")));
                    mapData.put("margin_level_name",
                            jsObjDataList.getString(headMap.get("margin_level_name")));
                    mapData.put("margin_l_pass",
                            jsObjDataList.getString(headMap.get("margin_l_pass")));
                    mapData.put("margin_l_pass_name",
                            jsObjDataList.getString(headMap.get("margin_l_pass_name")));
                    mapData.put("sec_test",
                            jsObjDataList.getString(headMap.get("sec_test")));
                    mapData.put("sec_test_date",
                            jsObjDataList.getString(headMap.get("sec_test_date")));
                    mapData.put("fund_test",
                            jsObjDataList.getString(headMap.get("fund_test")));
                    mapData.put("fund_test_date",
                            jsObjDataList.getString(headMap.get("fund_test_date")));
                    mapData.put("margin_test",
                            jsObjDataList.getString(headMap.get("margin_test")));
                    mapData.put("margin_test_date",
                            jsObjDataList.getString(headMap.get("margin_test_date")));
                }
                // Rows from earlier calls stay; on a JSONException the rows already added also
                // stay.
                mResponseData.add(mapData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String writeJSONString() {
        JSONObject jsObj = new JSONObject();
        UserInfo user = DataModule.getInstance().getUserInfo();
        try {
            jsObj.put("funcid", String.valueOf(mRequestType));
            jsObj.put("login_account", user.getLoginAccount());
            jsObj.put("client_id", user.getClientId());

            jsObj.put("main_fund_account", user.getMainFundAccount());
            jsObj.put("branch_no", user.getBranchNo());
            jsObj.put("trade_pwd", user.getPassword());

            JSONArray jsObjHead = new JSONArray();
            JSONArray jsObjData = new JSONArray();

            // Header order comes from the first row's entrySet. For example, a first row {x=1,
            // y=2} iterated in that order gives head [x, y], and a second row {y=5} gets map.get's
            // null for x and 5 for y.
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
        // Returns the partly filled object when a put throws JSONException.
        return jsObj.toString();
    }
}
