/*
 * Holds one bank link for a fund account: bank name and code, a logo as a resource id or a decoded
 * Bitmap, account numbers, currency, transferable balance and a set of flag strings. Each flag is
 * stored raw by its setter and read back through a boolean check. That check is true only when the
 * flag equals "1", and any other value, including the default "" or null, gives false. clear
 * releases the Bitmap, the one resource the object holds.
 */
package cn.branovel.data;

import android.graphics.Bitmap;

public class BankInfo {

	private String mBankName = "";
	private String mBankCode = "";
	/**
	 * Stays 0 until setLogo is called. It is separate from mBankLogoBmp, so both can be set at
	 * once.
	 */
	private int mBankLogo = 0;
	/**
	 * Released and nulled by clear, so a Bitmap taken from getLogoBmp must not be drawn after
	 * clear runs.
	 */
	private Bitmap mBankLogoBmp = null;
	private String mFundAccount = "";
	private String mBankAccount = "";	
	private String mCurrency = "";
	private String mCurrencyName = "";
	
	private String mCheckBankPwdInFlag = "";
	private String mCheckBankPwdOutFlag = "";
	private String mCheckFundPwdInFlag = "";
	private String mCheckFundPwdOutFlag = "";
	private String mCheckFundPwdQueryFlag = "";
	private String mCheckBankPwdQueryFlag = "";
	private String mMainAccountFlag = "";	// 是否主要银行卡标识符
	/**
	 * Kept as the text it was set with and never parsed here, so number checks and formatting are
	 * left to the caller.
	 */
	private String mTransableBalance = "";  // 可转账余额
	private String mInnerTransferFlag = ""; // 内部转账标识符

	public BankInfo() {
		
	}
	
	public void setName(String name) {
		mBankName = name;
	}
	
	public String getName() {
		return mBankName;
	}
	
	public void setCode(String code) {
		mBankCode = code;
	}
	
	public String getCode() {
		return mBankCode;
	}
	
	public void setLogo(int resId) {
		mBankLogo = resId;
	}
	
	public int getLogo() {
		return mBankLogo;
	}
	
	public void setLogoBmp(Bitmap bmp)	{
		mBankLogoBmp = bmp;
	}
	
	public Bitmap getLogoBmp() {
		return mBankLogoBmp;
	}
	
	public void setFundAccount(String fundAccount) {
		mFundAccount = fundAccount;
	}
	
	public String getFundAccount() {
		return mFundAccount;
	}
	
	public void setBankAccount(String bankAccount) {
		mBankAccount = bankAccount;
	}
	
	public String getBankAccount() {
		return mBankAccount;
	}
	
	public void setCurrency(String currency) {
		mCurrency = currency;
	}
	
	public String getCurrency() {
		return mCurrency;
	}
	
	public void setCurrencyName(String currencyName) {
		mCurrencyName = currencyName;
	}
	
	public String getCurrencyName() {
		return mCurrencyName;
	}
	
	public void setCheckBankPwdInFlag(String flag)	{
		mCheckBankPwdInFlag = flag;
	}
	
	public void setCheckBankPwdOutFlag(String flag)	{
		mCheckBankPwdOutFlag = flag;
	}
	
	/**
	 * The literal is the receiver of equals, so a null passed to setCheckBankPwdInFlag makes this
	 * return false instead of throwing.
	 */
	public boolean isNeedBankInPwd() {
		if ( "1".equals(mCheckBankPwdInFlag) ) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isNeedBankOutPwd() {
		if ( "1".equals(mCheckBankPwdOutFlag) ) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setCheckFundPwdInFlag(String flag) {
		mCheckFundPwdInFlag = flag;
	}
	
	public void setCheckFundPwdOutFlag(String flag) {
		mCheckFundPwdOutFlag = flag;
	}
	
	public boolean isNeedFundInPwd() {
		if ( "1".equals(mCheckFundPwdInFlag) ) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isNeedFundOutPwd() {
		if ( "1".equals(mCheckFundPwdOutFlag) ) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setCheckFundPwdQueryFlag(String queryFlag) {
		mCheckFundPwdQueryFlag = queryFlag;
	}
	
	public void setCheckBankPwdQueryFlag(String queryFlag) {
		mCheckBankPwdQueryFlag = queryFlag;
	}
	
	/**
	 * Uses the same "1" test as the in and out password checks, applied to the query flag.
	 */
	public boolean isCheckFundPwdQueryFlag() {
		if ( "1".equals(mCheckFundPwdQueryFlag) ) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isCheckBankPwdQueryFlag() {
		if ( "1".equals(mCheckBankPwdQueryFlag) ) {
			return true;
		} else {
			return false;
		}
	}	
	
	public void setMainAccountFlag(String flag) {
		mMainAccountFlag = flag;
	}
	
	public boolean isMainAccount() {
		if ("1".equals(mMainAccountFlag)) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setInnerTransferFlag(String flag) {
		mInnerTransferFlag = flag;
	}
	
	public boolean isCanInnerTransfer() {
		if ( ("1").equals(mInnerTransferFlag) ) {
			//可以转账
			return true;
		} else {
			//不可转账
			return false;
		}
	}
	
	public void setTransableBalance(String transableBalance) {
		mTransableBalance = transableBalance;
	}
	
	public String getTransableBalance() {
		return mTransableBalance;
	}

	/**
	 * Recycles the Bitmap and drops the reference, so a second call does nothing. The text fields
	 * and the resource id are left unchanged.
	 */
	public void clear() {		
		if (mBankLogoBmp != null) {
			mBankLogoBmp.recycle();
			mBankLogoBmp = null;
		}
	}
}
