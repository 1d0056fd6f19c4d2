/*
 * Produces the JSON request for a trade call and reads back its reply in the head/data layout,
 * where head lists column names and data holds rows of values in that order. Besides the usual
 * account fields from the user info in DataModule, the request carries the login string and the
 * inherited start position as begin_pos_str. The reply fills the inherited error code and message,
 * and adds one record per row containing only entrust_no. JSONException is printed rather than
 * passed on, leaving results partly filled.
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
 * 场内基金分红设置响应数据
 *
 * @className: InFundShareSetPackage
 * @packageName: cn.branovel.http.trade.pkg
 */

public class InFundShareSetPackage extends TradePackageImpl {
    public InFundShareSetPackage(DataHeadImpl dataHead) {
        super(dataHead);
    }

    @Override
    public void readJSONString(String jsonString) {

        try {
            JSONObject jsObj = new JSONObject(jsonString);

            String err = jsObj.getString("code");
            mErrCode = Integer.parseInt(err);

            mErrMsg = jsObj.getString("msg");
            // Not stored; it still has to exist, because getString throws JSONException for a
            // missing key.
            jsObj.getString("funcid");

            JSONArray heads = jsObj.getJSONArray("head");
            JSONArray datas = jsObj.getJSONArray("data");

            // Index of each column by name; a duplicated column name keeps the later index.
            Map<String, Integer> headIndex = new HashMap<String, Integer>();
            for (int i = 0; i < heads.length(); i++) {
                String key = heads.getString(i);
                headIndex.put(key, i);
            }

            for (int i = 0; i < datas.length(); i++) {
                Map<String, String> record = new HashMap<String, String>();
                JSONArray child = datas.getJSONArray(i);
                for (int j = 0; j < child.length(); j++) {
                    // Each pass stores the same value under the same key, so a row gives one
                    // entrust_no entry; rows must have at least as many cells as that column's
                    // index.
                    record.put("entrust_no",
                            child.getString(headIndex.get("entrust_no").intValue()));
                }
                mResponseData.add(record);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String writeJSONString() {
        UserInfo userInfo = DataModule.getInstance().getUserInfo();
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("funcid", String.valueOf(mRequestType));
            jsObj.put("login_account", userInfo.getLoginAccount());
            jsObj.put("client_id", userInfo.getClientId());
            jsObj.put("main_fund_account", userInfo.getMainFundAccount());
            jsObj.put("trade_pwd", userInfo.getPassword());
            jsObj.put("branch_no", userInfo.getBranchNo());
            jsObj.put("login_str", userInfo.getLoginString());
            // The inherited start position is sent as decimal text, e.g. 20 becomes "20".
            jsObj.put("begin_pos_str", String.valueOf(mStartNum));

            JSONArray heads = new JSONArray();
            JSONArray datas = new JSONArray();

            for (int i = 0; i < mRequestData.size(); i++) {
                Map<String, String> record = mRequestData.get(i);
                // head is built from the first record only, in its map iteration order; each
                // record then yields one data row in that order.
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
}
