/*
 * Holds the logged-in user's session and client profile for trading. This covers login credentials
 * and state, fund accounts, signed banks, phone, the risk, credit and anti-money levels with their
 * pass levels, and borrowing limits. Almost all string fields default to "", and hasDoCreditTest
 * and hasDoRiskTest treat "" as not done. Only the login account, phone, checked and save-account
 * flags, and the last verification code time and phone go through save and load with a
 * GlobalDBHelper. clear ends a session by dropping the login flag, accounts and banks, while reset
 * wipes credentials and flags but keeps the account and bank lists.
 */
package cn.branovel.data;

import cn.branovel.http.trade.data.TradeInterface;

import com.gallenia.libs.db.GlobalDBHelper;

import java.util.ArrayList;
import java.util.List;

public class UserInfo implements TradeInterface {

	/**
	 * 融入协议
	 */
	public static final String AGREEMENT_101 = "101";

	/**
	 * 融出协议
	 */
	public static final String AGREEMENT_102 = "102";

	/**
	 * 非机构类标的"转让受托权利（票据融入）"
	 */
	public static final String AGREEMENT_103 = "103";

	/**
	 * 机构类标的的"转让受托权利（票据融入）"协议
	 */
	public static final String AGREEMENT_104 = "104";
	/**
	 * save stores this as free text under KEY_LAST_AUTHCODE_TIME and load reads it back; nothing
	 * here parses or checks its format.
	 */
	private String mLastAuthCodeTime = "";//上次发送验证码的时间
	private String mLastPhoneNo = "";     //使用此手机发送验证码
	/**
	 * These per-instance storage key names are used only by save and load; renaming one loses the
	 * value saved under the old key.
	 */
	private final String KEY_PHONENUMBER = "key_number";
	private final String KEY_ISCHECKED = "key_ischecked";
	private final String KEY_CHECKTYPE = "key_checktype";
	private final String KEY_IS_SAVE_ACCOUNT = "key_is_save_account";
	private final String KEY_LAST_AUTHCODE_TIME = "key_last_authcode_time";
	private final String KEY_LAST_PHONE_NO = "key_last_phone_no";

	public void setLastAuthCodeTime(String lastAuthCodeTime) {
		this.mLastAuthCodeTime = lastAuthCodeTime;
	}

	public String getLastAuthCodeTime() {
		return mLastAuthCodeTime;
	}
	public void setLastPhoneNo(String lastPhoneNo) {
		this.mLastPhoneNo = lastPhoneNo;
	}
	public String getLastPhoneNo() {
		return mLastPhoneNo;
	}

	/**
	 * 登录状态
	 */
	private boolean mIsLogined = false;

	/**
	 * 是否已经status确认
	 */
	private boolean mIsChecked = false;

	/**
	 * 客户信息
	 */
	private String mIdNo = "";
	/**
	 * load reads this from "trade_pwd", but save always writes "" there, so a password survives a
	 * save and load only if something else stores it under that key.
	 */
	private String mPassword = "";
	private String mClientId = "";
	private String mClientName = "";
	/**
	 * Defaults to "4"; neither clear nor reset changes it, so it carries over across logins.
	 */
	private String mAccountType = "4";
	private String mLoginAccount = "";
	private String mMainFundAccount = "";
	private String mLoginString = "";
	private String mBranchNo = "";
	


	/**
	 * 资金账号
	 */
	private List<AccountInfo> mLstAccounts = new ArrayList<AccountInfo>();

	/**
	 * 签约银行
	 */
	private List<BankInfo> mLstBanks = new ArrayList<BankInfo>();

	/**
	 * 其他信息
	 */
	private boolean mIsSaveAccount = true;

	/**
	 * hasPhoneNumber calls length() on this field, so it must not be set to null.
	 */
	private String mPhoneNumber = "";

	private String mRiskLevel = "";

	private String mRiskLevelName = "";

	private String mRiskPassLevel = "";

	private String mRiskPassLevelName = "";

	private String mCreditLimit = "";

	private String mCreditLevel = "";

	private String mCreditLevelName = "";

	private String mCreditPassLevel = "";

	private String mCreditPassLevelName = "";

