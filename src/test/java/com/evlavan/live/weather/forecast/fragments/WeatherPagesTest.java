/*
 * Checks the weather pages of a freshly started app against the forecast cached for each page's
 * address. There is no setUp: each test starts the app itself and uses currentPage to poll the
 * looper until the visible WeatherHomeFragment shows a temperature and has a cached forecast.
 * Expected texts are computed from the cached WeatherEntity, for example by converting its
 * Fahrenheit to Celsius with celsiusText, and compared with the page's views and with its list and
 * popup fragments. The cache tests bypass the app's save method and write an altered forecast
 * straight into the shared-preference store, keyed by the address id, so its age and temperature
 * are known. Answers from the server arrive through the main looper, so waitFor keeps idling it
 * for up to ten seconds.
 */
package com.evlavan.live.weather.forecast.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlavan.live.weather.forecast.AppTestSupport;
import com.evlavan.live.weather.forecast.MainActivity;
import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.models.WindSpeed;
import com.evlavan.live.weather.forecast.models.weather.DataDay;
import com.evlavan.live.weather.forecast.models.weather.DataHour;
import com.evlavan.live.weather.forecast.models.weather.WeatherEntity;
import com.evlavan.live.weather.forecast.weather.AppState;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.utility.SharedPreference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * The weather pages from the app's start (SettingActivity -> MainActivity, local server): the page
 * values in the chosen unit, pull to refresh, the more hours / more days lists, the hours of a
 * tapped day and the detail popups, plus the page's cache rules.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherPagesTest {

    /** ApplicationModules' store of the forecasts by place. */
    private static final String WEATHER_STORE = "com.evlavan.live.weather.forecastWEATHER_DATA";

    @After
    public void closeApp() {
        AppTestSupport.closeAll();
    }

    @Test
    public void pageShowsTheForecastInTheChosenUnit() {
        MainActivity activity = AppTestSupport.startApp();
        // The page is only returned once it shows a temperature and its forecast is cached, so the
        // reads below need no further wait.
        WeatherHomeFragment page = currentPage(activity);
        WeatherEntity entity = cached(activity, page);
        View view = page.getView();
        // Index 0 of the daily data is today.
        DataDay today = entity.getDaily().getData().get(0);

        // Celsius is the default unit; the model is in Fahrenheit.
        assertEquals(celsiusText(entity.getCurrently().getTemperature(), true), text(view, R.id.tvTemperature));
        assertEquals("C", text(view, R.id.tvTypeTemperature));
        assertEquals(celsiusText(today.getTemperatureMin(), false), text(view, R.id.tvMinTemperature));
        assertEquals(celsiusText(today.getTemperatureMax(), false), text(view, R.id.tvMaxTemperature));
        assertFalse(text(view, R.id.tvSummary).isEmpty());
        assertNotNull(((ImageView) view.findViewById(R.id.ivWeatherHome)).getDrawable());
        assertFalse(text(view, R.id.tvDate).isEmpty());
        // The hour shows as two digits, a colon and two digits, e.g. 07:05.
        assertTrue(text(view, R.id.tvHour).matches("\\d\\d:\\d\\d"));
        // The detail block: humidity in percent, wind in km/h (default), precipitation in mm (default).
        assertEquals(Math.round(entity.getCurrently().getHumidity() * 100) + "%", text(view, R.id.tvHumidity));
        // Wind speed is stored in mph and converted by 1.609344: 10 mph gives 16.09, shown as 16
        // followed by the km unit; more text follows after the comma.
        assertTrue(text(view, R.id.tvWind).startsWith(
                Math.round(entity.getCurrently().getWindSpeed() * 1.609344) + " " + activity.getString(R.string.distance_km) + ", "));
        assertTrue(text(view, R.id.tvPrecipitation).endsWith(" " + activity.getString(R.string.unit_mm)));
        // The hourly strip, the daily strip and the daily chart.
        assertEquals(entity.getHourly().getData().size(), itemCount(view, R.id.rvHour));
        assertEquals(entity.getDaily().getData().size(), itemCount(view, R.id.rvDay));
        assertEquals(entity.getDaily().getData().size(), itemCount(view, R.id.rvChartDaily));

        // Switching to Fahrenheit redraws the page through the unit registry.
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", "true", activity);
        // Saving the preference alone does not redraw the page; the notify call on the unit
        // registry is what makes it redraw.
        AppState.unitRegistry.notifyUnitChanged();
        idle();
        // In Fahrenheit the stored value is only rounded, with no conversion: 71.6 shows as 72.
        assertEquals(String.valueOf(Math.round(entity.getCurrently().getTemperature())), text(view, R.id.tvTemperature));
        assertEquals("F", text(view, R.id.tvTypeTemperature));
        assertEquals(String.valueOf(Math.round(today.getTemperatureMax())), text(view, R.id.tvMaxTemperature));
    }

    @Test
    public void pullToRefreshReloadsFromTheServer() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        WeatherHomeFragment page = currentPage(activity);

        // A pull reloads from the server once the cache is 15 minutes old.
        saveMarkedCache(activity, page, 20);
        // The cache was saved 20 minutes ago, so the pull goes to the server.
        page.onRefresh();
        // Success means the cache's updatedTime is now under a minute old, which only a new save
        // from the server can produce.
        assertTrue(waitFor(() -> System.currentTimeMillis() - cached(activity, page).getUpdatedTime() < 60 * 1000));
        // Once the answer is in, the refresh spinner has stopped.
        assertFalse(((SwipeRefreshLayout) page.getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void moreHoursAndMoreDaysOpenTheListsAndBackReturnsToThePager() {
        MainActivity activity = AppTestSupport.startApp();
        WeatherHomeFragment page = currentPage(activity);
        WeatherEntity entity = cached(activity, page);

        page.getView().findViewById(R.id.llMoreHour).performClick();
        idle();
        Fragment hours = shownFragment(activity);
        // More hours puts an HourlyDayFragment in the fragment container, listing every hour of
        // the forecast.
        assertTrue(hours instanceof HourlyDayFragment);
        ListView hourList = (ListView) hours.getView().findViewById(R.id.lvHour);
        assertEquals(entity.getHourly().getData().size(), hourList.getAdapter().getCount());
        // The list is shown alone: the pager and its buttons are hidden until back.
        assertEquals(View.GONE, activity.findViewById(R.id.pager).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_option_home).getVisibility());
        activity.onBackPressed();
        idle();
        // Back pops the list off the back stack and shows the pager again.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_option_home).getVisibility());

        page.getView().findViewById(R.id.llMoreDay).performClick();
        idle();
        Fragment days = shownFragment(activity);
        assertTrue(days instanceof DailyWeatherFragment);
        ListView dayList = (ListView) days.getView().findViewById(R.id.lvDay);
        assertEquals(entity.getDaily().getData().size(), dayList.getAdapter().getCount());
        activity.onBackPressed();
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void tappingADayListsThatDaysHoursFromTheServerThenFromTheCache() {
        MainActivity activity = AppTestSupport.startApp();
        WeatherHomeFragment page = currentPage(activity);
        WeatherEntity entity = cached(activity, page);
        // The third day is used, so the check is not just on today.
        DataDay day = entity.getDaily().getData().get(2);

        tapDay(page, 2);
        Fragment fragment = shownFragment(activity);
        assertTrue(fragment instanceof HourlyWeatherFragment);
        ListView list = (ListView) fragment.getView().findViewById(R.id.lvHour);
        // The day's hours come from the server, so the list is polled until it has rows.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            long time = ((DataHour) list.getAdapter().getItem(i)).getTime();
            // Times are in seconds, since 25 * 3600 is added to the day's time; every hour must
            // fall within 25 hours of the day's start.
            assertTrue(time >= day.getTime() && time < day.getTime() + 25 * 3600);
        }
        // The hourly cache is keyed by "CURRENT_ADDRESS" for the current-location address and by
        // the formatted address for any other place.
        String key = address(page).isCurrentAddress ? "CURRENT_ADDRESS" : address(page).getFormatted_address();
        assertNotNull(ApplicationModules.getInstants().getHourlyWeatherData(activity, day.getTime(), key));
        int count = list.getAdapter().getCount();
        activity.onBackPressed();
        idle();

        // Offline, the same day comes from the cache.
        AppTestSupport.setOnline(false);
        tapDay(page, 2);
        ListView cachedList = (ListView) shownFragment(activity).getView().findViewById(R.id.lvHour);
        // Offline, the same number of hours means the list was read from the hourly cache written
        // on the first tap.
        assertEquals(count, cachedList.getAdapter().getCount());
    }

    @Test
    public void popupsShowTheValuesOfTheirItem() {
        MainActivity activity = AppTestSupport.startApp();
        WeatherHomeFragment page = currentPage(activity);
        WeatherEntity entity = cached(activity, page);
        View view = page.getView();

        // Current conditions: the chance of rain stays the rain text, the wind gets speed and direction.
        view.findViewById(R.id.tv_detail_currently).performClick();
        idle();
        Dialog current = ShadowDialog.getLatestDialog();
        assertTrue(current.isShowing());
        // The popup copies the page's rain, wind and temperature texts as they are.
        assertEquals(text(view, R.id.tv_rain_probability), ((TextView) current.findViewById(R.id.tv_rain_probability)).getText().toString());
        assertEquals(text(view, R.id.tvWind), ((TextView) current.findViewById(R.id.tvWind)).getText().toString());
        assertEquals(text(view, R.id.tvTemperature), ((TextView) current.findViewById(R.id.tvTemperature)).getText().toString());
        current.findViewById(R.id.iv_close_dialog).performClick();
        // The close icon dismisses the popup directly, with no settle needed.
        assertFalse(current.isShowing());

        // Weather details: the same values as the page's detail block.
        view.findViewById(R.id.tv_detail_weather_detail).performClick();
        idle();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(text(view, R.id.tvHumidity), ((TextView) details.findViewById(R.id.tvHumidity)).getText().toString());
        assertEquals(text(view, R.id.tvPressure), ((TextView) details.findViewById(R.id.tvPressure)).getText().toString());
        assertEquals(text(view, R.id.tvSunrise), ((TextView) details.findViewById(R.id.tvSunrise)).getText().toString());
        details.dismiss();

        // A row of the daily list, with the wind unit set to mph: the row's own values, mph not converted.
        SharedPreference.setString(activity, "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
        view.findViewById(R.id.llMoreDay).performClick();
        idle();
        ListView dayList = (ListView) shownFragment(activity).getView().findViewById(R.id.lvDay);
        // getView builds row 1 outside the list's layout, so its detail button can be tapped
        // without scrolling.
        View row = dayList.getAdapter().getView(1, null, dayList);
        row.findViewById(R.id.tv_detail_weather_item).performClick();
        idle();
        Dialog item = ShadowDialog.getLatestDialog();
        DataDay day = entity.getDaily().getData().get(1);
        assertEquals(celsiusText(day.getTemperatureMax(), false), ((TextView) item.findViewById(R.id.tvMaxTemperature)).getText().toString());
        assertEquals(celsiusText(day.getTemperatureMin(), false), ((TextView) item.findViewById(R.id.tvMinTemperature)).getText().toString());
        // The wind unit is already mph, so the value is only rounded: 7.4 shows as 7 followed by
        // the mi unit.
        assertEquals(Math.round(day.getWindSpeed()) + " " + activity.getString(R.string.distance_mi),
                ((TextView) item.findViewById(R.id.tvWidSpeed)).getText().toString());
        item.dismiss();
        activity.onBackPressed();
        idle();

        // A row of the hourly list likewise.
        view.findViewById(R.id.llMoreHour).performClick();
        idle();
        ListView hourList = (ListView) shownFragment(activity).getView().findViewById(R.id.lvHour);
        // Tapping the detail button on hour row 1 opens the same kind of popup, this time for hour
        // 1's values.
        hourList.getAdapter().getView(1, null, hourList).findViewById(R.id.tv_detail_weather_item).performClick();
        idle();
        DataHour hour = entity.getHourly().getData().get(1);
        assertEquals(Math.round(hour.getWindSpeed()) + " " + activity.getString(R.string.distance_mi),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvWidSpeed)).getText().toString());
    }

    @Test
    public void cacheUnder30MinutesIsShownWithoutReloadAndOlderIsReloaded() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        WeatherHomeFragment page = currentPage(activity);
        Address address = address(page);
        View view = page.getView();

        // 20 minutes old: shown as it is (212 F = 100 C), no reload.
        saveMarkedCache(activity, page, 20);
        page.updateAddress(address, true);
        idle();
        // The marked 212 F converts to (212 - 32) * 5 / 9 = 100 C, so "100" proves the page showed
        // the cached copy.
        assertEquals("100", text(view, R.id.tvTemperature));
        // A cache still over 19 minutes old proves no reload replaced it.
        assertTrue(System.currentTimeMillis() - cached(activity, page).getUpdatedTime() > 19 * 60 * 1000L);

        // 40 minutes old: shown, then reloaded from the server.
        saveMarkedCache(activity, page, 40);
        page.updateAddress(address, true);
        idle();
        // The page first shows 100 from the cache; the text changing from 100 means the server's
        // answer redrew it.
        assertTrue(waitFor(() -> !"100".equals(text(view, R.id.tvTemperature))));
        assertTrue(System.currentTimeMillis() - cached(activity, page).getUpdatedTime() < 60 * 1000);
    }

    // ---- helpers ----

    /**
     * Rewrites the page's stored forecast as if it had been saved minutesOld ago, with a marked
     * temperature (212 F). Written into the store directly, as saveWeatherData stamps the time.
     */
    private static void saveMarkedCache(MainActivity activity, WeatherHomeFragment page, int minutesOld) throws Exception {
        Gson gson = new Gson();
        // The cached entity is turned into a JSON tree so single fields can be replaced before it
        // is stored again.
        JsonObject json = gson.toJsonTree(cached(activity, page)).getAsJsonObject();
        json.getAsJsonObject("currently").addProperty("temperature", 212);
        // 20 minutes becomes 20 * 60 * 1000 = 1,200,000 ms; the L suffix makes the product a long.
        json.addProperty("updatedTime", System.currentTimeMillis() - minutesOld * 60 * 1000L);
        // The store is one JSON object that maps each address id to a forecast; "{}" is used when
        // nothing is stored yet.
        JSONObject store = new JSONObject(SharedPreference.getString(activity, WEATHER_STORE, "{}"));
        // Each forecast is stored as a JSON string, not as a nested object.
        store.put(ApplicationModules.getAddressId(address(page)), gson.toJson(json));
        SharedPreference.setString(activity, WEATHER_STORE, store.toString());
    }

    private static void tapDay(WeatherHomeFragment page, int position) {
        RecyclerView days = (RecyclerView) page.getView().findViewById(R.id.rvDay);
        // The holder is null when the day's row has not been laid out, so the assert fails with a
        // clear cause.
        RecyclerView.ViewHolder holder = days.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        // The tap goes to the day-of-week text inside the row.
        holder.itemView.findViewById(R.id.tv_day_of_week).performClick();
        idle();
    }

    /** The model's Fahrenheit shown in Celsius; the big temperature pads 1..9 with a zero. */
    private static String celsiusText(double fahrenheit, boolean padded) {
        // Examples: 50 F gives 10, 41 F gives 5 (shown as 05 when padded), 32 F gives 0, and
        // negative values are never padded.
        long celsius = Math.round((fahrenheit - 32) * 5 / 9);
        return (padded && celsius > 0 && celsius < 10 ? "0" : "") + celsius;
    }

    private static Address address(WeatherHomeFragment page) {
        // The page's address is the Serializable stored under "Address" in its fragment arguments.
        return (Address) page.getArguments().getSerializable("Address");
    }

    private static WeatherEntity cached(MainActivity activity, WeatherHomeFragment page) {
        return ApplicationModules.getInstants().getWeatherData(activity, ApplicationModules.getAddressId(address(page)));
    }

    /** The pager's current page once it shows weather. */
    private static WeatherHomeFragment currentPage(MainActivity activity) {
        WeatherHomeFragment[] found = new WeatherHomeFragment[1];
        boolean shown = waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // The fragment manager also holds the pager's other pages; getUserVisibleHint
                // keeps only the page shown, and the text and cache checks wait until its weather
                // has loaded.
                if (f instanceof WeatherHomeFragment && f.getUserVisibleHint() && f.getView() != null
                        && !text(f.getView(), R.id.tvTemperature).isEmpty()
                        && cached(activity, (WeatherHomeFragment) f) != null) {
                    found[0] = (WeatherHomeFragment) f;
                    return true;
                }
            }
            return false;
        });
        // On timeout the message lists each fragment, e.g. "no page shows weather:
        // WeatherHomeFragment(visible, '', cached=false)".
        assertTrue(describePages(activity), shown);
        return found[0];
    }

    private static String describePages(MainActivity activity) {
        StringBuilder text = new StringBuilder("no page shows weather:");
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            text.append(' ').append(f.getClass().getSimpleName()).append(f.getUserVisibleHint() ? "(visible" : "(hidden");
            if (f instanceof WeatherHomeFragment && f.getView() != null) {
                text.append(", '").append(text(f.getView(), R.id.tvTemperature)).append("', cached=")
                        .append(cached(activity, (WeatherHomeFragment) f) != null);
            }
            text.append(')');
        }
        return text.toString();
    }

    private static Fragment shownFragment(MainActivity activity) {
        // The list and detail fragments are shown in fragment_container, not in the pager.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static int itemCount(View root, int id) {
        RecyclerView list = (RecyclerView) root.findViewById(id);
        // A list with no adapter yet counts as empty.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs what is due on the main looper and waits for the app's requests to be answered. */
    private static void idle() {
        AppTestSupport.settle();
    }

    /** Idles the main looper until the condition holds (network answers come through it), at most 10 s. */
    private static boolean waitFor(BooleanSupplier condition) {
        // The deadline is 10 s from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round first runs what is due on the main looper, where server answers arrive,
            // and only then checks the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The deadline is tested after the condition, so the condition gets one last check
            // after the final wait.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The 50 ms pause gives background work time to post its answer; an interrupt ends
                // the wait as false.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
