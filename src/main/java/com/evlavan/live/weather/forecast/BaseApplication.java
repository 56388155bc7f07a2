/*
 * Sets up the app process when it starts and gives other code shared access to it. onCreate stores
 * this object for getInstance and kills the process if resources are missing. Otherwise it
 * registers the job creator, sets the preference mode, starts news and widget updates and the
 * ongoing notification, then runs the startup tasks. The class also holds a lazily built Volley
 * request queue and static flags that other code flips to record activity state.
 */
package com.evlavan.live.weather.forecast;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Process;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evernote.android.job.JobManager;
import com.evlavan.live.weather.forecast.job.AppJobCreator;
import com.evlavan.live.weather.forecast.job.StartupTasks;
import com.evlavan.live.weather.forecast.helper.ConfigChangeHandler;
import com.evlavan.live.weather.forecast.helper.NotificationScheduler;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.news.NewsHelper;
import com.evlavan.live.weather.forecast.widgets.WidgetHelper;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class BaseApplication extends MultiDexApplication {

    public static final String TAG = BaseApplication.class.getSimpleName();
    /**
     * Static and process-wide, set only through activate and deactivate, with no synchronization.
     */
    private static boolean active = false;
    private static BaseApplication instance;
    private RequestQueue requestQueue;
    public static boolean mainActivityRunning = false;

    public static boolean getActive() {
        return active;
    }

    public static void activate() {
        active = true;
    }

    public static void deactivate() {
        active = false;
    }


    /**
     * Normally returns the object stored by onCreate; if called before that, it constructs one
     * here instead.
     */
    public static synchronized BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // The queue is built on the first call using the application context, so it is not tied to
        // any activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(final Request<T> req, final String tag) {
        // A null or empty tag falls back to TAG, so all untagged requests share one tag that
        // Volley's cancelAll can target.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so getInstance returns this object for all the setup code
        // below.
        instance = this;

        DebugLog.DEBUG = false;

        // The early return skips all job and schedule setup once the process is being killed.
        if (killIfReplacing()) return;

        // The creator is registered before the helpers below schedule any jobs.
        JobManager.create(this).addJobCreator(new AppJobCreator());

        SharedPreference.setPreferenceMode(this, SharedPreference.PreferenceMode.MODE_DEFAULT);

        NewsHelper.initialize(this);
        NewsHelper.scheduleUpdates(this);

        WidgetHelper.initialize(this);
        WidgetHelper.scheduleUpdates(this);
        // Lollipop and later also get the job-based update and refresh on top of the plain
        // schedules.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WidgetHelper.scheduleUpdateJob(this);
            WidgetHelper.scheduleRefreshJob(this);
        }

        if (WeatherUtils.isOngoingNotificationEnabled(this)) {
            // On Android O and later nothing here starts the service, even when the notification
            // is enabled.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                NotificationScheduler.startOngoingService(this);
            }
        }

        StartupTasks.run();
    }

    private boolean killIfReplacing() {
        //return true if app is replacing
        if (getResources() == null) {
            DebugLog.loge("app is replacing...kill");
            Process.killProcess(Process.myPid());
            return true;
        }
        return false;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The platform handling in super runs before the app's own handler.
        ConfigChangeHandler.handle(this);
    }
}
