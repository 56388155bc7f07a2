/*
 * Checks that the units dialog, opened from the drawer, stores its choices when Done is tapped and
 * fires only the registries whose unit changed. setUp starts the app and then adds one counting
 * listener to each of five static registries in AppState. Because they are added after the start,
 * anything fired during the start is not counted. Each test opens the dialog, changes values
 * through toggles or the list dialogs that choose picks from, and taps Done. It then checks stored
 * preferences, each counter, the text of the current page, and whether an alarm aimed at
 * AlarmOngoingNotification is scheduled. tearDown removes the listeners before closeAll; because
 * the registries are static, any listener left behind would keep counting in the next test.
 */
package com.evlavan.live.weather.forecast.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evlavan.live.weather.forecast.AppTestSupport;
import com.evlavan.live.weather.forecast.MainActivity;
import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.helper.DateFormats;
import com.evlavan.live.weather.forecast.receiver.AlarmOngoingNotification;
import com.evlavan.live.weather.forecast.weather.AppState;
import com.evlavan.live.weather.forecast.weather.event.city.CityListener;
import com.evlavan.live.weather.forecast.weather.event.day.DayListener;
import com.evlavan.live.weather.forecast.weather.event.hour.HourListener;
import com.evlavan.live.weather.forecast.weather.event.lifecycle.LifecycleCallbacks;
import com.evlavan.live.weather.forecast.weather.event.unit.UnitListener;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * The units dialog opened from the drawer saves the units on Done, and only the registries of
 * what changed make the open pages redraw; the ongoing notification is refreshed.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitSettingsDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity home;

    // How often each registry called its listeners.
    private final int[] temperature = {0};
    private final int[] windSpeed = {0};
    private final int[] pressure = {0};
    private final int[] precipitation = {0};
    private final int[] timeFormat = {0};
    private final int[] dateFormat = {0};
    /**
     * Each counter belongs to one registry: unitRegistry counts into temperature, dayRegistry into
     * windSpeed, cityRegistry into pressure, hourRegistry into precipitation. The tests assert on
     * exactly this mapping, for example one windSpeed call after a wind-unit change.
     */
    private final UnitListener unitListener = () -> temperature[0]++;
    private final DayListener dayListener = () -> windSpeed[0]++;
    private final CityListener cityListener = () -> pressure[0]++;
    private final HourListener hourListener = () -> precipitation[0]++;
    /**
     * Only the two format callbacks count; clock ticks are ignored, so time passing during a test
     * cannot change the format counts.
     */
    private final LifecycleCallbacks formatListener = new LifecycleCallbacks() {
        @Override
        public void onClockTick() {
        }

        @Override
        public void onTimeFormatChanged() {
            timeFormat[0]++;
        }

        @Override
        public void onDateFormatChanged() {
            dateFormat[0]++;
        }
    };

    @Before
    public void setUp() {
        home = AppTestSupport.startApp();
        AppState.unitRegistry.addListener(unitListener);
        AppState.dayRegistry.addListener(dayListener);
        AppState.cityRegistry.addListener(cityListener);
        AppState.hourRegistry.addListener(hourListener);
        AppState.listenerRegistry.addListener(formatListener);
    }

    @After
    public void tearDown() {
        AppState.unitRegistry.removeListener(unitListener);
        AppState.dayRegistry.removeListener(dayListener);
        AppState.cityRegistry.removeListener(cityListener);
        AppState.hourRegistry.removeListener(hourListener);
        AppState.listenerRegistry.removeListener(formatListener);
        AppTestSupport.closeAll();
    }

    @Test
    public void temperatureAndWindSpeedAreSavedAndThePageRedrawsInThem() {
        View dialog = openUnitsDialog();
        dialog.findViewById(R.id.tg_temperature).performClick();
        dialog.findViewById(R.id.rl_distance_format).performClick();
        // Index 3 of the list is Knot (0 Mph, 1 Kmh, 2 Ms, 3 Knot).
        choose(3); // Mph, Kmh, Ms, Knot, Fts
        // The dialog's own label already shows the pick before Done is tapped.
        assertEquals(home.getString(R.string.distance_knot), text(dialog, R.id.tv_distance_format));

        done(dialog);

        // The Fahrenheit flag is stored as the string "true", not as a boolean.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", app));
        assertEquals("Knot", SharedPreference.getString(app, "WIND_SPEED_UNIT", ""));
        // Temperature is only checked as above zero, while the wind-speed registry must have fired
        // exactly once.
        assertTrue(temperature[0] > 0);
        assertEquals(1, windSpeed[0]);
        // A zero sum means none of the four registries for the units left unchanged fired.
        assertEquals(0, pressure[0] + precipitation[0] + timeFormat[0] + dateFormat[0]);
        // The page on screen shows the new units, and the dialog is gone.
        View page = AppTestSupport.currentPage(home).getView();
        assertEquals("F", text(page, R.id.tvTypeTemperature));
        assertTrue(text(page, R.id.tvWind).contains(home.getString(R.string.distance_knot)));
        // After Done, no fragment with the dialog's tag is left in the manager.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void timeDatePressureAndPrecipitationAreSavedAndFireTheirOwnRegistries() {
        View dialog = openUnitsDialog();
        dialog.findViewById(R.id.tg_time_format).performClick();
        dialog.findViewById(R.id.rl_date_format).performClick();
        // Because index 0 is the system format, index 6 maps to DateFormats.PATTERNS[5]; the label
        // assert below checks today's date rendered in that pattern.
        choose(6); // the system format first, then DateFormats.PATTERNS
        dialog.findViewById(R.id.rl_pressure_format).performClick();
        // Index 1 is inHg; the index 1 in the next list is in.
        choose(1); // mmHg, inHg, hPa, mbar
        dialog.findViewById(R.id.rl_precipitation_format).performClick();
        choose(1); // mm, in
        assertEquals(UtilsLib.getDateTime(System.currentTimeMillis(), DateFormats.PATTERNS[5]), text(dialog, R.id.tv_date_format));

        done(dialog);

        assertEquals("true", PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", app));
        assertEquals(DateFormats.PATTERNS[5], SharedPreference.getString(app, "DATE_FORMAT", ""));
        assertEquals("inHg", SharedPreference.getString(app, "PRESSURE_UNIT", ""));
        assertEquals("in", SharedPreference.getString(app, "PRECIPITATION_UNIT", ""));
        assertEquals(1, timeFormat[0]);
        assertEquals(1, dateFormat[0]);
        assertEquals(1, pressure[0]);
        assertEquals(1, precipitation[0]);
        // The temperature and wind registries stay silent when only these four units change.
        assertEquals(0, temperature[0] + windSpeed[0]);
        View page = AppTestSupport.currentPage(home).getView();
        assertTrue(text(page, R.id.tvPressure).endsWith(home.getString(R.string.unit_inHg)));
    }

    @Test
    public void aChangeRefreshesTheOngoingNotification() {
        // The ongoing notification is turned on first, so a unit change has a notification to
        // refresh.
        PreferenceHelper.saveBooleanSPR("KEY_ONGOING_NOTIFICATION", true, app);
        View dialog = openUnitsDialog();
        dialog.findViewById(R.id.rl_pressure_format).performClick();
        choose(0);
        // No alarm before Done, so the alarm seen afterwards comes from Done.
        assertFalse(ongoingAlarmScheduled());

        done(dialog);

        assertTrue(ongoingAlarmScheduled());
    }

    @Test
    public void doneWithoutChangesRedrawsNothing() {
        PreferenceHelper.saveBooleanSPR("KEY_ONGOING_NOTIFICATION", true, app);
        View dialog = openUnitsDialog();

        done(dialog);

        // With nothing changed, Done fires no registry and schedules no alarm, yet it still stores
        // the defaults: Kmh for wind and "false" for Fahrenheit.
        assertEquals(0, temperature[0] + windSpeed[0] + pressure[0] + precipitation[0] + timeFormat[0] + dateFormat[0]);
        assertFalse(ongoingAlarmScheduled());
        // The defaults are now stored.
        assertEquals("Kmh", SharedPreference.getString(app, "WIND_SPEED_UNIT", ""));
        assertEquals("false", PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", app));
    }

    // ---- helpers ----

    /** Taps the drawer's Units row and returns the dialog's content once it shows. */
    private View openUnitsDialog() {
        MainActivity.drawerFragment.getView().findViewById(R.id.ll_unit_settings).performClick();
        // The dialog fragment is not yet attached right after the tap; 700 ms of run time lets it
        // be added under the tag "dialog" and shown.
        AppTestSupport.runFor(700);
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(fragment instanceof UnitSettingsDialogFragment);
        assertTrue(((UnitSettingsDialogFragment) fragment).getDialog().isShowing());
        assertNotNull(fragment.getView());
        return fragment.getView();
    }

    /** Picks an entry of the list dialog on screen, as a tap on it does. */
    private static void choose(int index) {
        // The list a format row opens is the latest dialog shown.
        MaterialDialog list = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = list.getRecyclerView();
        // Running 100 ms lets the list get its size before the manual measure and layout below.
        AppTestSupport.runFor(100);
        items.scrollToPosition(index);
        // the layout pass the display would run
        items.measure(View.MeasureSpec.makeMeasureSpec(items.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(items.getHeight(), View.MeasureSpec.EXACTLY));
        items.layout(items.getLeft(), items.getTop(), items.getRight(), items.getBottom());
        // findViewByPosition returns null for a position that has not been laid out, which is why
        // the scroll, measure and layout above come first.
        items.getLayoutManager().findViewByPosition(index).performClick();
        AppTestSupport.settle();
    }

    private static void done(View dialog) {
        dialog.findViewById(R.id.btn_done).performClick();
        AppTestSupport.settle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private boolean ongoingAlarmScheduled() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms set without a PendingIntent have no operation; for the others, getSavedIntent
            // gives the intent the PendingIntent wraps.
            ComponentName target = alarm.operation == null ? null
                    : shadowOf(alarm.operation).getSavedIntent().getComponent();
            if (target != null && target.getClassName().equals(AlarmOngoingNotification.class.getName())) {
                return true;
            }
        }
        return false;
    }
}
