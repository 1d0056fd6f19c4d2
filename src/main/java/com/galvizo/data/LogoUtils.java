/*
 * Collects compile-time switches and logging helpers. Only error() produces output: when the error
 * flag is true, it writes to Log.e. The debug, info, verbose and write2File methods have empty
 * bodies, so calls to them do nothing whatever the flag values are.
 */
package com.galvizo.data;

import android.util.Log;

import com.galvizo.search.db.RequestSQLiteDatabase;

import java.io.IOException;

public class LogoUtils {
    /**
     * These are constant switches, so changing one means rebuilding.
     */
    public static final boolean error = true;

    public static final boolean verbose = false,
            debug = false,
            info = false;

    public static final boolean isNeedDataRequestLog = true,
            isNeedNetErrorLog = false,
            isNeedAlertLog = false;

    public static final boolean DEBUG_LB = false;
    public static final boolean DEBUG_DS = false;

    private static RequestSQLiteDatabase.RequestInfo requestInfo = null;

    
    public static void debug(String Tag, String info) {
    }

    public static void info(String Tag, String strinfo) {
    }

    public static void error(String Tag, String strinfo) {
        // A null message is logged as the literal text "null".
        if (LogoUtils.error)
            Log.e(Tag, (strinfo != null ? strinfo : "null"));
    }

    public static void verbose(String Tag, String strinfo) {
    }

    public static void write2File(IOException e, String path) {
    }
    
}
