/*
 * Builds the JSON request from the user's account fields, mStartNum, the first row's extend_data
 * and the inherited request rows. It reads the reply's code, msg and per-row entrust_no into
 * mErrCode, mErrMsg and mResponseData. Only a reply with code 12288 that has an extend_data key
 * updates the value getExtendString returns.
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
 * 功能描述：申购
 */
public class OpenFundSGPackage extends TradePackageImpl {

    /**
     * Empty until such a reply arrives; the value is kept across later replies that lack it.
     */
    private String mExtendString = "";

    public OpenFundSGPackage(DataHeadImpl mDataHead) {
        super(mDataHead);
    }

    @Override
    public void readJSONString(String data) {
        try {
            JSONObject jsObj = new JSONObject(data);
            String code = jsObj.getString("code");
            // Non-numeric codes throw NumberFormatException, outside what the catch handles.
            mErrCode = Integer.parseInt(code);
            mErrMsg = jsObj.getString("msg");
            if (mErrCode == 12288 && jsObj.has("extend_data")) {
                mExtendString = jsObj.getString("extend_data");
            }
            // The value is ignored, yet the call makes funcid mandatory: without it the parse
            // stops here.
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
                    // A header missing entrust_no makes unboxing throw NullPointerException. An
                    // empty row skips the loop and adds an empty map.
                    mapData.put("entrust_no", jsObjDataList.getString(headMap
                            .get("entrust_no")));
                }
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
            // Needs a first request row; if that row has no extend_data, the null value makes put
            // leave the key out.
            jsObj.put("extend_data", mRequestData.get(0).get("extend_data"));

            JSONArray jsObjHead = new JSONArray();
            JSONArray jsObjData = new JSONArray();

            for (int j = 0; j < mRequestData.size(); j++) {
                Map<String, String> map = mRequestData.get(j);
                // the column header is taken from the keys of the first row
                if (j == 0) {
                    // Starting at 0 keeps head positions aligned with the row positions written
                    // below.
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
        // On a JSONException, whatever was put before the failure is returned.
        return jsObj.toString();
    }

    public String getExtendString() {
        return mExtendString;
    }
}
