/*
 * Base request settings shared by the models: a cache type, delay and repeat counters, and a cache
 * key built from the concrete class name and the cache type.
 */
package com.gallenia.libs.network.model;

public abstract class AbstractModel {
	public static final int CACHE_TYPE_NONE = 0;
	public static final int CACHE_TYPE_FILE = 1;
	public static final int CACHE_TYPE_MEMORY = 2;
	/**
	 * The values are powers of two, so hasCacheType can test one bit of an OR-combined value.
	 */
	public static final int CACHE_TYPE_HTTPCACHE = 4;

	protected int mCacheType = CACHE_TYPE_NONE;
	protected int mDelayedTime = 0;
	protected int mRepeatTimes = 0;

	public AbstractModel() {
	}

	public boolean isMemoryCache() {
		return this.mCacheType == CACHE_TYPE_MEMORY;
	}

	public boolean isFileCache() {
		return this.mCacheType == CACHE_TYPE_FILE;
	}

	public boolean isHttpCache() {
		return this.mCacheType == CACHE_TYPE_HTTPCACHE;
	}

	public void setCacheType(int cacheType) {
		this.mCacheType = cacheType;
	}

	public int getCacheType() {
		return this.mCacheType;
	}

	/**
	 * Tests a bit rather than equality. With mCacheType 5 (FILE|HTTPCACHE),
	 * hasCacheType(CACHE_TYPE_FILE) is true while isFileCache() is false, and
	 * hasCacheType(CACHE_TYPE_NONE) is always false.
	 */
	public boolean hasCacheType(int type) {
		return (this.mCacheType & type) != 0;
	}

	public void setDelayedTime(int delayedTime) {
		this.mDelayedTime = delayedTime;
	}

	public int getDelayedTime() {
		return this.mDelayedTime;
	}

	public void setRepeatTimes(int repeatTimes) {
		this.mRepeatTimes = repeatTimes;
	}

	public int getRepeatTimes() {
		return this.mRepeatTimes;
	}

	/**
	 * Uses the runtime subclass name, so a class X with cache type 2 gives "X:cachetype -> 2".
	 */
	public String getCacheKey() {
		StringBuilder strBuilder = new StringBuilder(getClass().getSimpleName());
		strBuilder.append(":cachetype -> ").append(getCacheType());
		return strBuilder.toString();
	}
}
