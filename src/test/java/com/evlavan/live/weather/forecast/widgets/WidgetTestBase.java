package com.evlavan.live.weather.forecast.widgets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.widget.TextView;

import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.database.Preference;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.models.Location.Geometry;
import com.evlavan.live.weather.forecast.models.Location.Location;
import com.evlavan.live.weather.forecast.models.weather.WeatherEntity;
import com.evlavan.live.weather.forecast.service.ServicesTestSupport;
import com.evlavan.live.weather.forecast.widgets.base.BaseWidgetProvider;
import com.google.gson.Gson;
import com.utility.SharedPreference;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Places widgets through Robolectric's AppWidgetManager and reads what they draw. Places and cached
 * forecasts are stored the way the app stores them.
 */
public abstract class WidgetTestBase {
    protected Application app;
    protected ShadowAppWidgetManager widgets;

    @Before
    public void setUpWidgets() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Static state lives as long as the process; each test is a fresh process start for the app,
        // so the widgets' in-memory maps and JobIntentService's queue (bound to the last test's
        // JobScheduler) start empty.
        ReflectionHelpers.setStaticField(WidgetHelper.class, "widgetAddressIds", new HashMap<Integer, String>());
        ReflectionHelpers.setStaticField(WidgetHelper.class, "lastRefreshTimes", new HashMap<String, Long>());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
    }

    protected Address savePlace(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        Preference.saveAddress(app, address);
        return address;
    }

    /** Caches a forecast for the place as the app does (stamped now, so it is fresh). */
    protected WeatherEntity saveWeather(Address address, String json) {
        WeatherEntity weather = new Gson().fromJson(json, WeatherEntity.class);
        ApplicationModules.getInstants().saveWeatherData(app, ApplicationModules.getAddressId(address), weather);
        return weather;
    }

    /** Makes the cached forecast of the place as old as given (the cache stores its time in updatedTime). */
    protected void ageWeather(Address address, long minutes) throws JSONException {
        String key = "com.evlavan.live.weather.forecastWEATHER_DATA";
        JSONObject all = new JSONObject(SharedPreference.getString(app, key, "{}"));
        String id = ApplicationModules.getAddressId(address);
        JSONObject weather = new JSONObject(all.getString(id));
        weather.put("updatedTime", System.currentTimeMillis() - minutes * 60000);
        all.put(id, weather.toString());
        SharedPreference.setString(app, key, all.toString());
    }

    /**
     * A Dark Sky shaped forecast (US units) in the UTC zone: now, six hours and three days.
     */
    protected static String weatherJson(double tempF, double maxF, double minF, String precipProbability) {
        long now = System.currentTimeMillis() / 1000;
        StringBuilder hours = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            hours.append(i == 0 ? "" : ",").append(String.format(Locale.US,
                    "{\"time\":%d,\"summary\":\"Clear\",\"icon\":\"clear-day\",\"temperature\":%.1f}", now + i * 3600, tempF + i));
        }
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            days.append(i == 0 ? "" : ",").append(String.format(Locale.US,
                    "{\"time\":%d,\"summary\":\"Rain\",\"icon\":\"rain\",\"moonPhase\":\"0.5\",\"temperatureMax\":%.1f,\"temperatureMin\":%.1f}",
                    now + i * 86400, maxF + i, minF + i));
        }
        return String.format(Locale.US, "{\"latitude\":48.85,\"longitude\":2.35,\"timezone\":\"UTC\",\"offset\":\"0\","
                        + "\"currently\":{\"time\":%d,\"summary\":\"Partly Cloudy\",\"icon\":\"partly-cloudy-day\",\"temperature\":%.1f,"
                        + "\"humidity\":0.63,\"uvIndex\":4,\"precipProbability\":\"%s\",\"precipType\":\"rain\",\"windSpeed\":10},"
                        + "\"hourly\":{\"data\":[%s]},\"daily\":{\"data\":[%s]}}",
                now, tempF, precipProbability, hours, days);
    }

    /**
     * Robolectric hands an explicit broadcast also to every other receiver whose filter matches its
     * action (all providers share APPWIDGET_UPDATE); Android delivers it to the named provider only.
     * So the other providers' registrations are dropped for the widget placed here.
     */
    protected int placeWidget(Class<? extends AppWidgetProvider> widgetClass, int layoutId) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof BaseWidgetProvider && wrapper.broadcastReceiver.getClass() != widgetClass) {
                app.unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
        int widgetId = widgets.createWidget(widgetClass, layoutId);
        idle();
        return widgetId;
    }

    protected View view(int widgetId, int viewId) {
        return widgets.getViewFor(widgetId).findViewById(viewId);
    }

    protected String text(int widgetId, int viewId) {
        return ((TextView) view(widgetId, viewId)).getText().toString();
    }

    /** Taps a view of the widget; its PendingIntent is sent and delivered. */
    protected void click(int widgetId, int viewId) {
        view(widgetId, viewId).performClick();
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper (Volley answers, delayed posts) run until the condition holds, at most 15 s. */
    protected boolean idleUntil(BooleanSupplier condition) {
        return ServicesTestSupport.idleUntil(condition);
    }
}
