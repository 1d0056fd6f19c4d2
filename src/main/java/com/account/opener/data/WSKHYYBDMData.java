/*
 * Turns a response's records array into a new list of WSKHYYBDMItem objects on each getItemArray
 * call, passing each record through WSKHResponseProxy.fillResponseData.
 */
package com.account.opener.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSKHYYBDMData extends WSKHResponse {
    protected JSONArray records;

    public WSKHYYBDMData() {
    }

    public WSKHYYBDMData(String json_str) {
        super(json_str);
    }

    public JSONArray getRecords() {
        return records;
    }

    public ArrayList<WSKHYYBDMItem> getItemArray() {
        // When the field is unset, records is fetched by key through getJsonArray and kept, so
        // later calls reuse it. If it is still null, the list comes back empty.
        if ( this.records == null ) {
            this.records = getJsonArray("records");
        }

        ArrayList<WSKHYYBDMItem> array = new ArrayList<WSKHYYBDMItem>();
        if ( this.records != null ) {
            // Any JSON error is swallowed with no output and ends the loop, so the list holds only
            // the records read before it.
            try {
                int length = this.records.length();

                JSONObject itemObject = null;
                for ( int idx = 0; idx < length; idx++ ) {
                    itemObject = this.records.getJSONObject(idx);
                    WSKHYYBDMItem elementItem = new WSKHYYBDMItem(itemObject.toString());
                    WSKHResponseProxy.fillResponseData(itemObject, elementItem);
                    array.add(elementItem);
                }
            } catch (Exception e) {}
        }
        return array;
    }
}
