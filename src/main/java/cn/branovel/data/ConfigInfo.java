/*
 * Holds app-wide configuration: built-in version numbers, server and SMS channel lists filled by
 * the caller, upgrade information and a device identifier. load fills the identifier and reads the
 * UpgradeInfo from a GlobalDBHelper. save writes only the UpgradeInfo back, so these two methods
 * do not persist the lists or the identifier. Static helpers pick the identifier from the IMEI,
 * then the serial number, then the Wi-Fi MAC, and finally a random UUID.
 */
package cn.branovel.data;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.gallenia.libs.db.GlobalDBHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ConfigInfo {
	public final static boolean DEBUG_MODE = false;
	
	public final static short PLATFORM_FLAG = 10;
	
	public final static String PLATFROM = "Android";
	
	public final static int S_MAJORVERSION 	 = 2;
	public final static int S_MINORVERSION 	 = 2;
	public final static int S_BUILDERNUMBER	 = 8;
	
	public final static int S_VERSIONCODE    = 19;
	
	/**
	 * Joins the three parts with dots, giving "2.2.8". The upgrade check uses S_VERSIONCODE, not
	 * this name.
	 */
	public static String GetVersionName() {
		return S_MAJORVERSION + "." + S_MINORVERSION + "." + S_BUILDERNUMBER;
	}
	
	public static int GetVersionCode() {
		return S_VERSIONCODE;
	}
	
	/**
	 * The getters return these lists live, so a caller that adds to or clears them changes this
	 * object. The add methods skip null.
	 */
	private List<ServerInfo> mLstServers = new ArrayList<ServerInfo>();
	private List<SmsChannelInfo> mLstChannels = new ArrayList<SmsChannelInfo>();
	
	private UpgradeInfo mUpgradeInfo = null;
	
	private final String KEY_MAJORVERSION = "key_majorversion";
	private final String KEY_MINORVERSION = "key_minorversion";
	private final String KEY_BUILDNUMBER = "key_buildnumber";
	private final String KEY_VERSIONCODE = "key_versioncode";
	
	// IMEI 唯一识别码 可能会返回网卡的mac地址
	private String mIMEINumber = "";
	
	public ConfigInfo() {
	}
	
	public void addServer(ServerInfo server) {
		if (server != null) {
			mLstServers.add(server);
		}
	}
	
	public List<ServerInfo> getServerList() {
		return mLstServers;
	}
	
	public void clearServerList() {
		mLstServers.clear();
	}
	
	public void addSmsChannel(SmsChannelInfo smsChannel) {
		if (smsChannel != null) {
			mLstChannels.add(smsChannel);
		}
	}
	
	public List<SmsChannelInfo> getSmsChannelList() {
		return mLstChannels;
	}
	
	public void clearSmsChannelList() {
		mLstChannels.clear();
	}
	
	public UpgradeInfo getUpgradeInfo() {
		return mUpgradeInfo;
	}
	
	public void setUpgradeInfo(UpgradeInfo info) {
		mUpgradeInfo = info;
	}
	
	/**
	 * Parses the server version as an int and needs it to be strictly greater than S_VERSIONCODE.
	 * "20" gives true and "19" gives false. A non-integer such as "2.3" falls to 0 and gives
	 * false, and so does a missing UpgradeInfo or a null version.
	 */
	public boolean hasNewVersion() {
		boolean bHasNewVersion = false;
		if (mUpgradeInfo != null) {
			String strServerVersion = mUpgradeInfo.getVersion();
			if (strServerVersion != null) {
				int iServerVersion = 0;
				try {
					iServerVersion = Integer.parseInt(strServerVersion);
				} catch (Exception e) {
					iServerVersion = 0;
				}
				
				if (iServerVersion > S_VERSIONCODE) {
					bHasNewVersion = true;
				}
			}
		}
		return bHasNewVersion;
	}
	

	/**
	 * 获取唯一地址，有顺序的区分
	 * @param  context
	 * @return  1 优先取 imei号码
	 *          2 取不到，取序列号
	 *          3 取不到，取网卡MAC地址
	 *          4 还是取不到， 取本地随机生成的uuid
	 */
	public static String getUniqueAddress(Context context) {
		// A source is accepted only when it is non-null, non-empty and not one repeated character,
		// which rejects all-zero values. Each getter runs again for every test and for the return.
		// The UUID fallback is new on every call.
		return (getIMeiNum(context) != null && getIMeiNum(context).length() > 0 && !isTheSameNumber(getIMeiNum(context))) ? getIMeiNum(context)
				: ((getSerialNum(context) != null && getSerialNum(context).length() > 0 && !isTheSameNumber(getSerialNum(context))) ? getSerialNum(context)
				:((getMacAddress(context) != null && getMacAddress(context).length() > 0 && !isTheSameNumber(getMacAddress(context))) ? getMacAddress(context) : getDynamicUserId()));
	}
	
	/**
	 * 获取手机IMEI号码
	 * @param context  上下文
	 * @return
	 */
	private static String getIMeiNum(Context context) {
		String number = "";
		if (context != null) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				number = tm.getDeviceId();
			}
		}
		return number;
	}
	
	
	/**
	 * 获取手机SerialNumberNumber
	 * @param context  上下文
	 * @return
	 */
	private static String getSerialNum(Context context) {
		// Reads ro.serialno through reflection with "" as the default. An unset property or any
		// reflection failure leaves "", which makes the caller move on to the MAC.
		String strSerialno = "";
		if (context != null && (strSerialno == null || strSerialno.equals(""))) {
			try {
				final Class< ? > c = Class.forName("android.os.SystemProperties");
				final Method get = c.getMethod("get", String.class, String.class);
				strSerialno = (String) get.invoke(c, "ro.serialno", "");
			} catch (Exception e) {
			}
		}
		return strSerialno;
	}
	
	/**
	 * 获取手mac地址
	 * @param context  上下文
	 * @return
	 */
	private static String getMacAddress(Context context) {
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
		if (null != info) {
			String macAddress = info.getMacAddress();
			if(macAddress == null) macAddress = "";
			return macAddress.replace(":", "");
		}
		return "";
	}
	
	/**
	 * 获取用户ID，唯一
	 * @return
	 */
	private static String getDynamicUserId() {
		StringBuffer strUserId = new StringBuffer();
		strUserId.append("BN");
		// Produces "BN" plus the 36-character UUID text plus "EN", 40 characters in all.
		strUserId.append(UUID.randomUUID());
		strUserId.append("EN");
		return strUserId.toString();
	}
	
	/**
	 * @param  str string参数
	 * @return  boolean  如果mac地址是全0000:00:00:00:00:00， 或者emu是全0 000000000000000
	 */
	public static boolean isTheSameNumber(String str) {
		// Turns false at the first pair of neighbouring characters that differ, so "000000" gives
		// true and "000100" gives false. An empty or one-character string gives true. A null
		// argument throws, so callers check for null first.
		boolean result = true;
		char temp1,temp2 = 0;
		int nlen = str.length();
		for(int i=0; i< nlen-1;i++){
			temp1 = str.charAt(i);
			temp2 = str.charAt(i+1);
			if(temp1 != temp2){
				result = false;
				break;
			}
		}
		return result;
	}
	
	
	public String getIMEINumber() {
		return mIMEINumber;
	}
	
	
	/**
	 * Returns null and changes nothing when db is null. Otherwise it recomputes the identifier on
	 * every call and reuses any existing UpgradeInfo before loading it.
	 */
	public ConfigInfo load(GlobalDBHelper db, Context context) {
		if (db == null) return null;
		
		mIMEINumber = getUniqueAddress(context);
		
		if (mUpgradeInfo == null) {
			mUpgradeInfo = new UpgradeInfo();
		}
		mUpgradeInfo.load(db);
		
		return this;
	}
	
	public void save(GlobalDBHelper db) {
		if (db == null) return ;
		
		if (mUpgradeInfo != null) {
			mUpgradeInfo.save(db);
		}
	}
}
