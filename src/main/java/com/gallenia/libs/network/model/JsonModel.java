/*
 * Parcelable request model that adds a class-name string to what HttpModel writes. Fields must be
 * read in the order they were written, superclass part first and clazz after it, as writeToParcel
 * and the Parcel constructor do; CREATOR rebuilds the object from that layout.
 */
package com.gallenia.libs.network.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Json请求模型, clazz为解析结果JsonData子类的完整类名
 */
public class JsonModel extends HttpModel {
	private static final long serialVersionUID = -3871603226493612405L;

	public String clazz = null;

	public JsonModel(String sourceUrl, String clazz) {
		super(sourceUrl);
		this.clazz = clazz;
	}

	public JsonModel(Parcel in) {
		super(in);
		this.clazz = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.clazz);
	}

	public static final Parcelable.Creator<JsonModel> CREATOR = new Parcelable.Creator<JsonModel>() {
		public JsonModel createFromParcel(Parcel in) {
			return new JsonModel(in);
		}

		public JsonModel[] newArray(int size) {
			return new JsonModel[size];
		}
	};
}
