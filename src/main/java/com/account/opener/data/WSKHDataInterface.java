/*
 * A marker interface that joins Parcelable and Serializable and holds one shared user-data key.
 */
package com.account.opener.data;

import android.os.Parcelable;

import java.io.Serializable;

public interface WSKHDataInterface extends Parcelable, Serializable {
    public final static String DATA_USER_KEY = "_user_key";
}
