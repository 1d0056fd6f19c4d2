/*
 * Holds upgrade details (a version, a message, a download URL and a list of forced versions) and
 * persists them through a GlobalDBHelper store. isForcedVersion decides whether this build must
 * upgrade by checking whether its fixed version string appears in the forced list. save writes the
 * scalar fields when they are non-null, and writes the list as a count plus a string array. load
 * reads them back and keeps current values for missing keys. clear returns the object to its
 * freshly built state.
 */
package cn.branovel.data;

import com.gallenia.libs.db.GlobalDBHelper;

import java.util.ArrayList;
import java.util.List;

public class UpgradeInfo {
	
	public static final String KEY_UPGRADEINFO = "fileinfo";
	public static final String KEY_UPGRADEINFO_ID = "id";
	public static final String KEY_UPGRADEINFO_NAME = "name";
	public static final String KEY_VERSION = "version";
	public static final String KEY_MESSAGE = "msg";
	public static final String KEY_URL = "upgradeurl";
	public static final String KEY_FORCED_VERSION = "ForcedVersion";
	public static final String KEY_FORCED_VERSIONS_VERSION = "Version";
	public static final String KEY_UPGRADE_VERSION = "key_upgrade_version";
	public static final String KEY_UPGRADE_MSG = "key_upgrade_msg";
	public static final String KEY_UPGRADE_URL = "key_upgrade_url";
	public static final String KEY_UPGRADE_FORCEDVERSION = "key_upgrade_forcedversion";
	public static final String KEY_UPGRADE_FORCEDVERSION_COUNT = "key_upgrade_forcedversion_count";
	
	private String mVersion = null;
	private String mUpgradeMsg = null;
	private String mUpgradeUrl = null;
	/**
	 * addForcedVersion accepts duplicates and nulls; isForcedVersion only needs one matching
	 * entry.
	 */
	private List<String> mLstForcedVersions = new ArrayList<String>();
	
	public UpgradeInfo() {
		
	}
	
	public void setVersion(String version) {
		mVersion = version;
	}
	
	public String getVersion() {
		return mVersion;
	}
	
	public void setUpgradeMsg(String msg) {
		mUpgradeMsg = msg;
	}
	
	public String getUpgradeMsg() {
		return mUpgradeMsg;
	}
	
	public void setUpgradeUrl(String url) {
		mUpgradeUrl = url;
	}
	
	public String getUpgradeUrl() {
		return mUpgradeUrl;
	}
	
	public void addForcedVersion(String version) {
		mLstForcedVersions.add(version);
	}
	
	public void clear() {
		mVersion = null;
		mUpgradeMsg = null;
		mUpgradeUrl = null;
		mLstForcedVersions.clear();
	}
	
	/**
	 * The match is exact string equality, so an entry of "19" counts but "019" or " 19" does not.
	 * An empty list gives false.
	 */
	public boolean isForcedVersion() {
		// version code of this build
		String version = String.valueOf(19);
		for (int i = 0; i < mLstForcedVersions.size(); i++) {
			if (version.equals(mLstForcedVersions.get(i))) {
				return true;
			}
		}
		return false;
	}
	
	public void save(GlobalDBHelper dbHelper) {
		if (dbHelper != null) {
			if (mVersion != null) {
				dbHelper.setString(KEY_UPGRADE_VERSION, mVersion);
			}
			
			if (mUpgradeMsg != null) {
				dbHelper.setString(KEY_UPGRADE_MSG, mUpgradeMsg);
			}
			
			if (mUpgradeUrl != null) {
				dbHelper.setString(KEY_UPGRADE_URL, mUpgradeUrl);
			}
			
			// The count is written even when it is zero, but the array is then not written, so an
			// older array stays under its key. load ignores that array because it reads the array
			// only when the count is positive.
			int count = mLstForcedVersions.size();
			dbHelper.setInt(KEY_UPGRADE_FORCEDVERSION_COUNT, count);
			if (count > 0) {
				String[] versions = new String[count];
				for (int i = 0; i < count; i++) {
					versions[i] = mLstForcedVersions.get(i);
				}
				dbHelper.setStringArray(KEY_UPGRADE_FORCEDVERSION, versions);
			}
		}
	}
	
	public void load(GlobalDBHelper dbHelper) {
		if (dbHelper != null) {
			mVersion = dbHelper.getString(KEY_UPGRADE_VERSION, mVersion);
			mUpgradeMsg = dbHelper.getString(KEY_UPGRADE_MSG, mUpgradeMsg);
			mUpgradeUrl = dbHelper.getString(KEY_UPGRADE_URL, mUpgradeUrl);
			
			int count = dbHelper.getInt(KEY_UPGRADE_FORCEDVERSION_COUNT, 0);
			// With a stored count of zero, or no count key, the current list is kept as is.
			// Otherwise the list is replaced by the array entries, whose length always equals the
			// stored count.
			if (count > 0) {
				String[] versions = new String[count];
				dbHelper.getStringArray(KEY_UPGRADE_FORCEDVERSION, versions);
				mLstForcedVersions.clear();
				for (int i = 0; i < versions.length; i++) {
					mLstForcedVersions.add(versions[i]);
				}
			}
		}
	}

}
