/*
 * Lists the stored places and runs a place search whose results replace the saved list on screen
 * while any are shown. Each search sets searchKey and waits for two answers: one from the offline
 * stores through onLocalPlacesFound, and one from the address search service through onSuccess or
 * onFailure. An answer is dropped unless it belongs to the current key. The rest are merged into
 * foundPlaces without case-insensitive duplicates and counted down in onAnswered. Tapping a found
 * place stores it and brings back the saved list; tapping a saved place ends the screen with that
 * place as the result. addressListChanged gathers every change so the result intent can report it.
 */
package com.evlavan.live.weather.forecast.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.database.Preference;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.helper.PlaceRepository;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.models.search.SearchAddress;
import com.evlavan.live.weather.forecast.models.search.SearchAddressEntity;
import com.evlavan.live.weather.forecast.network.ApiCallback;
import com.evlavan.live.weather.forecast.network.ApiRequest;
import com.evlavan.live.weather.forecast.network.ApiUrls;
import com.evlavan.live.weather.forecast.network.RequestType;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The saved places (the current-location entry first when that setting is on), a search for new
 * places (offline stores and the address search service), adding, removing and picking a place.
 * Opened by MainActivity for request 110; it always answers RESULT_OK, with
 * KEY_ADDRESS_LIST_BE_CHANGED when the list changed and KEY_FORMATTED_ADDRESS for a picked place.
 */
