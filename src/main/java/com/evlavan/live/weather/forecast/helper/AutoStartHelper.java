package com.evlavan.live.weather.forecast.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evlavan.live.weather.forecast.R;
import com.utility.SharedPreference;

/**
 * Some phone makers stop apps from running in the background unless the user allows them in the
 * maker's "auto-start" screen. The background features (notifications, lock screen, news,
 * widgets) need it, so the home screen warns until the user has opened that screen from here.
 */
public class AutoStartHelper {

    private static final String KEY_ENABLED = "AUTO_START_ENABLED";
    private static final String KEY_LATER = "AUTO_START_LATER";

    /** The makers' auto-start screens (package, activity). */
    private static final String[][] AUTO_START_SCREENS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"},
    };

    /** The device has an auto-start screen and the user has not been there from the app yet. */
    public static boolean shouldShowEnableAutoStart(Context context) {
        return !isEnabled(context) && getAutoStartIntent(context) != null;
    }

    /** True: warn with the toolbar icon; false (the user chose "Later"): only in the drawer. */
    public static boolean canShowWarning(Context context) {
        return !SharedPreference.getBoolean(context, KEY_LATER, false);
    }

    /** The user has opened the auto-start screen from the app's dialog. */
    public static boolean isEnabled(Context context) {
        return SharedPreference.getBoolean(context, KEY_ENABLED, false);
    }

    /**
     * Explains why auto-start is needed; Settings opens the maker's screen. The callback runs after
     * either answer.
     */
    public static void showAutoStartDialog(Context context, MaterialDialog.SingleButtonCallback callback) {
        new MaterialDialog.Builder(context)
                .title(R.string.lbl_auto_start_title)
                .content(R.string.lbl_auto_start_content)
                .positiveText(R.string.settings)
                .negativeText(R.string.lbl_later)
                .onPositive((dialog, which) -> openAutoStartScreen(context))
                .onNegative((dialog, which) -> SharedPreference.setBoolean(context, KEY_LATER, true))
                .onAny(callback)
                .show();
    }

    private static void openAutoStartScreen(Context context) {
        SharedPreference.setBoolean(context, KEY_ENABLED, true);
        Intent intent = getAutoStartIntent(context);
        if (intent == null) {
            return;
        }
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Intent getAutoStartIntent(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (String[] screen : AUTO_START_SCREENS) {
            Intent intent = new Intent().setComponent(new ComponentName(screen[0], screen[1]));
            if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                return intent;
            }
        }
        return null;
    }
}
