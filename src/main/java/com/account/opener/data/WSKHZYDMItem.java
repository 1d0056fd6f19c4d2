/*
 * Holds one record with integer ID, IBM and FLAG and string CBM and NOTE, each 0 or an empty
 * string until filled, with plain getters.
 */
package com.account.opener.data;

public class WSKHZYDMItem extends WSKHResponse {
    protected int ID 	= 0;
    protected int IBM = 0;
    protected String CBM		 = "";
    protected String NOTE	 = "";
    protected int FLAG = 0;

    public WSKHZYDMItem() {
    }

    public WSKHZYDMItem(String json_str) {
        super(json_str);
    }

    public int getID() {
        return ID;
    }

    public int getIBM() {
        return IBM;
    }

    public String getCBM() {
        return CBM;
    }

    public String getNOTE() {
        return NOTE;
    }

    public int getFLAG() {
        return FLAG;
    }
}
