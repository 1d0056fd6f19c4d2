/*
 * A read-only result band for a questionnaire holding score bounds, a questionnaire id and
 * describing text; its int fields default to 0. WSKHHFWJData builds one for each bzRecords element
 * through the no-argument constructor, updateObject and fillResponseData.
 */
package com.account.opener.data;

/**
 * 风险测评-测评结果   
 */
public class WSKHHFWJBZRecords extends WSKHResponse {

	protected String FXCSNLMC;
	
	protected int FXCSNL;
	/**
	 * 评分上限
	 */
	protected int PFSX;
	/**
	 * 评分下限
	 */
	protected int PFXX;
	/**
	 * 问卷id
	 */
	protected int WJID;
	/**
	 * 推荐描述
	 */
	protected String TZMS;
	public WSKHHFWJBZRecords() {
		super();
	}
	
	public WSKHHFWJBZRecords(String _object) {
		super(_object);

	}
	
	public int getFXCSNL() {
		return FXCSNL;
	}
	
	/**
	 * 评分上限
	 */
	public int getPFSX() {
		return PFSX;
	}
	
	/**
	 * 评分下限
	 */
	public int getPFXX() {
		return PFXX;
	}
	
	/**
	 * 推荐描述
	 */
	public String getTZMS() {
		return TZMS;
	}
	
	public int getWJID(){
		return WJID;
	}

	public String getFXCSNLMC() {
		return FXCSNLMC;
	}
}
