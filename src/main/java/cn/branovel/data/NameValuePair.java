/*
 * Carries a name, a value and a text colour, which is Color.BLACK when the two-argument
 * constructor is used; all three are set only in the constructors and are read through getters.
 */
package cn.branovel.data;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class NameValuePair implements Parcelable {
  private String mName = null;
  private String mValue = null;
  private int mColor = Color.BLACK;

  public NameValuePair(String name, String value) {
    mName = name;
    mValue = value;
  }
  
  public NameValuePair(String name, String value, int color) {
	mName = name;
	mValue = value;
	mColor = color;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    
  }

  public String getName() {
    return mName;
  }

  public String getValue() {
    return mValue;
  }

  public int getColor() {
    return mColor;
  }
}
