/*
 * Sends the user's account fields, mStartNum and the inherited request rows as a head-plus-data
 * JSON table. It reads back only the code, msg and the number of reply rows. Each reply row adds
 * an empty map to mResponseData, so callers can count rows but get no column values.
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
 *
 * <p/>
 * 功能描述：定制修改
 */
public class PlanFundModifyPackage extends TradePackageImpl {
    public PlanFundModifyPackage(DataHeadImpl mDataHead) {
        super(mDataHead);
    }
    
    @Override
    public void readJSONString(String data) {
        try {
            JSONObject jsObj = new JSONObject(data);
            String code = jsObj.getString("code");
            // A non-numeric code throws NumberFormatException, which the JSONException catch does
            // not handle.
            mErrCode = Integer.parseInt(code);
            mErrMsg = jsObj.getString("msg");
            // The value is unused; a missing funcid throws here and no rows are counted.
            jsObj.getString("funcid");
            
            // Both keys must hold arrays; otherwise the parse stops with mErrCode and mErrMsg
            // already set.
            JSONArray jsObjHead = jsObj.getJSONArray("head");
            JSONArray jsObjData = jsObj.getJSONArray("data");
            
            // column name -> column index
            Map<String, Integer> headMap = new HashMap<String, Integer>();
            for (int j = 0; j < jsObjHead.length(); j++) {
                headMap.put(jsObjHead.getString(j), j);
            }
            // each row yields an empty map; no columns are read
            for (int k = 0; k < jsObjData.length(); k++) {
                Map<String, String> mapData = new HashMap<String, String>();
                // Each data entry must itself be an array, or JSONException ends the loop with
                // earlier rows kept.
                JSONArray jsObjDataList = jsObjData.getJSONArray(k);
                for (int i = 0; i < jsObjDataList.length(); i++) {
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
            
            JSONArray jsObjHead = new JSONArray();
            JSONArray jsObjData = new JSONArray();
            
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
                // Later rows are written by the first row's keys; a key a row lacks gets map.get's
                // null.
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
        // A JSONException leaves the object partly filled, and that is what gets returned.
        return jsObj.toString();
    }
}
