/*
 * Holds one trading account's details as plain strings and two booleans, each with its own setter
 * and getter. Every string starts as "", so the string checks below work on a fresh object unless
 * a setter is given null. Stockholder rights build up in one string through setStockHolderRight
 * and appendStockHolderRight, and hasPledgeRight searches that string.
 */
package cn.branovel.data;

public class AccountInfo {

	public static final String RIGHT_PLEDGE = "110"; // 股票质押权限	

	private String mClientId = "";
	private String mClientName = "";
	private String mMarketCode = "";
	private String mMarketName = "";
	private String mSecAccount = "";	
	private String mFundAccount = "";
	private String mBranchNo = "";
	
	private boolean mIsMainAccount = false;
	private boolean mIsCreditAccount = false;
	
	private String mSecAccountType = "";
	
	private String mLoginAccount = "";
	
	/**
	 * Right codes are joined with no separator. setStockHolderRight replaces the whole string and
	 * appendStockHolderRight adds to the end, so call set first when rebuilding it.
	 */
	private String mStockHolderRight = "";
	
	private String mUsable = "";
	
	public void setClientId(String id)	{
		mClientId = id;
	}
	
	public String getClientId() {
		return mClientId;
	}
	
	public void setClientName(String name)	{
		mClientName = name;
	}
	
	public String getClientName() {
		return mClientName;
	}
	
	public void setMarketCode(String code)	{
		mMarketCode = code;
	}
	
	public String getMarketCode() {
		return mMarketCode;
	}
	
	public void setMarketName(String name)	{
		mMarketName = name;
	}
	
	public String getMarketName() {
		return mMarketName;
	}
	
	public void setSecAccount(String account) {
		mSecAccount = account;
	}
	
	public String getSecAccount() {
		return mSecAccount;
	}
	
	public void setFundAccount(String account) {
		mFundAccount = account;
	}
	
	public String getFundAccount() {
		return mFundAccount;
	}	
	
	public void setBranchNo(String branchNo) {
		mBranchNo = branchNo;
	}
	
	public String getBranchNo() {
		return mBranchNo;
	}
	
	public void setMainAccount(boolean bMainAccount) {
		mIsMainAccount = bMainAccount;
	}
	
	public boolean isMainAccount() {
		return mIsMainAccount;
	}
	
	public void setCreditAccount(boolean isCreditAccount)	{
		mIsCreditAccount = isCreditAccount;
	}
	
	public boolean isCreditAccount() {
		return mIsCreditAccount;
	}
	
	public void setSecAccountType(String secAccountType) {
		mSecAccountType = secAccountType;
	}
	
	public String getSecAccountType() {
		return mSecAccountType;
	}
	
	public void setLoginAccount(String loginAccount) {
		mLoginAccount = loginAccount;
	}
	
	public String getLoginAccount() {
		return mLoginAccount;
	}
	
	public void setUsable(String usable) {
		mUsable = usable;
	}
	
	public String getUsable() {
		return mUsable;
	}
	
	public void setStockHolderRight(String right) {
		mStockHolderRight = right;
	}
	
	public void appendStockHolderRight(String right) {
		mStockHolderRight += right;
	}
	
	/**
	 * This is a substring match, so the code counts wherever it appears in the joined string:
	 * rights "10" then "110" give "10110", which returns true. It throws if the field was set to
	 * null.
	 */
	public boolean hasPledgeRight() {
		if (mStockHolderRight.contains(RIGHT_PLEDGE) ) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True only for market code "1" or "0". An empty or null code gives false because the literal
	 * is the receiver of equals.
	 */
	public boolean isSHAOrSZA() {
		if ("1".equals(mMarketCode) || "0".equals(mMarketCode)) {
			return true;
		} else {
			return false;
		}
	}
	
}
