/*
 * Places one 4x2 widget over two saved places, moves it to the second place, then clicks its parts
 * and reads the activity intents Robolectric records. Moving to Berlin makes the place name
 * carried in an intent distinct from the default first place. The started-activity queue is
 * cleared, so the setUp clicks leave nothing behind. The settings-icon test also builds the home
 * activity from the recorded intent to check that it opens the widget settings once.
 */
package com.evlavan.live.weather.forecast.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.AlarmClock;
import android.view.View;

import com.evlavan.live.weather.forecast.MainActivity;
import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.activities.SettingActivity;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.widget_guide.AppWidgetSettingActivity;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** What a tap on each part of a widget opens. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTapsTest extends WidgetTestBase {
    private int id;

    @Before
    public void setUp() {
        saveWeather(savePlace("Paris, France", 48.85, 2.35), weatherJson(60, 65, 55, "0"));
        saveWeather(savePlace("Berlin, Germany", 52.52, 13.40), weatherJson(50, 55, 45, "0"));
        id = placeWidget(WidgetTransparentProvider_4x2.class, R.layout.view_widget_transparent_4x2);
        click(id, R.id.iv_next_widget);
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void bodyOpensTheAppOnTheWidgetPlace() {
        click(id, R.id.rl_widget);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Berlin, Germany", started.getStringExtra("KEY_LOCATION_WIDGET"));
    }

    @Test
    public void settingsIconOpensTheWidgetSettings() {
        click(id, R.id.iv_widget_setting);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("OPEN_WIDGET_SETTINGS", started.getStringExtra("OPEN_WIDGET_SETTINGS"));

        // the home opens the widget settings once, and not again when it is recreated (rotation)
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, started).setup();
        assertEquals(1, widgetSettingsOpened());
        // Counting drains the started-activity queue, so after recreate only starts made by the
        // recreated activity are counted, and zero means the extra was not acted on again.
        home.recreate();
        assertEquals(0, widgetSettingsOpened());
        home.pause().stop().destroy();
    }

    /**
     * Walks the queue of started activities until it is empty, counting those aimed at the widget
     * settings; intents without a component are skipped.
     */
    private int widgetSettingsOpened() {
        int opened = 0;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(AppWidgetSettingActivity.class.getName())) opened++;
        }
        return opened;
    }

    @Test
    public void dateAndTimeOpenCalendarAndAlarmOnlyWhenTheSettingsAreOn() {
        // With neither option set yet, the date opens the app on the widget's place, just as the
        // body does.
        click(id, R.id.tv_widget_date);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Berlin, Germany", started.getStringExtra("KEY_LOCATION_WIDGET"));

        WidgetSettings.setOpenCalendarWhenClickDate(app, true);
        WidgetSettings.setOpenAlarmWhenClickTime(app, true);
        click(id, R.id.tv_widget_date);
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The calendar URI ends in a time given in digits; the regex strips those trailing digits
        // so only the fixed prefix is compared.
        assertEquals("content://com.android.calendar/time/", started.getData().toString().replaceAll("\\d+$", ""));
        click(id, R.id.tv_widget_hour);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void powerSaveIconShowsWhilePowerSavingAndTellsWhy() {
        assertEquals(View.GONE, view(id, R.id.iv_widget_warning).getVisibility());
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        // Nothing broadcasts the power-save change in this test, so the widgets are redrawn
        // explicitly before idling.
        WeatherUtils.updateWidgets(app);
        idle();
        assertEquals(View.VISIBLE, view(id, R.id.iv_widget_warning).getVisibility());

        // Tapping the warning icon shows a toast that explains the power-save state.
        click(id, R.id.iv_widget_warning);
        assertEquals(app.getString(R.string.msg_power_save_mode_is_active), ShadowToast.getTextOfLatestToast());
    }
}
