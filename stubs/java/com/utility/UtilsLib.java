// Stand-in for com.utility.UtilsLib, the app maker's utility library (not available).
// Working replacement: network state (ConnectivityManager), toasts, date text, dp/px conversion and
// an uncaught-exception hook that logs and hands the crash on.
package com.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilsLib {

    /** True when the active network is connected. */
    public static boolean isNetworkConnect(Context context) {
        if (context == null) return false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return false;
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /** Shows a short toast; from another thread it is posted to the main thread. */
    public static void showToast(final Context context, final String message) {
        if (context == null || message == null) return;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /** Formats epoch milliseconds with a SimpleDateFormat pattern in the default locale and time zone. */
    public static String getDateTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static int convertDPtoPixel(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * metrics.density);
    }

    public static float convertPixelsToDp(Context context, float px) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / metrics.density;
    }

    private static boolean crashHookInstalled;

    /**
     * Installs (once) a default uncaught-exception handler that logs the crash through DebugLog and
     * then passes it to the handler that was there before, so a crash is still a crash.
     */
    public static synchronized void preventCrashError(Context context) {
        if (crashHookInstalled) return;
        crashHookInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                DebugLog.loge(throwable);
                if (previous != null) previous.uncaughtException(thread, throwable);
            }
        });
    }
}
