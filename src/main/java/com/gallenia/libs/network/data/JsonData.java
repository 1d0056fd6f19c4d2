/*
 * Abstract holder for a JSON text and the URL it came from, which a subclass turns into fields
 * through parseJsonData. It can travel in a Parcel: the Parcel constructor reads the two strings
 * in the order writeToParcel writes them, so both sides must change together. Both strings start
 * as "" rather than null until set.
 */
package com.gallenia.libs.network.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public abstract class JsonData implements Parcelable, Serializable {
	private static final long serialVersionUID = -1907602670431419240L;

	private String mSourceUrl = "";
	private String mJsonString = "";

	public JsonData(String url) {
	}

	public JsonData() {
	}

	public JsonData(Parcel parcel) {
		this.mSourceUrl = parcel.readString();
		this.mJsonString = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getSourceUrl() {
		return mSourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.mSourceUrl = sourceUrl;
	}

	public abstract void parseJsonData(String jsonData);

	public void setJsonString(String jsonString) {
		this.mJsonString = jsonString;
	}

	public String getJsonString() {
		return this.mJsonString;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mSourceUrl);
		dest.writeString(mJsonString);
	}
}