	private String mCreditScore = "";

	private String mPledgeContractFlag = "";

	private String mAntiMoneyLevel = "";

	private String mAntiMoneyLevelName = "";

	private String mAntiMoneyPassLevel = "";

	private String mAntiMoneyPassLevelName = "";

	private String mClientProp = "";

	private String mClientBorrowMax = "";

	private String mPermitBorrowMin = "";

	private String mSecBorrowMax = "";

	public UserInfo() {

	}

	public void setIdNo(String idno) {
		mIdNo = idno;
	}

	public String getIdNo() {
		return mIdNo;
	}

	public void setPassword(String pwd) {
		mPassword = pwd;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setLogined(boolean isLogined) {
		mIsLogined = isLogined;
	}

	public boolean isLogined() {
		return mIsLogined;
	}

	public String getClientId() {
		return mClientId;
	}

	public void setClientId(String clientId) {
		mClientId = clientId;
	}

	public String getClientName() {
		return mClientName;
	}

	public void setClientName(String clientName) {
		mClientName = clientName;
	}

	public String getAccountType() {
		return mAccountType;
	}

	public void setAccountType(String accountType) {
		mAccountType = accountType;
	}

	public String getLoginAccount() {
		return mLoginAccount;
	}

	public void setLoginAccount(String loginAccount) {
		mLoginAccount = loginAccount;
	}

	public String getMainFundAccount() {
		return mMainFundAccount;
	}

	public void setMainFundAccount(String fundAccount) {
		mMainFundAccount = fundAccount;
	}

	public String getBranchNo() {
		return mBranchNo;
	}

	public void setBranchNo(String branchNo) {
		mBranchNo = branchNo;
	}

	public String getLoginString() {
		return mLoginString;
	}

	public void setLoginString(String loginString) {
		mLoginString = loginString;
	}

	public void clearAccounts() {
		mLstAccounts.clear();
	}

	/**
	 * Null entries are dropped here, which lets getAccount call getSecAccount on every element
	 * without a null check.
	 */
	public void addAccount(AccountInfo accountInfo) {
		if (accountInfo != null) {
			mLstAccounts.add(accountInfo);
		}
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller alter this object's
	 * accounts.
	 */
	public List<AccountInfo> getAccounts() {
		return mLstAccounts;
	}

	/**
	 * Scans in insertion order and returns the first account whose security account equals the
	 * argument. A null argument or no match gives null.
	 */
	public AccountInfo getAccount(String secAccount) {
		if (secAccount != null) {
			for (int i = 0; i < mLstAccounts.size(); i++) {
				AccountInfo accountInfo = mLstAccounts.get(i);
				if (secAccount.equals(accountInfo.getSecAccount())) {
					return accountInfo;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	// 根据交易所得到该交易所的上的账户
	public List<AccountInfo> getAccountsByMarket(String marketCode) {
		// marketCode must be non-null because equals is called on it. The result is a new list,
		// empty when nothing matches, and the stored list is not changed.
		List<AccountInfo> lstAccounts = new ArrayList<AccountInfo>();
		for (int i = 0; i < mLstAccounts.size(); i++) {
			AccountInfo account = mLstAccounts.get(i);
			if (marketCode.equals(account.getMarketCode())) {
				lstAccounts.add(account);
			}
		}
		return lstAccounts;
	}

	//只获取A股
	public List<AccountInfo> getAStockAccounts() {
		List<AccountInfo> lstAccounts = new ArrayList<AccountInfo>();
		for (int i = 0; i < mLstAccounts.size(); i++) {
			AccountInfo account = mLstAccounts.get(i);
			// Keeps only market codes "0" and "1". Comparing from the literal side means an
			// account with a null market code is skipped rather than causing a crash.
			if ("0".equals(account.getMarketCode()) || "1".equals(account.getMarketCode())) {
				lstAccounts.add(account);
			}
		}
		return lstAccounts;
	}

	public void clearBanks() {
		mLstBanks.clear();
	}

	public void addBank(BankInfo bankInfo) {
		if (bankInfo != null) {
			mLstBanks.add(bankInfo);
		}
	}

	public List<BankInfo> getBanks() {
		return mLstBanks;
	}

	public void setPhoneNumber(String phoneNumber) {
		mPhoneNumber = phoneNumber;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	/**
	 * True for any 11-character value, digits or not; the default "" gives false.
	 */
	public boolean hasPhoneNumber() {
		return (mPhoneNumber.length() == 11);
	}

	public void setRiskLevel(String level) {
		mRiskLevel = level;
	}

	public String getRiskLevel() {
		return mRiskLevel;
	}

	public void setRiskLevelName(String name) {
		mRiskLevelName = name;
	}

	public String getRiskLevelName() {
		return mRiskLevelName;
	}

	public void setRiskPassLevel(String level) {
		mRiskPassLevel = level;
	}

	public String getRiskPassLevel() {
		return mRiskPassLevel;
	}

	public void setRiskPassLevelName(String name) {
		mRiskPassLevelName = name;
	}

	public String getRiskPassLevelName() {
		return mRiskPassLevelName;
	}

	public void setCreditLevel(String level) {
		mCreditLevel = level;
	}

	public String getCreditLevel() {
		return mCreditLevel;
	}

	public void setCreditLevelName(String name) {
		mCreditLevelName = name;
	}

	public String getCreditLevelName() {
		return mCreditLevelName;
	}

	public void setCreditPassLevel(String level) {
		mCreditPassLevel = level;
	}

	public String getCreditPassLevel() {
		return mCreditPassLevel;
	}

	public void setCreditPassLevelName(String name) {
		mCreditPassLevelName = name;
	}

	public String getCreditPassLevelName() {
		return mCreditPassLevelName;
	}

	public void setAntiMoneyLevel(String level) {
		mAntiMoneyLevel = level;
	}

	public String getAntiMoneyLevel() {
		return mAntiMoneyLevel;
	}

	public void setAntiMoneyLevelName(String name) {
		mAntiMoneyLevelName = name;
	}

	public String getAntiMoneyLevelName() {
		return mAntiMoneyLevelName;
	}

	public void setAntiMoneyPassLevel(String level) {
		mAntiMoneyPassLevel = level;
	}

	public String getAntiMoneyPassLevel() {
		return mAntiMoneyPassLevel;
	}

	public void setAntiMoneyPassLevelName(String name) {
		mAntiMoneyPassLevelName = name;
	}

	public String getAntiMoneyPassLevelName() {
		return mAntiMoneyPassLevelName;
	}

	public void setCreditScore(String score) {
		mCreditScore = score;
	}

	public String getCreditScore() {
		return mCreditScore;
	}

	public void setCreditLimit(String limit) {
		mCreditLimit = limit;
	}

	public String getCreditLimit() {
		return mCreditLimit;
	}

	public void setPledgeContractFlag(String flag) {
		mPledgeContractFlag = flag;
	}

	/**
	 * Only the exact flag "1" counts as signed; the default "" gives false.
	 */
	public boolean hasSignPledgeEleContract() {
		return "1".equals(mPledgeContractFlag);
	}

	/**
	 * Only "" means not done, so a level set to null would count as done.
	 */
	public boolean hasDoCreditTest() {
		return !"".equals(mCreditLevel);
	}

	public boolean hasDoRiskTest() {

		return !"".equals(mRiskLevel);
	}

	/**
	 * Values that fail to parse, such as "" or null, count as 0. The level must be strictly above
	 * the pass level: "4" against "3" gives true, "3" against "3" gives false, and both unset
	 * gives 0 > 0, which is false.
	 */
	public boolean isAntiMoneyHighEnough() {

		int antiMoneyLevel = 0;
		try {
			antiMoneyLevel = Integer.parseInt(mAntiMoneyLevel);
		} catch (Exception e) {
		}

		int antiMoneyPassLevel = 0;
		try {
			antiMoneyPassLevel = Integer.parseInt(mAntiMoneyPassLevel);
		} catch (Exception e) {
		}

		return (antiMoneyLevel > antiMoneyPassLevel);
	}

	/**
	 * Unparsable values count as 0, but unlike isAntiMoneyHighEnough this check passes on
	 * equality. "3" against "3" gives true, "2" against "3" gives false, and both unset gives 0 >=
	 * 0, which is true.
	 */
	public boolean isRiskHighEnough() {

		int riskLevel = 0;
		try {
			riskLevel = Integer.parseInt(mRiskLevel);
		} catch (Exception e) {
		}

		int riskPassLevel = 0;
		try {
			riskPassLevel = Integer.parseInt(mRiskPassLevel);
		} catch (Exception e) {
		}

		return (riskLevel >= riskPassLevel);
	}

	/**
	 * Writes the login account, then an empty string under "trade_pwd" in place of the password,
	 * then the phone, flags and verification code fields. A null helper makes it do nothing.
	 */
	public void save(GlobalDBHelper dbHelper) {

		if (dbHelper != null) {
			dbHelper.setString("login_account", mLoginAccount);
			dbHelper.setString("trade_pwd", "");

			dbHelper.setString(KEY_PHONENUMBER, mPhoneNumber);
			dbHelper.setBoolean(KEY_ISCHECKED, mIsChecked);
			dbHelper.setBoolean(KEY_IS_SAVE_ACCOUNT, mIsSaveAccount);
			dbHelper.setString(KEY_LAST_AUTHCODE_TIME,mLastAuthCodeTime);
			dbHelper.setString(KEY_LAST_PHONE_NO,mLastPhoneNo);
		}

	}

	public void setChecked(boolean isChecked) {
		mIsChecked = isChecked;
	}

	public boolean isChecked() {
		return mIsChecked;
	}

	public void setClientProp(String clientProp) {
		mClientProp = clientProp;
	}

	public String getClientProp() {
		return mClientProp;
	}

	/**
	 * True only when the client property is exactly "1".
	 */
	public boolean isMajorClient() {
		return "1".equals(mClientProp);
	}

	public void setClientBorrowMax(String max) {
		mClientBorrowMax = max;
	}

	public String getClientBorrowMax() {
		return mClientBorrowMax;

	}

	public void setPermitBorrowMin(String min) {
		mPermitBorrowMin = min;
	}

	public String getPermitBorrowMin() {
		return mPermitBorrowMin;

	}

	public void setSecBorrowMax(String max) {
		mSecBorrowMax = max;
	}

	public String getSecBorrowMax() {
		return this.mSecBorrowMax;
	}

	public boolean isSaveAccount() {
		return mIsSaveAccount;
	}

	public void setSaveAccount(boolean isSaveAccount) {
		mIsSaveAccount = isSaveAccount;
	}

	/**
	 * Uses each current field as the default for a missing key and returns this so the call can be
	 * chained. A null helper returns null and changes nothing.
	 */
	public UserInfo load(GlobalDBHelper dbHelper) {
		if (dbHelper == null) {
			return null;
		}
		mLoginAccount = dbHelper.getString("login_account", mLoginAccount);
		mPassword = dbHelper.getString("trade_pwd", mPassword);

		mPhoneNumber = dbHelper.getString(KEY_PHONENUMBER, mPhoneNumber);
		mIsChecked = dbHelper.getBoolean(KEY_ISCHECKED, mIsChecked);
		mIsSaveAccount = dbHelper.getBoolean(KEY_IS_SAVE_ACCOUNT, mIsSaveAccount);
		mLastAuthCodeTime = dbHelper.getString(KEY_LAST_AUTHCODE_TIME,mLastAuthCodeTime);
		mLastPhoneNo = dbHelper.getString(KEY_LAST_PHONE_NO,mLastPhoneNo);
		return this;
	}

	/**
	 * Ends a session by dropping the login flag and the account and bank lists, but keeps
	 * credentials, phone and profile levels.
	 */
	public void clear() {

		mIsLogined = false;
		clearAccounts();
		clearBanks();
	}

	/**
	 * Restores credentials, phone and flags to their field defaults, with save-account back to
	 * true. Accounts, banks, profile levels and verification code fields are left as they are.
	 */
	public void reset() {
		mLoginAccount = "";
		mPassword = "";
		mIsLogined = false;
		mIsChecked = false;
		mPhoneNumber = "";
		mIsSaveAccount = true;
	}

}
