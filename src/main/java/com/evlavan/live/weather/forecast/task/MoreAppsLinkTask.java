package com.evlavan.live.weather.forecast.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Gives the store path of the "more apps" page (it is appended to "market://" and to
 * "https://play.google.com/store/apps/"). There is no server for it: load() delivers an empty
 * path to the callback on the main thread, and the caller falls back to the developer page.
 */
public class MoreAppsLinkTask {

    private final Callback callback;

    public MoreAppsLinkTask(Context context, Callback callback) {
        this.callback = callback;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onLinkLoaded("");
        });
    }

    public interface Callback {
        void onLinkLoaded(String link);
    }
}
