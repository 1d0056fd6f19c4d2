/*
 * Logs per-request timing and size records into a local SQLite table named requestdata, buffering
 * them in memory and writing them in batches. A RequestInfo stamps its start time when it is
 * constructed, and end() must come afterwards to record the elapsed time before the record is
 * handed to pushRequestInfo. Once five records are buffered, pushRequestInfo opens a writable
 * database, runs addStockInfos inside one transaction and starts a new buffer. addStockInfos and
 * updateRequestInfos both upsert by request_id: hasRequestInfo decides whether updateStockInfo
 * rewrites the row or addStockInfo inserts a new one.
 */
package com.galvizo.search.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.galvizo.data.LocalPath;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class RequestSQLiteDatabase extends SQLiteAssetHelper
{
    /**
     * Used both as the file name passed to the helper and, through TABLE_STOCK, as the table name,
     * so renaming it changes both.
     */
    private static final String DATABASE_NAME = "requestdata";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_STOCK = DATABASE_NAME;
    private static final String KEY_ID = "request_id";
    private static final String KEY_TIME = "request_time";
    private static final String KEY_TYPE = "request_type";
    private static final String KEY_NAME = "request_name";
    private static final String KEY_DATA_TYPE = "request_data_type";
    private static final String KEY_RESPONSE_TIME = "response_time";
    private static final String KEY_RESPONSE_LENGTH = "response_length";
    private static final String KEY_REQUEST_LENGTH = "request_length";
    /**
     * This is the buffer threshold. The fifth queued record triggers a flush, and while fewer than
     * five are queued they exist only in memory.
     */
    private static final int S_VTMAX = 5;
    /**
     * Holds the pending records that are not yet written. It is replaced by a new Vector after
     * each flush rather than cleared, and it is guarded by pushRequestInfo being synchronized.
     */
    private Vector<RequestInfo> requestinfos=new Vector<RequestInfo>(); 
    
    public RequestSQLiteDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
        // Only when external storage is mounted is the helper's mDatabasePath redirected to a
        // databases folder under the external storage root plus LocalPath.getRequestLogPath().
        // Otherwise the value set by the super constructor stands.
        if (checkSDCard())
        {
            mDatabasePath = Environment.getExternalStorageDirectory().getAbsolutePath() + LocalPath.getRequestLogPath() + "databases";
        }
    }

    public RequestSQLiteDatabase(Context context)
    {
        super(context, RequestSQLiteDatabase.DATABASE_NAME, null, RequestSQLiteDatabase.DATABASE_VERSION);
        // Applies the same external-storage redirection as the other constructor. It runs after
        // super because Java allows no statements before the super call.
        if (checkSDCard())
        {
            mDatabasePath = Environment.getExternalStorageDirectory().getAbsolutePath() + LocalPath.getRequestLogPath() + "databases";
        }
    }

    public static boolean checkSDCard()
    {
        // A read-only mount reports MEDIA_MOUNTED_READ_ONLY rather than MEDIA_MOUNTED, so it
        // counts as unavailable and the database keeps its default path.
        String flag = Environment.getExternalStorageState();
        if (flag.equals(android.os.Environment.MEDIA_MOUNTED))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public void updateRequestInfos(SQLiteDatabase db, Vector<RequestInfo> requestinfos)
    {
        // A null or empty list, or a null db, makes this a silent no-op: nothing is written and no
        // error reaches the caller.
        if (requestinfos == null || requestinfos.size() == 0)
        {
            return;
        }
        if (db == null)
        {
            return;
        }
        int stockInfoNum = requestinfos.size();
        RequestInfo stockInfo = null;

        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, TABLE_STOCK);
        for (int i = 0; i < stockInfoNum; ++i)
        {
            stockInfo = requestinfos.get(i);
            if (hasRequestInfo(db, stockInfo))
            {
                updateStockInfo(db, stockInfo);
            }
            else
            {
                // Column indexes are looked up again for every new row, whereas addStockInfos
                // resolves them once before its loop. The bound values are the same either way.
                int timeColumn = ih.getColumnIndex(KEY_TIME);
                int typeColumn = ih.getColumnIndex(KEY_TYPE);
                int nameColumn = ih.getColumnIndex(KEY_NAME);
                int dataTypeColumn = ih.getColumnIndex(KEY_DATA_TYPE);
                int responseTimeColumn = ih.getColumnIndex(KEY_RESPONSE_TIME);
                int responseLengthColumn = ih.getColumnIndex(KEY_RESPONSE_LENGTH);
                int requestLengthColumn = ih.getColumnIndex(KEY_REQUEST_LENGTH);
                addStockInfo(ih, stockInfo, timeColumn, typeColumn, nameColumn, dataTypeColumn, responseTimeColumn, responseLengthColumn, requestLengthColumn);
            }
        }
    }

    public void updateStockInfo(SQLiteDatabase db, RequestInfo stockInfo)
    {
        if (stockInfo == null)
        {
            return;
        }
        ContentValues values = new ContentValues();

        values.put(KEY_TIME, stockInfo.mRequestTime);
        values.put(KEY_TYPE, stockInfo.mRequestType);
        values.put(KEY_NAME, stockInfo.mRequestName);
        values.put(KEY_DATA_TYPE, stockInfo.mRequestDataType);
        values.put(KEY_RESPONSE_TIME, String.valueOf(stockInfo.mResponseTime));
        values.put(KEY_RESPONSE_LENGTH, stockInfo.mResponseDataLength);
        values.put(KEY_REQUEST_LENGTH, stockInfo.mRequestDataLength);
        // Matches the row by request_id quoted as text. db must be non-null because only the
        // callers check it. If no row matches, the update changes nothing. Response time is
        // written as a string here, while addStockInfo binds it as an int.
        db.update(TABLE_STOCK, values, KEY_ID + "=" + "'" + stockInfo.mRequestId + "'", null);
    }

    public boolean hasRequestInfo(SQLiteDatabase db, RequestInfo stockInfo)
    {
        boolean result = false;
        if (stockInfo == null)
        {
            return result;
        }
        if (db == null)
        {
            return result;
        }
        // Only the row count matters. The cursor is closed before returning, and a null stockInfo
        // or db yields false.
        Cursor cursor = db.rawQuery("select * from " + TABLE_STOCK + " where " + KEY_ID + "=" + "'" + stockInfo.mRequestId + "'", null);
        int record = 0;
        if (cursor != null)
        {
            record = cursor.getCount();
            cursor.close();
        }
        if (record > 0)
        {
            result = true;
        }
        return result;
    }

    public void addStockInfos(SQLiteDatabase db, Vector<RequestInfo> stockInfos)
    {
        if (stockInfos == null || stockInfos.size() == 0)
        {
            return;
        }
        if (db == null)
        {
            return;
        }
        int stockInfoNum = stockInfos.size();
        RequestInfo stockInfo = null;

        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, TABLE_STOCK);
        // The indexes are resolved once up front and reused for every insert in the loop.
        int timeColumn = ih.getColumnIndex(KEY_TIME);
        int typeColumn = ih.getColumnIndex(KEY_TYPE);
        int nameColumn = ih.getColumnIndex(KEY_NAME);
        int dataTypeColumn = ih.getColumnIndex(KEY_DATA_TYPE);
        int responseTimeColumn = ih.getColumnIndex(KEY_RESPONSE_TIME);
        int responseLengthColumn = ih.getColumnIndex(KEY_RESPONSE_LENGTH);
        int requestLengthColumn = ih.getColumnIndex(KEY_REQUEST_LENGTH);
        for (int i = 0; i < stockInfoNum; ++i)
        {
            stockInfo = stockInfos.get(i);
            // Each record is upserted on its own: an existing request_id is rewritten, and
            // otherwise a new row is inserted. A buffer of five records therefore costs five
            // lookups plus five writes.
            if (hasRequestInfo(db, stockInfo))
            {
                updateStockInfo(db, stockInfo);
            }
            else
            {
                addStockInfo(ih, stockInfo, timeColumn, typeColumn, nameColumn, dataTypeColumn, responseTimeColumn, responseLengthColumn, requestLengthColumn);
            }
        }
    }

    public void addStockInfo(DatabaseUtils.InsertHelper ih, RequestInfo stockInfo, int timeColumn, int typeColumn, int nameColumn, int dataTypeColumn, int responseTimeColumn,
            int responseLengthColumn, int requestLengthColumn)
    {
        if (stockInfo == null)
        {
            return;
        }

        ih.prepareForInsert();

        ih.bind(timeColumn, stockInfo.mRequestTime);
        ih.bind(typeColumn, stockInfo.mRequestType);
        ih.bind(nameColumn, stockInfo.mRequestName);
        // String.valueOf on a null data type binds the text null rather than SQL NULL.
        ih.bind(dataTypeColumn, String.valueOf(stockInfo.mRequestDataType));

        ih.bind(responseTimeColumn, stockInfo.mResponseTime);
        ih.bind(responseLengthColumn, stockInfo.mResponseDataLength);
        ih.bind(requestLengthColumn, stockInfo.mRequestDataLength);

        ih.execute();
        ih.close();
    }

    public static class RequestInfo
    {
        public int mRequestId = 0;
        public String mRequestType = "";
        public String mRequestTime = "";
        public String mRequestName = "";
        public String mRequestDataType = "";
        public int mResponseTime = 0;
        public long mRequestDataLength = 0;
        public long mResponseDataLength = 0;
        /**
         * Holds the wall-clock milliseconds captured by the constructor; end() measures from this
         * value.
         */
        private long startTime = 0;

        /**
         * Any positive datatype stores 二进制 in mRequestName, and zero or negative stores http. This
         * writes the name field, not mRequestDataType.
         */
        public void setDataType(short datatype)
        {
            if (datatype > 0)
            {
                mRequestName = "二进制";
            }
            else
            {
                mRequestName = "http";
            }
        }

        public void setDataTypeName(short datatype, String dataTypeName)
        {
            mRequestDataType = getTypebyShort(datatype) + dataTypeName;
        }

        /**
         * Records the elapsed milliseconds since construction, truncated to int; for example, a
         * start of 1000 and an end() at 1250 give 250. Calling it again measures from the same
         * start.
         */
        public void end()
        {
            mResponseTime = (int) (System.currentTimeMillis() - startTime);
        }

        static final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS");

        /**
         * Stamps startTime and the formatted mRequestTime at creation, so the measured time begins
         * when the record is constructed.
         */
        public RequestInfo()
        {
            startTime = System.currentTimeMillis();
            Date curDate = new Date(startTime);
            mRequestTime = f.format(curDate);
        }
        private String getTypebyShort(short type)
        {
            String value="";
            return value;
            
        }
    }


    /**
     * Synchronized so that the add, the size check and the flush of the shared buffer happen as
     * one step per caller. All five records are written inside a single transaction. The buffer is
     * then swapped for a new Vector, so the list just written is no longer referenced.
     */
    public synchronized void pushRequestInfo (RequestInfo info)
    {
        requestinfos.add(info);
        // 缓存满 S_VTMAX 条后批量写入数据库
        if (requestinfos.size() >= S_VTMAX)
        {
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            addStockInfos(db, requestinfos);
            db.setTransactionSuccessful();
            db.endTransaction();
            requestinfos=new Vector<RequestInfo>();
        }
    }

    
}
