/*
 * Exercises the weather caches and saved-place list of ApplicationModules, DataCache, Preference
 * and PreferenceHelper, using forecasts fetched over HTTP from LocalServer and parsed with
 * WeatherUtils. setUp starts the server before each test. forecast() supplies a WeatherEntity,
 * place() builds an Address at fixed coordinates, and waitFor() drives the main looper while
 * polling for work the cache finishes later. Tests save and read full and per-day hourly forecasts
 * by address id, check the fixed id of the current location, prune past hourly entries, probe an
 * empty DataCache and order the address list.
 */
package com.evlavan.live.weather.forecast.database;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.models.Location.Geometry;
import com.evlavan.live.weather.forecast.models.Location.Location;
import com.evlavan.live.weather.forecast.models.weather.WeatherEntity;
import com.evlavan.live.weather.forecast.network.ApiUrls;
import com.evlavan.live.weather.forecast.network.HttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.LocalServer;

/** The weather caches and the place list of database/*, with forecasts from the local server. */
@RunWith(RobolectricTestRunner.class)
public class WeatherCacheTest {

    /**
     * Every request and every Address uses these coordinates; only the name and the current flag
     * differ between places.
     */
    private static final double LAT = 40.7128, LNG = -74.006;
    private Context context;

    @Before
    public void setUp() {
        LocalServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Fetches the forecast for LAT/LNG at the given time in seconds and fails the test unless it
     * parses into a WeatherEntity. Tests pass 0, or a daily entry's time to get that day's hourly
     * forecast.
     */
    private static WeatherEntity forecast(long timeSeconds) throws Exception {
        String json = new HttpClient().get(ApiUrls.getWeatherUrl(LAT, LNG, timeSeconds));
        WeatherEntity entity = WeatherUtils.parseWeatherEntity(json);
        assertNotNull("the server's forecast parses", entity);
        return entity;
    }

    /**
     * The tests show that getAddressId returns this name for a saved place and CURRENT_ADDRESS
     * when the current flag is set.
     */
    private static Address place(String name, boolean current) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(LAT, LNG)));
        address.isCurrentAddress = current;
        return address;
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper each round so posted
     * callbacks run. On timeout it returns quietly and leaves the caller's assertions to fail; the
     * last idle runs work posted after the condition turned true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void forecastIsSavedUnderTheAddressIdAndReadBackFreshlyStamped() throws Exception {
        WeatherEntity entity = forecast(0);
        String id = ApplicationModules.getAddressId(place("New York, United States", false));
        assertEquals("New York, United States", id);

        // Taken before saving, so the read-back copy's update stamp must have been set at or after
        // this moment.
        long before = System.currentTimeMillis();
        ApplicationModules.getInstants().saveWeatherData(context, id, entity);
        WeatherEntity cached = ApplicationModules.getInstants().getWeatherData(context, id);

        assertNotNull(cached);
        assertEquals(entity.getTimezone(), cached.getTimezone());
        assertEquals(entity.getCurrently().getTime(), cached.getCurrently().getTime());
        assertEquals(entity.getDaily().getData().size(), cached.getDaily().getData().size());
        // The callers reuse a cached forecast younger than 15 minutes and reload one older than 30.
        assertTrue(cached.getUpdatedTime() >= before);
        assertTrue(System.currentTimeMillis() - cached.getUpdatedTime() < 15 * 60 * 1000);
        // A name that was never saved reads back as null rather than as another place's forecast.
        assertNull(ApplicationModules.getInstants().getWeatherData(context, "Paris, France"));
    }

    @Test
    public void currentLocationKeepsOneCacheIdWhateverItsName() throws Exception {
        WeatherEntity entity = forecast(0);
        ApplicationModules.getInstants().saveWeatherData(context,
                ApplicationModules.getAddressId(place("New York, United States", true)), entity);

        // The forecast was saved under the New York name with the current flag but is read back
        // under Boston. Both map to CURRENT_ADDRESS, so a current location that moves still finds
        // its cached forecast.
        String movedId = ApplicationModules.getAddressId(place("Boston, United States", true));
        assertEquals("CURRENT_ADDRESS", movedId);
        assertNotNull(ApplicationModules.getInstants().getWeatherData(context, movedId));
    }

    @Test
    public void hourlyForecastOfAChosenDayIsCachedByDayAndAddress() throws Exception {
        // The second daily entry's time (index 1) becomes the day key, and that day's forecast is
        // fetched with it; the hourly cache is keyed by this seconds value plus the address id.
        long day = forecast(0).getDaily().getData().get(1).getTime();
        WeatherEntity dayForecast = forecast(day);
        String id = "New York, United States";

        ApplicationModules.getInstants().saveHourlyWeatherData(context, day, id, dayForecast);

        WeatherEntity cached = ApplicationModules.getInstants().getHourlyWeatherData(context, day, id);
        assertNotNull(cached);
        assertEquals(dayForecast.getHourly().getData().size(), cached.getHourly().getData().size());
        assertEquals(dayForecast.getHourly().getData().get(0).getTime(), cached.getHourly().getData().get(0).getTime());
        // day + 86400 is the same time one day later. Both that key and a different address miss,
        // so each part of the key matters.
        assertNull(ApplicationModules.getInstants().getHourlyWeatherData(context, day + 86400, id));
        assertNull(ApplicationModules.getInstants().getHourlyWeatherData(context, day, "Paris, France"));
    }

    @Test
    public void clearingHourlyCacheDropsDaysBeforeTodayOnly() throws Exception {
        WeatherEntity entity = forecast(0);
        // Start of today in seconds, because hourly keys are seconds; yesterday and tomorrow lie
        // one 86400-second day on either side.
        long todaySeconds = WeatherUtils.getStartOfDayMillis() / 1000;
        long yesterday = todaySeconds - 86400, tomorrow = todaySeconds + 86400;
        String id = "New York, United States";
        ApplicationModules.getInstants().saveHourlyWeatherData(context, yesterday, id, entity);
        ApplicationModules.getInstants().saveHourlyWeatherData(context, todaySeconds, id, entity);
        ApplicationModules.getInstants().saveHourlyWeatherData(context, tomorrow, id, entity);

        // The clearing finishes later, so the test waits up to about 10 s for yesterday's entry to
        // vanish before checking that today's and tomorrow's remain.
        ApplicationModules.getInstants().clearOldDataOfHourlyWeather(context);
        waitFor(() -> ApplicationModules.getInstants().getHourlyWeatherData(context, yesterday, id) == null);

        assertNull(ApplicationModules.getInstants().getHourlyWeatherData(context, yesterday, id));
        assertNotNull(ApplicationModules.getInstants().getHourlyWeatherData(context, todaySeconds, id));
        assertNotNull(ApplicationModules.getInstants().getHourlyWeatherData(context, tomorrow, id));
    }

    @Test
    public void dataCacheAnswersNullBeforeTheFirstPushOfEachKind() {
        // A fresh DataCache answers null to a class key, an int pop and a string key alike.
        DataCache cache = new DataCache();
        assertNull(cache.get(Address.class));
        assertNull(cache.pop(1));
        assertNull(cache.get("key"));
    }

    @Test
    public void addressListPutsCurrentLocationFirstOnlyWhenSwitchedOn() {
        // Paris goes into the saved list, while New York is stored separately under
        // KEY_OBJECT_ADDRESS. With the switch off, only Paris is listed.
        Preference.saveAddress(context, place("Paris, France", false));
        PreferenceHelper.saveObjectSPR(place("New York, United States", false), "KEY_OBJECT_ADDRESS", context);

        List<Address> off = ApplicationModules.getAddressList(context);
        assertEquals(1, off.size());
        assertEquals("Paris, France", off.get(0).getFormatted_address());

        // With KEY_CURRENT_LOCATION on, the stored New York place comes first with the current
        // flag, and a lookup by CURRENT_ADDRESS returns that same place.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context));
        List<Address> on = ApplicationModules.getAddressList(context);
        assertEquals(2, on.size());
        assertTrue(on.get(0).isCurrentAddress);
        assertEquals("New York, United States", on.get(0).getFormatted_address());
        assertEquals("CURRENT_ADDRESS", ApplicationModules.getAddressId(on.get(0)));
        assertEquals(on.get(0).getFormatted_address(),
                ApplicationModules.getAddressByName(context, "CURRENT_ADDRESS").getFormatted_address());
        assertFalse(on.get(1).isCurrentAddress);
    }

    @Test
    public void currentLocationWithoutStoredPlaceIsAPlaceholder() {
        // The switch is on but nothing is stored under KEY_OBJECT_ADDRESS, so the list holds one
        // entry named Current location with no geometry.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);

        List<Address> list = ApplicationModules.getAddressList(context);

        assertEquals(1, list.size());
        assertEquals("Current location", list.get(0).getFormatted_address());
        assertNull(list.get(0).getGeometry());
    }
}