public class MyLocationActivity extends AppCompatActivity implements ApiCallback {
    private EditText searchText;
    private ListView savedList;
    private ListView foundList;
    private final List<Address> savedPlaces = new ArrayList<>();
    private final List<Address> foundPlaces = new ArrayList<>();
    private PlaceAdapter savedAdapter;
    private PlaceAdapter foundAdapter;
    /**
     * The text of the search in progress; empty means none, and then late offline and service
     * answers are ignored.
     */
    private String searchKey = "";
    /**
     * Answers still awaited for searchKey, set to 2 by search(); the not-found toast is judged
     * only when it reaches 0.
     */
    private int pendingAnswers = 0;
    /**
     * Set by adding, removing or toggling the current location, and never reset, so a later pick
     * still reports the change.
     */
    private boolean addressListChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);

        searchText = findViewById(R.id.et_places_search);
        savedList = findViewById(R.id.lv_places_saved);
        foundList = findViewById(R.id.lv_places_found);
        Switch currentLocation = findViewById(R.id.sw_places_current_location);

        savedAdapter = new PlaceAdapter(this, savedPlaces, true);
        foundAdapter = new PlaceAdapter(this, foundPlaces, false);
        savedList.setAdapter(savedAdapter);
        foundList.setAdapter(foundAdapter);
        savedList.setOnItemClickListener((parent, view, position, id) -> pickPlace(savedPlaces.get(position)));
        // Saved rows pick a place, while found rows store one; both use the row position as an
        // index into the list behind the adapter.
        foundList.setOnItemClickListener((parent, view, position, id) -> addPlace(foundPlaces.get(position)));

        currentLocation.setChecked(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this));
        currentLocation.setOnCheckedChangeListener((button, checked) -> {
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", checked, this);
            // Turning the switch on or off changes whether the current-location entry is in the
            // list, so the list is marked changed and reloaded.
            addressListChanged = true;
            loadSavedPlaces();
        });

        findViewById(R.id.btn_places_search).setOnClickListener(view -> search());
        searchText.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
            search();
            return true;
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field goes back to the saved places.
                if (s.toString().trim().isEmpty()) clearSearch();
            }
        });

        // The famous cities must be stored before any search, so the offline search has data on a
        // first run.
        loadFamousCities();
        loadSavedPlaces();
    }

    private void loadSavedPlaces() {
        savedPlaces.clear();
        savedPlaces.addAll(ApplicationModules.getAddressList(this));
        savedAdapter.notifyDataSetChanged();
    }

    /** The famous cities of the offline search, stored once (also when no IP lookup did it). */
    private void loadFamousCities() {
        // Inserting only into an empty store keeps the bundled data from being added a second time
        // on later visits.
        if (ApplicationModules.getInstants().getFamousCities(this).isEmpty()) {
            PlaceRepository.insertFamousCities(this, WeatherUtils.readFamousCitiesData(this));
        }
    }

    /** Looks the typed text up in the offline stores and on the address search service. */
    private void search() {
        String key = searchText.getText().toString().trim();
        if (key.isEmpty()) {
            Toast.makeText(this, R.string.places_enter_name, Toast.LENGTH_SHORT).show();
            return;
        }
        searchKey = key;
        // The counter and found list are reset before either request starts, so results of an
        // earlier key never mix with this one.
        pendingAnswers = 2;
        foundPlaces.clear();
        foundAdapter.notifyDataSetChanged();
        ApplicationModules.getInstants().searchLocal(this, key, this::onLocalPlacesFound);
        // The key doubles as the request tag; onSuccess compares it with searchKey to drop answers
        // of older searches.
        new ApiRequest().request(ApiUrls.getSearchAddressUrl(key), key, true, this, RequestType.ADDRESS_SEARCH);
    }

    private void onLocalPlacesFound(String key, List<Address> places) {
        // A stale key means the user searched again or cleared the field before this offline
        // answer came.
        if (!key.equals(searchKey)) return;
        addFoundPlaces(places);
        onAnswered();
    }

    /** Once both the offline search and the service have answered, an empty result is told. */
    private void onAnswered() {
        // For example, if the offline answer brings one place and the service then fails, the
        // count goes 2 → 1 → 0, foundPlaces is not empty, and no toast is shown.
        if (--pendingAnswers == 0 && foundPlaces.isEmpty()) {
            Toast.makeText(this, R.string.places_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String tag) {
        if (requestType != RequestType.ADDRESS_SEARCH || !searchKey.equals(tag)) return;
        List<Address> places = parseAddresses(response);
        addFoundPlaces(places);
        // Only service answers are cached, so a later offline search for the same text can find
        // them without the network.
        saveSearchedPlaces(tag, places);
        onAnswered();
    }

    @Override
    public void onFailure(RequestType requestType, int requestCode, String e) {
        // Without the service only the offline results are listed. The failure carries no tag;
        // it belongs to the search still shown.
        if (requestType == RequestType.ADDRESS_SEARCH && !searchKey.isEmpty()) onAnswered();
    }

    /** The results of a geocoding answer (results[].formatted_address, geometry.location). */
    private List<Address> parseAddresses(String response) {
        List<Address> places = new ArrayList<>();
        try {
            Gson gson = new Gson();
            JsonObject root = gson.fromJson(response, JsonObject.class);
            if (root != null && root.has("results")) {
                // A JSON null "results" makes this array null, and the loop's exception is caught
                // below, so the method returns no places.
                Address[] results = gson.fromJson(root.get("results"), Address[].class);
                for (Address address : results) {
                    if (address != null && address.getFormatted_address() != null && address.getGeometry() != null
                            && address.getGeometry().getLocation() != null) {
                        places.add(address);
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON, or "results" that is not an array, leaves the list empty rather than
            // failing the search.
            e.printStackTrace();
        }
        return places;
    }

    /** Keeps the found places for the offline search (ApplicationModules' search cache). */
    private void saveSearchedPlaces(String key, List<Address> places) {
        // An empty answer is not cached, so the offline search gives no results for that text and
        // does not hide the service.
        if (places.isEmpty()) return;
        SearchAddress searchAddress = new SearchAddress();
        searchAddress.key = key;
        searchAddress.results = new ArrayList<>();
        for (Address address : places) {
            SearchAddressEntity entity = new SearchAddressEntity();
            entity.address_name = address.getFormatted_address();
            entity.latitude = address.getGeometry().getLocation().getLat();
            entity.longitude = address.getGeometry().getLocation().getLng();
            searchAddress.results.add(entity);
        }
        Observable<Boolean> saving = ApplicationModules.getInstants().saveAddressSearched(this, searchAddress);
        if (saving != null) {
            // Saving runs on the io scheduler; its result is not used, and errors are only
            // printed.
            saving.subscribeOn(Schedulers.io()).subscribe(saved -> {
            }, Throwable::printStackTrace);
        }
    }

    /** Adds the places not yet listed (same text, any case), offline results and answers alike. */
    private void addFoundPlaces(List<Address> places) {
        for (Address place : places) {
            // Whichever answer comes first keeps a name. For example, "Paris" from the offline
            // store blocks "PARIS" from the service. Places without geometry are skipped because
            // the cache needs coordinates.
            if (place.getGeometry() != null && indexOf(foundPlaces, place.getFormatted_address()) < 0) {
                foundPlaces.add(place);
            }
        }
        foundAdapter.notifyDataSetChanged();
        // The found list replaces the saved list only while it has rows, so an empty first answer
        // keeps the saved places in view.
        showFoundPlaces(!foundPlaces.isEmpty());
    }

    /** Drops the search (late answers are ignored) and shows the saved places again. */
    private void clearSearch() {
        searchKey = "";
        foundPlaces.clear();
        foundAdapter.notifyDataSetChanged();
        showFoundPlaces(false);
    }

    private void showFoundPlaces(boolean show) {
        foundList.setVisibility(show ? View.VISIBLE : View.GONE);
        savedList.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private static int indexOf(List<Address> places, String name) {
        for (int i = 0; i < places.size(); i++) {
            String placeName = places.get(i).getFormatted_address();
            // A null name never matches, because equalsIgnoreCase(null) is false.
            if (placeName != null && placeName.equalsIgnoreCase(name)) return i;
        }
        return -1;
    }

    private void addPlace(Address place) {
        // The duplicate check is case-insensitive against the stored list. The field and search
        // are cleared either way, returning to the saved places.
        if (indexOf(Preference.getAddressList(this), place.getFormatted_address()) >= 0) {
            Toast.makeText(this, R.string.places_already_saved, Toast.LENGTH_SHORT).show();
        } else {
            // A stored search result is an ordinary place, so its row gets the remove button.
            place.isCurrentAddress = false;
            Preference.saveAddress(this, place);
            addressListChanged = true;
        }
        searchText.setText("");
        clearSearch();
        loadSavedPlaces();
    }

    private void removePlace(Address place) {
        // Removal goes by formatted address, so it removes the stored entry whose name matches the
        // row.
        Preference.removeAddressInDB(this, place.getFormatted_address());
        addressListChanged = true;
        loadSavedPlaces();
    }

    private void pickPlace(Address place) {
        Intent result = resultIntent();
        result.putExtra("KEY_FORMATTED_ADDRESS", place.getFormatted_address());
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    private Intent resultIntent() {
        Intent result = new Intent();
        // The extra is added only when there was a change; the caller treats its absence as an
        // unchanged list.
        if (addressListChanged) result.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", true);
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back also answers RESULT_OK, so the caller can still read KEY_ADDRESS_LIST_BE_CHANGED
        // without a picked place.
        setResult(Activity.RESULT_OK, resultIntent());
        super.onBackPressed();
    }

    /** A row per place; saved places other than the current location get a remove button. */
    private class PlaceAdapter extends ArrayAdapter<Address> {
        private final boolean removable;

        PlaceAdapter(Context context, List<Address> places, boolean removable) {
            super(context, R.layout.item_places_place, places);
            this.removable = removable;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are rebound in full, including the remove listener, so a reused row
            // never removes the place it showed before.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.item_places_place, parent, false);
            Address place = getItem(position);
            ((TextView) row.findViewById(R.id.tv_places_name)).setText(place.getFormatted_address());
            View remove = row.findViewById(R.id.btn_places_remove);
            // Found rows use removable false; saved rows hide the button only for the
            // current-location entry.
            remove.setVisibility(removable && !place.isCurrentAddress ? View.VISIBLE : View.GONE);
            remove.setOnClickListener(view -> removePlace(place));
            return row;
        }
    }
}
