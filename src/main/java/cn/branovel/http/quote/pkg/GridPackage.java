/*
 * Sends codes in the head/data JSON array format and turns the response into one string map per
 * row. readJSONString requires code, msg, IO and funcid, indexes the response head by column name,
 * and copies eight columns (T, NM, NC, C, A, ZF, ZD, RT) from each data row into a map appended to
 * mResponseData. writeJSONString sends each request map's Codes value as a one-element row.
 */
package cn.branovel.http.quote.pkg;

import com.gallenia.libs.network.pkg.DataHeadImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 板块行情数据 Package
 *
 */
public class GridPackage extends QuotePackageImpl{

    public GridPackage(DataHeadImpl head) {
        //这里head将会由调用者动态指定

        super(head);

    }

    @Override
    public void readJSONString(String result) {
        try {
            JSONObject jsObj = new JSONObject(result);
            //解析共有的部分
            String code = jsObj.getString("code");
            // A non-numeric code throws NumberFormatException, which escapes the JSONException
            // handler.
            mErrCode = Integer.parseInt(code);
            mErrMsg = jsObj.getString("msg");
            // IO is required; without it, JSONException stops parsing before any row. Only "1"
            // sets mIsOpen true.
            mIsOpen = jsObj.getString("IO").equals("1");
            jsObj.getString("funcid");
            JSONArray headArr = jsObj.getJSONArray("head");
            JSONArray dataArr = jsObj.getJSONArray("data");
            //记录Head Index
            Map<String,Integer> keys = new HashMap<String,Integer>();
            // Columns are found by name, so the server may order them freely; for head ["RT","T"],
            // RT is read from index 0.
            for(int i=0;i<headArr.length();i++){
                keys.put(headArr.getString(i), i);
            }
            //逐条记录数据
            for(int i=0;i<dataArr.length();i++){
                Map<String,String> map = new HashMap<String,String>();
                JSONArray data = dataArr.getJSONArray(i);
                // The eight puts repeat for every element of the row with the same values, so an
                // empty row still appends an empty map.
                for(int j=0;j<data.length();j++){
                    //根据key的值取得真正的索引
                    map.put("T", data.getString(keys.get("T")));
                    map.put("NM", data.getString(keys.get("NM")));
                    map.put("NC", data.getString(keys.get("NC")));
                    map.put("C", data.getString(keys.get("C")));
                    map.put("A", data.getString(keys.get("A")));
                    map.put("ZF", data.getString(keys.get("ZF")));
                    map.put("ZD", data.getString(keys.get("ZD")));
                    map.put("RT", data.getString(keys.get("RT")));
                }
                mResponseData.add(map);
            }
        } catch (JSONException e) {
            // After a JSON error, rows already appended and status fields already set are kept.
            e.printStackTrace();
        }
    }

    @Override
    public String writeJSONString() {
        JSONObject jsObj = new JSONObject();
        try {
            // Result shape: {"funcid":"<type>","head":["Codes"],"data":[[c1],[c2],...]}, in
            // mRequestData order.
            jsObj.put("funcid", String.valueOf(mRequestType));
            JSONArray head = new JSONArray();
            head.put(0,"Codes");
            jsObj.put("head", head);
            JSONArray data = new JSONArray();
            for(int i=0;i<mRequestData.size();i++){
                JSONArray subArr = new JSONArray();
                Map<String,String> map = mRequestData.get(i);
                subArr.put(0,map.get("Codes"));
                data.put(i, subArr);
            }
            jsObj.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObj.toString();
    }

}
