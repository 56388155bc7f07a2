package com.evlavan.live.weather.forecast.job;

import com.evlavan.live.weather.forecast.BaseApplication;
import com.evlavan.live.weather.forecast.remoteconfig.RemoteConfigManager;

/** Work done once when the app process starts, after BaseApplication has set itself up. */
public class StartupTasks {

    public static void run() {
        // The remote settings (and their bundled defaults) are read by the home screen.
        RemoteConfigManager.getInstance().fetchRemoteConfig(BaseApplication.getInstance());
    }
}
