/*
 * Holds one SMS channel's name, message text and number as plain fields that start null and have
 * no checks or storage. The KEY_CHANNEL* constants name keys for these values, but nothing in this
 * class reads them.
 */
package cn.branovel.data;

public class SmsChannelInfo {
	
	public static final String KEY_CHANNEL = "channel";
	public static final String KEY_CHANNEL_NAME = "name";
	public static final String KEY_CHANNEL_MSG = "msg";
	public static final String KEY_CHANNEL_NUMBER = "number";
	
	private String mChannelName = null;
	private String mChannelMsg = null;
	private String mChannelNumber = null;
	
	public void setChannelName(String name) {
		mChannelName = name;
	}
	
	public String getChannelName() {
		return mChannelName;
	}
	
	public void setChannelMsg(String msg) {
		mChannelMsg = msg;
	}
	
	public String getChannelMsg() {
		return mChannelMsg;
	}
	
	public void setChannelNumber(String number) {
		mChannelNumber = number;
	}
	
	public String getChannelNumber() {
		return mChannelNumber;
	}

}
