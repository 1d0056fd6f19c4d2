/*
 * Response carrying a bdid and a DN as settable fields. Having only the implicit no-argument
 * constructor, it starts with no JSON object.
 */
package com.account.opener.data;

public class WSKHSaveStepInfo extends WSKHResponse {

	protected String	bdid;
	protected String	dn; // 用户DN

	public String getBdid() {
		return bdid;
	}

	public void setBdid(String bdid) {
		this.bdid = bdid;
	}

	public String getDn() {
		return dn;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}

}
