/*
 * Plain holder for one HTTP cache row, filled by GalDBHelper.getURL and written by its insertURL
 * and updateURL. All four fields start null, the setters accept null, and the helper stores null
 * as SQL NULL.
 */
package com.gallenia.libs.http;

/**
 * HTTP缓存记录: 地址, Last-Modified, ETag及本地保存的响应内容
 */
public class GALURL {

	private String mUrl = null;
	private String mLastModified = null;
	private String mEtag = null;
	private String mLocalData = null;

	public GALURL() {
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getLastModified() {
		return mLastModified;
	}

	public void setLastModified(String lastModified) {
		mLastModified = lastModified;
	}

	public String getEtag() {
		return mEtag;
	}

	public void setEtag(String etag) {
		mEtag = etag;
	}

	public String getLocalData() {
		return mLocalData;
	}

	public void setLocalData(String localData) {
		mLocalData = localData;
	}
}
