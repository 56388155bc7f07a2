/*
 * Sets up Firebase Remote Config lazily on the first fetch, with defaults from an XML resource. It
 * fetches with a one-hour cache, or none in developer mode or when FeatureFlags.testMode is set,
 * and activates the fetched values only when the fetch succeeds. Activation happens in the
 * completion callback, so the getters see newly fetched values only after that callback has run.
 * Before setup succeeds, the getters return false and 0.
 */
package com.evlavan.live.weather.forecast.remoteconfig;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.evlavan.live.weather.forecast.FeatureFlags;
import com.evlavan.live.weather.forecast.R;
import com.utility.DebugLog;

public class RemoteConfigManager {

    private static RemoteConfigManager instance;

    private FirebaseRemoteConfig remoteConfig;

    public static RemoteConfigManager getInstance() {
        if (instance == null)
            instance = new RemoteConfigManager();
        return instance;
    }

    public RemoteConfigManager() {
    }

    /**
     * Returns false when setup throws, and fetchRemoteConfig then returns without fetching.
     */
    private boolean initializeConfig(Context context) {
        try {
            FirebaseApp.initializeApp(context);

            remoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings config = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();

            remoteConfig.setConfigSettings(config);

            remoteConfig.setDefaults(R.xml.remote_config_defaults);

            return true;
        } catch (Exception exception) {
            DebugLog.loge(exception);
        }
        return false;
    }

    public void fetchRemoteConfig(Context context) {
        if (remoteConfig == null) {
            if (!initializeConfig(context)) return;
        }
        // A fetch made within this many seconds of the last successful one is served from
        // Firebase's cache instead of the network.
        long cacheExpiration = 3600; // 1 hour in seconds.

        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() || FeatureFlags.testMode) {
            cacheExpiration = 0;
        }
        // Logs the values in use before the fetch, for comparison with the log after activation.
        DebugLog.loge("Before Fetch Remote Data" + "\n" + "isEnableCubiqSDK: " + isCuebiqSdkEnabled() + "\n" + "MustShowGDPRComplianceValue: " + getMustShowGdprCompliance());

        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(task -> onFetchComplete(task));

    }

    private void onFetchComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            if (remoteConfig != null) {
                remoteConfig.activateFetched();
            }
            DebugLog.loge("Fetch Succeeded" + "\n" + "isEnableCubiqSDK: " + isCuebiqSdkEnabled() + "\n" + "MustShowGDPRComplianceValue: " + getMustShowGdprCompliance());
        } else {
            DebugLog.loge("Fetch Failed");
        }
    }


    /**
     * True only when the value is exactly 1; 0 and every other number give false.
     */
    public boolean isCuebiqSdkEnabled() {
        if (remoteConfig != null) {
            return remoteConfig.getLong("enable_cuebiq_sdk") == 1;
        }
        return false;
    }

    /**
     * Returns the raw number, or 0 before Remote Config has been set up.
     */
    public long getMustShowGdprCompliance() {
        if (remoteConfig != null) {
            return remoteConfig.getLong("must_show_GDPR_compliance");
        }
        return 0;
    }
}
