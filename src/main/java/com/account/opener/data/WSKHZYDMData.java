/*
 * Turns a response's records array into a new list of WSKHZYDMItem objects on each getItemArray
 * call, filling each item through WSKHResponseProxy.fillResponseData.
 */
package com.account.opener.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSKHZYDMData extends WSKHResponse {
    /**
     * getTotal returns this as stored; it is not derived from the length of the records array.
     */
    protected int total = 0;
    protected JSONArray records;

    public WSKHZYDMData() {
    }

    public WSKHZYDMData(String json_str) {
        super(json_str);
    }

    public int getTotal() {
        return total;
    }

    public JSONArray getRecords() {
        return records;
    }

    public ArrayList<WSKHZYDMItem> getItemArray() {
        if ( this.records == null ) {
            // Fetched by key only while the field is unset, then kept for later calls.
            this.records = getJsonArray("records");
        }

        ArrayList<WSKHZYDMItem> array = new ArrayList<WSKHZYDMItem>();
        if ( this.records != null ) {
            // A JSON error is swallowed silently and ends the loop, so the list holds only the
            // records read before it.
            try {
                int length = this.records.length();

                JSONObject itemObject = null;
                for ( int idx = 0; idx < length; idx++ ) {
                    itemObject = this.records.getJSONObject(idx);
                    WSKHZYDMItem elementItem = new WSKHZYDMItem(itemObject.toString());
                    WSKHResponseProxy.fillResponseData(itemObject, elementItem);
                    array.add(elementItem);
                }
            } catch (Exception e) {}
        }
        return array;
    }
}
