package com.gallenia.libs.db;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 全局键值存储: typed values in the app's private preferences file of the given name, so they
 * outlive the helper and the process. Arrays are kept as JSON text.
 */
public class GlobalDBHelper {
	private final SharedPreferences mPrefs;

	public GlobalDBHelper(Context context, String name) {
		mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		// commit() blocks until the file is written, so the value survives an immediate process
		// exit.
		mPrefs.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		mPrefs.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return mPrefs.getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		mPrefs.edit().putLong(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public void setString(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}

	/**
	 * Returns the stored array, or defValue when none is stored. The stored values are also
	 * copied into defValue as far as it reaches.
	 */
	public int[] getIntegerArray(String key, int[] defValue) {
		JSONArray array = getArray(key);
		// A missing key and unparseable text both return defValue untouched.
		if (array == null) return defValue;
		int[] values = new int[array.length()];
		for (int i = 0; i < values.length; i++) {
			// A non-numeric element reads as 0.
			values[i] = array.optInt(i);
			// For example, stored [1,2,3] with a defValue of length 2 turns defValue into {1,2}
			// and returns {1,2,3}.
			if (defValue != null && i < defValue.length) defValue[i] = values[i];
		}
		return values;
	}

	public void setIntegerArray(String key, int[] values) {
		JSONArray array = new JSONArray();
		// An empty array is stored as "[]" and reads back as an empty array, not as defValue.
		for (int v : values) array.put(v);
		setString(key, array.toString());
	}

	/**
	 * As getIntegerArray.
	 */
	public String[] getStringArray(String key, String[] defValue) {
		JSONArray array = getArray(key);
		if (array == null) return defValue;
		String[] values = new String[array.length()];
		for (int i = 0; i < values.length; i++) {
			// A JSON null element stays null rather than becoming the text "null".
			values[i] = array.isNull(i) ? null : array.optString(i);
			if (defValue != null && i < defValue.length) defValue[i] = values[i];
		}
		return values;
	}

	public void setStringArray(String key, String[] values) {
		JSONArray array = new JSONArray();
		for (String v : values) array.put(v);
		setString(key, array.toString());
	}

	private JSONArray getArray(String key) {
		String json = mPrefs.getString(key, null);
		if (json == null) return null;
		try {
			return new JSONArray(json);
		} catch (JSONException e) {
			return null;
		}
	}
}
