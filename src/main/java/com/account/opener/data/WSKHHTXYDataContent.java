/*
 * Holds one agreement entry as string fields with getters, and only XYYM defaults to an empty
 * string. WSKHHTXYData creates each entry from an array element's text and then fills it with
 * fillResponseData.
 */
package com.account.opener.data;

import android.text.TextUtils;

/**
 * 合同协议内容
 */
public class WSKHHTXYDataContent extends  WSKHResponse {
	
	protected String ID;
	
	protected String JGBZ;
	protected String KHFS;
	protected String KHXS;
	protected String KTYW;
	protected String PX;
	/**
	 * 协议标题
	 */
	protected String XYBT;
	protected String XYBZ;
	protected String XYYM="";
	/**
	 * 协议类型
	 */
	protected String XYLX;
	/**
	 * 协议版本
	 */
	protected String XYBB;
	protected String YHDM;
	protected String XYYJ;
	/**
	 *  协议内容
	 */
	protected String XYNR;
	/**
	 * 协议状态
	 */
	protected String XYZT;
	protected String YDSJ;
	
	
	public WSKHHTXYDataContent() {
		
	}
	public WSKHHTXYDataContent(String _object) {
		super(_object);
		
	}
	
	public String getXYYM() {
		return XYYM;
	}
	
	public String getXYLX() {
		return XYLX;
	}
	
	public String getXYBB() {
		return XYBB;
	}
	
	public String getYHDM() {
		return YHDM;
	}
	
	public String getXYYJ() {
		return XYYJ;
	}
	
	public String getXYNR() {
		return XYNR;
	}
	
	public String getXYZT() {
		return XYZT;
	}
	
	public String getYDSJ() {
		return YDSJ;
	}
	
	public String getKHFS() {
		return KHFS;
	}
	
	public String getKTYW() {
		return KTYW;
	}
	
	public String getKHXS() {
		return KHXS;
	}
	
	public String getXYBT() {
		return XYBT;
	}
	
	public String getXYBZ() {
		return XYBZ;
	}
	
	public String getPX() {
		return PX;
	}
	
	public String getJGBZ() {
		return JGBZ;
	}
	
	public String getID() {
		return ID;
	}
	
	public int getHTXYID() {
		// An empty or null ID, or the literal text "null", gives 0; otherwise ID is parsed as an
		// int, so "12" gives 12. A non-numeric ID throws NumberFormatException.
		return TextUtils.isEmpty(ID)||"null".equals(ID)?0:Integer.valueOf(ID);
	}
}
