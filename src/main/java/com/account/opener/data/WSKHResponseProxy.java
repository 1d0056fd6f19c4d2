/*
 * Sets the fields of a WSKHResponse by reflection from a JSON reply. The walk starts at the
 * target's runtime class and climbs superclasses, stopping before WSKHJsonObject. Each non-static,
 * non-final field whose name is a present, non-null key gets the value that value() converts for
 * the field's declared type. Errors are printed per field, so one bad key leaves the others
 * filled, and private fields such as phoneNum are reached through setAccessible.
 */
package com.account.opener.data;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Copies the reply's top-level values into the same-named fields of a response object, from its
 * own class up to (not including) WSKHJsonObject. Values that do not fit a field's type are
 * skipped.
 */
public class WSKHResponseProxy {

	/**
	 * A string that does not parse as a JSON object is printed and leaves the target untouched.
	 */
	public static void fillResponseData(String json, WSKHResponse target) {
		try {
			fillResponseData(new JSONObject(json), target);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void fillResponseData(JSONObject json, WSKHResponse target) {
		if (json == null || target == null) return;
		// c != null ends the walk at Object when WSKHJsonObject is not an ancestor.
		for (Class<?> c = target.getClass(); c != null && c != WSKHJsonObject.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// A JSON null leaves the field's current value rather than clearing it.
				if (Modifier.isStatic(m) || Modifier.isFinal(m) || !json.has(f.getName()) || json.isNull(f.getName())) continue;
				try {
					Object v = value(f.getType(), json, f.getName());
					if (v != null) {
						f.setAccessible(true);
						f.set(target, v);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static Object value(Class<?> t, JSONObject json, String key) throws Exception {
		if (t == String.class) return json.getString(key);
		// org.json's getters coerce, so a reply value "12" fills an int field with 12.
		if (t == int.class || t == Integer.class) return json.getInt(key);
		if (t == long.class || t == Long.class) return json.getLong(key);
		if (t == double.class || t == Double.class) return json.getDouble(key);
		if (t == boolean.class || t == Boolean.class) return json.getBoolean(key);
		if (t == Object.class) return json.get(key);
		if (t == JSONArray.class) {
			Object v = json.get(key);
			// A string holding JSON text is parsed, so "[1,2]" becomes a two-element JSONArray.
			return v instanceof JSONArray ? v : new JSONArray(v.toString());
		}
		if (t == JSONObject.class) {
			Object v = json.get(key);
			return v instanceof JSONObject ? v : new JSONObject(v.toString());
		}
		// Any other field type gets null, which the caller skips.
		return null;
	}
}
