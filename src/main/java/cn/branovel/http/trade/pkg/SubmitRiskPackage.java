/*
 * Converts a risk-submission exchange to and from the server's tabular JSON. writeJSONString adds
 * the logged-in user's account fields from DataModule, then turns the mRequestData maps into a
 * head array of column names and a data array of rows. readJSONString reads code, msg and a
 * head/data table back into mErrCode, mErrMsg and one map per row, appended to mResponseData.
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
 * <p>
 * 描述：报送风险
 * <p>
 */

public class SubmitRiskPackage extends TradePackageImpl {

    public SubmitRiskPackage(DataHeadImpl cHead) {
        super(cHead);
    }

    /**
     * 读取JSON字符串作为应答数据
     *
     * @param result JSON字符串
     */
    @Override
    public void readJSONString(String result) {
        try {
            JSONObject jsResult = new JSONObject(result);

            String strResultCode = jsResult.getString("code");
            // A non-numeric code makes parseInt throw NumberFormatException, which the
            // JSONException handler below does not catch.
            mErrCode = Integer.parseInt(strResultCode);
            mErrMsg = jsResult.getString("msg");

            // The value is only checked for presence: a missing funcid throws and ends parsing
            // with mErrCode and mErrMsg already set but no rows added.
            jsResult.getString("funcid");

            JSONArray arrHead = jsResult.getJSONArray("head");
            JSONArray arrData = jsResult.getJSONArray("data");

            // 头部字段映射
            Map<String, Integer> mapHeadIndex = new HashMap<>();
            for (int i = 0; i < arrHead.length(); ++i) {
                // Maps column name to position; for example, head ["risk_level","exam_score"] maps
                // exam_score to 1, and a repeated name keeps its last index.
                mapHeadIndex.put(arrHead.getString(i), i);
            }

            // 数据体
            // 多行数据
            for (int i = 0; i < arrData.length(); ++i) {
                Map<String, String> mapData = new HashMap<>();

                // 一行数据
                JSONArray arrRows = arrData.getJSONArray(i);

                // Every pass writes the same three keys, so an empty row yields an empty map and a
                // longer row still gives one value per key; a name absent from head makes get
                // return null, and unboxing that null throws NullPointerException.
                for (int j = 0; j < arrRows.length(); ++j) {
                    // 报送风险
                    mapData.put("exam_score", arrRows.getString(mapHeadIndex.get("exam_score")));
                    mapData.put("risk_level", arrRows.getString(mapHeadIndex.get("risk_level")));
                    mapData.put("risk_level_name", arrRows.getString(mapHeadIndex.get("risk_level_name")));
                }

                mResponseData.add(mapData);
            }

        } catch (JSONException e) {
            // Rows added before the failure stay in mResponseData.
            e.printStackTrace();
        }
    }

    /**
     * 构造JSON数据作为请求数据
     *
     * @return json字符串
     */
    @Override
    public String writeJSONString() {
        JSONObject jsRow = new JSONObject();
        UserInfo userInfo = DataModule.getInstance().getUserInfo();

        try {
            jsRow.put("funcid", String.valueOf(mRequestType));

            jsRow.put("login_account", userInfo.getLoginAccount());
            jsRow.put("client_id", userInfo.getClientId());
            jsRow.put("main_fund_account", userInfo.getMainFundAccount());
            jsRow.put("branch_no", userInfo.getBranchNo());
            jsRow.put("trade_pwd", userInfo.getPassword());

            JSONArray arrHead = new JSONArray();
            JSONArray arrData = new JSONArray();

            // 行数据
            for (int i = 0; i < mRequestData.size(); ++i) {
                Map<String, String> map = mRequestData.get(i);

                // 头部
                if (i == 0) {
                    int nIndex = 0;
                    // Column order is the iteration order of the first map only; later rows are
                    // read by these names.
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        String strKey = entry.getKey();
                        arrHead.put(nIndex, strKey);
                        ++nIndex;
                    }
                }

                // 行数据
                JSONArray arrRows = new JSONArray();
                for (int j = 0; j < arrHead.length(); ++j) {
                    String strKey = arrHead.getString(j);    // head[j]
                    // A key missing from this row gives null from map.get, and keys found only in
                    // later rows are never sent.
                    arrRows.put(j, map.get(strKey));    // data[i][j]
                }

                arrData.put(arrRows);
            }

            jsRow.put("head", arrHead);
            jsRow.put("data", arrData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsRow.toString();
    }

}
