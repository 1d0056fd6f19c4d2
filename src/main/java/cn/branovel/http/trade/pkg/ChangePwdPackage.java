/*
 * Sends a password change request and reads back only its status. writeJSONString puts the login,
 * client, fund account and branch fields from the shared UserInfo at the top level. It then
 * encodes the inherited mRequestData maps as a head of column names plus rows of values.
 * readJSONString sets just mErrCode and mErrMsg and reads no head or data.
 */
package cn.branovel.http.trade.pkg;

import cn.branovel.data.DataModule;
import cn.branovel.data.UserInfo;

import com.gallenia.libs.network.pkg.DataHeadImpl;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码修改实现类
 *
 */

public class ChangePwdPackage extends TradePackageImpl {

    public ChangePwdPackage(DataHeadImpl dataHead) {
        super(dataHead);
    }

    @Override
    public void readJSONString(String strJSON) {
        try {
            JSONObject jsObj = new JSONObject(strJSON);
            String strCode = jsObj.getString("code");
            mErrCode = Integer.parseInt(strCode);
            mErrMsg = jsObj.getString("msg");
            // The funcid value is discarded; its absence only makes getString throw, which the
            // catch prints.
            jsObj.getString("funcid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String writeJSONString() {
        //生成发送请求的JSON字符串。
        JSONObject jsObj = new JSONObject();
        UserInfo userInfo = DataModule.getInstance().getUserInfo();
        try {
            jsObj.put("funcid", String.valueOf(mRequestType));
            jsObj.put("login_account", userInfo.getLoginAccount());
            jsObj.put("client_id", userInfo.getClientId());
            jsObj.put("main_fund_account", userInfo.getMainFundAccount());
            jsObj.put("trade_pwd", userInfo.getPassword()); //原密码
            jsObj.put("branch_no", userInfo.getBranchNo());
            JSONArray jHead = new JSONArray();
            JSONArray jData = new JSONArray();

            for (int i = 0; i < mRequestData.size(); i++) {
                Map<String, String> map = mRequestData.get(i);
                // The first map alone fixes the column order, taken from its entry iteration; a
                // LinkedHashMap there would keep the caller's insertion order.
                if (i == 0) {
                    int key = 0;
                    //生成HEAD
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        String strKey = entry.getKey();
                        jHead.put(key, strKey);
                        key++;
                    }
                }

                JSONArray one = new JSONArray();
                for (int j = 0; j < jHead.length(); j++) {
                    String val = jHead.getString(j);
                    one.put(j, map.get(val));
                }
                jData.put(one);
            }
            jsObj.put("head", jHead);
            jsObj.put("data", jData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put failed, the string holds only the fields put before it.
        return jsObj.toString();
    }
}
