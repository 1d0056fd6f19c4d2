/*
 * Wraps JSON whose yxArr array lists image entries and turns that array, on first need, into a
 * cached list of WSKHYXCJElement objects. updateObject empties the cache before passing the new
 * JSON to the parent, so the next getYxArrArray call rebuilds it. getSFZZM and getSFZFM search
 * that list by image type.
 */
package com.account.opener.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSKHYXCJParams extends WSKHResponse {

    protected JSONArray yxArr = null;
    /**
     * Filled by getYxArrArray and emptied by clearData. Callers get this same list object, so any
     * change they make also changes the cache.
     */
    protected ArrayList<WSKHYXCJElement> yxArrArray = new ArrayList<>();

    public static final String YXARR_KEY 				= "yxArr";


    public WSKHYXCJParams() {
    }

    public WSKHYXCJParams(String json_str) {
        super(json_str);
    }

    @Override
    public void updateObject(String json_string) {
        clearData();
        super.updateObject(json_string);
    }

    public ArrayList<WSKHYXCJElement> getYxArrArray() {
        if ( this.yxArr != null &&
                this.yxArr.length() != 0 ) {

            // Rebuilds only while the cache is empty. If a JSON error stops the loop partway, the
            // partial list stays until clearData runs.
            if ( this.yxArrArray.size() == 0 ) {
                try {
                    JSONArray itemRecords = this.yxArr;
                    JSONObject itemObject = null;
                    for ( int idx = 0; idx < itemRecords.length(); idx++ ) {
                        itemObject = itemRecords.getJSONObject(idx);
                        WSKHYXCJElement elementItem = new WSKHYXCJElement(itemObject.toString());
                        WSKHResponseProxy.fillResponseData(itemObject, elementItem);
                        this.yxArrArray.add(elementItem);
                    }
                } catch (Exception e) {e.printStackTrace();}
            }
        }
        return this.yxArrArray;
    }


    @Override
    public void clearData() {
        if ( this.yxArrArray != null  )  {
            this.yxArrArray.clear();
        }
    }

    public WSKHYXCJElement getSFZZM() {
        ArrayList<WSKHYXCJElement> yxArrArray = getYxArrArray();
        if ( yxArrArray == null || yxArrArray.size() == 0 ) {
            return null;
        }

        for ( WSKHYXCJElement elementTemp : yxArrArray ) {
            // Returns the first element with type 275, or null when none is listed.
            if ( elementTemp.getYXLX() == 275 ) {
                return elementTemp;
            }
        }
        return null;
    }

    public WSKHYXCJElement getSFZFM() {
        ArrayList<WSKHYXCJElement> yxArrArray = getYxArrArray();
        if ( yxArrArray == null || yxArrArray.size() == 0 ) {
            return null;
        }

        for ( WSKHYXCJElement elementTemp : yxArrArray ) {
            // The same search as getSFZZM, but for type 276.
            if ( elementTemp.getYXLX() == 276 ) {
                return elementTemp;
            }
        }
        return null;
    }

}
