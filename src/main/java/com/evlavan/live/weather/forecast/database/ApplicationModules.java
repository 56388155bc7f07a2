/*
 * Keeps the app's cached data as JSON text in shared preferences: saved addresses, city lists for
 * offline search, a history of online search results, and weather forecasts keyed by address id or
 * by time and address. The address helpers put the current-location entry, read through
 * PreferenceHelper, ahead of the saved list kept by Preference. searchLocal runs on an io thread.
 * It gathers matches from the search history through searchAddressHaveBeenSearchedInLocal, then
 * from famous cities and local cities, and hands the list back on the main thread.
 * saveAddressSearched writes three linked JSON maps that the history search reads back.
 * clearOldDataOfHourlyWeather and saveHourlyWeatherData share the instance lock while they rewrite
 * the hourly map.
 */
package com.evlavan.live.weather.forecast.database;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.models.FamousCity;
import com.evlavan.live.weather.forecast.models.LocalCity;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.models.Location.Geometry;
import com.evlavan.live.weather.forecast.models.Location.Location;
import com.evlavan.live.weather.forecast.models.search.SearchAddress;
import com.evlavan.live.weather.forecast.models.search.SearchAddressEntity;
import com.evlavan.live.weather.forecast.models.weather.WeatherEntity;
import com.utility.DataUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationModules {
    /**
     * Preference key for a JSON object that maps an address id to a WeatherEntity, which is stored
     * as a JSON string rather than as a nested object.
     */
    private static final String WEATHER_DATA = "com.evlavan.live.weather.forecastWEATHER_DATA";

    /**
     * Preference key for a JSON object keyed "time_addressId". Its values are nested WeatherEntity
     * JSON objects, which clearOldDataOfHourlyWeather depends on when it copies entries.
     */
    private static final String HOURLY_WEATHER_DATA_BY_TIME = "com.evlavan.live.weather.forecastHOURLY_WEATHER_DATA_BY_TIME";
    private static final String LOCAL_CITIES = "LOCAL_CITIES_DATA";
    private static final String FAMOUS_CITIES = "FAMOUS_CITIES_DATA";

    /**
     * Maps a normalized result address name to that result's id in ADDRESS_SEARCHED.
     */
    private static final String ADDRESS_NAME_SEARCH = "ADDRESS_NAME_SEARCH";

    /**
     * Maps a normalized search key to one id in ADDRESS_SEARCHED. A key holds only the last id
     * written for it.
     */
    private static final String ADDRESS_KEY_SEARCH = "ADDRESS_KEY_SEARCH";

    /**
     * Maps a "latitudellongitude" id to the SearchAddressEntity JSON that was saved for that
     * result.
     */
    private static final String ADDRESS_SEARCHED = "ADDRESS_SEARCHED";
    private static ApplicationModules applicationModules;


    /**
     * Creates the shared instance lazily on the first call, without any locking.
     */
    public static ApplicationModules getInstants() {
        if (applicationModules == null) {
            applicationModules = new ApplicationModules();
        }
        return applicationModules;
    }

    /**
     * Gives "CURRENT_ADDRESS" for the current-location entry, so that entry keeps the same id when
     * its text changes. Any other address gets its trimmed formatted address, so "Paris, France "
     * becomes "Paris, France". A null formatted address becomes "null", because StringBuilder
     * appends that word. A null address throws, is caught and logged, and gives "".
     */
    public static String getAddressId(Address address) {
        try {
            StringBuilder id = new StringBuilder();
            if (address.isCurrentAddress) {
                id.append("CURRENT_ADDRESS");
            } else {
                id.append(address.getFormatted_address());
            }
            return id.toString().trim();
        } catch (Exception ignored) {
            DebugLog.loge(ignored);
        }
        return "";
    }

    /**
     * Reads the stored Address and sets isCurrentAddress on it, so callers can tell it apart from
     * saved entries. Returns null when nothing is stored or the read throws.
     */
    public static Address getCurrentAddress(Context context) {
        try {
            Type type = new TypeToken<Address>() {
            }.getType();
            Address address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, context);
            if (address != null) {
                address.isCurrentAddress = true;
            }
            return address;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Puts the current-location entry first, and only when KEY_CURRENT_LOCATION is true. The saved
     * addresses follow in their stored order. Any exception gives an empty list, even when some
     * entries were already gathered.
     */
    public static List<Address> getAddressList(Context context) {
        try {
            List<Address> listAddress = new ArrayList<>();
            if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
                Address address = getCurrentAddress(context);
                // When no location has been stored, or the stored one lacks geometry, a
                // placeholder takes its place. It shows the localized current-location text and
                // has no coordinates.
                if (address == null || address.getGeometry() == null) {
                    address = new Address();
                    address.setFormatted_address(context.getString(R.string.txt_current_location));
                    address.isCurrentAddress = true;
                }
                listAddress.add(address);
            }
            listAddress.addAll(Preference.getAddressList(context));
            DebugLog.logd("mListAddress: " + listAddress.size());
            return listAddress;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Finds an address by the same strings getAddressId produces: a formatted address, or
     * "CURRENT_ADDRESS" for the current entry. The first match in getAddressList order wins. An
     * entry that throws while being checked is skipped, and the loop goes on.
     */
    public static Address getAddressByName(Context context, String name) {
        if (context == null || name == null) {
            return null;
        }
        List<Address> list = getAddressList(context);
        if (list == null || list.isEmpty()) {
            return null;
        }
        for (Address address : list) {
            try {
                if (address != null && address.getFormatted_address().equals(name)) {
                    return address;
                }
                if (address.isCurrentAddress && name.equals("CURRENT_ADDRESS")) {
                    return address;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Replaces the whole stored local-city list with the Gson JSON of data. A null context or null
     * list leaves the stored list as it is.
     */
    public void insertLocalCities(Context context, List<LocalCity> data) {
        if (context == null || data == null) return;
        Gson gson = new Gson();
        String json = gson.toJson(data);
        SharedPreference.setString(context, LOCAL_CITIES, json);
    }

    /**
     * Replaces the whole stored famous-city list in the same way insertLocalCities stores local
     * cities.
     */
    public void insertFamousCity(Context context, List<FamousCity> cities) {
        if (context == null || cities == null) return;

        Gson gson = new Gson();
        String json = gson.toJson(cities);
        DebugLog.logd("cities: " + cities.size());
        SharedPreference.setString(context, FAMOUS_CITIES, json);
    }

    /**
     * Returns an empty list when nothing is stored or the text is not valid JSON. Only
     * JsonSyntaxException is caught here, whereas getFamousCities catches any Exception.
     */
    public List<LocalCity> getLocalCities(Context context) {
        if (context == null) return new ArrayList<>();
        try {
            String rawData = SharedPreference.getString(context, LOCAL_CITIES, "");
            if (!rawData.isEmpty()) {
                List<LocalCity> data = new ArrayList<>();
                if (!rawData.isEmpty()) {
                    Type listType = new TypeToken<List<LocalCity>>() {
                    }.getType();
                    data = new Gson().fromJson(rawData, listType);
                }
                return data;
            }
        } catch (JsonSyntaxException ignored) {
        }
        return new ArrayList<>();
    }

    public List<FamousCity> getFamousCities(Context context) {
        if (context == null) return new ArrayList<>();
        try {

            String rawData = SharedPreference.getString(context, FAMOUS_CITIES, "");
            if (!rawData.isEmpty()) {
                List<FamousCity> data = new ArrayList<>();

                if (!rawData.isEmpty()) {
                    Type listType = new TypeToken<List<FamousCity>>() {
                    }.getType();
                    data = new Gson().fromJson(rawData, listType);
                }
                return data;
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return new ArrayList<>();
    }

    /**
     * Results come in a fixed order: search-history matches, then famous cities, then local
     * cities. Duplicates across these sources are kept. The error handler also calls onSuccess,
     * with an empty list, so the listener sees a failure the same way as "no matches". keySearch
     * is passed back so the caller can pair each reply with its query.
     */
    @SuppressLint("CheckResult")
    public void searchLocal(Context context, String keySearch, SearchLocalListener listener) {
        Observable.create(emitter -> {
            try {
                List<Address> addressOutput = new ArrayList<>();
                searchAddressHaveBeenSearchedInLocal(context, keySearch, addressOutput);

                List<FamousCity> famousCityList = getFamousCities(context);
                List<LocalCity> localCityList = getLocalCities(context);

                for (int i = 0; i < famousCityList.size(); i++) {
                    // The stored search_name is compared as it is, lowercased only inside isMatch.
                    // The query is normalized with WeatherUtils first.
                    if (isMatch(famousCityList.get(i).search_name, WeatherUtils.normalizeText(keySearch))) {
                        Address ad = new Address();
                        Location location = new Location(famousCityList.get(i).latitude, famousCityList.get(i).longitude);

                        ad.setFormatted_address(famousCityList.get(i).address_name);
                        ad.setGeometry(new Geometry(location));
                        addressOutput.add(ad);
                    }
                }
                for (int i = 0; i < localCityList.size(); i++) {
                    if (isMatch(localCityList.get(i).search_name, WeatherUtils.normalizeText(keySearch))) {
                        Address ad = new Address();
                        Location location = new Location(localCityList.get(i).latitude, localCityList.get(i).longitude);
                        ad.setFormatted_address(localCityList.get(i).address_name);
                        ad.setGeometry(new Geometry(location));
                        addressOutput.add(ad);
                    }
                }
                emitter.onNext(addressOutput);
            } catch (Exception exception) {
                DebugLog.loge(exception);
                emitter.onError(exception);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (listener != null) listener.onSuccess(keySearch, ((List<Address>) result));
                }, throwable -> {
                    if (listener != null)
                        listener.onSuccess(keySearch, new ArrayList());

                });
    }

    /**
     * Collects the ids whose normalized result name or past search key matches the query into a
     * HashSet, so an id found both ways is added once. Each id is then looked up in
     * ADDRESS_SEARCHED and appended to the caller's list as an Address with coordinates. HashSet
     * iteration order is not defined, so history results come in no set order.
     */
    public void searchAddressHaveBeenSearchedInLocal(Context context, String keySearch, final List<Address> data) {
        try {
            JSONObject rootData = getAddressSearched(context);

            HashSet<String> hashSet = new HashSet<>();
            String rawAddressName = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
            String rawKeySearch = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");

            JSONObject mapAddressName = new JSONObject(rawAddressName);
            JSONObject mapKeySearch = new JSONObject(rawKeySearch);

            Iterator<String> addressNameKeys = mapAddressName.keys();
            while (addressNameKeys.hasNext()) {
                String key = addressNameKeys.next();//name
                if (isMatch(key, WeatherUtils.normalizeText(keySearch))) {
                    hashSet.add(mapAddressName.getString(key));
                }
            }

            Iterator<String> searchKeys = mapKeySearch.keys();
            while (searchKeys.hasNext()) {
                String key = searchKeys.next();
                if (isMatch(key, WeatherUtils.normalizeText(keySearch))) {
                    hashSet.add(mapKeySearch.getString(key));
                }
            }
            // Show hashSet data
            DebugLog.loge("hashSet: " + hashSet);

            Iterator<String> iterator = hashSet.iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                // An id missing from rootData throws JSONException, which is caught for that id
                // alone, so the other ids still load.
                try {
                    Type typeSearchAddressEntity = new TypeToken<SearchAddressEntity>() {
                    }.getType();
                    SearchAddressEntity entity = new Gson().fromJson(String.valueOf(rootData.getJSONObject(id)), typeSearchAddressEntity);
                    Address ad = new Address();
                    Location location = new Location(entity.latitude, entity.longitude);
                    ad.setFormatted_address(entity.address_name);
                    ad.setGeometry(new Geometry(location));
                    data.add(ad);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts a space before both texts, so the keyword must begin where a word of original begins.
     * For example, "noi" matches "ha noi" because " ha noi" contains " noi", while "oi" does not.
     * The keyword is trimmed but original is not, and a null original throws.
     */
    private boolean isMatch(String original, String keyWord) {
        return (" " + original.toLowerCase()).contains(" " + keyWord.toLowerCase().trim());
    }

    /**
     * Returns null, rather than an Observable, when either argument is null. When results is null, nothing
     * is written but TRUE is still passed on.
     */
    public Observable<Boolean> saveAddressSearched(Context context, SearchAddress searchAddress) {
        if (context == null || searchAddress == null) return null;
        // Nothing is read or written until the caller subscribes, and the caller picks the
        // schedulers.
        return Observable.create(emitter -> {
            try {
                if (searchAddress.results != null) {
                    String rootRaw = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
                    String mapAddressNameRaw = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
                    String mapKeySearchRaw = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");

                    JSONObject rootData = new JSONObject(rootRaw);
                    JSONObject mapAddressName = new JSONObject(mapAddressNameRaw);
                    JSONObject mapKeySearch = new JSONObject(mapKeySearchRaw);

                    for (int i = 0; i < searchAddress.results.size(); i++) {
                        String objectString = new Gson().toJson(searchAddress.results.get(i));
                        StringBuilder id = new StringBuilder();
                        // The id joins latitude, "ll" and longitude, so latitude 21.03 with
                        // longitude 105.85 gives "21.03ll105.85". A later result at the same
                        // coordinates overwrites the earlier one.
                        id.append(searchAddress.results.get(i).latitude).append("ll").append(searchAddress.results.get(i).longitude);
                        rootData.put(id.toString().trim(), new JSONObject(objectString));

                        mapAddressName.put(WeatherUtils.normalizeText(searchAddress.results.get(i).address_name), id.toString().trim());
                        // Every result in one call shares searchAddress.key, so after the loop
                        // that key points to the last result's id.
                        mapKeySearch.put(WeatherUtils.normalizeText(searchAddress.key), id.toString().trim());
                    }
                    DebugLog.logd("rootData: " + rootData);
                    DebugLog.logd("mapAddressName: " + mapAddressName);
                    DebugLog.logd("mapKeySearch: " + mapKeySearch);
                    // The three maps are written only after the loop finishes, so an exception
                    // inside the loop leaves all stored maps unchanged.
                    SharedPreference.setString(context, ADDRESS_SEARCHED, rootData.toString());
                    SharedPreference.setString(context, ADDRESS_NAME_SEARCH, mapAddressName.toString());
                    SharedPreference.setString(context, ADDRESS_KEY_SEARCH, mapKeySearch.toString());
                }
                emitter.onNext(Boolean.TRUE);

            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
            emitter.onComplete();
        });
    }

    /**
     * Returns an empty JSONObject for a null context or for stored text that cannot be parsed.
     */
    public JSONObject getAddressSearched(Context context) {
        if (context == null) return new JSONObject();
        try {
            return new JSONObject(SharedPreference.getString(context, ADDRESS_SEARCHED, "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Stamps the current time on data before serializing it, so the stored copy and the caller's
     * object carry the same updated time. The whole map is read, changed and written back on every
     * save. OutOfMemoryError gets its own catch because it is an Error, not an Exception.
     */
    public void saveWeatherData(Context context, String addressId, WeatherEntity data) {
        if (context == null || data == null) {
            return;
        }
        try {
            String json = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject jsonObject = new JSONObject(json);
            DebugLog.loge("saveWeatherData: " + addressId);
            data.setUpdatedTime(System.currentTimeMillis());
            jsonObject.put(addressId, new Gson().toJson(data));
            SharedPreference.setString(context, WEATHER_DATA, jsonObject.toString());

        } catch (Exception e) {
            DebugLog.loge(e);
        } catch (OutOfMemoryError exception) {
            DebugLog.loge(exception);
        }
    }

    /** Drops what is cached for addressId, so that its forecast is downloaded again. */
    public void removeWeatherData(Context context, String addressId) {
        try {
            JSONObject jsonObject = new JSONObject(SharedPreference.getString(context, WEATHER_DATA, "{}"));
            // Removing a key that is not present leaves the map unchanged, but the map is still
            // written back.
            jsonObject.remove(addressId);
            SharedPreference.setString(context, WEATHER_DATA, jsonObject.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The value was stored as a JSON string, so String.valueOf hands that text to
     * DataUtils.parserObject. Returns null when there is no entry, or when parsing throws or runs
     * out of memory.
     */
    public WeatherEntity getWeatherData(Context context, String addressId) {
        if (context == null) return null;

        try {
            String json = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(addressId)) {
                DebugLog.loge("Exist data for: " + addressId);
                return DataUtils.parserObject(String.valueOf(jsonObject.get(addressId)), WeatherEntity.class);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        } catch (OutOfMemoryError error) {
            DebugLog.loge(error);
        }
        return null;
    }

    /**
     * Holds the instance lock during the read, change and write, so this save cannot interleave
     * with the pruning in clearOldDataOfHourlyWeather. The key is time's toString, then "_", then
     * addressId: a time of 1000 and id "Paris" give "1000_Paris".
     */
    public synchronized void saveHourlyWeatherData(Context context, Object time, String addressId, WeatherEntity data) {
        if (context == null || data == null) {
            return;
        }
        try {
            String json = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
            JSONObject jsonObject = new JSONObject(json);
            String cityKey = time + "_" + addressId;
            DebugLog.logd("saveWeatherData: " + cityKey);
            String jsonData = new Gson().toJson(data);
            jsonObject.put(cityKey, new JSONObject(jsonData));
            SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, jsonObject.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Builds the same "time_addressId" key as saveHourlyWeatherData. Returns null when the key is
     * missing or anything fails.
     */
    public WeatherEntity getHourlyWeatherData(Context context, Object time, String addressId) {
        if (context == null) return null;

        try {
            String json = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
            JSONObject jsonObject = new JSONObject(json);
            String cityKey = time + "_" + addressId;
            if (jsonObject.has(cityKey)) {
                DebugLog.logd("Exist data for: " + cityKey);
                Type weatherEntityType = new TypeToken<WeatherEntity>() {
                }.getType();
                return new Gson().fromJson(String.valueOf(jsonObject.get(cityKey)), weatherEntityType);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Runs on an io thread and only logs the outcome. An entry is kept when its time prefix, read
     * as seconds, is at or after the start of the day from WeatherUtils. For example, prefix
     * "1000" becomes 1,000,000 ms for that comparison.
     */
    @SuppressLint("CheckResult")
    public void clearOldDataOfHourlyWeather(Context context) {
        Observable.create(emitter -> {
            // Saves take the same lock, so none lands between this read and the rewrite.
            synchronized (this) {
                try {
                    String json = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject newData = new JSONObject();
                    Iterator<?> keys = jsonObject.keys();
                    long timeInMilliInDay = WeatherUtils.getStartOfDayMillis();
                    while (keys.hasNext()) {
                        try {
                            String key = keys.next().toString();
                            // Only split[0] is used, so an addressId that contains underscores
                            // does not change the time that is read.
                            String split[] = key.split("\\_");

                            // A prefix that is not a number throws here. That entry is then left
                            // out of newData, which drops it.
                            long time = Long.parseLong(split[0]) * 1000;

                            if (time >= timeInMilliInDay) {
                                // getJSONObject needs the value to be a nested object, which is
                                // how saveHourlyWeatherData stores it.
                                newData.put(key, jsonObject.getJSONObject(key));
                            } else {
                                DebugLog.loge("Remove old data: " + key);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                    // The rebuilt map replaces the stored one even when no entry was removed.
                    SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, newData.toString());
                    emitter.onNext(Boolean.TRUE);
                } catch (Exception exception) {
                    DebugLog.loge(exception);
                    emitter.onError(exception);
                }
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    DebugLog.loge("success: " + aBoolean);
                }, throwable -> {
                    DebugLog.loge(throwable.getMessage());
                });
    }

    /**
     * onSuccess receives both real results and, after a failure, an empty list.
     */
    public interface SearchLocalListener {
        public void onSuccess(String keySearch, List<Address> addressOutput);
    }
}
