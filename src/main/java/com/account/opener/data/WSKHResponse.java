/*
 * Concrete response on the JSON wrapper that adds note and success fields, with a clearData that
 * does nothing, so it can be created directly, as WSKHLoginResult does for a nested entry.
 */
package com.account.opener.data;

public class WSKHResponse extends WSKHJsonObject {

	protected String	note;
	protected boolean	success;

	public WSKHResponse() {
		super();
	}

	public WSKHResponse(String obj){
		super(obj);
	}

	public String getNote() {
		return note;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * There is no derived data here to reset; subclasses with their own collections override this.
	 */
	@Override
	public void clearData() {
	}
}
