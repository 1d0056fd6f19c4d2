/*
 * Builds quote requests in the server's head/data JSON array format and parses the matching
 * response into one string map per row. readJSONString reads the shared status fields (code, msg,
 * IO, funcid) and builds a table from column name to index out of the response head. It then
 * copies a fixed set of thirty-six columns from every data row into a map and appends it to the
 * inherited mResponseData. writeJSONString sends only the Codes value of each mRequestData entry,
 * under a head with that single column.
 */
package cn.branovel.http.quote.pkg;

import com.gallenia.libs.network.pkg.DataHeadImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 五档行情数据 Package
 *
 */
public class FiveNewPackage extends QuotePackageImpl{

    /**
     * The head goes straight to QuotePackageImpl; this class declares no state of its own.
     */
    public FiveNewPackage(DataHeadImpl head) {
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
            // below does not catch, so it reaches the caller.
            mErrCode = Integer.parseInt(code);
            mErrMsg = jsObj.getString("msg");
            // IO is required here: if it is absent, getString throws JSONException and parsing
            // stops before any row is read. Only the exact string "1" sets mIsOpen to true.
            mIsOpen = jsObj.getString("IO").equals("1");
            // The funcid value is discarded; the call only makes a response without funcid end the
            // parse with JSONException.
            jsObj.getString("funcid");
            JSONArray headArr = jsObj.getJSONArray("head");
            JSONArray dataArr = jsObj.getJSONArray("data");
            //记录Head Index
            Map<String,Integer> keys = new HashMap<String,Integer>();
            // Column order comes from the response, so every field is read by name. For head
            // ["T","M"], keys becomes {T=0, M=1} and M is read from index 1 of each row. A
            // repeated name keeps its last index.
            for(int i=0;i<headArr.length();i++){
                keys.put(headArr.getString(i), i);
            }
            //逐条记录数据
            for(int i=0;i<dataArr.length();i++){
                Map<String,String> map = new HashMap<String,String>();
                JSONArray data = dataArr.getJSONArray(i);
                // The same thirty-six puts run once per element of the row, and each pass writes
                // identical values. A row with no elements therefore yields an empty map, which is
                // still appended.
                for(int j=0;j<data.length();j++){
                    //根据key的值取得真正的索引
                    map.put("M", data.getString(keys.get("M")));
                    map.put("T", data.getString(keys.get("T")));
                    map.put("NM", data.getString(keys.get("NM")));
                    map.put("NC", data.getString(keys.get("NC")));
                    map.put("C", data.getString(keys.get("C")));
                    map.put("O", data.getString(keys.get("O")));
                    map.put("H", data.getString(keys.get("H")));
                    map.put("L", data.getString(keys.get("L")));
                    map.put("V", data.getString(keys.get("V")));
                    map.put("A", data.getString(keys.get("A")));
                    map.put("ZT", data.getString(keys.get("ZT")));
                    map.put("DT", data.getString(keys.get("DT")));
                    map.put("VV", data.getString(keys.get("VV")));
                    map.put("LC", data.getString(keys.get("LC")));
                    map.put("ZD", data.getString(keys.get("ZD")));
                    map.put("ZF", data.getString(keys.get("ZF")));

                    map.put("PS1", data.getString(keys.get("PS1")));
                    map.put("PS2", data.getString(keys.get("PS2")));
                    map.put("PS3", data.getString(keys.get("PS3")));
                    map.put("PS4", data.getString(keys.get("PS4")));
                    map.put("PS5", data.getString(keys.get("PS5")));

                    map.put("VS1", data.getString(keys.get("VS1")));
                    map.put("VS2", data.getString(keys.get("VS2")));
                    map.put("VS3", data.getString(keys.get("VS3")));
                    map.put("VS4", data.getString(keys.get("VS4")));
                    map.put("VS5", data.getString(keys.get("VS5")));

                    map.put("PB1", data.getString(keys.get("PB1")));
                    map.put("PB2", data.getString(keys.get("PB2")));
                    map.put("PB3", data.getString(keys.get("PB3")));
                    map.put("PB4", data.getString(keys.get("PB4")));
                    map.put("PB5", data.getString(keys.get("PB5")));

                    map.put("VB1", data.getString(keys.get("VB1")));
                    map.put("VB2", data.getString(keys.get("VB2")));
                    map.put("VB3", data.getString(keys.get("VB3")));
                    map.put("VB4", data.getString(keys.get("VB4")));
                    map.put("VB5", data.getString(keys.get("VB5")));
                }
                // Rows are only appended here, so anything already in mResponseData stays ahead of
                // them.
                mResponseData.add(map);
            }
        } catch (JSONException e) {
            // On a JSON error the method returns normally, and fields set or rows added before the
            // failure are kept.
            e.printStackTrace();
        }
    }

    @Override
    public String writeJSONString() {
        JSONObject jsObj = new JSONObject();

        try {
            // Produces {"funcid":"<type>","head":["Codes"],"data":[[c1],[c2],...]}, with one
            // single-element array per request map in list order. An empty mRequestData gives
            // "data":[].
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
            // If a put fails, the partly built object is still serialised and returned.
            e.printStackTrace();
        }
        return jsObj.toString();
    }

}
