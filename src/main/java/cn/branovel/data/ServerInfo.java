/*
 * Keeps the name and address of three servers (quote, trade and info) and copies them to and from
 * a GlobalDBHelper store. Callers fill the fields with the setters, then save writes each non-null
 * field under its KEY_DB_* key, and load reads each key back into the same field. The fields start
 * null, so a fresh object loaded before anything was saved stays null. The name, address and
 * server list keys without DB in their names are not used by save or load.
 */
package cn.branovel.data;

import com.gallenia.libs.db.GlobalDBHelper;

public class ServerInfo {
	
	/**
	 * These names differ from the KEY_DB_* storage keys, so mixing the two sets would write or
	 * read different entries in the store.
	 */
	public static final String KEY_QUOTE_NAME = "lbname";
	public static final String KEY_QUOTE_ADDRESS = "lbip";
	public static final String KEY_DB_QUOTE_NAME = "key_quote_name";
	public static final String KEY_DB_QUOTE_ADDRESS = "key_quote_address";
	
	public static final String KEY_TRADE_NAME = "tradename";
	public static final String KEY_TRADE_ADDRESS = "tradeip";
	public static final String KEY_DB_TRADE_NAME = "key_trade_name";
	public static final String KEY_DB_TRADE_ADDRESS = "key_trade_address";
	
	public static final String KEY_INFO_NAME = "infoname";
	public static final String KEY_INFO_ADDRESS = "infoip";
	public static final String KEY_DB_INFO_NAME = "key_info_name";
	public static final String KEY_DB_INFO_ADDRESS = "key_info_address";
	
	public static final String KEY_SERVERLIST = "serverlist";
	public static final String KEY_SERVER = "server";
	
	private String mQuoteServerName = null;
	private String mQuoteServerAddress = null;
	
	private String mTradeServerName = null;
	private String mTradeServerAddress = null;
	
	private String mInfoServerName = null;
	private String mInfoServerAddress = null;
	
	public void setQuoteServerName(String name) {
		mQuoteServerName = name;
	}
	
	public void setQuoteServerAddress(String address) {
		mQuoteServerAddress = address;
	}
	
	public String getQuoteServerName() {
		return mQuoteServerName;
	}
	
	public String getQuoteServerAddress() {
		return mQuoteServerAddress;
	}
	
	public void setTradeServerName(String name) {
		mTradeServerName = name;
	}
	
	public void setTradeServerAddress(String address) {
		mTradeServerAddress = address;
	}
	
	public String getTradeServerName() {
		return mTradeServerName;
	}
	
	public String getTradeServerAddress() {
		return mTradeServerAddress;
	}
	
	public void setInfoServerName(String name) {
		mInfoServerName = name;
	}
	
	public void setInfoServerAddress(String address) {
		mInfoServerAddress = address;
	}
	
	public String getInfoServerName() {
		return mInfoServerName;
	}
	
	public String getInfoServerAddress() {
		return mInfoServerAddress;
	}
	
	/**
	 * Null fields are skipped rather than written, so setting a field to null leaves the old
	 * stored value in place, and a later load brings it back. A null helper makes the call do
	 * nothing.
	 */
	public void save(GlobalDBHelper dbHelper) {
		if (dbHelper != null) {
			if (mQuoteServerName != null) {
				dbHelper.setString(KEY_DB_QUOTE_NAME, mQuoteServerName);
			}
			if (mQuoteServerAddress != null) {
				dbHelper.setString(KEY_DB_QUOTE_ADDRESS, mQuoteServerAddress);
			}
			
			if (mTradeServerName != null) {
				dbHelper.setString(KEY_DB_TRADE_NAME, mTradeServerName);
			}
			if (mTradeServerAddress != null) {
				dbHelper.setString(KEY_DB_TRADE_ADDRESS, mTradeServerAddress);
			}
			
			if (mInfoServerName != null) {
				dbHelper.setString(KEY_DB_INFO_NAME, mInfoServerName);
			}
			if (mInfoServerAddress != null) {
				dbHelper.setString(KEY_DB_INFO_ADDRESS, mInfoServerAddress);
			}
		}
	}

	/**
	 * Each current field value is the default for its key, so a key missing from the store leaves
	 * that field as it was instead of nulling it. A null helper leaves all fields untouched.
	 */
	public void load(GlobalDBHelper dbHelper) {
		if (dbHelper != null) {
			mQuoteServerName = dbHelper.getString(KEY_DB_QUOTE_NAME, mQuoteServerName);
			mQuoteServerAddress = dbHelper.getString(KEY_DB_QUOTE_ADDRESS, mQuoteServerAddress);
			mTradeServerName = dbHelper.getString(KEY_DB_TRADE_NAME, mTradeServerName);
			mTradeServerAddress = dbHelper.getString(KEY_DB_TRADE_ADDRESS, mTradeServerAddress);
			mInfoServerName = dbHelper.getString(KEY_DB_INFO_NAME, mInfoServerName);
			mInfoServerAddress = dbHelper.getString(KEY_DB_INFO_ADDRESS, mInfoServerAddress);
		}
	}
	
}
