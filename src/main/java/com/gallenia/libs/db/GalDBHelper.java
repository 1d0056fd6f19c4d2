/*
 * Keeps an HTTP response cache in a SQLite table with one row per URL string, holding its
 * Last-Modified value, ETag and stored body as text. One helper is shared through getInstance, and
 * every read or write goes through its synchronized methods, which map rows to and from GALURL
 * objects by way of toValues and the column constants.
 */
package com.gallenia.libs.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gallenia.libs.http.GALURL;

/**
 * HTTP缓存数据库: 每个URL一行, 保存Last-Modified, ETag和响应内容
 */
public class GalDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "gallenia_httpcache.db";
	/**
	 * Raising this version runs onUpgrade, which drops the table, so every cached row is lost.
	 */
	private static final int DB_VERSION = 1;

	private static final String TABLE_URL = "galurl";
	private static final String COL_URL = "url";
	private static final String COL_LASTMODIFIED = "lastmodified";
	private static final String COL_ETAG = "etag";
	private static final String COL_LOCALDATA = "localdata";

	private static GalDBHelper sInstance = null;

	private final Context mContext;

	private GalDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	public static synchronized GalDBHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// The helper is rebuilt only when the application context differs from the one it was made
		// with; keeping the application context means no Activity is held by the static field.
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new GalDBHelper(app);
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_URL + " (" + COL_URL + " TEXT PRIMARY KEY, " + COL_LASTMODIFIED + " TEXT, "
				+ COL_ETAG + " TEXT, " + COL_LOCALDATA + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_URL);
		onCreate(db);
	}

	/**
	 * 查询缓存记录, 不存在时返回null
	 */
	public synchronized GALURL getURL(String url) {
		// url is the primary key, so at most one row matches; the URL is bound as an argument and
		// matched literally.
		Cursor c = getReadableDatabase().query(TABLE_URL, null, COL_URL + "=?", new String[] { url }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			GALURL galurl = new GALURL();
			galurl.setUrl(c.getString(c.getColumnIndex(COL_URL)));
			galurl.setLastModified(c.getString(c.getColumnIndex(COL_LASTMODIFIED)));
			galurl.setEtag(c.getString(c.getColumnIndex(COL_ETAG)));
			galurl.setLocalData(c.getString(c.getColumnIndex(COL_LOCALDATA)));
			return galurl;
		} finally {
			c.close();
		}
	}

	public synchronized boolean existURL(String url) {
		Cursor c = getReadableDatabase().query(TABLE_URL, new String[] { COL_URL }, COL_URL + "=?", new String[] { url }, null, null, null);
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	/**
	 * insert does not replace: because url is the primary key, a second insert for the same URL
	 * fails and keeps the old row, so an existing URL must go through updateURL, and existURL
	 * tells the two cases apart.
	 */
	public synchronized void insertURL(GALURL galurl) {
		getWritableDatabase().insert(TABLE_URL, null, toValues(galurl));
	}

	public synchronized void updateURL(GALURL galurl) {
		// Rows are matched by galurl's own URL; when no row has it, nothing is written.
		getWritableDatabase().update(TABLE_URL, toValues(galurl), COL_URL + "=?", new String[] { galurl.getUrl() });
	}

	/**
	 * Null fields are stored as SQL NULL, and getURL reads them back as null.
	 */
	private static ContentValues toValues(GALURL galurl) {
		ContentValues values = new ContentValues();
		values.put(COL_URL, galurl.getUrl());
		values.put(COL_LASTMODIFIED, galurl.getLastModified());
		values.put(COL_ETAG, galurl.getEtag());
		values.put(COL_LOCALDATA, galurl.getLocalData());
		return values;
	}
}
