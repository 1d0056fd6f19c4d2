/*
 * Holds two string key constants, one for an account and one for the IMEI.
 */
package cn.branovel.data;

public class SharePreferenceConfig {
	/**
	 * 同信账号
	 */
	public static final String SCYX = "SCYX";
	
	/**
	 * IMEI
	 */
	public static final String IMEI = "IMEI";
}
