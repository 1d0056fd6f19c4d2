/*
 * Keeps a process-wide set of byte caches in the app's cache directory, each key stored as two
 * files: key.0 with the "version:timestamp" flag and key.1 with the data. Three in-memory
 * structures mirror them: the ordered key list, a map of fully loaded Cache objects, and a map of
 * version-only copies used for expiry checks without reading data. saveCache and clearCache update
 * files and maps at once, but the key list reaches cachelist.list only when submitSave or
 * submitClear rewrites it. On construction the list file is read back and only each key's version
 * file is parsed.
 */
package com.gallenia.libs.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 缓存管理器
 * */
public class CacheManager {
	/**
	 * 实例
	 * */
	private static CacheManager mInstance = null;

	/**
	 * 应用上下文
	 * */
	private Context mContext = null;

	private String mFileCacheDir = null;
	private String mCacheListFile = "cachelist.list";

	private String mCacheListPath = null;

	/**
	 * Kept in order of first save; the contains check in saveCache keeps keys from repeating.
	 */
	private List<String> mListCacheNames = new ArrayList<String>();
	private Map<String, Cache> mMapCaches = new HashMap<String, Cache>();
	/**
	 * Holds version and timestamp only, with no data, for every key found at startup, saved or
	 * loaded.
	 */
	private Map<String, Cache> mMapTempCaches = new HashMap<String, Cache>();

