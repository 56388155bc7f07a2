/*
 * Places transparent widgets of several sizes over saved places and weather, then reads the text
 * and visibility of their drawn views. The tests cover units, rounding, dates in time zones, the
 * hourly and daily lists and the empty state. Some tests change the JVM default time zone, so
 * setUp records it and tearDown puts it back. After a preference change a test either calls
 * WeatherUtils.updateWidgets or relies on the setting's own redraw, and it idles the main looper
 * before reading views.
 */
package com.evlavan.live.weather.forecast.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.activities.SettingActivity;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.helper.DateFormatter;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.widgets.hourly.WidgetDailyService;
import com.evlavan.live.weather.forecast.widgets.hourly.WidgetHourlyService;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x1;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x2;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_5x3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** What the widgets draw for the place they show. */
@RunWith(RobolectricTestRunner.class)
public class WidgetDrawTest extends WidgetTestBase {
    /**
     * Saved before each test because TimeZone.setDefault changes the zone for the whole JVM and
     * would otherwise leak into later tests.
     */
    private TimeZone defaultZone;

    @Before
    public void setUp() {
        defaultZone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultZone);
    }

    @Test
    public void detailedWidgetDrawsThePlaceWeatherInTheChosenUnit() {
        // 32.6 F is 0.3 C: shown as 0 (rounding 32.6 first to 33 would give 1); rain chance 0.53 is 53 %.
        Address paris = savePlace("Paris, France", 48.85, 2.35);
        // In Celsius the maximum of 50 F is 10 C, and the minimum of 40.4 F is 4.7 C, drawn as 5.
        saveWeather(paris, weatherJson(32.6, 50.0, 40.4, "0.53"));
        // a zone whose date is not GMT's at this hour (GMT+14 from noon GMT, else GMT-12), so a date
        // drawn in GMT would be another day
        String zone = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY) >= 12
                ? "Pacific/Kiritimati" : "Etc/GMT+12";
        // For example, at 13:00 GMT Kiritimati (GMT+14) is already at 03:00 the next day. At 09:00
        // GMT the zone Etc/GMT+12, whose sign is inverted by the POSIX convention, is at 21:00 the
        // day before.
        TimeZone.setDefault(TimeZone.getTimeZone(zone));

        int id = placeWidget(WidgetTransparentProvider_4x2.class, R.layout.view_widget_transparent_4x2);

        assertEquals("Paris, France", text(id, R.id.tv_address_name));
        assertEquals("0", text(id, R.id.tv_temp));
        assertEquals("10", text(id, R.id.tv_temp_max));
        assertEquals("5", text(id, R.id.tv_temp_min));
        assertEquals("Partly Cloudy", text(id, R.id.tv_summary));
        // Only the end of the date text is compared, so whatever the widget draws before the
        // formatted date is not checked.
        assertTrue(text(id, R.id.tv_widget_date).endsWith(
                DateFormatter.formatDateInTimeZone(app, System.currentTimeMillis(), zone)));
        assertTrue(text(id, R.id.tv_widget_hour).matches("\\d\\d:\\d\\d"));
        assertEquals("63%", text(id, R.id.tv_humidity));
        assertEquals("Moderate", text(id, R.id.tv_uv_index));
        assertEquals("(Rain) 53%", text(id, R.id.tv_rain_probability));
        assertEquals("16 km/h", text(id, R.id.tv_wind));

        // the unit the user chose: Fahrenheit
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", "true", app);
        // The unit preference is saved as the string "true", and the widgets are then redrawn
        // explicitly; in Fahrenheit 32.6 rounds to 33 and 40.4 to 40.
        WeatherUtils.updateWidgets(app);
        idle();
        assertEquals("33", text(id, R.id.tv_temp));
        assertEquals("50", text(id, R.id.tv_temp_max));
        assertEquals("40", text(id, R.id.tv_temp_min));

        // the date and time switched off in the widget settings
        WidgetSettings.setShowDateTime(app, false);
        // Only idling follows the setter here, so the setting change itself must cause the widgets
        // to redraw.
        idle();
        assertEquals(View.GONE, view(id, R.id.tv_widget_date).getVisibility());
        assertEquals(View.GONE, view(id, R.id.tv_widget_hour).getVisibility());
        assertEquals(View.GONE, view(id, R.id.tv_time_type).getVisibility());
    }

    @Test
    public void fiveColumnWidgetDatesTheDayOfThePlace() {
        // Honolulu is a whole day behind Kiritimati, so the phone's weekday is never the place's
        Address honolulu = savePlace("Honolulu, USA", 21.3, -157.86);
        // Replacing the quoted UTC in the weather JSON with the Honolulu zone gives the data the
        // place's own zone. Honolulu (UTC-10) and Kiritimati (UTC+14) share a clock time but are
        // 24 hours apart in date.
        saveWeather(honolulu, weatherJson(77.0, 80.0, 70.0, "0").replace("\"UTC\"", "\"Pacific/Honolulu\""));
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));

        int id = placeWidget(WidgetTransparentProvider_5x3.class, R.layout.view_widget_transparent_5x3);
        // The expected text is a short weekday, then a comma, then the formatted date, both taken
        // in Honolulu time.
        SimpleDateFormat weekday = new SimpleDateFormat("EEE", Locale.getDefault());
        weekday.setTimeZone(TimeZone.getTimeZone("Pacific/Honolulu"));
        assertEquals(weekday.format(new Date()) + ", " + DateFormatter.formatDateInTimeZone(app, System.currentTimeMillis(), "Pacific/Honolulu"),
                text(id, R.id.tv_widget_date));
    }

    @Test
    public void threeRowWidgetListsTheHoursAndDays() {
        Address paris = savePlace("Paris, France", 48.85, 2.35);
        saveWeather(paris, weatherJson(68.0, 77.0, 59.0, "0.1"));

        int id = placeWidget(WidgetTransparentProvider_5x3.class, R.layout.view_widget_transparent_5x3);
        assertTrue(view(id, R.id.widget_hourly_list) instanceof ListView);
        assertTrue(view(id, R.id.widget_daily_list) instanceof ListView);

        // The widget id in the intent tells each factory which widget, and so which place, to
        // load.
        Intent list = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory hours = Robolectric.buildService(WidgetHourlyService.class).create().get().onGetViewFactory(list);
        // A RemoteViewsFactory loads its data in onDataSetChanged, so that call must come before
        // getCount and getViewAt.
        hours.onDataSetChanged();
        assertEquals(6, hours.getCount());
        // 68 F = 20 C, the next hour 69 F = 20.6 C
        assertEquals("20°", rowText(hours.getViewAt(0), R.id.tv_hourly_temp));
        assertEquals("21°", rowText(hours.getViewAt(1), R.id.tv_hourly_temp));

        RemoteViewsService.RemoteViewsFactory days = Robolectric.buildService(WidgetDailyService.class).create().get().onGetViewFactory(list);
        days.onDataSetChanged();
        assertEquals(3, days.getCount());
        // 77 F is 25 C and 59 F is 15 C, the first day's maximum and minimum.
        assertEquals("25°", rowText(days.getViewAt(0), R.id.tv_daily_temp_max));
        assertEquals("15°", rowText(days.getViewAt(0), R.id.tv_daily_temp_min));
    }

    @Test
    public void withNoPlaceTheWidgetShowsTheEmptyStateAndOpensTheApp() {
        int id = placeWidget(WidgetTransparentProvider_4x1.class, R.layout.view_widget_transparent_4x1);

        // No place is saved in this test, so the widget shows the not-found message. Tapping its
        // body still opens the settings screen, carrying the widget id.
        assertEquals(app.getString(R.string.lbl_location_not_found), text(id, R.id.tv_location_not_found));
        click(id, R.id.rl_widget);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    private String rowText(RemoteViews row, int viewId) {
        // Applying the RemoteViews with a null parent inflates a real view tree, whose text view
        // is then read.
        return ((TextView) row.apply(app, null).findViewById(viewId)).getText().toString();
    }
}
