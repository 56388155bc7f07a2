/*
 * Checks wind and pressure formatting in each saved unit, the temperature and clock preferences,
 * the refresh throttle and the app-language context wrapper. Settings are written with the same
 * keys and value forms the app stores, so each assertion follows one saved change. The JVM default
 * locale is restored after each test.
 */
package com.evlavan.live.weather.forecast.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.models.Pressure;
import com.evlavan.live.weather.forecast.models.WindSpeed;
import com.utility.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** Rules of WeatherUtils and ConfigChangeHandler that the screens, services and widgets rely on. */
@RunWith(RobolectricTestRunner.class)
public class WeatherUtilsTest {

    private Application context;
    private Locale defaultLocale;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Saved so that tearDown can undo any change to the default locale made while a language
        // is applied.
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
        // Inputs are mph and mbar: 10 mph × 1.609 ≈ 16 km/h, and 1013.25 mbar is shown as the
        // whole number 1013.
        assertEquals("1013 mbar", WeatherUtils.formatPressure(context, 1013.25));

        SharedPreference.setString(context, "WIND_SPEED_UNIT", WindSpeed.Ms.toString());
        SharedPreference.setString(context, "PRESSURE_UNIT", Pressure.inHg.toString());
        // 10 mph ≈ 4.47 m/s is shown as a whole 4, while inHg keeps two decimals: 1013.25 mbar ≈
        // 29.92 inHg.
        assertEquals("4 m/s", WeatherUtils.formatWindSpeed(context, 10));
        assertEquals("29.92 inHg", WeatherUtils.formatPressure(context, 1013.25));

        SharedPreference.setString(context, "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
        SharedPreference.setString(context, "PRESSURE_UNIT", Pressure.mmHg.toString());
        // Mph passes the input through unchanged; 1013.25 mbar is one standard atmosphere, which
        // is 760 mmHg.
        assertEquals("10 mph", WeatherUtils.formatWindSpeed(context, 10));
        assertEquals("760 mmHg", WeatherUtils.formatPressure(context, 1013.25));
    }

    @Test
    public void temperatureAndClockFollowTheStringsTheUnitsDialogSaves() {
        assertFalse(WeatherUtils.isFahrenheit(context));
        assertEquals("HH:mm", WeatherUtils.getTimePattern(context));
        // 32 °F is the freezing point and −40 is where both scales agree, which pins both the
        // slope and the offset of the conversion.
        assertEquals(0, WeatherUtils.fahrenheitToCelsius(32), 1e-9);
        assertEquals(-40, WeatherUtils.fahrenheitToCelsius(-40), 1e-9);

        // These flags are saved as the string "true", not as booleans, and they are read that way.
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", "true", context);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", context);
        assertTrue(WeatherUtils.isFahrenheit(context));
        // The 12-hour pattern uses hh plus an AM/PM marker.
        assertEquals("hh:mm a", WeatherUtils.getTimePattern(context));
    }

    // ---- refresh throttle and widget updates ----

    @Test
    public void timedRefreshIsThrottledAndSkippedWhileTheScreenIsOff() {
        // With no last refresh time stored, a refresh counts as due.
        assertTrue("never refreshed", WeatherUtils.shouldRefresh(context));

        WeatherUtils.refresh(context);
        assertFalse("just refreshed", WeatherUtils.shouldRefresh(context));

        // Backdates the last refresh by 31 s, just past the 30 s throttle.
        SharedPreference.setLong(context, "KEY_LAST_REFRESH_TIME", System.currentTimeMillis() - 31000L);
        assertTrue("last refresh over 30 s ago", WeatherUtils.shouldRefresh(context));

        // Even when a refresh is overdue, a non-interactive screen suppresses it.
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        assertFalse("screen off", WeatherUtils.shouldRefresh(context));
    }

    // ---- language ----

    @Test
    public void theChosenLanguageIsAppliedToWrappedContexts() {
        assertEquals("auto", ConfigChangeHandler.getLanguage(context));
        // With the automatic language nothing needs wrapping, so the very same context comes back.
        assertSame(context, ConfigChangeHandler.wrapContext(context));

        ConfigChangeHandler.setLanguage(context, "pt-BR");
        Context wrapped = ConfigChangeHandler.wrapContext(context);

        // The region in the language tag carries through into the wrapped resources' locale.
        assertEquals(new Locale("pt", "BR"), ConfigChangeHandler.getLocale(wrapped.getResources()));
        assertTrue(ConfigChangeHandler.getLanguageCode(context).startsWith("pt"));
    }
}
