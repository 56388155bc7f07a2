/*
 * Uses two remote config values to decide whether the third-party SDK shows its consent flow,
 * records consent directly, or is left alone.
 */
package com.evlavan.live.weather.forecast.helper;

import android.app.Activity;

import com.cuebiq.cuebiqsdk.CuebiqSDK;
import com.evlavan.live.weather.forecast.remoteconfig.RemoteConfigManager;
import com.utility.DebugLog;

public class GdprHelper {

    public static void initGdprCompliance(Activity activity) {
        DebugLog.loge("\nisEnableCubiqSDK: " + RemoteConfigManager.getInstance().isCuebiqSdkEnabled() +
                "\nMustShowGDPRComplianceValue: " + RemoteConfigManager.getInstance().getMustShowGdprCompliance());
        if (!RemoteConfigManager.getInstance().isCuebiqSdkEnabled()) {
            return;
        }

        // A value of 1 starts the SDK's consent flow on the activity, 0 records consent without
        // asking, and any other value does nothing; both branches are skipped when the SDK is
        // disabled remotely.
        if (RemoteConfigManager.getInstance().getMustShowGdprCompliance() == 1) {
            CuebiqSDK.initGDPRCompliance(activity,
                    "Cuebiq GDPR Compliance",
                    112);
        } else if (RemoteConfigManager.getInstance().getMustShowGdprCompliance() == 0) {
            CuebiqSDK.userGaveGDPRConsent(activity);
        }
    }
}
