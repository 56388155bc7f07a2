// Stand-in for com.cuebiq.cuebiqsdk.CuebiqSDK (Cuebiq location-data SDK; not available).
// Plain no-op stand-in: nothing is collected or sent, no consent screen is shown.
package com.cuebiq.cuebiqsdk;

import android.app.Activity;
import android.content.Context;

public class CuebiqSDK {

    public static void onRequestPermissionsResult(Activity activity) {
    }

    public static void initGDPRCompliance(Activity activity, String appName, int requestCode) {
    }

    public static void userGaveGDPRConsent(Context context) {
    }
}
