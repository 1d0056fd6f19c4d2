/*
 * Carries one image entry's attributes as int and string fields, read through getters; each
 * initial value stays when no data sets that field.
 */
package com.account.opener.data;

public class WSKHYXCJElement extends WSKHResponse {

    protected int BX = 1;
    protected int ZJLB = -1;
    /**
     * 0x113 is 275, the type that WSKHYXCJParams.getSFZZM looks for, so an element whose type is
     * never set is returned there.
     */
    protected int YXLX = 0x113;
    protected String YXLXMC = "";
    protected String YXHQFS = "";
    protected String FILEPATH = "";
    protected int WJLX = 1;
    protected int JGBZ = 0;
    protected int KHFS = 3;

    protected int YXSX = 1;


    public WSKHYXCJElement() {
    }

    public WSKHYXCJElement(String json_str) {
        super(json_str);
    }

    public int getKHFS() {
        return KHFS;
    }

    public int getJGBZ() {
        return JGBZ;
    }

    public int getWJLX() {
        return WJLX;
    }

    public int getYXLX() {
        return YXLX;
    }

    public int getBX() {
        return BX;
    }

    public String getYXHQFS() {
        return YXHQFS;
    }

    public String getYXLXMC() {
        return YXLXMC;
    }

    public int getYXSX() {
        return YXSX;
    }

    public int getZJLB() {
        return ZJLB;
    }

    public String getFILEPATH() {
        return FILEPATH;
    }
}
