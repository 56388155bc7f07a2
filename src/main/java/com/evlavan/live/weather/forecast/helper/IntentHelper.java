/*
 * Launches outside activities: Play Store pages, a more-apps listing, an email chooser for problem
 * reports, and an app share chooser. Store links try the market scheme first and fall back to the
 * web URL when no app handles it. The static moreAppsInfo caches the more-apps path: openMoreApps
 * fills it from MoreAppsLinkTask on first use, and openPlayStoreLink reads it. shareApp asks
 * createShareIntent for one targeted intent per app keyword and merges them into a single chooser.
 */
package com.evlavan.live.weather.forecast.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.task.MoreAppsLinkTask;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class IntentHelper {

    public static String moreAppsInfo = "";

    public static void saveMoreAppsInfo(Context context, String moreAppsInfo) {
        SharedPreference.setString(context, "MORE_APPS_INFO", moreAppsInfo);
    }

    /**
     * Failures of the web fallback are swallowed, so when neither URL has a handler nothing
     * happens.
     */
    public static void openPlayStore(Context context) {
        Intent browse = new Intent(Intent.ACTION_VIEW);
        browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            browse.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            context.startActivity(browse);
        } catch (ActivityNotFoundException e) {
            try {
                browse.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                context.startActivity(browse);
            } catch (Exception e1) { }
        }
    }

    /**
     * With nothing cached, shows a loading dialog and fetches the link; the callback then caches
     * it, opens it and dismisses the dialog. An empty result leaves the cache empty, so the next
     * call fetches again.
     */
    public static void openMoreApps(final Context context) {
        if (TextUtils.isEmpty(moreAppsInfo)) {
            WeatherUtils.showLoadingDialog(context, context.getString(R.string.lbl_please_wait));
            new MoreAppsLinkTask(context, result -> {
                moreAppsInfo = result;
                openPlayStoreLink(context);

                WeatherUtils.dismissLoadingDialog();
            }).load();
        } else {
            openPlayStoreLink(context);
        }
    }

    /**
     * Falls back to the developer listing path when nothing is cached.
     */
    private static void openPlayStoreLink(Context context) {
        String internalLink = moreAppsInfo;
        if (TextUtils.isEmpty(internalLink))
            internalLink = "developer?id=Sample+Developer";

        Intent browse = new Intent(Intent.ACTION_VIEW);
        browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            browse.setData(Uri.parse("market://" + internalLink));
            context.startActivity(browse);
        } catch (ActivityNotFoundException e) {
            try {
                browse.setData(Uri.parse("https://play.google.com/store/apps/" + internalLink));
                context.startActivity(browse);
            } catch (Exception e1) { }
        }
    }

    public static void openDeveloperPage(Context context) {
        Intent browse = new Intent(Intent.ACTION_VIEW);
        browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            browse.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer"));
            context.startActivity(browse);
        } catch (ActivityNotFoundException e) {
            try {
                browse.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer"));
                context.startActivity(browse);
            } catch (Exception e1) { }
        }
    }

    /**
     * Opens a chooser for an email-type send, addressed to the support address, with a subject
     * made of the report label and the app name.
     */
    public static void sendProblemReport(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/email");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});

        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.lbl_report_problem)
                + " " + context.getString(R.string.app_name));

        context.startActivity(Intent.createChooser(intent, context.getString(R.string.lbl_report_problem)));
    }

    /**
     * Builds targeted intents in keyword order; the first one found becomes the chooser's main
     * intent and the rest are offered as extra initial choices. If only twitter and gmail match,
     * twitter is the main intent and gmail is the extra. With no match nothing is shown, and a
     * failure to start is ignored.
     */
    public static void shareApp(Context context) {
        if (context == null) {
            return;
        }

        List<Intent> targetedShareIntents = new ArrayList<>();
        String[] titles = {"facebook", "twitter", "plus", "line", "zalo", "gmail"};
        for (String title : titles) {
            Intent intent = createShareIntent(context, title);
            if (intent != null) {
                targetedShareIntents.add(intent);
            }
        }

        if (!targetedShareIntents.isEmpty()) {
            try {
                Intent chooser = Intent.createChooser(targetedShareIntents.remove(0), "Share app");
                chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Parcelable[] extraIntents = targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                context.startActivity(chooser);
            } catch (Exception e) {
            }
        }
    }

    // Returns a share intent aimed at the first app whose package or activity name contains the title, or null.
    private static Intent createShareIntent(Context context, String title) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The gmail keyword is queried with the wildcard type and the others with plain text,
        // which changes the set of activities returned.
        if (title.equals("gmail")) {
            shareIntent.setType("*/*");
        } else {
            shareIntent.setType("text/plain");
        }

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(shareIntent, 0);
        if (!resInfos.isEmpty()) {
            boolean found = false;
            for (ResolveInfo info : resInfos) {
                // Matching is a lowercase substring test on the package or activity name; the loop
                // stops at the first match, so each keyword yields at most one intent.
                if (info.activityInfo.packageName.toLowerCase().contains(title)
                        || info.activityInfo.name.toLowerCase().contains(title)) {

                    // Extras and the target package are set only on a match; otherwise null is
                    // returned.
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Android Weather app");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + context.getPackageName());
                    shareIntent.setPackage(info.activityInfo.packageName);

                    found = true;
                    break;
                }
            }

            if (!found) {
                return null;
            }
            return shareIntent;
        }
        return null;
    }
}
