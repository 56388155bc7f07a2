/*
 * Drives ApplicationModules.searchLocal against city data loaded through PlaceRepository and
 * against searches stored with saveAddressSearched, checking which display names each key returns.
 * Loading and saving run in the background. Each test therefore waits on an observable result with
 * waitFor, or uses settle for a fixed time when the expected outcome is that nothing changes.
 * search wraps the callback API: it waits for exactly one answer, checks that the key is echoed
 * and that every address carries geometry, then returns the formatted names. It also checks that
 * reverse-geocoded places are stored once per exact coordinate strings.
 */
package com.evlavan.live.weather.forecast.helper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.models.GeoPlace;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.models.search.SearchAddress;
import com.evlavan.live.weather.forecast.models.search.SearchAddressEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The offline city search: local cities of the user's country, famous cities and earlier search results. */
@RunWith(RobolectricTestRunner.class)
public class OfflineSearchTest {

    private Context context;
    /**
     * Shared singleton, so stored cities and searches are read through the same instance the code
     * under test writes to.
     */
    private final ApplicationModules modules = ApplicationModules.getInstants();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 s, draining the main looper each round so posted
     * callbacks run; the final idle runs anything posted after the condition turned true. It does
     * not fail on timeout; the caller's assertions do.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Lets background work that leaves no mark to wait for finish. */
    private static void settle() throws InterruptedException {
        // Waits a fixed 20 rounds of 50 ms, about 1 s, for checks that stored data stays
        // unchanged, where there is no condition to poll.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private List<String> search(String key) throws InterruptedException {
        List<List<Address>> answer = new ArrayList<>();
        modules.searchLocal(context, key, (keySearch, addressOutput) -> {
            // The callback echoes the key it answers, so it must equal the argument exactly,
            // untrimmed.
            assertEquals(key, keySearch);
            answer.add(addressOutput);
        });
        waitFor(() -> !answer.isEmpty());
        // Only one answer per search is allowed; a second callback fails here.
        assertEquals(1, answer.size());
        List<String> names = new ArrayList<>();
        for (Address address : answer.get(0)) {
            assertNotNull(address.getGeometry());
            names.add(address.getFormatted_address());
        }
        return names;
    }

    private void loadCities(String countryCode) throws InterruptedException {
        PlaceRepository.loadLocalCitiesIfEmpty(context, countryCode);
        PlaceRepository.insertFamousCities(context, WeatherUtils.readFamousCitiesData(context));
        // Waits for both tables, since the two loads run independently and either may finish
        // first.
        waitFor(() -> !modules.getLocalCities(context).isEmpty() && !modules.getFamousCities(context).isEmpty());
    }

    @Test
    public void localCitiesOfTheCountryAreFoundByWordPrefix() throws Exception {
        loadCities("us");

        assertTrue(search("york").contains("New York, United States"));
        // Leading and trailing spaces and upper case must not stop a match.
        assertTrue(search("  SAN ").containsAll(Arrays.asList("San Antonio, United States", "San Diego, United States")));
        // Matching is by word start: "ork" lies inside York but starts no word.
        assertFalse(search("ork").contains("New York, United States"));
        // Lyon is not among the US local cities, and the empty result shows the famous list lacks
        // it too.
        assertTrue(search("lyon").isEmpty());
    }

    @Test
    public void famousCitiesAreFoundAndASameNamedCountryIsNamedOnce() throws Exception {
        // The upper-case code here and the lower-case one in the test above must both load the US
        // data.
        loadCities("US");

        List<String> found = search("sing");
        // Singapore is both city and country, so its name appears once rather than followed by the
        // same country; no US local city starting with "sing" shows up either.
        assertEquals(Collections.singletonList("Singapore"), found);
        assertTrue(search("tokyo").contains("Tokyo, Japan"));
    }

    @Test
    public void anotherCountryDoesNotReplaceStoredLocalCities() throws Exception {
        loadCities("US");
        int usCities = modules.getLocalCities(context).size();

        // Local cities load only into an empty table, so a second country is ignored.
        PlaceRepository.loadLocalCitiesIfEmpty(context, "FR");
        settle();

        assertEquals(usCities, modules.getLocalCities(context).size());
        assertFalse(search("lyon").contains("Lyon, France"));
    }

    @Test
    public void countryWithoutLocalCityDataLoadsNoLocalCities() throws Exception {
        // An unknown country code must not fail, and it must leave the table empty.
        PlaceRepository.loadLocalCitiesIfEmpty(context, "ZZ");
        settle();

        assertTrue(modules.getLocalCities(context).isEmpty());
    }

    @Test
    public void earlierSearchResultsAreFoundByNameAndByTheTypedKey() throws Exception {
        SearchAddressEntity entity = new SearchAddressEntity();
        entity.address_name = "Reykjavík, Iceland";
        entity.latitude = 64.1466;
        entity.longitude = -21.9426;
        SearchAddress searched = new SearchAddress();
        searched.key = "capital north";
        searched.results = Collections.singletonList(entity);

        // blockingFirst waits for the save's first emission, so the searches below see the stored
        // row.
        assertTrue(modules.saveAddressSearched(context, searched).blockingFirst());

        // "capital" starts a word of the saved key, so the stored result is found by what was
        // typed.
        assertEquals(Collections.singletonList("Reykjavík, Iceland"), search("capital"));
        // The same result is also found through a word of its own display name.
        assertEquals(Collections.singletonList("Reykjavík, Iceland"), search("iceland"));
        assertTrue(search("madrid").isEmpty());
    }

    @Test
    public void aReverseGeocodedPlaceIsKeptByItsCoordinatesAndNotReplaced() throws Exception {
        GeoPlace place = new GeoPlace();
        place.latitude = "21.0285";
        place.longitude = "105.8542";
        place.full_address_name = "Hoan Kiem, Hanoi, Vietnam";
        place.short_address_name = "Hanoi";
        PlaceRepository.savePlace(context, place);
        // Coordinates are passed and looked up as the saved strings.
        waitFor(() -> PlaceRepository.getPlace(context, "21.0285", "105.8542") != null);

        GeoPlace other = new GeoPlace();
        other.latitude = "21.0285";
        other.longitude = "105.8542";
        other.short_address_name = "Elsewhere";
        // A second place at the same coordinates must not overwrite the first.
        PlaceRepository.savePlace(context, other);
        settle();

        assertEquals("Hanoi", PlaceRepository.getPlace(context, "21.0285", "105.8542").short_address_name);
        // Nearby but differently written coordinates find nothing, so the lookup matches the
        // strings exactly rather than rounding them.
        assertNull(PlaceRepository.getPlace(context, "21.03", "105.85"));
    }
}
