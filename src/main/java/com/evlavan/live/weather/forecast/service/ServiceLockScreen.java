/*
 * The service's life ties the receiver and the overlay together. onCreate registers
 * LockScreenReceiver once per instance and onDestroy unregisters it. Each onStartCommand first
 * checks the setting and the overlay permission, and stops the service if either is missing. Only
 * a start whose action is screen off or screen on builds the overlay, from the first saved place
 * and its cached weather, and adds it to the WindowManager. The overlayView field is shared by
 * showOverlay and removeOverlay: it is non-null only while a view is attached, so repeated screen
 * events never stack views and removal happens at most once.
 */
package com.evlavan.live.weather.forecast.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.models.weather.Currently;
import com.evlavan.live.weather.forecast.models.weather.WeatherEntity;
import com.evlavan.live.weather.forecast.receiver.LockScreenReceiver;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

/**
 * The weather lock screen. While KEY_LOCK_SCREEN is on it keeps LockScreenReceiver registered for
 * the screen turning off and on; the receiver starts it again with that action, and it then shows
 * the first place's cached weather over the lock screen. A tap or swipe dismisses the overlay;
 * stopping the service removes the overlay and the receiver.
 */
public class ServiceLockScreen extends Service {

    /** Sent when the service turns the lock screen setting off; MainActivity and the drawer listen. */
    public static final String ACTION_LOCK_SCREEN_CHANGED = "com.evlavan.live.weather.forecast.weather.unlock";

    private LockScreenReceiver lockScreenReceiver;
    private View overlayView;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound; it runs only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once per service instance, so there is one registration to match the
        // unregister in onDestroy.
        lockScreenReceiver = new LockScreenReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(lockScreenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This is checked on every start, so once the setting is off, the next screen event stops
        // the service and with it the receiver.
        if (!PreferenceHelper.isLockScreenEnable(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Without the overlay permission the setting goes off, and the screens showing it are told.
        if (!WeatherUtils.canDrawOverlays(this)) {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, this);
            sendBroadcast(new Intent(ACTION_LOCK_SCREEN_CHANGED));
            stopSelf();
            return START_NOT_STICKY;
        }
        // A sticky restart after the process was killed delivers a null intent. It then just keeps
        // the receiver registered without showing anything.
        String action = intent == null ? null : intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)) {
            showOverlay();
        }
        // START_STICKY lets the system recreate the service after it is killed, which runs
        // onCreate again and re-registers the receiver.
        return START_STICKY;
    }

    private void showOverlay() {
        // Screen off followed by screen on both reach here; this guard keeps the second event from
        // adding another view over the first.
        if (overlayView != null) return;
        List<Address> addresses = ApplicationModules.getAddressList(this);
        // With no saved place there is nothing to show, and no overlay is added.
        if (addresses.isEmpty()) return;
        Address address = addresses.get(0);
        // The weather may be absent; the overlay then shows only time, date and address.
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(address));
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_lock_screen, null);
            // One timestamp feeds both the time and the date, so they cannot disagree across a
            // minute or day boundary.
            long now = System.currentTimeMillis();
            ((TextView) view.findViewById(R.id.tv_lock_time)).setText(
                    UtilsLib.getDateTime(now, WeatherUtils.is12HourFormat(this) ? "hh:mm a" : "HH:mm"));
            ((TextView) view.findViewById(R.id.tv_lock_date)).setText(UtilsLib.getDateTime(now, "EEEE, dd MMMM"));
            ((TextView) view.findViewById(R.id.tv_lock_address)).setText(address.getFormatted_address());
            if (weather != null && weather.getCurrently() != null) {
                Currently currently = weather.getCurrently();
                boolean fahrenheit = WeatherUtils.isFahrenheit(this);
                // The stored temperature is shown as is in Fahrenheit and converted otherwise.
                // Math.round rounds half up, so a converted 21.5 shows as "22°C".
                long temperature = Math.round(fahrenheit ? currently.getTemperature()
                        : WeatherUtils.fahrenheitToCelsius(currently.getTemperature()));
                ((TextView) view.findViewById(R.id.tv_lock_temperature)).setText(temperature + (fahrenheit ? "°F" : "°C"));
                ((TextView) view.findViewById(R.id.tv_lock_summary)).setText(WeatherUtils.translateSummary(currently.getSummary(), this));
                ((ImageView) view.findViewById(R.id.iv_lock_weather)).setImageResource(
                        WeatherUtils.getWeatherIcon(currently.getSummary(), currently.getIcon(), true));
            }
            // A tap or a swipe ends with the finger lifted; either dismisses the overlay.
            view.setOnTouchListener((v, event) -> {
                // Returning true consumes every touch so nothing beneath reacts; only the lifting
                // finger removes the overlay.
                if (event.getAction() == MotionEvent.ACTION_UP) removeOverlay();
                return true;
            });
            // From Android O, overlays must use TYPE_APPLICATION_OVERLAY; older versions use
            // TYPE_PHONE. FLAG_SHOW_WHEN_LOCKED lets the window appear over the keyguard.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(view, params);
            // The field is set only after addView succeeded, so a failed add leaves it null and
            // the next screen event tries again.
            overlayView = view;
        } catch (Exception e) {
            // Failures in inflating or adding the view are logged, and the service keeps running.
            DebugLog.loge(e);
        }
    }

    private void removeOverlay() {
        // The null check makes removal idempotent, since both the touch listener and onDestroy
        // call it.
        if (overlayView == null) return;
        try {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlayView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // The field is cleared even if removeView threw, so a later showOverlay is not blocked.
        overlayView = null;
    }

    @Override
    public void onDestroy() {
        // The overlay is removed first, so no window outlives the service.
        removeOverlay();
        unregisterReceiver(lockScreenReceiver);
        super.onDestroy();
    }
}
