/*
 * Response that stores a userkey naming an entry of its JSON. getUserLoginInfo wraps that entry's
 * string value in a new WSKHResponse.
 */
package com.account.opener.data;

import android.text.TextUtils;

public class WSKHLoginResult extends WSKHResponse {

	protected String userkey = "";

	public WSKHLoginResult() {
		super();
	}

	public WSKHLoginResult(String value) {
		super(value);
	}

	public String getUserkey() {
		return userkey;
	}

	public void setUserkey(String userkey) {
		this.userkey = userkey;
	}

	/**
	 * 获取用户登录信息
	 * 
	 * @return
	 */
	public WSKHResponse getUserLoginInfo() {
		WSKHResponse userLoginInfo = null;
		// With no key set the result is null. A missing entry gives null text, so the wrapper is
		// built with no JSON object.
		if (!TextUtils.isEmpty(userkey))
			userLoginInfo = new WSKHResponse(getStringValue(userkey));
		return userLoginInfo;
	}

}
