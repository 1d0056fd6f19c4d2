/*
 * Requests K-line data by code, count and period in the head/data JSON array format, and parses
 * each returned candle row into a string map. readJSONString stores code, msg and the optional IO,
 * checks that funcid is present, and indexes the response head by column name. It then copies O,
 * C, H, T, V, A, L and the MA5, MA10 and MA20 columns from every row into a map appended to
 * mResponseData.
 */
package cn.branovel.http.quote.pkg;

import com.gallenia.libs.network.pkg.DataHeadImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * K线行情数据 Package
 *
 */
public class KLinePackage extends QuotePackageImpl{

    /**
     * The head is handed unchanged to QuotePackageImpl; no other state is set up.
     */
    public KLinePackage(DataHeadImpl head){
        //这里head将会由调用者动态指定
        super(head);
    }
    @Override
    public void readJSONString(String result) {
        try {
            JSONObject jsObj = new JSONObject(result);
            //解析共有的部分
            String code = jsObj.getString("code");
            // A non-numeric code raises NumberFormatException, which bypasses the JSONException
            // handler.
            mErrCode = Integer.parseInt(code);
            mErrMsg = jsObj.getString("msg");
            // IO is optional: without it, mIsOpen keeps its previous value; with it, only "1"
            // means open.
            if(jsObj.has("IO")){
                mIsOpen = jsObj.getString("IO").equals("1");
            }
            // Only the presence of funcid matters; if it is missing, JSONException stops parsing
            // before any row.
            jsObj.getString("funcid");
            JSONArray headArr = jsObj.getJSONArray("head");
            JSONArray dataArr = jsObj.getJSONArray("data");
            //记录Head Index
            Map<String,Integer> keys = new HashMap<String,Integer>();
            // Column names map to positions, so for head ["T","O","C"], O is read from index 1 of
            // each row. A repeated name keeps its last index.
            for(int i=0;i<headArr.length();i++){
                keys.put(headArr.getString(i), i);
            }
            //逐条记录数据
            for(int i=0;i<dataArr.length();i++){
                Map<String,String> map = new HashMap<String,String>();
                JSONArray data = dataArr.getJSONArray(i);
                // The ten puts run once per element of the row with identical results, so an empty
                // row still appends an empty map.
                for(int j=0;j<data.length();j++){
                    //根据key的值取得真正的索引
                    map.put("O", data.getString(keys.get("O")));
                    map.put("C", data.getString(keys.get("C")));
                    map.put("H", data.getString(keys.get("H")));
                    map.put("T", data.getString(keys.get("T")));
                    map.put("V", data.getString(keys.get("V")));
                    map.put("A", data.getString(keys.get("A")));
                    map.put("L", data.getString(keys.get("L")));
                    map.put("MA5", data.getString(keys.get("MA5")));
                    map.put("MA10", data.getString(keys.get("MA10")));
                    map.put("MA20", data.getString(keys.get("MA20")));
                }
                // This method only appends, so rows from earlier parses stay in front.
                mResponseData.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String writeJSONString() {
        JSONObject jsObj = new JSONObject();
        try {
            // Each request map becomes a row [Codes, num, period], in the same order as the head.
            jsObj.put("funcid", String.valueOf(mRequestType));
            JSONArray headArr = new JSONArray();
            headArr.put(0,"Codes");
            headArr.put(1,"num");
            headArr.put(2,"period");
            jsObj.put("head", headArr);
            JSONArray dataArr = new JSONArray();
            for(int i=0;i<mRequestData.size();i++){
                JSONArray subArr = new JSONArray();
                Map<String,String> map = mRequestData.get(i);
                subArr.put(0,map.get("Codes"));
                subArr.put(1,map.get("num"));
                subArr.put(2,map.get("period"));
                dataArr.put(i, subArr);
            }
            jsObj.put("data", dataArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObj.toString();
    }
}
