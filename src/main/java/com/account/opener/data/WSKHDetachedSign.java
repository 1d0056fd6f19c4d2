/*
 * A response holding one private record id that defaults to an empty string and is read through
 * getRecordid.
 */
package com.account.opener.data;

public class WSKHDetachedSign extends WSKHResponse {
	
	/** 识别id */
	private String recordid = "";

	public WSKHDetachedSign() {
		
	}
	
	public WSKHDetachedSign(String _object) {
		super(_object);

	}
	
	/**
	 * 获取识别id
	 */
	public String getRecordid() {
		return recordid;
	}
}
