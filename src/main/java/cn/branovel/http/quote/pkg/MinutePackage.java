/*
 * Requests intraday trend data by code and a start/end range, and parses the response into
 * per-minute string maps plus three scalar fields. readJSONString requires code, msg, IO, funcid,
 * LC and sum, and accepts an optional start. It indexes the response head by name and copies C,
 * AP, T, V and A from each row into maps appended to mResponseData. Callers read the scalars
 * through getLastPrice, getSum and getStart after parsing.
 */
package cn.branovel.http.quote.pkg;

import com.gallenia.libs.network.pkg.DataHeadImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 走势行情数据 Package
 *
 */
public class MinutePackage extends QuotePackageImpl{

    /**
     * 响应中的LC字段
     */
    private String mLastPrice = "0";
    /**
     * Stays 0 until a response with a numeric sum has been parsed.
     */
    private int mSum = 0;//响应中的sum字段
    /**
     * Left at its previous value, initially 0, when a response has no start field.
     */
    private int mStart = 0;//响应中的start字段

    public MinutePackage(DataHeadImpl head) {
        //这里head将会由调用者动态指定
        super(head);
    }


    @Override
    public void readJSONString(String result) {
        try {
            JSONObject jsObj = new JSONObject(result);
            //解析共有的部分
            String code = jsObj.getString("code");
            // A non-numeric code throws NumberFormatException, which the JSONException handler
            // does not catch.
            mErrCode = Integer.parseInt(code);
            mErrMsg = jsObj.getString("msg");
            // IO is required here; if it is missing, JSONException ends parsing before LC, sum or
            // any row is read.
            mIsOpen = jsObj.getString("IO").equals("1");
            jsObj.getString("funcid");
            JSONArray headArr = jsObj.getJSONArray("head");
            JSONArray dataArr = jsObj.getJSONArray("data");
            // LC is stored as text, before sum and rows are read, so a later failure still leaves
            // the new value in place.
            mLastPrice = jsObj.getString("LC");
            String sum = jsObj.getString("sum");
            if (jsObj.has("start")) {
                String start = jsObj.getString("start");
                mStart = Integer.parseInt(start);
            }
            // sum is fetched before start but parsed after it, so a response with a valid start
            // and a non-numeric sum updates mStart and then throws NumberFormatException before
            // mSum changes.
            mSum = Integer.parseInt(sum);
            //记录Head Index
            Map<String,Integer> keys = new HashMap<String,Integer>();
            // Each column is located by name; for head ["T","C"], C comes from index 1 of each
            // row.
            for(int i=0;i<headArr.length();i++){
                keys.put(headArr.getString(i), i);
            }
            //逐条记录数据
            for(int i=0;i<dataArr.length();i++){
                Map<String,String> map = new HashMap<String,String>();
                JSONArray data = dataArr.getJSONArray(i);
                // The five puts repeat once per element of the row with the same values, so an
                // empty row appends an empty map. A head lacking any of the five names throws an
                // uncaught NullPointerException on unboxing.
                for(int j=0;j<data.length();j++){
                    //根据key的值取得真正的索引
                    map.put("C", data.getString(keys.get("C")));
                    map.put("AP", data.getString(keys.get("AP")));
                    map.put("T", data.getString(keys.get("T")));
                    map.put("V", data.getString(keys.get("V")));
                    map.put("A", data.getString(keys.get("A")));
                }
                mResponseData.add(map);
            }
        } catch (JSONException e) {
            // On a JSON error, fields and rows set before the failure are kept and the method
            // returns normally.
            e.printStackTrace();
        }
    }

    /**
     * Holds the LC text from the last response that reached that field, or "0" before any did.
     */
    public String getLastPrice(){
        return mLastPrice;
    }

    public int getSum(){
        return mSum;
    }

    public int getStart() {return mStart;}

    /**
     * 获取请求包体
     */
    @Override
    public String writeJSONString() {
        JSONObject jsObj = new JSONObject();
        try {
            // Each request map becomes a row [Codes, start, end] matching the head order, giving
            // {"funcid":"<type>","head":["Codes","start","end"],"data":[[...],...]}.
            jsObj.put("funcid", String.valueOf(mRequestType));
            JSONArray headArr = new JSONArray();
            headArr.put(0,"Codes");
            headArr.put(1,"start");
            headArr.put(2,"end");
            jsObj.put("head", headArr);
            JSONArray dataArr = new JSONArray();
            for(int i=0;i<mRequestData.size();i++){
                JSONArray subArr = new JSONArray();
                Map<String,String> map = mRequestData.get(i);
                subArr.put(0,map.get("Codes"));
                subArr.put(1,map.get("start"));
                subArr.put(2,map.get("end"));
                dataArr.put(i, subArr);
            }
            jsObj.put("data", dataArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObj.toString();
    }

}
