package com.account.opener.data;

/**
 * The SMS code reply: success, note and the code sent (yzm), plus the phone number it was sent to.
 */
public class WSKHVerificationCode extends WSKHResponse {

	/**
	 * The field is named after the reply key yzm so that WSKHResponseProxy fills it by name.
	 */
	protected String yzm;
	private String phoneNum;

	public WSKHVerificationCode(String value) {
		super(value);
	}

	public String getYzm() {
		return yzm;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
