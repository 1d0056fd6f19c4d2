/*
 * Holds one record's id, name, and province and city codes with their names, each starting at 0 or
 * an empty string. The string constructor passes the JSON to WSKHResponse.
 */
package com.account.opener.data;

public class WSKHYYBDMItem extends WSKHResponse {
    protected int ID = 0;
    protected String NAME 	= "";
    protected String PROVINCE = "";
    protected String PROVINCEMC = "";
    protected String CITY 	= "";
    protected String CITYMC 	= "";

    /**
     * These three fields have no getters here, so only code in this package or in subclasses can
     * read them.
     */
    protected String ORGCODE = "";
    protected String SECMC	= "";
    protected String SEC		= "";

    public WSKHYYBDMItem() {
    }

    public WSKHYYBDMItem(String json_str) {
        super(json_str);
    }

    public int getID() {
        return ID;
    }

    public String getNAME() {
        return NAME;
    }

    public String getPROVINCE() {
        return PROVINCE;
    }

    public String getPROVINCEMC() {
        return PROVINCEMC;
    }

    public String getCITY() {
        return CITY;
    }

    public String getCITYMC() {
        return CITYMC;
    }

}
