/*
 * Carries a source URL string and writes it to, and reads it back from, an Android Parcel. CREATOR
 * rebuilds an instance through the Parcel constructor, so every read there must follow the order
 * of the writes in writeToParcel. Subclasses extend both sides in the same order.
 */
package com.account.opener.data;

import android.os.Parcel;
import android.os.Parcelable;

public class WSKHJsonData implements WSKHDataInterface {

	private static final long	serialVersionUID	= -1907602670431419240L;
	private String				m_strSourceUrl		= "";

	public WSKHJsonData(){
		m_strSourceUrl = "";
	}

	public WSKHJsonData(String url){
	}

	public WSKHJsonData(Parcel source){
		this.m_strSourceUrl = source.readString();
	}

	/*
		(non-Javadoc)
		@see android.os.Parcelable#describeContents()
	*/
	@Override
	public int describeContents() {
		return 0;
	}

	public String getSourceUrl() {
		return m_strSourceUrl;
	}

	/*
		(non-Javadoc)
		@see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	*/
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(m_strSourceUrl);
	}

	public void setSourceUrl(String url) {

		// Keeps null out of the field on this path, so getSourceUrl returns "" rather than null
		// after a set.
		if (null == url) {
			url = "";
		}
		this.m_strSourceUrl = url;
	}

	/**
	 * Android finds this static CREATOR field by name when unparcelling WSKHJsonData.
	 */
	public static final Parcelable.Creator<WSKHJsonData>	CREATOR	= new Parcelable.Creator<WSKHJsonData>() {
																		@Override
																		public WSKHJsonData createFromParcel(Parcel source) {
																			return new WSKHJsonData(source);
																		}

																		@Override
																		public WSKHJsonData[] newArray(int size) {
																			return new WSKHJsonData[size];
																		}
																	};

}
