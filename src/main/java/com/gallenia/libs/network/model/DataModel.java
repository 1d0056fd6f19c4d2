/*
 * Request model identified by an integer request type and a data IO type flag, on top of the
 * inherited cache settings. It round-trips through a Parcel via CREATOR, which writes and reads
 * request type, IO type and cache type in that order.
 */
package com.gallenia.libs.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DataModel extends AbstractModel implements Parcelable, Serializable {
	private static final long serialVersionUID = 1707420773845919705L;

	protected static final String Tag = DataModel.class.getSimpleName();

	private int mRequestType = 0;

	/**
	 * Public and mutable. Only 0 (DS) and 1 (LB) are recognised, so any other value makes both
	 * isDataFromDS and isDataFromLB false.
	 */
	public int mDataIOType = DATA_IOTYPE_DS;

	public static final int DATA_IOTYPE_DS = 0;
	public static final int DATA_IOTYPE_LB = 1;

	public DataModel(int requestType) {
		this.mRequestType = requestType;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering either side mixes up
	 * the restored values.
	 */
	protected DataModel(Parcel in) {
		this.mRequestType = in.readInt();
		this.mDataIOType = in.readInt();
		this.mCacheType = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.mRequestType);
		dest.writeInt(this.mDataIOType);
		dest.writeInt(this.mCacheType);
	}

	public int getRequestType() {
		return this.mRequestType;
	}

	public void setRequestType(int requestType) {
		this.mRequestType = requestType;
	}

	public boolean isDataFromLB() {
		return mDataIOType == DATA_IOTYPE_LB;
	}
	
	public boolean isDataFromDS() {
		return mDataIOType == DATA_IOTYPE_DS;
	}

	/**
	 * Extends the base key: request type 7 with cache type 1 gives "DataModel:cachetype -> 1
	 * requestType -> 7".
	 */
	public String getCacheKey() {
		StringBuilder strBuilder = new StringBuilder(super.getCacheKey());
		strBuilder.append(" requestType -> ").append(getRequestType());
		return strBuilder.toString();
	}

	public static final Parcelable.Creator<DataModel> CREATOR = new Parcelable.Creator<DataModel>() {
		public DataModel createFromParcel(Parcel in) {
			return new DataModel(in);
		}

		public DataModel[] newArray(int size) {
			return new DataModel[size];
		}
	};
}
