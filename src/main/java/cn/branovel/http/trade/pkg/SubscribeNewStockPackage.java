/*
 * Serializes a new-share subscription request and parses its reply in the same head/data JSON
 * layout. The request carries funcid from mRequestType, the user's login, client, fund account,
 * branch and password fields, and each mRequestData map as one row. The reply's code and msg go to
 * mErrCode and mErrMsg, and each data row becomes a map of six named fields appended to
 * mResponseData.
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
 * 描述：新股申购
 * <p>
 */

public class SubscribeNewStockPackage extends TradePackageImpl {

    public SubscribeNewStockPackage(DataHeadImpl cHead) {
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
            // Integer.parseInt means code must hold a decimal integer; otherwise
            // NumberFormatException escapes the JSONException handler.
            mErrCode = Integer.parseInt(strResultCode);
            mErrMsg = jsResult.getString("msg");

            // Read and discarded; its absence throws JSONException before any row is parsed.
            jsResult.getString("funcid");

            JSONArray arrHead = jsResult.getJSONArray("head");
            JSONArray arrData = jsResult.getJSONArray("data");

            // 头部字段映射
            Map<String, Integer> mapHeadIndex = new HashMap<>();
            for (int i = 0; i < arrHead.length(); ++i) {
                // Lets a row be read by name whatever the column order; for example, head
                // ["sec_code","entrust_no"] gives entrust_no index 1, so row ["X1","12"] yields
                // entrust_no "12".
                mapHeadIndex.put(arrHead.getString(i), i);
            }

            // 数据体
            // 多行数据
            for (int i = 0; i < arrData.length(); ++i) {
                Map<String, String> mapData = new HashMap<>();

                // 一行数据
                JSONArray arrRows = arrData.getJSONArray(i);

                // The six puts repeat once per cell with identical values, so the result depends
                // only on head; a head lacking any of the six names makes get return null, and
                // unboxing that null throws NullPointerException.
                for (int j = 0; j < arrRows.length(); ++j) {
                    // 新股申购
                    mapData.put("entrust_no", arrRows.getString(mapHeadIndex.get("entrust_no")));
                    mapData.put("entrust_price", arrRows.getString(mapHeadIndex.get("entrust_price")));
                    mapData.put("entrust_amt", arrRows.getString(mapHeadIndex.get("entrust_amt")));
                    mapData.put("sec_code", arrRows.getString(mapHeadIndex.get("sec_code")));
                    mapData.put("ret_code", arrRows.getString(mapHeadIndex.get("ret_code")));
                    mapData.put("ret_msg", arrRows.getString(mapHeadIndex.get("ret_msg")));
                }

                // The map is appended even when the row was empty, giving an empty map.
                mResponseData.add(mapData);
            }

        } catch (JSONException e) {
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
            // funcid is sent as the decimal text of mRequestType.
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
                    // Header columns come from the first row's keys in its iteration order; with
                    // no rows, head and data are sent as empty arrays.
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
                    arrRows.put(j, map.get(strKey));    // data[i][j]
                }

                arrData.put(arrRows);
            }

            jsRow.put("head", arrHead);
            jsRow.put("data", arrData);
        } catch (JSONException e) {
            // On a JSON error the partly filled object is still serialized and returned.
            e.printStackTrace();
        }

        return jsRow.toString();
    }

}
