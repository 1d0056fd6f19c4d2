/*
 * Collects request parameters as a name-to-value map and renders them as NameValuePair lists or a
 * query string. It can also be parcelled or serialized. Both addParam overloads reject null, so
 * names and values are never null, and adding a name again replaces its value. The backing HashMap
 * fixes no order for the pairs or query parameters.
 */
package com.gallenia.libs.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpModelParams implements Parcelable, Serializable {
	private static final long serialVersionUID = -5758656876986487808L;
	
	private Map<String, String> mParamPairs = new HashMap<String, String>();

	public HttpModelParams() {
	}

	public HttpModelParams(Parcel in) {
		// Fills the empty map from the field initializer, so the restored object holds just the
		// parcelled pairs.
		in.readMap(this.mParamPairs, String.class.getClassLoader());
	}

	public void clear() {
		this.mParamPairs.clear();
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Returns the live map, not a copy, so changes through it alter these parameters.
	 */
	public Map<String, String> getParams() {
		return this.mParamPairs;
	}

	/**
	 * Turns the value into text with toString. A null name is caught by the String overload this
	 * delegates to.
	 */
	public HttpModelParams addParam(String name, Object value) {
		if (value == null) {
			throw new NullPointerException("HttpModelParams param value is null.");
		}
		return addParam(name, value.toString());
	}

	public HttpModelParams addParam(String name, String value) {
		if ((name == null) || (value == null)) {
			throw new NullPointerException("HttpModelParams param value is null.");
		}
		this.mParamPairs.put(name, value);
		return this;
	}

	/**
	 * Builds one BasicNameValuePair per entry; toURLParamPairs produces the same list.
	 */
	public List<NameValuePair> toHeaderParamPairs() {
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		Iterator<Map.Entry<String, String>> iter = this.mParamPairs.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> i = iter.next();
			result.add(new BasicNameValuePair(i.getKey(), i.getValue()));
		}
		return result;
	}

	public List<NameValuePair> toURLParamPairs() {
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		Iterator<Map.Entry<String, String>> iter = this.mParamPairs.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> i = iter.next();
			result.add(new BasicNameValuePair(i.getKey(), i.getValue()));
		}
		return result;
	}

	/**
	 * Puts '?' before the first pair and '&' between later ones. For example {q="a b"} gives
	 * "?q=a+b", and an empty map gives "". Only values pass through URLEncoder, and keys are
	 * appended as they are.
	 */
	public String toURLParamString() {
		boolean paramStarted = false;

		StringBuilder result = new StringBuilder();
		Iterator<Map.Entry<String, String>> iter = this.mParamPairs.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> i = iter.next();

			if (!paramStarted) {
				paramStarted = true;
				result.append('?');
			} else {
				result.append('&');
			}

			result.append(i.getKey());
			result.append('=');
			result.append(URLEncoder.encode(i.getValue()));
		}
		return result.toString();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(this.mParamPairs);
	}

	public static final Parcelable.Creator<HttpModelParams> CREATOR = new Parcelable.Creator<HttpModelParams>() {
		public HttpModelParams createFromParcel(Parcel source) {
			return new HttpModelParams(source);
		}

		public HttpModelParams[] newArray(int size) {
			return new HttpModelParams[size];
		}
	};

	/**
	 * Checks names only, and returns the same result as containsKey on the map.
	 */
	public boolean contians(String key) {
		if (this.mParamPairs.containsKey(key)) {
			return true;
		}
		return false;
	}

}
