/*
 * Describes one HTTP request: its URL, GET or POST, a charset that defaults to UTF-8, optional
 * parameters, and the inherited cache settings. The Parcel constructor and writeToParcel share one
 * field order: method, cache type, URL, charset, then a presence byte followed by the parameters
 * only when they exist. A new field must go at the same position in both.
 */
package com.gallenia.libs.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.apache.http.protocol.HTTP;

public class HttpModel extends AbstractModel implements Parcelable, Serializable {
	private static final long serialVersionUID = 1707420773845919705L;
	
	public static final int GET = 0;
	public static final int POST = 1;

	private String mSourceUrl = "";
	private int mRequestMethod = GET;
	private HttpModelParams mRequestParams = null;

	private String mCharSet = HTTP.UTF_8;

	public HttpModel() {
	}

	public HttpModel(String sourceUrl) {
		this.mSourceUrl = sourceUrl;
	}

	public HttpModel(Parcel in) {
		this.mRequestMethod = in.readInt();
		this.mCacheType = in.readInt();
		this.mSourceUrl = in.readString();
		this.mCharSet = in.readString();

		// A nonzero byte means parameters follow. When it is zero, mRequestParams stays null and
		// nothing more is read.
		boolean hasParams = in.readByte() != 0;
		if (hasParams) {
			// Passes HttpModelParams' class loader so the nested Parcelable's CREATOR can be
			// found.
			this.mRequestParams = in
					.readParcelable(HttpModelParams.class.getClassLoader());
		}
	}

	public static final Parcelable.Creator<HttpModel> CREATOR = new Parcelable.Creator<HttpModel>() {
		public HttpModel createFromParcel(Parcel in) {
			return new HttpModel(in);
		}

		public HttpModel[] newArray(int size) {
			return new HttpModel[size];
		}
	};

	public void setRequestParams(HttpModelParams requestParams) {
		this.mRequestParams = requestParams;
	}

	public HttpModelParams getRequestParams() {
		return mRequestParams;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getSourceUrl() {
		return this.mSourceUrl;
	}

	public boolean isGetMethod() {
		return mRequestMethod == GET;
	}

	public boolean isPostMethod() {
		return mRequestMethod == POST;
	}

	/**
	 * Any int is accepted, and a value other than GET or POST makes both isGetMethod and
	 * isPostMethod false.
	 */
	public void setMethod(int requestMethod) {
		this.mRequestMethod = requestMethod;
	}

	public void setSourceUrl(String sourceUrl) {
		this.mSourceUrl = sourceUrl;
	}

	public void setCharSet(String charSet) {
		this.mCharSet = charSet;
	}

	public String getCharSet() {
		return this.mCharSet;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.mRequestMethod);
		dest.writeInt(this.mCacheType);
		dest.writeString(this.mSourceUrl);
		dest.writeString(this.mCharSet);

		// Writes 1 before the params, or 0 with nothing after, matching the check in the Parcel
		// constructor.
		byte hasParams = (byte) (this.mRequestParams == null ? 0 : 1);
		dest.writeByte(hasParams);
		if (hasParams > 0)
			dest.writeParcelable(this.mRequestParams, flags);
	}
}
