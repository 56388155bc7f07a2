package com.evlavan.live.weather.forecast;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evlavan.live.weather.forecast.activities.SettingActivity;
import com.evlavan.live.weather.forecast.fragments.WeatherHomeFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.LocalServer;

/**
 * Starts the app the way Android does, under Robolectric: the Application from the manifest is
 * already made; the launcher SettingActivity runs and opens MainActivity, whose timers (the 8 s
 * splash, the pager set-up, the ad retries) run on the main looper's clock while the answers of
 * the local server arrive through Volley.
 */
public final class AppTestSupport {

    private static final AtomicInteger inFlight = new AtomicInteger();
    private static RequestQueue watchedQueue;
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private AppTestSupport() {
    }

    /** Starts the app and lets it run until the home screen is ready; returns the home screen. */
    public static MainActivity startApp() {
        return startHome(null).get();
    }

    /**
     * Starts the app with the launcher intent (extras may be null), lets the splash wait and the
     * first answers of the server run, and returns the home screen's controller.
     */
    public static ActivityController<MainActivity> startHome(Intent launcherIntent) {
        ActivityController<MainActivity> home = launch(launcherIntent);
        settle();
        runFor(9000);
        return home;
    }

    /**
     * The launcher runs and opens the home screen, which is created, started and resumed; nothing
     * has run on the main looper yet (the splash shows).
     */
    public static ActivityController<MainActivity> launch(Intent launcherIntent) {
        LocalServer.start();
        watchRequests();
        Intent intent = launcherIntent != null ? launcherIntent : new Intent(Intent.ACTION_MAIN);
        started.add(Robolectric.buildActivity(SettingActivity.class, intent).setup());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, next).setup();
        started.add(home);
        return home;
    }

    /** Closes the screens started by this class (call after each test). */
    public static void closeAll() {
        for (ActivityController<?> controller : started) {
            try {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            } catch (RuntimeException e) {
                // already gone
            }
        }
        started.clear();
        shadowOf(getMainLooper()).idle();
    }

    /** Counts the app's Volley requests that have not finished yet. */
    private static void watchRequests() {
        RequestQueue queue = BaseApplication.getInstance().getRequestQueue();
        if (queue == watchedQueue) {
            return;
        }
        watchedQueue = queue;
        inFlight.set(0);
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                inFlight.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                inFlight.decrementAndGet();
            }
        });
    }

    /**
     * Runs what is due on the main looper without moving its clock, waiting (up to 10 s) for the
     * app's network requests to be answered.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 3) {
            shadowOf(getMainLooper()).idle();
            quiet = inFlight.get() > 0 ? 0 : quiet + 1;
            sleep(inFlight.get() > 0 ? 20 : 5);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Lets the app's own timers run for the given time, in steps of 250 ms. */
    public static void runFor(long millis) {
        for (long t = 0; t < millis; t += 250) {
            settle();
            shadowOf(getMainLooper()).idleFor(Math.min(250, millis - t), TimeUnit.MILLISECONDS);
        }
        settle();
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null;
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Tells the app about a network change, as the system does. */
    public static void sendConnectivityChange() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    /** The weather page the pager shows now (the page the user sees). */
    public static WeatherHomeFragment currentPage(MainActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WeatherHomeFragment && fragment.getUserVisibleHint()
                    && fragment.getView() != null) {
                return (WeatherHomeFragment) fragment;
            }
        }
        return null;
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
