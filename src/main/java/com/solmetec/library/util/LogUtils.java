package com.solmetec.library.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * 日志工具: debug output only in debuggable builds, errors always.
 */
public final class LogUtils {

    private static final String TAG = "mkz_log";

    private static boolean debug;

    /**
     * Reads the debuggable flag of the app once, at start-up.
     */
    public static void init(Context context) {
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void debug(Object message) {
        debugWithTag(TAG, message);
    }

    public static void debugWithTag(String tag, Object message) {
        if (debug) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void error(Object message) {
        Log.e(TAG, String.valueOf(message));
    }
}
