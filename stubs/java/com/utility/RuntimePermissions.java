// Stand-in for com.utility.RuntimePermissions, the app maker's runtime-permission helper (not available).
// Working replacement: location checks via ContextCompat, location requests via ActivityCompat
// (request code 1004, which MainActivity.onRequestPermissionsResult handles), and the overlay
// permission via Settings.canDrawOverlays / ACTION_MANAGE_OVERLAY_PERMISSION.
package com.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class RuntimePermissions {

    private static final int REQUEST_CODE_LOCATION_PERMISSION = 1004;
    // Not 1102: MainActivity treats a 1102 result as "turn the lock screen on".
    private static final int REQUEST_CODE_OVERLAY_PERMISSION = 1005;

    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /** True when both fine and coarse location are granted. */
    public static boolean checkAccessLocationPermission(Context context) {
        if (context == null) return false;
        for (String permission : LOCATION_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks for fine and coarse location; needs an Activity, otherwise does nothing. */
    public static void requestLocationPermission(Context context) {
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, LOCATION_PERMISSIONS,
                    REQUEST_CODE_LOCATION_PERMISSION);
        }
    }

    /** True when the app may draw over other apps (always true before Android 6). */
    public static boolean checkOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        return context != null && Settings.canDrawOverlays(context);
    }

    /** Opens the system screen where the user allows this app to draw over other apps. */
    public static void requestOverlayPermission(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        try {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, REQUEST_CODE_OVERLAY_PERMISSION);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
