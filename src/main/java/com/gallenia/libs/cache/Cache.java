/*
 * Holds one cached byte payload with an integer version and a timestamp, and judges staleness
 * against a newer version or a current time plus the configured lifetime. The version flag built
 * here is the text CacheManager stores beside the data and parses back.
 */
package com.gallenia.libs.cache;

/**
 * 缓存对象
 * */
public class Cache {
	public static class CacheConfig {
		/**
		 * 有效时间
		 * */
		public long availableTime = 0l;
	}

	/**
	 * Created on the first getConfig call, so availableTime stays 0 until a caller sets it.
	 */
	protected CacheConfig mCacheConfig = null;
	protected byte[] mData = null;
	protected long mTimeStamp = 0;
	protected int mVersion = 0;

	public boolean isAvailable() {
		return (null != mData) && (mData.length > 0);
	}

	public void update(byte[] data, int versionOrOffset, long timeStamp) {
		mData = data;
		mVersion = versionOrOffset;
		mTimeStamp = timeStamp;
	}

	/**
	 * Strictly greater only: the same version counts as fresh.
	 */
	public boolean isVersionExpired(int newVersion) {
		return newVersion > mVersion;
	}

	public boolean isTimeExpired(long currentTimeStamp) {
		long availableTime = getConfig().availableTime;
		// Expired once the elapsed span reaches availableTime; e.g. stored at 100 with lifetime
		// 50, a current value of 149 is fresh and 150 is expired, while with the default lifetime
		// 0 any value not below the stamp is expired.
		if (currentTimeStamp - mTimeStamp >= availableTime) {
			return true;
		}
		return false;
	}

	public boolean isExpired(int newVersion, long currentTimeStamp) {
		return isVersionExpired(newVersion) || isTimeExpired(currentTimeStamp);
	}

	public CacheConfig getConfig() {
		if (mCacheConfig == null) {
			mCacheConfig = new CacheConfig();
		}
		return mCacheConfig;
	}

	/**
	 * 设置版本（时间偏移量）
	 * */
	public void setVersion(int version) {
		mVersion = version;
	}

	/**
	 * 获取版本（时间偏移量）
	 * */
	public int getVersion() {
		return mVersion;
	}

	/**
	 * 设置时间戳
	 * 
	 * @param timeStamp
	 */
	public void setTimeStamp(long timeStamp) {
		mTimeStamp = timeStamp;
	}

	/**
	 * 获取缓存时间戳
	 * */
	public long getTimeStamp() {
		return mTimeStamp;
	}

	/**
	 * set Data
	 * */
	public void setData(byte[] cacheData) {
		mData = cacheData;
	}

	/**
	 * Get Data
	 * */
	public byte[] getData() {
		return mData;
	}

	/**
	 * 获取版本标识，包括版本(偏移量)+时间戳
	 * */
	public String getVersionFlag() {
		// Produces "version:timestamp", e.g. version 3 and stamp 100 give "3:100".
		return new StringBuilder(String.valueOf(getVersion())).append(":")
				.append(getTimeStamp()).toString();
	}

	/**
	 * 清空缓存
	 * */
	public void clear() {
		mData = null;
		mTimeStamp = 0l;
		mCacheConfig = null;
		mVersion = 0;
	}

	/**
	 * 从fromCache中复制版本和时间戳
	 * */
	public void copyVersionDataFrom(Cache fromCache) {
		if (null != fromCache) {
			setTimeStamp(fromCache.getTimeStamp());
			setVersion(fromCache.getVersion());
		}
	}

	/**
	 * 复制
	 * 注意：本方法只赋值时间戳和版本，并不赋值缓存数据（data）
	 * */
	public Cache copy() {
		// The copy is always a plain Cache and does not carry the config.
		Cache newCache = new Cache();
		newCache.setTimeStamp(getTimeStamp());
		newCache.setVersion(getVersion());
		return newCache;
	}
}
