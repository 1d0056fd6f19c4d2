/*
 * Holds one stock's quote data as display strings that default to "--", plus a numeric id and a
 * pledge amount, and carries them through Android Parcels. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them, so any field added to one must go in at the same
 * place in the other. getGoodsCodeByGoodsId turns the numeric id into a six-character code, and
 * the Val getters parse the text fields into floats.
 */
package cn.branovel.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Goods implements Parcelable {
  private int mGoodsId = 0;
  private String mGoodsName = "--"; // 股票名称
  private String mPrice = "--"; // 价格
  private String mAmount = "--";
  private String mZDF = "--"; // 涨跌幅
  private String mZD = "--"; // 涨跌
  private String mMarketCode = "0"; // 交易所标志
  private String mSecAccount = ""; // 股东账号
  private String mLastPrice = "";
  private String mRatio = "--";
  private int mPledgeAmt = 0;

  public Goods() {}

  public Goods(int goodsId, String goodsName) {
    setGoodsId(goodsId);
    setGoodsName(goodsName);
  }

  /**
   * The reads must match writeToParcel one for one in type and order; one field out of place
   * shifts every value after it.
   */
  public Goods(Parcel in) {
    mGoodsId = in.readInt();
    mGoodsName = in.readString();
    mPrice = in.readString();
    mAmount = in.readString();
    mZDF = in.readString();
    mZD = in.readString();
    mMarketCode = in.readString();
    mSecAccount = in.readString();
    mLastPrice = in.readString();
    mRatio = in.readString();
    mPledgeAmt = in.readInt();
  }

  public void setSecAccount(String secAccount) {
    this.mSecAccount = secAccount;
  }

  public void setRatio(String ratio) {
    this.mRatio = ratio;
  }

  public String getRatio() {
    return mRatio;
  }

  /**
   * Only the exact "--" placeholder maps to 0; any other text that is not a number, including "",
   * makes Float.parseFloat throw NumberFormatException.
   */
  public float getRatioVal() {
    return (mRatio.equals("--")) ? 0 : Float.parseFloat(mRatio);

  }

  public void setLastPrice(String lastPrice) {
    this.mLastPrice = lastPrice;
  }

  public String getLastPrice() {
    return mLastPrice;
  }

  public String getSecAccount() {
    return mSecAccount;
  }

  public void setMarketCode(String marketCode) {
    this.mMarketCode = marketCode;
  }

  public String getMarketCode() {
    return mMarketCode;
  }

  public void setGoodsId(int goodsId) {
    this.mGoodsId = goodsId;
  }

  public int getGoodsId() {
    return mGoodsId;
  }

  public void setPledgeAmt(int pledgeAmt) {
    this.mPledgeAmt = pledgeAmt;
  }

  public int getPledgeAmt() {
    return this.mPledgeAmt;
  }

  public String getGoodsCode() {
    return getGoodsCodeByGoodsId(mGoodsId);
  }

  /**
   * Left-pads with zeros to six characters, then keeps the last six: 1 gives "000001", 600000
   * stays "600000", and 1234567 loses its first digit to become "234567".
   */
  public static String getGoodsCodeByGoodsId(int goodsId) {
    String result = "" + goodsId;
    int loop = 6 - result.length();
    for (int i = 0; i < loop; i++) {
      result = "0" + result;
    }

    return result.substring(result.length() - 6);
  }

  public void setGoodsName(String goodName) {
    this.mGoodsName = goodName;
  }

  public String getGoodsName() {
    return mGoodsName;
  }

  public void setPrice(String price) {
    this.mPrice = price;
  }

  public String getPrice() {
    return mPrice;
  }

  public void setAmount(String amount) {
    this.mAmount = amount;
  }

  public String getAmount() {
    return mAmount;
  }

  public void setZDF(String zdf) {
    this.mZDF = zdf;
  }

  public String getZDF() {
    return mZDF;
  }

  /**
   * Same rule as getRatioVal: "--" gives 0, and other text that is not a number throws.
   */
  public float getZDFVal() {
    return (mZDF.equals("--")) ? 0 : Float.parseFloat(mZDF);
  }

  public void setZD(String zd) {
    this.mZD = zd;
  }

  /**
   * Same parsing rule as getZDFVal, applied to mZD.
   */
  public float getZDVal() {
    return (mZD.equals("--")) ? 0 : Float.parseFloat(mZD);
  }

  public String getZD() {
    return mZD;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(mGoodsId);
    out.writeString(mGoodsName);
    out.writeString(mPrice);
    out.writeString(mAmount);
    out.writeString(mZDF);
    out.writeString(mZD);
    out.writeString(mMarketCode);
    out.writeString(mSecAccount);
    out.writeString(mLastPrice);
    out.writeString(mRatio);
    out.writeInt(mPledgeAmt);
  }
}
