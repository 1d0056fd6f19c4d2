/*
 * Serializes an order submission and parses the reply. writeJSONString puts the login account,
 * client id, password and branch number at the top level. It lays out the inherited mRequestData
 * maps as a head of column names and matching value rows. readJSONString sets mErrCode and
 * mErrMsg, then reads entrust_no from each reply row by its head index into a new map on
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
 * 提交委托请求实现类
 *
 */

public class EntrustPackage extends TradePackageImpl {

    public EntrustPackage(DataHeadImpl dataHead) {
        super(dataHead);
    }

    @Override
    public void readJSONString(String strJSON) {
        try {
            JSONObject jsObj = new JSONObject(strJSON);
            String strCode = jsObj.getString("code");
            // Parsing runs in order: code and msg are set before funcid, head and data are read,
            // so they survive a failure on those later keys.
            mErrCode = Integer.parseInt(strCode);
            mErrMsg = jsObj.getString("msg");
            jsObj.getString("funcid");
            JSONArray jHead = jsObj.getJSONArray("head");
            JSONArray jData = jsObj.getJSONArray("data");

            //建立数据对应矩阵
            Map<String, Integer> keys = new HashMap<String, Integer>();
            for (int x = 0; x < jHead.length(); x++) {
                String key = jHead.getString(x);
                keys.put(key, x);
            }
            //数据
            for (int i = 0; i < jData.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                JSONArray one = jData.getJSONArray(i);

                for (int k = 0; k < one.length(); k++) {
                    map.put("entrust_no", one.getString(keys.get("entrust_no")));
                }
                mResponseData.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String writeJSONString() {
        //生成发送请求的JSON字符串。
        UserInfo userInfo = DataModule.getInstance().getUserInfo();
        JSONObject jsObj = new JSONObject();
        try {
            // String.valueOf sends the inherited request type as text, not as a JSON number.
            jsObj.put("funcid", String.valueOf(mRequestType));
            // No main_fund_account field is put at the top level of this request.
            jsObj.put("login_account", userInfo.getLoginAccount());
            jsObj.put("client_id", userInfo.getClientId());
            jsObj.put("trade_pwd", userInfo.getPassword());
            jsObj.put("branch_no", userInfo.getBranchNo());
            JSONArray jHead = new JSONArray();
            JSONArray jData = new JSONArray();

            for (int i = 0; i < mRequestData.size(); i++) {
                Map<String, String> map = mRequestData.get(i);
                if (i == 0) {
                    int key = 0;
                    //生成HEAD
                    for (Map.Entry<String, String> entry : map.entrySet() ){
                        String strKey = entry.getKey();
                        jHead.put(key, strKey);
                        key++;
                    }
                }

                JSONArray one = new JSONArray();
                for (int j = 0; j < jHead.length(); j++) {
                    String val = jHead.getString(j);
                    // A column missing from this map passes null for its slot.
                    one.put(j, map.get(val));
                }
                jData.put(one);
            }
            jsObj.put("head", jHead);
            jsObj.put("data", jData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObj.toString();
    }
}
