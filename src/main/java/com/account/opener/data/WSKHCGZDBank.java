/*
 * Holds one bank record as public fields with defaults, plus a private phone-bank flag that
 * callers set through setPhoneBank.
 */
package com.account.opener.data;

public class WSKHCGZDBank extends WSKHResponse {
	public int BZ = 1;
	public int CGBZ = 1;
	public String CGZDFS = "";
	public String KHFS = "";
	public String MMSR = "";
	public String YHDM = "";
	/**
	 * Defaults to four full-width spaces rather than an empty string.
	 */
	public String YHMC = "　　　　";
	public String YYBFW = "";
	public String XYID = "";
	public String KHTS;
	private boolean isPhoneBank;
	
	public WSKHCGZDBank() {
		
	}
	
	public WSKHCGZDBank(String _obj) {
		super(_obj);
	}
	
	public String getCgzdfs() {
		return CGZDFS;
	}
	
	public boolean isPhoneBank(){
		return isPhoneBank;
	}
	
	public void setPhoneBank(boolean isPhoneBank){
		this.isPhoneBank=isPhoneBank;
	}
}
