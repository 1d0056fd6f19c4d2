/*
 * Sends index quote requests with four columns per row and reads back rows whose columns are the
 * time T plus up to three series named ID0 to ID2. readJSONString stores code, msg, and the
 * optional type and IO fields. It then uses the number of head columns to decide how many ID
 * columns each row's map gets, and appends the maps to mResponseData. getType exposes the stored
 * type.
 */
package cn.branovel.http.quote.pkg;

import com.gallenia.libs.network.pkg.DataHeadImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指数行情数据  Package
 *
 */
public class IndexPackage extends QuotePackageImpl{

    /**
     * 数据type
     */
    private String mType = null;

    public IndexPackage(DataHeadImpl head) {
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
            // mType stays null until a response carrying type is parsed; a later response without
            // type keeps the earlier value.
            if (jsObj.has("type")) {
                mType = jsObj.getString("type");
            }
            // IO is optional here; when it is missing, mIsOpen is left unchanged.
            if(jsObj.has("IO")){
                mIsOpen = jsObj.getString("IO").equals("1");
            }
            jsObj.getString("funcid");
            JSONArray headArr = jsObj.getJSONArray("head");
            JSONArray dataArr = jsObj.getJSONArray("data");
            //记录Head Index
            int mCount = headArr.length() - 1;//head中除T以外的列数
            Map<String,Integer> keys = new HashMap<String,Integer>();
            for(int i=0;i<headArr.length();i++){
                // Maps each column name to its position so values are read by name, whatever the
                // server's column order.
                keys.put(headArr.getString(i), i);
            }
            //逐条记录数据
            for(int i=0;i<dataArr.length();i++){
                Map<String,String> map = new HashMap<String,String>();
                JSONArray data = dataArr.getJSONArray(i);
                for(int j=0;j<data.length();j++){
                    //根据key的值取得真正的索引
                    for(int m=0;m<mCount;m++){
                        // m is never negative inside the loop, so ID0 is written whenever mCount
                        // is at least 1; ID1 needs mCount of 2 or more, and ID2 needs 3 or more.
                        if(m>=0){
                            map.put("ID0", data.getString(keys.get("ID0")));
                        }
                        if(m>=1){
                            map.put("ID1", data.getString(keys.get("ID1")));
                        }
                        if(m>=2){
                            map.put("ID2", data.getString(keys.get("ID2")));
                        }
                        // T must be in the head whenever mCount is positive; otherwise keys.get
                        // returns null and unboxing throws NullPointerException, which escapes the
                        // catch.
                        map.put("T", data.getString(keys.get("T")));
                    }
                }
                // An empty row, or a head with only one column, still appends an empty map.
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
            // Each request map contributes a row [Codes, num, period, type] in that fixed order,
            // matching the four head names.
            jsObj.put("funcid", String.valueOf(mRequestType));
            JSONArray headArr = new JSONArray();
            headArr.put(0,"Codes");
            headArr.put(1,"num");
            headArr.put(2,"period");
            headArr.put(3,"type");
            jsObj.put("head", headArr);
            JSONArray dataArr = new JSONArray();
            for(int i=0;i<mRequestData.size();i++){
                JSONArray subArr = new JSONArray();
                Map<String,String> map = mRequestData.get(i);
                subArr.put(0,map.get("Codes"));
                subArr.put(1,map.get("num"));
                subArr.put(2,map.get("period"));
                subArr.put(3,map.get("type"));
                dataArr.put(i, subArr);
            }
            jsObj.put("data", dataArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObj.toString();
    }

    /**
     * Returns the type from the most recent response that carried one, or null if none has.
     */
    public String getType() {
        return mType;
    }
}
