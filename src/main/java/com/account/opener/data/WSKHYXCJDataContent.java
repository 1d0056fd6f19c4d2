/*
 * Holds one parsed response that carries a customer's identity-document fields, a contact address
 * and a JSON array of image entries, YXSTR. The string constructor passes the JSON to
 * WSKHResponse, and getters read the fields back. updateYXSTR pushes each image entry into
 * matching WSKHYXCJElement objects, while getYxArrArray builds new elements from the entries. Both
 * walk YXSTR in order and stop at the first JSON error, which is printed, not thrown.
 */
package com.account.opener.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSKHYXCJDataContent extends WSKHResponse {

    protected String KHXM;				//客户姓名
    protected String ZJBH;				//证件号码
    protected String CSRQ;				//出生日期
    protected String ZJDZ;				//证件地址
    protected String ZJYXQ;				//证件有效期
    protected String ZJFZJG;			//证件发证机关
    protected String FZJG;				//发证机关
    protected String XB;				//性别编码
    protected String XBMC;				//性别描述
    protected String MZDM;				//民族编码
    protected String MZMC;				//民族描述
    protected String YZBM;				//邮政编码
    protected String DZ;				//联系地址
    protected JSONArray YXSTR;			//影像数组


    public WSKHYXCJDataContent() {
    }

    public WSKHYXCJDataContent(String json_str) {
        super(json_str);
    }

    public String getMZDM() {
        return MZDM;
    }
    public String getYZBM() {
        return YZBM;
    }

    public String getZJFZJG() {
        return ZJFZJG;
    }

    public String getKHXM() {
        return KHXM;
    }

    public String getZJBH() {
        return ZJBH;
    }

    public String getZJDZ() {
        return ZJDZ;
    }

    public String getCSRQ() {
        return CSRQ;
    }

    public String getZJYXQ() {
        return ZJYXQ;
    }

    public String getFZJG() {
        return FZJG;
    }

    public String getXB() {
        return XB;
    }

    public String getXBMC() {
        return XBMC;
    }

    public String getMZMC() {
        return MZMC;
    }

    public JSONArray getYXSTR() {
        return YXSTR;
    }
    /**
     * Pairs every YXSTR object with every element in imageParams, so one object can feed several
     * elements, and each match calls WSKHResponseProxy.fillResponseData with that object and
     * element. The object's YXLX string is compared with the element's int written in decimal: an
     * element with YXLX 275 matches "275" but not "0x113". A null imageParams or an object without
     * YXLX throws inside the try, so the stack trace is printed and later objects are not
     * processed.
     */
    public void updateYXSTR(ArrayList<WSKHYXCJElement> imageParams) {
        if ( this.YXSTR != null &&
                this.YXSTR.length() >= 0 ) {
            JSONObject jsonObject = null;
            try {
                int jsonObjectLength = this.YXSTR.length();
                for ( int idx = 0; idx < jsonObjectLength; idx++ ) {
                    jsonObject = this.YXSTR.getJSONObject(idx);
                    for ( int jdx = 0; jdx < imageParams.size(); jdx++ ) {
                        WSKHYXCJElement yxcjElement = imageParams.get(jdx);
                        if ( jsonObject.getString("YXLX").equals(String.valueOf(yxcjElement.getYXLX())) ) {
                            WSKHResponseProxy.fillResponseData(jsonObject, yxcjElement);
                        }
                    }
                }
            } catch (Exception e) {e.printStackTrace();}
        }
    }

    /**
     * Builds a fresh list on every call, one element per YXSTR object in order. A null or empty
     * YXSTR gives an empty list, and a bad entry ends the loop, so only the elements made before
     * it are returned.
     */
    public ArrayList<WSKHYXCJElement> getYxArrArray() {
        ArrayList<WSKHYXCJElement> array = new ArrayList<>();

        if ( this.YXSTR != null &&
                this.YXSTR.length() != 0 ) {

            if ( array.size() == 0 ) {
                try {
                    JSONArray itemRecords = this.YXSTR;
                    JSONObject itemObject = null;
                    for ( int idx = 0; idx < itemRecords.length(); idx++ ) {
                        itemObject = itemRecords.getJSONObject(idx);
                        WSKHYXCJElement elementItem = new WSKHYXCJElement(itemObject.toString());
                        WSKHResponseProxy.fillResponseData(itemObject, elementItem);
                        array.add(elementItem);
                    }
                } catch (Exception e) {e.printStackTrace();}
            }
        }
        return array;
    }

    public String getLXDZ() {
        return this.DZ;
    }

}
