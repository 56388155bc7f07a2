// Stand-in for com.utility.DebugLog, the app maker's logging helper (not available).
// Working replacement: logs to android.util.Log, tagged with the calling class, only while DEBUG is true.
package com.utility;

import android.util.Log;

public class DebugLog {

    public static boolean DEBUG = false;

    private static String tag() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // [0] tag(), [1] the log method, [2] the caller
        if (trace.length > 2) {
            StackTraceElement caller = trace[2];
            String name = caller.getClassName();
            name = name.substring(name.lastIndexOf('.') + 1);
            return name + "." + caller.getMethodName() + ":" + caller.getLineNumber();
        }
        return "DebugLog";
    }

    public static void loge(String message) {
        if (DEBUG) Log.e(tag(), String.valueOf(message));
    }

    public static void loge(Throwable throwable) {
        if (DEBUG) Log.e(tag(), String.valueOf(throwable), throwable);
    }

    public static void logd(String message) {
        if (DEBUG) Log.d(tag(), String.valueOf(message));
    }
}