	/**
	 * Only the first call's context is kept; contexts passed later are ignored.
	 */
	public static CacheManager getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new CacheManager(context);
		}
		return mInstance;
	}

	private final String SUFFIX_KEY = ".0";
	private final String SUFFIX_CACHE = ".1";

	private CacheManager(Context context) {
		mContext = context;
		initCacheManager();
	}

	/**
	 * 初始化缓存目录下名字列表
	 * */
	private void initCacheManager() {
		mFileCacheDir = mContext.getCacheDir().getAbsolutePath();
		mCacheListPath = new StringBuilder(mFileCacheDir)
				.append(File.separator).append(mCacheListFile).toString();
		byte[] data = readFileData(mCacheListPath);
		if (data != null && data.length > 0) {
			// Decoded with the platform default charset, matching how updateCacheListFile encodes
			// it.
			String content = new String(data);
			String[] lstNames = content.split("\n");
			mListCacheNames.clear();
			for (int i = 0; i < lstNames.length; i++) {
				String key = lstNames[i];
				// Blank lines, such as the one after the final newline, are skipped, and so is a key
				// cleared without a later submitClear, whose .0 file is gone.
				if (key.length() > 0 && new File(mFileCacheDir, key + SUFFIX_KEY).exists()) {
					mListCacheNames.add(key);
					String cachePath = new StringBuilder(mFileCacheDir)
							.append(File.separator).append(lstNames[i])
							.toString();
					Cache tmpCache = new Cache();
					readVersionData(tmpCache, new StringBuilder(cachePath)
							.append(SUFFIX_KEY).toString());
					// Only the version file is read here; the data file waits until loadCache.
					mMapTempCaches.put(key, tmpCache);
				}
			}
		}
	}

	/**
	 * 保存缓存
	 * */
	public void saveCache(String key, Cache cache) {
		// Keys are normalized first, so "a/b-c" and "abc" share one pair of files.
		key = formatKey(key);
		if (!mListCacheNames.contains(key)) {
			mListCacheNames.add(key);
		}

		// 写入版本和时间戳
		String mKeyPath = new StringBuilder(mFileCacheDir).append(File.separator)
				.append(key).append(SUFFIX_KEY).toString();
		// The flag goes to key.0 and the payload to key.1; the list file is not touched until a
		// submit call.
		writeFileData(mKeyPath, cache.getVersionFlag().getBytes());

		byte[] data = cache.getData();
		// 写入缓存数据
		String mCachePath = new StringBuilder(mFileCacheDir)
				.append(File.separator).append(key).append(SUFFIX_CACHE)
				.toString();
		writeFileData(mCachePath, data);
		// The temp map gets a separate version-only copy, while the caller's object itself is kept
		// in mMapCaches, so later changes to it show through loadCache.
		mMapTempCaches.put(key, cache.copy());
		mMapCaches.put(key, cache);
	}

	/**
	 * 更新缓存池列表文件
	 * 
	 */
	private void updateCacheListFile() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mListCacheNames.size(); i++) {
			// One key per line with a trailing newline, which initCacheManager splits back apart.
			sb.append(new StringBuilder(String.valueOf(mListCacheNames.get(i))).append("\n")
					.toString());
		}
		writeFileData(mCacheListPath, sb.toString().getBytes());
	}

	/**
	 * 获取系统时间戳
	 * */
	public long getTimeStamp() {
		// Returns the local time's year-through-second digits as one number; values sort in time
		// order, but the difference of two is not a count of seconds.
		SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = Calendar.getInstance().getTime();
		String timeStamp = ft.format(curDate);
		return Long.parseLong(timeStamp);
	}

	public List<String> getCacheKeys() {
		return mListCacheNames;
	}

	private void readVersionData(Cache cache, String uri) {
		if (null != cache) {
			byte[] data = readFileData(uri);
			String cont = new String(data);
			// Parses the flag written by getVersionFlag: the part before the colon is the version,
			// the part after it the timestamp.
			String[] strs = cont.split(":");
			String strVersion = strs[0];
			String strTimeStamp = strs[1];
			cache.setVersion(Integer.parseInt(strVersion));
			cache.setTimeStamp(Long.parseLong(strTimeStamp));
		}
	}

	/**
	 * 清除指定缓存
	 * 
	 * */
	public void clearCache(String key) {
		key = formatKey(key);
		if (mMapCaches.containsKey(key)) {
			Cache cache = mMapCaches.get(key);
			if (null != cache) {
				// The held object is emptied too, so any caller still holding it sees no data.
				cache.clear();
			}
		}
		String cachePath = new StringBuilder(mFileCacheDir)
				.append(File.separator).append(key).toString();
		File file = new File(new StringBuilder(cachePath).append(SUFFIX_KEY)
				.toString());
		if (file.exists()) {
			file.delete();
		}
		file = new File(new StringBuilder(cachePath).append(SUFFIX_CACHE)
				.toString());
		if (file.exists()) {
			file.delete();
		}
		mMapTempCaches.remove(key);
		mMapCaches.remove(key);
		// The key leaves the in-memory list, but cachelist.list keeps it until submitClear runs.
		mListCacheNames.remove(key);
	}

	/**
	 * 提交数据到列表文件
	 * */
	public void submitSave() {
		updateCacheListFile();
	}

	/**
	 * 提交清除数据
	 * */
	public void submitClear() {
		updateCacheListFile();
	}

	/**
	 * 获取缓存
	 * <p>
	 * 不提供自动内存清理器，需由调用用户调用对应的清理方法。
	 * 
	 * */
	public Cache loadCache(String key) {
		return loadCache(key, Cache.class);
	}

	/**
	 * 获取缓存
	 * <p>
	 * 不提供自动内存清理器，需由调用用户调用对应的清理方法。
	 * */
	public Cache loadCache(String key, Class<?> classOfCache) {
		Cache cache = null;
		key = formatKey(key);
		// A memory hit returns the stored object whatever class was asked for.
		if (mMapCaches.containsKey(key)) {
			cache = mMapCaches.get(key);
			return cache;
		} else if (!mListCacheNames.contains(key)) {
			return null;
		} else {
			String filePath = new StringBuilder(mFileCacheDir)
					.append(File.separator).append(key).toString();
			// 加载缓存
			if (classOfCache == JsonCache.class) {
				cache = new JsonCache();
			} else if (classOfCache == ImageCache.class) {
				cache = new ImageCache();
			} else if (classOfCache == TextCache.class) {
				cache = new TextCache();
			} else if (classOfCache == FileCache.class) {
				cache = new FileCache();
			} else {
				cache = new Cache();
			}
			// Version data is taken from the temp map when present, avoiding a read of key.0;
			// otherwise it is parsed from the file and recorded there.
			if (mMapTempCaches.containsKey(key)) {
				Cache cacheTemp = mMapTempCaches.get(key);
				if (null != cacheTemp) {
					cache.copyVersionDataFrom(cacheTemp);
				} else {
					readVersionData(cache, new StringBuilder(filePath).append(
							SUFFIX_KEY).toString());
					mMapTempCaches.put(key, cache.copy());
				}
			} else {
				readVersionData(cache, new StringBuilder(filePath).append(
						SUFFIX_KEY).toString());
				mMapTempCaches.put(key, cache.copy());
			}
			// readFileData returns null for a missing or empty key.1, leaving the cache
			// unavailable.
			cache.setData(readFileData(new StringBuilder(filePath).append(
					SUFFIX_CACHE).toString()));
			mMapCaches.put(key, cache);
			return cache;
		}
	}

	public void clearCaches() {
		// clearCache removes from mListCacheNames, so iterate over a copy
		List<String> keys = new ArrayList<String>(mListCacheNames);
		for (int i = 0; i < keys.size(); i++) {
			clearCache(keys.get(i));
		}
		// The list file is not rewritten here; submitClear is still needed to persist the empty
		// list.
		mListCacheNames.clear();
		mMapCaches.clear();
		mMapTempCaches.clear();
	}

	// ::************ clear caches **************::
	/**
	 * 清除时间过期缓存
	 * 
	 * */
	public void clearTimeExpiredCaches(long timeStamp) {
		// Only loaded or saved entries in mMapCaches are checked, so keys known only from startup
		// are skipped; iterating a copy lets clearCache remove from the map.
		Iterator<Entry<String, Cache>> it = new ArrayList<Entry<String, Cache>>(mMapCaches.entrySet()).iterator();
		while (it.hasNext()) {
			Entry<String, Cache> entry = it.next();
			Cache cache = entry.getValue();
			String key = entry.getKey();
			if (cache.isTimeExpired(timeStamp)) {
				clearCache(key);
			}
		}
	}

	/**
	 * 清除版本过期缓存
	 * 
	 * */
	public void clearVersionExpiredCaches(int versionOrOffset) {
		// Same walk over a copy of the loaded entries, clearing those whose stored version is
		// below versionOrOffset.
		Iterator<Entry<String, Cache>> it = new ArrayList<Entry<String, Cache>>(mMapCaches.entrySet()).iterator();
		while (it.hasNext()) {
			Entry<String, Cache> entry = it.next();
			Cache cache = entry.getValue();
			String key = entry.getKey();
			if (cache.isVersionExpired(versionOrOffset)) {
				clearCache(key);
			}
		}
	}

	/**
	 * 清除过期缓存
	 * 
	 * */
	public void clearExpiredCaches(int versionOrOffset, long timeStamp) {
		Iterator<Entry<String, Cache>> it = new ArrayList<Entry<String, Cache>>(mMapCaches.entrySet()).iterator();
		while (it.hasNext()) {
			Entry<String, Cache> entry = it.next();
			Cache cache = entry.getValue();
			String key = entry.getKey();
			if (cache.isExpired(versionOrOffset, timeStamp)) {
				clearCache(key);
			}
		}
	}

	/**
	 * 判断版本是否过期，返回false表示没过期，否则返回true（有可能缓存不存在，则视为已过期）
	 * */
	public boolean isVersionExpired(String key, int versionOrOffset) {
		key = formatKey(key);
		// Uses the version-only map, so a key read at startup can be checked without loading its
		// data; an unknown key reports expired.
		if (mMapTempCaches.containsKey(key)) {
			Cache cache = mMapTempCaches.get(key);
			if (null != cache) {
				return cache.isVersionExpired(versionOrOffset);
			}
		}
		return true;
	}

	/**
	 * 判断时间是否过期，返回false表示没过期，否则返回true（有可能缓存不存在，则视为已过期）
	 * */
	public boolean isTimeExpired(String key, long timeStamp) {
		key = formatKey(key);
		if (mMapTempCaches.containsKey(key)) {
			Cache cache = mMapTempCaches.get(key);
			if (null != cache) {
				return cache.isTimeExpired(timeStamp);
			}
		}
		return true;
	}

	// ::************ 辅助方法 **************::
	/**
	 * 格式化字符串
	 * */
	private String formatKey(String orgKey) {
		if (null == orgKey)
			return null;
		// Removes every colon, slash, question mark, ampersand, equals sign and hyphen, e.g.
		// "a?b=1" becomes "ab1".
		return orgKey.replaceAll("[:/?&=-]", "");
	}

	/**
	 * 写入文件
	 * */
	private void writeFileData(File file, byte[] data) {
		FileOutputStream fo = null;

		try {
			if (!file.exists()) {
				// FileOutputStream replaces any existing content; IO errors are printed and not
				// reported to the caller.
				file.createNewFile();
			}
			fo = new FileOutputStream(file);
			fo.write(data);
			fo.flush();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fo != null) {
				try {
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 写入文件
	 * */
	private void writeFileData(String uri, byte[] data) {
		File file = new File(uri);
		writeFileData(file, data);
	}

	/**
	 * 读取文件
	 * */
	private byte[] readFileData(String uri) {
		FileInputStream fis = null;
		byte[] data = null;
		try {
			fis = new FileInputStream(uri);
			// available() is taken as the file size and read in one call; a missing or empty file
			// gives null.
			int length = fis.available();
			if (length > 0) {
				data = new byte[length];
				fis.read(data);
			} else {
				return null;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			data = null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return data;
	}
}
