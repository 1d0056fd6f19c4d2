/*
 * Stand-in for SQLiteAssetHelper (an SQLiteOpenHelper that opens a database shipped in the APK's
 * assets; the app kept its own copy in this package, not served by any registry). Only what
 * RequestSQLiteDatabase uses: the constructor and mDatabasePath, the folder the database is opened
 * in. There is no asset to copy, so the database starts empty.
 */
package com.galvizo.search.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class SQLiteAssetHelper extends SQLiteOpenHelper
{
    protected String mDatabasePath;
    private final String mName;
    private final SQLiteDatabase.CursorFactory mFactory;
    private SQLiteDatabase mDatabase;

    public SQLiteAssetHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
        mName = name;
        mFactory = factory;
        mDatabasePath = context.getApplicationInfo().dataDir + "/databases";
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase()
    {
        if (mDatabase == null || !mDatabase.isOpen())
        {
            File dir = new File(mDatabasePath);
            dir.mkdirs();
            mDatabase = SQLiteDatabase.openOrCreateDatabase(new File(dir, mName), mFactory);
        }
        return mDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
