/*
 * Requests new-stock ballot rate rows by code in the head/data JSON array format and parses the
 * reply into one string map per row. readJSONString reads only code, msg and funcid as status,
 * because this response type sets no IO state. It maps column names to indexes and copies NM, NC,
 * T, RT, CC and CNT from every data row into a map appended to mResponseData. writeJSONString
 * sends each request map's Codes value.
 */
package cn.branovel.http.quote.pkg;

import com.gallenia.libs.network.pkg.DataHeadImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新股中签率行情 Package
 *
 */
public class NewStockBallotRatePackage extends QuotePackageImpl{

    /**
     * The head goes straight to the superclass; this class holds no fields of its own.
     */
    public NewStockBallotRatePackage(DataHeadImpl head) {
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
            // The returned value is unused; a missing funcid throws JSONException and stops before
            // any row is read.
            jsObj.getString("funcid");
            JSONArray headArr = jsObj.getJSONArray("head");
            JSONArray dataArr = jsObj.getJSONArray("data");
            //记录Head Index
            Map<String,Integer> keys = new HashMap<String,Integer>();
            // Names map to positions, so for head ["CNT","NM"] NM is read from index 1. A repeated
            // name keeps its last index.
            for(int i=0;i<headArr.length();i++){
                keys.put(headArr.getString(i), i);
            }
            //逐条记录数据
            for(int i=0;i<dataArr.length();i++){
                Map<String,String> map = new HashMap<String,String>();
                JSONArray data = dataArr.getJSONArray(i);
                // The six puts repeat for every element of the row with the same values; an empty
                // row still appends an empty map.
                for(int j=0;j<data.length();j++){
                    //根据key的值取得真正的索引
                    map.put("NM", data.getString(keys.get("NM")));
                    map.put("NC", data.getString(keys.get("NC")));
                    map.put("T", data.getString(keys.get("T")));
                    map.put("RT", data.getString(keys.get("RT")));
                    map.put("CC", data.getString(keys.get("CC")));
                    map.put("CNT", data.getString(keys.get("CNT")));
                }
                mResponseData.add(map);
            }
        } catch (JSONException e) {
            // After a JSON error, rows and status fields set earlier are kept.
            e.printStackTrace();
        }
    }

    @Override
    public String writeJSONString() {
        JSONObject jsObj = new JSONObject();

        try {
            // Builds {"funcid":"<type>","head":["Codes"],"data":[[c1],...]} in mRequestData order;
            // an empty list gives an empty data array.
            jsObj.put("funcid", String.valueOf(mRequestType));
            JSONArray headArr = new JSONArray();
            headArr.put(0,"Codes");
            jsObj.put("head", headArr);
            JSONArray dataArr = new JSONArray();
            for(int i=0;i<mRequestData.size();i++){
                JSONArray subArr = new JSONArray();
                Map<String,String> map = mRequestData.get(i);
                subArr.put(0,map.get("Codes"));
                dataArr.put(i, subArr);
            }
            jsObj.put("data", dataArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObj.toString();
    }

}
