/*
 * Holds open-status values as public fields. gdhktzt and state are typed Object so either an
 * Integer or a string of digits is accepted, and their getters turn both into an int, defaulting
 * to 0.
 */
package com.account.opener.data;

import android.text.TextUtils;

public class WSKHOpenStatus extends WSKHResponse {
	public String khxm = "";
	public String zjbh = "";
	public String zjlb = "";
	public String gj  = "";
	public String bdid = "";
	public String isnewWskh = "";
	public Object gdhktzt = null;
	public Object state = null;
	public String statename = "";
	public String cgyhzdzt = "";
	public String cgyhzdztsm = "";
	public String gtkhh="";
	public String zjzh="";
	public int gdkh_sh = 0;
	public int gdkh_sz = 0;
	public int gdkh_hj = 0;
	public int gdkh_sj = 0;
	public String gddj_sh = null;
	public String gddj_sz = null;
	public String gddj_hj = null;
	public String gddj_sj = null;
	public boolean gtkhhzt;


	public WSKHOpenStatus(String content) {
		super(content);
	}

	public int getGdhktzt() {
		int temp = 0;
		if (gdhktzt != null) {
			// Example: Integer 5 or "5" gives 5; "-3", a Long or null gives 0, because only
			// Integer and digit-only strings are converted.
			if (gdhktzt instanceof Integer) {
				temp = (Integer) gdhktzt;
			} else if (gdhktzt instanceof String) {
				if (TextUtils.isDigitsOnly((String) gdhktzt)) {
					temp = Integer.valueOf((String) gdhktzt);
				}
			}
		}
		return temp;
	}

	/**
	 * @return the state
	 */
	public Object getState() {
		// Declared as Object, but it always returns a boxed Integer, never null.
		int temp = 0;
		if (state != null) {
			if (state instanceof Integer) {
				temp = (Integer) state;
			} else if (state instanceof String) {
				if (TextUtils.isDigitsOnly((String) state)) {
					temp = Integer.valueOf((String) state);
				}
			}
		}
		return temp;
	}

	public boolean isGtkhhzt() {
		return gtkhhzt;
	}

}
