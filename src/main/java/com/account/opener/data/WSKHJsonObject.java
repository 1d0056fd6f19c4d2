/*
 * Wraps an org.json JSONObject parsed from text and gives typed access to its keys. Each getter
 * returns a default (0, 0.0, false or null) when there is no object, the key is missing or
 * conversion fails, and it prints the stack trace instead of throwing. The put methods do nothing
 * while no object exists. The parcel form is the base URL, then a 1/0 flag, then the JSON text
 * when the flag is 1. Equality and hashing use the serialized JSON text.
 */
package com.account.opener.data;

import android.os.Parcel;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WSKHJsonObject extends WSKHJsonData {

	private static final long	serialVersionUID	= -1096749140793086528L;

	/**
	 * Stays null when no text or empty text was given, and until initObject parses something.
	 */
	protected JSONObject		mJsonObject			= null;

	public WSKHJsonObject(){
		super();
		mJsonObject = null;
	}

	public WSKHJsonObject(String obj){
		super(obj);
		// initObject calls the abstract clearData while the subclass's own fields are not yet
		// initialized, so overrides must cope with null fields.
		initObject(obj);
	}

	public WSKHJsonObject(Parcel source){
		super(source);
		// Reads mirror writeToParcel: the base string first, then the flag, then the JSON text
		// only when the flag is non-zero.
		boolean mJsonObjectExist = source.readInt() != 0;
		if (mJsonObjectExist) {
			String mJsonValue = source.readString();
			initObject(mJsonValue);
		}
	}

	public abstract void clearData();

	public double getDoubleValue(String strKey) {
		double nResult = 0.0;
		if (null != mJsonObject && mJsonObject.has(strKey)) {
			try {
				// org.json's getDouble also converts numeric strings, so both 2.5 and "2.5" give
				// 2.5.
				nResult = mJsonObject.getDouble(strKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return nResult;
	}

	public int getIntValue(String strKey) {
		int nResult = 0;
		if (null != mJsonObject && mJsonObject.has(strKey)) {
			try {
				// The value is read as text and parsed, so 12 and "12" both give 12, while "12.5"
				// or letters throw NumberFormatException, which is caught, and the result is 0.
				String str = mJsonObject.getString(strKey);
				if (!TextUtils.isEmpty(str) && str.length() > 0) {
					nResult = Integer.parseInt(str);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return nResult;
	}

	public boolean getBooleanValue(String strKey) {
		boolean nResult = false;
		if (null != mJsonObject && mJsonObject.has(strKey)) {
			try {
				nResult = mJsonObject.getBoolean(strKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return nResult;
	}

	public JSONArray getJsonArray(String strKey) {
		JSONArray rArray = null;
		if (null != mJsonObject && mJsonObject.has(strKey)) {
			try {
				rArray = mJsonObject.getJSONArray(strKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rArray;
	}

	public JSONObject getJsonObject() {
		return mJsonObject;
	}

	public JSONObject getJsonObject(String strKey) {
		JSONObject rResult = null;
		if (null != mJsonObject && mJsonObject.has(strKey)) {
			try {
				rResult = mJsonObject.getJSONObject(strKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rResult;
	}

	public String getStringValue(String strKey) {
		String nResult = null;
		if (null != mJsonObject && mJsonObject.has(strKey)) {
			try {
				nResult = mJsonObject.getString(strKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return nResult;
	}

	public void put(String strKey, int value) {
		// With no parsed object, the value is dropped without any error.
		if (null != mJsonObject) {
			try {
				mJsonObject.put(strKey, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void put(String strKey, String value) {
		if (null != mJsonObject) {
			try {
				mJsonObject.put(strKey, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void put(String strKey, JSONArray array) {
		// A null array is skipped rather than stored.
		if (null != array && null != mJsonObject) {
			try {
				mJsonObject.put(strKey, array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public Object getValue(String strKey) {
		Object nResult = null;
		if (null != mJsonObject && mJsonObject.has(strKey)) {
			try {
				nResult = mJsonObject.get(strKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return nResult;
	}

	public void initObject(final String obj) {
		final String mJsonValue = obj;
		// Subclasses reset their derived data before the new text is parsed.
		clearData();
		try {
			// Null or empty text sets the object to null. Malformed text throws before the
			// assignment, so the previous object is kept.
			if (!TextUtils.isEmpty(mJsonValue)) {
				mJsonObject = new JSONObject(mJsonValue);
			} else {
				mJsonObject = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void updateObject(String obj) {
		initObject(obj);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The flag tells the Parcel constructor whether a JSON string follows.
		if (null != mJsonObject) {
			dest.writeInt(1);
			dest.writeString(mJsonObject.toString());
		} else {
			dest.writeInt(0);
		}
	}

	/*
		(non-Javadoc)
		@see java.lang.Object#hashCode()
	*/
	@Override
	public int hashCode() {
		String value = null;
		if (null != mJsonObject) {
			value = mJsonObject.toString();
		}
		// Two wrappers with no object both hash to 0.
		return null == value ? 0 : value.hashCode();
	}

	/*
		(non-Javadoc)
		@see java.lang.Object#equals(java.lang.Object)
	*/
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (null != o && (o instanceof WSKHJsonObject)) {
			// Equality rests on hashCode alone, which is the hash of the serialized JSON text. For
			// example, two empty wrappers both give 0 and compare equal.
			result = hashCode() == ((WSKHJsonObject) o).hashCode();
		}
		return result;
	}

	public boolean hasKey(String key) {
		return null == mJsonObject ? false : mJsonObject.has(key);
	}

	/*
		(non-Javadoc)
		@see java.lang.Object#toString()
	*/
	@Override
	public String toString() {
		// Returns the literal "null" with no object; otherwise the JSON text followed by a
		// newline.
		return null == mJsonObject ? "null" : mJsonObject.toString() + "\n";
	}
}
