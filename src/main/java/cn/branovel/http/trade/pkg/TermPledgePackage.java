/*
 * Handles the maturity-repurchase request in the shared head/data JSON form. writeJSONString sends
 * the user's account fields from DataModule, with mRequestData as columns and rows. readJSONString
 * records the result code and message and collects each returned row's entrust_no into a new map
 * in mResponseData.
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
 * 描述：到期购回
 * <p>
 */

public class TermPledgePackage extends TradePackageImpl {

    public TermPledgePackage(DataHeadImpl cHead) {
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
            // The code arrives as text and is converted here; non-digits raise
            // NumberFormatException, which escapes the catch below.
            mErrCode = Integer.parseInt(strResultCode);
            mErrMsg = jsResult.getString("msg");

            // Forces funcid to exist; the value itself is ignored.
            jsResult.getString("funcid");

            JSONArray arrHead = jsResult.getJSONArray("head");
            JSONArray arrData = jsResult.getJSONArray("data");

            // 头部字段映射
            Map<String, Integer> mapHeadIndex = new HashMap<>();
            for (int i = 0; i < arrHead.length(); ++i) {
                // Indexing by name lets the server order columns freely.
                mapHeadIndex.put(arrHead.getString(i), i);
            }

            // 数据体
            // 多行数据
            for (int i = 0; i < arrData.length(); ++i) {
                Map<String, String> mapData = new HashMap<>();

                // 一行数据
                JSONArray arrRows = arrData.getJSONArray(i);

                // The put runs once per cell but always stores the same cell, so a three-cell row
                // still gives one entry; with no entrust_no column, get returns null and unboxing
                // that null throws NullPointerException.
                for (int j = 0; j < arrRows.length(); ++j) {
                    // 到期购回
                    mapData.put("entrust_no", arrRows.getString(mapHeadIndex.get("entrust_no")));
                }

                mResponseData.add(mapData);
            }

        } catch (JSONException e) {
            // Parsing stops at the first JSON error; earlier rows are kept and later ones are
            // lost.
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
            // These request fields sit at the top level beside head and data.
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
                    // If the first map is empty, head stays empty and every row is sent as an
                    // empty array.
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
                    // For example, a first map {entrust_no=7} and a second map {other=1} give head
                    // ["entrust_no"], and the second row's only value comes from
                    // map.get("entrust_no"), which is null.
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
