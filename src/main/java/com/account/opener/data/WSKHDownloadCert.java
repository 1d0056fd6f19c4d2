/*
 * A certificate download response exposing five private string fields through getters only, each
 * defaulting to an empty string. WSKHData caches it and saves and restores it as its toString
 * text.
 */
package com.account.opener.data;

public class WSKHDownloadCert extends WSKHResponse {
	
	/**
	 * 证书开始时间
	 */
	private String ZSKSSJ = "";
	/**
	 * 证书结束时间
	 */
	private String ZSJSSJ = "";
	/**
	 * 证书DN
	 */
	private String DN = "";
	/**
	 * 证书序列号
	 */
	private String SN = "";
	/**
	 * 证书时间
	 */
	private String ZSSJ = "";
	
	public WSKHDownloadCert() {
		
	}
	
	public WSKHDownloadCert(String _object) {
		super(_object);
	}
	/**
	 * 获取证书DN
	 */
	public String getDN() {
		return DN;
	}
	
	/**
	 * 获取证书序列号
	 */
	public String getSN() {
		return SN;
	}
	
	/**
	 * 获取证书结束时间
	 */
	public String getZSJSSJ() {
	    
		return ZSJSSJ;
	}
	
	/**
	 * 获取证书时间
	 */
	public String getZSSJ() {

		return ZSSJ;
	}
	
	/**
	 * 获取证书开始时间
	 */
	public String getZSKSSJ() {

		return ZSKSSJ;
	}
}
