/*
 * Response whose getDataContent creates one WSKHYXCJDataContent on first use. On every call it
 * refills that content from the whole JSON object through WSKHResponseProxy.fillResponseData.
 */
package com.account.opener.data;

import org.json.JSONObject;

public class WSKHYXCJData extends WSKHResponse {

	protected WSKHYXCJDataContent	dataContent	= null;

	public WSKHYXCJData() {
		super();
	}

	public WSKHYXCJData(String value) {
		super(value);
	}

	public WSKHYXCJDataContent getDataContent() {
		JSONObject jsonObject;
		try {
			jsonObject = super.getJsonObject();
			// The same instance is reused, so references from earlier calls see the refilled
			// values. A failure is printed, and the existing content is still returned.
			if (null == this.dataContent) {
				this.dataContent = new WSKHYXCJDataContent();
			}
			WSKHResponseProxy.fillResponseData(jsonObject, this.dataContent);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return this.dataContent;
	}
}
