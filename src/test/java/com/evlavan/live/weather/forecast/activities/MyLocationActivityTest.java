/*
 * Tests the places screen that opens from the home title, and the GPS path for the current
 * location, under Robolectric with the local server. Each test starts the app, builds
 * MyLocationActivity from the intent the home started for a result, and acts on its lists. It then
 * hands the result back to the home by hand and reads the home pager's places. The GPS test grants
 * permissions, enables the provider, runs started services itself and simulates a fix. The
 * geocoder test swaps Geocoder for a shadow that returns fixed lines. waitFor polls the main
 * looper with a 10 s limit, because server answers arrive asynchronously.
 */
package com.evlavan.live.weather.forecast.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.evlavan.live.weather.forecast.AppTestSupport;
import com.evlavan.live.weather.forecast.MainActivity;
import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.chart.HomePagerAdapter;
import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.database.Preference;
import com.evlavan.live.weather.forecast.fragments.NavigationDrawerFragment;
import com.evlavan.live.weather.forecast.fragments.WeatherHomeFragment;
import com.evlavan.live.weather.forecast.helper.PlaceRepository;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.models.Location.Geometry;
import com.evlavan.live.weather.forecast.models.weather.WeatherEntity;
import com.evlavan.live.weather.forecast.service.FetchAddressIntentService;
import com.evlavan.live.weather.forecast.service.LocationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The places screen and the current location by GPS, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {

    /**
     * The Robolectric application, used for preferences, services, permissions and the cached
     * forecast.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AppTestSupport.closeAll();
    }

    @Test
    public void homeTitleOpensPlacesListingSavedPlaces() {
        // Places saved before the start become pages of the pager and rows of the saved list.
        savePlace("Paris, France", 48.8566, 2.3522);
        savePlace("Tokyo, Japan", 35.6762, 139.6503);
        MainActivity home = AppTestSupport.startApp();

        MyLocationActivity places = openPlacesFromTitle(home);

        // rows reads the adapter's Address items, not the drawn row views.
        List<String> listed = rows(places.findViewById(R.id.lv_places_saved));
        // the first start turned the current location on: its entry comes first
        assertEquals(3, listed.size());
        // The current-location entry comes first, ahead of the saved places in the order they were
        // saved.
        assertEquals(ApplicationModules.getCurrentAddress(app).getFormatted_address(), listed.get(0));
        assertEquals("Paris, France", listed.get(1));
        assertEquals("Tokyo, Japan", listed.get(2));
    }

    @Test
    public void searchListsServerAndOfflinePlacesAndPickingOneAddsItsPage() {
        MainActivity home = AppTestSupport.startApp();
        // the IP lookup of the first start stored the local cities of its country (US)
        waitFor(() -> !ApplicationModules.getInstants().getLocalCities(app).isEmpty());
        MyLocationActivity places = openPlacesFromTitle(home);
        ListView found = places.findViewById(R.id.lv_places_found);

        // an empty search is refused
        search(places, "   ");
        // A blank query shows a toast and leaves the results list hidden.
        assertEquals(app.getString(R.string.places_enter_name), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, found.getVisibility());

        // San Francisco comes from the server, San Antonio from the offline local cities only
        search(places, "San");
        // Both names must be present, but their order is not checked.
        waitFor(() -> rows(found).contains("San Francisco, United States")
                && rows(found).contains("San Antonio, United States"));
        assertEquals(View.VISIBLE, found.getVisibility());

        // Tapping a result adds that place to the saved list at once.
        shadowOf(found).performItemClick(rows(found).indexOf("San Antonio, United States"));
        assertTrue(rows(places.findViewById(R.id.lv_places_saved)).contains("San Antonio, United States"));

        // Back returns a result marked with the changed-list extra, and delivering it makes the
        // home rebuild its pages.
        Intent result = backToHome(home, places);
        assertTrue(result.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
        // The picked offline place now has a page on the home.
        assertTrue(homePlaces(home).contains("San Antonio, United States"));
    }

    @Test
    public void foundPlacesAreKeptForTheOfflineSearch() {
        MainActivity home = AppTestSupport.startApp();
        MyLocationActivity places = openPlacesFromTitle(home);
        // A prefix search, so the server's answer must arrive before the row shows.
        search(places, "Reykj");
        waitFor(() -> rows(places.findViewById(R.id.lv_places_found)).contains("Reykjavík, Iceland"));

        // Each poll clears the list before the local lookup fills it, so only what the last lookup
        // found is counted.
        List<Address> offline = new ArrayList<>();
        waitFor(() -> {
            offline.clear();
            ApplicationModules.getInstants().searchAddressHaveBeenSearchedInLocal(app, "reykj", offline);
            return !offline.isEmpty();
        });
        // The stored place keeps its coordinates with its name. The latitude is checked to within
        // 0.001.
        assertEquals("Reykjavík, Iceland", offline.get(0).getFormatted_address());
        assertEquals(64.1466, offline.get(0).getGeometry().getLocation().getLat(), 0.001);
    }

    @Test
    public void removedPlaceLeavesListAndHomePager() {
        savePlace("Paris, France", 48.8566, 2.3522);
        savePlace("Tokyo, Japan", 35.6762, 139.6503);
        MainActivity home = AppTestSupport.startApp();
        // Before the removal Paris has a page, so its absence afterwards comes from the removal.
        assertTrue(homePlaces(home).contains("Paris, France"));
        MyLocationActivity places = openPlacesFromTitle(home);
        ListView saved = places.findViewById(R.id.lv_places_saved);

        // Finds the row that shows Paris and presses its own remove button, not the row itself.
        shadowOf(saved).findItemContainingText("Paris, France").findViewById(R.id.btn_places_remove).performClick();
        AppTestSupport.settle();

        // The list updates on the places screen, and the home learns of it only through the result
        // handed back below.
        assertFalse(rows(saved).contains("Paris, France"));
        assertTrue(rows(saved).contains("Tokyo, Japan"));
        backToHome(home, places);
        assertFalse(homePlaces(home).contains("Paris, France"));
        assertTrue(homePlaces(home).contains("Tokyo, Japan"));
    }

    @Test
    public void currentLocationSwitchTakesItsEntryOffTheList() {
        savePlace("Paris, France", 48.8566, 2.3522);
        MainActivity home = AppTestSupport.startApp();
        MyLocationActivity places = openPlacesFromTitle(home);
        ListView saved = places.findViewById(R.id.lv_places_saved);
        // With the current location on, item 0 is its entry.
        assertTrue(((Address) saved.getAdapter().getItem(0)).isCurrentAddress);

        ((Switch) places.findViewById(R.id.sw_places_current_location)).performClick();

        // Turning the switch off leaves only Paris in the list.
        assertEquals(1, saved.getAdapter().getCount());
        assertEquals("Paris, France", rows(saved).get(0));
        // The result reports the change, and Paris becomes the first page on the home.
        assertTrue(backToHome(home, places).hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
        assertEquals("Paris, France", homePlaces(home).get(0));
    }

    @Test
    public void pickedPlaceOpensItsPageOnHome() {
        savePlace("Paris, France", 48.8566, 2.3522);
        savePlace("Tokyo, Japan", 35.6762, 139.6503);
        MainActivity home = AppTestSupport.startApp();
        MyLocationActivity places = openPlacesFromTitle(home);
        ListView saved = places.findViewById(R.id.lv_places_saved);

        // Picking a saved row opens that place instead of editing the list.
        shadowOf(saved).performItemClick(rows(saved).indexOf("Tokyo, Japan"));

        // The pick ends the screen with RESULT_OK and the place's name as an extra.
        assertTrue(places.isFinishing());
        ShadowActivity shadow = shadowOf(places);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Tokyo, Japan", shadow.getResultIntent().getStringExtra("KEY_FORMATTED_ADDRESS"));
        // The static drawer of the navigation fragment stays locked closed while the places screen
        // is open.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, NavigationDrawerFragment.drawerLayout.getDrawerLockMode(GravityCompat.START));
        // Handing back the result unlocks the drawer and moves the pager to the picked place.
        deliverResult(home, places);
        // back on the home, an edge swipe opens the drawer again
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, NavigationDrawerFragment.drawerLayout.getDrawerLockMode(GravityCompat.START));
        // Pages are one ahead of the place index. With the current location, Paris and Tokyo,
        // Tokyo has index 2 and shows at item 3.
        ViewPager pager = home.findViewById(R.id.pager);
        // pages are the places shifted by one
        assertEquals(homePlaces(home).indexOf("Tokyo, Japan") + 1, pager.getCurrentItem());
    }

    @Test
    public void gpsFixBecomesTheCurrentLocationOnPageOne() {
        // Both location permissions are granted, so the app asks for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location on, with the GPS provider enabled, lets a request reach the provider.
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity home = AppTestSupport.startApp();
        // Waits for the IP place's forecast, with the New York zone, so that the later change to
        // Sydney can be told apart from it.
        waitFor(() -> currentLocationForecast() != null && "America/New_York".equals(currentLocationForecast().getTimezone()));

        // the home started LocationService; through the Play-services stand-in it asks the GPS
        waitFor(() -> {
            // The shadow only queues started services. Running them on each poll lets
            // LocationService register its GPS request.
            runStartedServices();
            return !shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty();
        });
        // A precise, current fix in Sydney.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.8688);
        fix.setLongitude(151.2093);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);

        // FetchAddressIntentService finds no device geocoder result; the server names the place
        waitFor(() -> {
            // The fix queues FetchAddressIntentService, so services run on each poll. Adding
            // 33.8688 to the negative latitude is near 0 only for the new place, and the home's
            // first page must show it too.
            runStartedServices();
            Address current = ApplicationModules.getCurrentAddress(app);
            return current != null && current.getGeometry() != null
                    && Math.abs(current.getGeometry().getLocation().getLat() + 33.8688) < 0.001
                    && homePlaces(home).get(0).equals(current.getFormatted_address());
        });
        Address current = ApplicationModules.getCurrentAddress(app);
        // The failure message is the name that was actually found.
        assertTrue(current.getFormatted_address(), current.getFormatted_address().endsWith("Australia"));
        // The home stays on page 1, the current-location page.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        // page 1 shows the new place's forecast from the server, not the one cached for New York
        waitFor(() -> "Australia/Sydney".equals(currentLocationForecast().getTimezone())
                && pageShowsTemperatureOf(home, currentLocationForecast()));
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void deviceGeocoderAddressIsReadFromItsFirstLine() {
        // The coordinates are written again as the strings the place store is keyed by.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.8688);
        fix.setLongitude(151.2093);
        // Collects each result as "code: text" for a single string comparison.
        List<String> sent = new ArrayList<>();
        // The extras' keys must match those the service reads. The receiver has no handler, so
        // results are delivered on the calling thread.
        Intent intent = new Intent(app, FetchAddressIntentService.class)
                .putExtra("com.sample.live.weather.forecast.LOCATION_DATA_EXTRA", fix)
                .putExtra("com.sample.live.weather.forecast.RECEIVER", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // Reads the short address that the service sends back.
                        sent.add(resultCode + ": " + resultData.getString("com.evlavan.live.weather.forecast.RESULT_DATA_KEY"));
                    }
                });

        // The service is created and started directly, without the started-services queue.
        Robolectric.buildService(FetchAddressIntentService.class, intent).create().startCommand(0, 1);
        // Waits for both the result and the place record. The record is stored under the
        // coordinates as text.
        waitFor(() -> !sent.isEmpty() && PlaceRepository.getPlace(app, "-33.8688", "151.2093") != null);

        // the short form is the last two of the three lines; the full one is kept for the place
        assertEquals("0: Sydney NSW 2000, Australia", sent.get(0));
        // The kept full name joins all three lines with ", ".
        assertEquals("Circular Quay, Sydney NSW 2000, Australia",
                PlaceRepository.getPlace(app, "-33.8688", "151.2093").full_address_name);
    }

    /** The phone's geocoder, which names every point with the same three address lines. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Ignores the coordinates and maxResults and always returns one address with three lines.
         */
        @Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults) {
            android.location.Address address = new android.location.Address(Locale.US);
            address.setAddressLine(0, "Circular Quay");
            address.setAddressLine(1, "Sydney NSW 2000");
            address.setAddressLine(2, "Australia");
            return Collections.singletonList(address);
        }
    }

    // ------------------------------------------------------------------ helpers

    private void savePlace(String name, double lat, double lng) {
        // Saves through Preference before the start, so the home loads the place as a page.
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new com.evlavan.live.weather.forecast.models.Location.Location(lat, lng)));
        Preference.saveAddress(app, address);
    }

    private WeatherEntity currentLocationForecast() {
        // The current location's forecast is cached under the fixed key "CURRENT_ADDRESS".
        return ApplicationModules.getInstants().getWeatherData(app, "CURRENT_ADDRESS");
    }

    /** The page shown gives the forecast's temperature (Fahrenheit in the model, Celsius shown). */
    private static boolean pageShowsTemperatureOf(MainActivity home, WeatherEntity forecast) {
        // With no visible page the text is "", which makes the check false until a page appears.
        WeatherHomeFragment page = AppTestSupport.currentPage(home);
        String shown = page == null ? "" : ((TextView) page.getView().findViewById(R.id.tvTemperature)).getText().toString();
        // Converts the forecast's Fahrenheit to rounded Celsius, as the page shows it. 70 °F gives
        // 21.1, which rounds to 21.
        return !shown.isEmpty() && Integer.parseInt(shown) == Math.round((forecast.getCurrently().getTemperature() - 32) * 5 / 9);
    }

    private static MyLocationActivity openPlacesFromTitle(MainActivity home) {
        // Drops earlier starts, so the next started activity is the one from the title tap.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.llTitleToolbar).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The title starts the places screen for a result with request code 110.
        assertEquals(110, started.requestCode);
        assertEquals(MyLocationActivity.class.getName(), started.intent.getComponent().getClassName());
        // The places screen is built by hand from the home's intent, since the shadow only records
        // the start.
        MyLocationActivity places = Robolectric.buildActivity(MyLocationActivity.class, started.intent).setup().get();
        AppTestSupport.settle();
        return places;
    }

    private static void search(MyLocationActivity places, String text) {
        ((EditText) places.findViewById(R.id.et_places_search)).setText(text);
        // settle lets the search's server answer arrive.
        places.findViewById(R.id.btn_places_search).performClick();
        AppTestSupport.settle();
    }

    private static Intent backToHome(MainActivity home, MyLocationActivity places) {
        // Back finishes the places screen with RESULT_OK, whatever changed.
        places.onBackPressed();
        assertTrue(places.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(places).getResultCode());
        Intent result = shadowOf(places).getResultIntent();
        // The result is handed to the home, as the system would do after the places screen ends.
        deliverResult(home, places);
        return result;
    }

    private static void deliverResult(MainActivity home, MyLocationActivity places) {
        // The request is matched through the places screen's component, and the result code and
        // intent are passed on unchanged.
        shadowOf(home).receiveResult(new Intent(home, MyLocationActivity.class),
                shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        AppTestSupport.settle();
    }

    /** The places of the home pager's pages, in page order (page = index + 1; the ad page last). */
    private static List<String> homePlaces(MainActivity home) {
        HomePagerAdapter adapter = (HomePagerAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter();
        List<String> names = new ArrayList<>();
        // Reads positions 1 to the real count, which skips the looping copy at position 0.
        for (int page = 1; page <= adapter.getRealCount(); page++) {
            Address address = (Address) adapter.getItem(page).getArguments().getSerializable("Address");
            names.add(address.getFormatted_address());
        }
        return names;
    }

    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Every item of these adapters is an Address.
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Address) adapter.getItem(i)).getFormatted_address());
        }
        return names;
    }

    /** Runs the location services the app started, as Android would. */
    private void runStartedServices() {
        Intent intent;
        // Runs every queued start, so services queued while earlier ones ran are run too.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Intents without a component give "" and are skipped, as are services other than
            // these two.
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (name.equals(LocationService.class.getName())) {
                Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1);
            } else if (name.equals(FetchAddressIntentService.class.getName())) {
                Robolectric.buildService(FetchAddressIntentService.class, intent).create().startCommand(0, 1);
            }
        }
        // settle lets the services' requests and posted work finish.
        AppTestSupport.settle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // The limit is 10 s of wall time, not looper time, and running out fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // idle runs posted work without moving the clock, so answers that have come in reach
            // the app.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A 20 ms sleep between checks gives background answers time to arrive.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
