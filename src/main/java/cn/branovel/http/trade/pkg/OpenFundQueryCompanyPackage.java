/*
 * Queries the fund companies available for account opening and parses each reply row into ta_code,
 * ta_name, ta_full_name and is_open. Besides the rows, readJSONString sets mHasMore from isleft.
 * It also rebuilds mLstPairs from the visible string, a list of key*name parts separated by |.
 * writeJSONString sends account fields, login_str, begin_pos_str from mStartNum, and mRequestData
 * as head and data arrays built from the first row's keys.
 */
package cn.branovel.http.trade.pkg;

import cn.branovel.data.DataModule;
import cn.branovel.data.NameValuePair;
import cn.branovel.data.UserInfo;

import com.gallenia.libs.network.pkg.DataHeadImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可开户的基金公司和交易账户信息
 */
public class OpenFundQueryCompanyPackage extends TradePackageImpl {

    public OpenFundQueryCompanyPackage(DataHeadImpl head) {
        super(head);
    }

    @Override
    public void readJSONString(String result) {
        try {
            JSONObject jsObj = new JSONObject(result);
            String code = jsObj.getString("code");
            mErrCode = Integer.parseInt(code);
            mErrMsg = jsObj.getString("msg");

            if (jsObj.has("isleft")) {
                // Only the exact string "1" means more rows remain. "0", "true" or any other value
                // gives false, as does a missing isleft.
                mHasMore = "1".equals(jsObj.getString("isleft"));
            }else{
                mHasMore = false;
            }

            //解析visible中的列，格式为 a*b|a*b
            if (jsObj.has("visible")) {
                String showString = jsObj.getString("visible");
                // A blank or whitespace-only visible keeps the previous pairs, while any non-blank
                // value replaces them entirely.
                if (showString.trim().length() > 0) {
                    mLstPairs.clear();//有新的就得把旧的清空了
                }
                // For example, "ta_code*Code|ta_name*Name" splits into
                // ["ta_code*Code","ta_name*Name"], and each part then splits into key and name.
                String[] arrs = showString.split("\\|");
                for (int i = 0; i < arrs.length; i ++) {
                    String[] keyAndName = arrs[i].split("\\*");
                    // Parts without a * are skipped, and parts with more than one * use only the
                    // first two pieces.
                    if (keyAndName.length >= 2) {
                        // The second piece is passed first and the first piece second, so
                        // "ta_code*Code" gives NameValuePair("Code","ta_code").
                        NameValuePair pair = new NameValuePair(keyAndName[1], keyAndName[0]);
                        mLstPairs.add(pair);
                    }
                }
            }

            //拆解数据
            jsObj.getString("funcid");
            // isleft and visible are applied before head and data are read, so they take effect
            // even if those arrays are missing.
            JSONArray headArr = jsObj.getJSONArray("head");
            JSONArray dataArr = jsObj.getJSONArray("data");

            //先解析头部，拿到字段和索引的对应关系
            Map<String, Integer> keys = new HashMap<String, Integer>();
            for (int i = 0; i < headArr.length(); i ++) {
                String one = headArr.getString(i);
                keys.put(one, i);
            }

            //解析数据
            for (int i = 0; i < dataArr.length(); i ++) {
                Map<String, String> map = new HashMap<String, String>();
                JSONArray data = dataArr.getJSONArray(i);
                for (int j = 0; j < data.length(); j ++) {
                    map.put("ta_code",data.getString(keys.get("ta_code")));
                    map.put("ta_name",data.getString(keys.get("ta_name")));
                    map.put("ta_full_name",data.getString(keys.get("ta_full_name")));
                    // is_open is stored as the raw string from the reply.
                    map.put("is_open",data.getString(keys.get("is_open")));
                }
                mResponseData.add(map);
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
            // mStartNum is sent as text, so 0 becomes "0".
            jsObj.put("begin_pos_str", String.valueOf(mStartNum));

            //下面有单独的head数组，有独立的data数组
            JSONArray headArr = new JSONArray();
            JSONArray dataArr = new JSONArray();
            for (int i = 0; i < mRequestData.size(); i ++) {
                Map<String, String> data = mRequestData.get(i);

                // The first map fixes both the set and the order of the head columns for every row
                // written below.
                if (i == 0) {
                    //先写头
                    int count = 0;
                    for (Map.Entry<String, String> entry : data.entrySet()) {
                        String key = entry.getKey();
                        headArr.put(count, key);
                        count ++;
                    }
                }

                //再写data部分
                JSONArray one = new JSONArray();
                for (int j = 0; j < headArr.length(); j ++) {
                    String key = headArr.getString(j);
                    one.put(j, data.get(key));
                }
                dataArr.put(one);
            }

            jsObj.put("head", headArr);
            jsObj.put("data", dataArr);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsObj.toString();
    }

}
