package com.evlavan.live.weather.forecast.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.models.Pressure;
import com.evlavan.live.weather.forecast.models.WindSpeed;
import com.evlavan.live.weather.forecast.models.weather.Currently;
import com.evlavan.live.weather.forecast.models.weather.WeatherEntity;
import com.evlavan.live.weather.forecast.network.ApiUrls;
import com.evlavan.live.weather.forecast.network.HttpClient;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x2;
import com.utility.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import stubs.server.LocalServer;

/** Rules of WeatherUtils and ConfigChangeHandler that the screens, services and widgets rely on. */
@RunWith(RobolectricTestRunner.class)
public class WeatherUtilsTest {

    private Application context;
    private Locale defaultLocale;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        defaultLocale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        Locale.setDefault(defaultLocale);
    }

    // ---- units: Dark Sky US values shown in the unit the user saved ----

    @Test
    public void windAndPressureFollowTheUnitsTheUnitsDialogSaves() {
        // nothing saved yet: km/h and mbar
        assertEquals("16 km/h", WeatherUtils.formatWindSpeed(context, 10));
        assertEquals("1013 mbar", WeatherUtils.formatPressure(context, 1013.25));

        SharedPreference.setString(context, "WIND_SPEED_UNIT", WindSpeed.Ms.toString());
        SharedPreference.setString(context, "PRESSURE_UNIT", Pressure.inHg.toString());
        assertEquals("4 m/s", WeatherUtils.formatWindSpeed(context, 10));
        assertEquals("29.92 inHg", WeatherUtils.formatPressure(context, 1013.25));

        SharedPreference.setString(context, "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
        SharedPreference.setString(context, "PRESSURE_UNIT", Pressure.mmHg.toString());
        assertEquals("10 mph", WeatherUtils.formatWindSpeed(context, 10));
        assertEquals("760 mmHg", WeatherUtils.formatPressure(context, 1013.25));
    }

    @Test
    public void temperatureAndClockFollowTheStringsTheUnitsDialogSaves() {
        assertFalse(WeatherUtils.isFahrenheit(context));
        assertEquals("HH:mm", WeatherUtils.getTimePattern(context));
        assertEquals(0, WeatherUtils.fahrenheitToCelsius(32), 1e-9);
        assertEquals(-40, WeatherUtils.fahrenheitToCelsius(-40), 1e-9);

        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", "true", context);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", context);
        assertTrue(WeatherUtils.isFahrenheit(context));
        assertEquals("hh:mm a", WeatherUtils.getTimePattern(context));
    }

    @Test
    public void notificationSwitchesAreReadAsTheDrawerWritesThem() {
        assertFalse(WeatherUtils.isOngoingNotificationEnabled(context));
        PreferenceHelper.saveBooleanSPR("KEY_ONGOING_NOTIFICATION", true, context);
        assertTrue(WeatherUtils.isOngoingNotificationEnabled(context));

        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
        assertTrue(WeatherUtils.isDailyNotificationEnabled(context));
        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", context);
        assertFalse(WeatherUtils.isDailyNotificationEnabled(context));
    }

    // ---- forecast parsing ----

    @Test
    public void parsesTheLocalServersForecastIntoAWeatherEntity() throws Exception {
        LocalServer.start();
        String json = new HttpClient().get(ApiUrls.getWeatherUrl(48.8566, 2.3522, 0));

        WeatherEntity weather = WeatherUtils.parseWeatherEntity(json);

        assertNotNull(weather);
        assertEquals("Europe/Paris", weather.getTimezone());
        Currently currently = weather.getCurrently();
        assertNotNull(currently.getIcon());
        assertFalse(weather.getDaily().getData().isEmpty());
        // every summary and icon the server sends has a translation and its own icon
        assertNotEquals("", WeatherUtils.translateSummary(currently.getSummary(), context));
        if (!"cloudy".equals(currently.getIcon())) {
            assertNotEquals(R.drawable.ic_cloudy_max, WeatherUtils.getIconResource(currently.getIcon()));
        }
        String moon = weather.getDaily().getData().get(0).getMoonPhase();
        assertNotEquals("", WeatherUtils.getMoonPhaseName(Double.parseDouble(moon), context));
    }

    @Test
    public void answersThatAreNotForecastsParseToNull() {
        assertNull(WeatherUtils.parseWeatherEntity("<html>502 Bad Gateway</html>"));
        assertNull(WeatherUtils.parseWeatherEntity("{\"code\":400,\"error\":\"The given location is invalid.\"}"));
        assertNull(WeatherUtils.parseWeatherEntity(""));
    }

    // ---- refresh throttle and widget updates ----

    @Test
    public void timedRefreshIsThrottledAndSkippedWhileTheScreenIsOff() {
        assertTrue("never refreshed", WeatherUtils.shouldRefresh(context));

        WeatherUtils.refresh(context);
        assertFalse("just refreshed", WeatherUtils.shouldRefresh(context));

        SharedPreference.setLong(context, "KEY_LAST_REFRESH_TIME", System.currentTimeMillis() - 31000L);
        assertTrue("last refresh over 30 s ago", WeatherUtils.shouldRefresh(context));

        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        assertFalse("screen off", WeatherUtils.shouldRefresh(context));
    }

    @Test
    public void widgetUpdatesReachTheProviderOfEachPlacedWidget() {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, WidgetTransparentProvider_4x2.class);
        shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(7, info);

        WeatherUtils.updateWidgets(context);

        Intent sent = null;
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) sent = intent;
        }
        assertNotNull(sent);
        assertEquals(info.provider, sent.getComponent());
        assertArrayEquals(new int[]{7}, sent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }

    // ---- language and offline data ----

    @Test
    public void theChosenLanguageIsAppliedToWrappedContexts() {
        assertEquals("auto", ConfigChangeHandler.getLanguage(context));
        assertSame(context, ConfigChangeHandler.wrapContext(context));

        ConfigChangeHandler.setLanguage(context, "pt-BR");
        Context wrapped = ConfigChangeHandler.wrapContext(context);

        assertEquals(new Locale("pt", "BR"), ConfigChangeHandler.getLocale(wrapped.getResources()));
        assertTrue(ConfigChangeHandler.getLanguageCode(context).startsWith("pt"));
    }

    @Test
    public void localCitiesAreReadFromTheCountrysAssetAndSearchKeysIgnoreAccents() {
        String cities = WeatherUtils.readLocalCitiesData(context, "vn");
        assertTrue(cities.contains("[dev]"));
        assertEquals("", WeatherUtils.readLocalCitiesData(context, "ZZ"));

        assertEquals("ha noi, viet nam", WeatherUtils.normalizeText("  Hà   Nội, Việt Nam "));
        assertEquals("da nang", WeatherUtils.normalizeText("Đà Nẵng"));
    }
}
