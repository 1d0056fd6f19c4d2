/*
 * Holds certificate-status values as package-private fields with getters. STATUS and ID are read
 * as either numbers or digit strings and turned into ints, with a fallback when they are not.
 */
package com.account.opener.data;

import android.text.TextUtils;

public class WSKHQueryCertStatus extends WSKHResponse {

	String	KHH;
	String	DN;
	String	SN;
	String	LX;
	String	EMAIL;
	String	MOBILE;
	String	GJ;
	String	SQFS;
	String	BFJG;
	/**
	 * Typed Object so getID can accept an Integer or a digit string.
	 */
	Object	ID;															// 申请书ID
	String	STATUS;														// 申请证书状态
	String	STARTTIME;													// 申请时间
	String	ENDTIME;													// 完成时间
	String	MODIFYTIME;													// 证书更新时间
	String	AUTHCODE;													// 授权码
	String	ZJBH;														// 证件编号
	String	ZJLB;														// 证件类别
	String	KHXM;														// 客户姓名
	String	YYBID;														// 办理证书的营业部ID
	String	YYBMC;
	String	YYB;
	String	CKH;
	String	KHQC;

	public WSKHQueryCertStatus(){
		super();
	}

	public WSKHQueryCertStatus(String content) {
		super(content);
	}

	public String getKHH() {
		return KHH;
	}

	public String getENDTIME() {
		return ENDTIME;
	}

	public String getSTARTTIME() {
		return STARTTIME;
	}

	public String getMODIFYTIME() {
		return MODIFYTIME;
	}

	/**
	 * Fallback for getSTATUS; it defaults to 0.
	 */
	int	status;

	public int getSTATUS() {
		// Example: "3" gives 3; null, "" or "3a" gives the value of status instead.
		if (STATUS != null && STATUS.length() > 0) {
			if (TextUtils.isDigitsOnly(STATUS)) {
				return Integer.valueOf(STATUS);
			}
		}
		return status;
	}

	public String getDN() {
		return DN;
	}

	public String getSQFS() {
		return SQFS;
	}

	public String getLX() {
		return LX;
	}

	public String getSN() {
		return SN;
	}

	public String getAUTHCODE() {
		return AUTHCODE;
	}

	public String getEMAIL() {
		return EMAIL;
	}

	public String getMOBILE() {
		return MOBILE;
	}

	public String getZJBH() {
		return ZJBH;
	}

	public String getZJLB() {
		return ZJLB;
	}

	public String getGJ() {
		return GJ;
	}

	public String getYYBMC() {
		return YYBMC;
	}

	public String getYYBID() {
		return YYBID;
	}

	public String getYYB() {
		return YYB;
	}

	public String getBFJG() {
		return BFJG;
	}

	public String getKHQC() {
		return KHQC;
	}

	public String getKHXM() {
		return KHXM;
	}

	public int getID() {
		// An Integer is returned directly, a digit-only string is parsed, and anything else,
		// including null, gives 0.
		if (ID instanceof Integer) {
			return (Integer) ID;
		} else if (ID != null) {
			if (ID instanceof String) {
				if (TextUtils.isDigitsOnly((String) ID)) {
					return Integer.valueOf((String) ID);
				}
			}
		}
		return 0;
	}
	
	public String getCKH() {
		return CKH;
	}
}
