/*
 * Stores geocoded places and loads bundled city lists into the database. Places live as one JSON
 * object in the shared preference GEO_PLACES, keyed by "latitude,longitude" text, with each value
 * a Gson-serialized GeoPlace. savePlace adds a key only when it is missing, and getPlace reads it
 * back. City lists arrive as one string of records separated by [dev]; each record is split on
 * semicolons into quoted fields and parsed into LocalCity or FamousCity rows for
 * ApplicationModules. Every write runs on an RxJava io thread and reports to a main-thread
 * subscriber that does nothing with the result, so callers return before the work is done.
 */
package com.evlavan.live.weather.forecast.helper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.models.FamousCity;
import com.evlavan.live.weather.forecast.models.GeoPlace;
import com.evlavan.live.weather.forecast.models.LocalCity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlaceRepository
{
    /**
     * Returns at once and the write happens later on an io thread, so a getPlace for the same
     * coordinates straight afterwards may not find it yet.
     */
    public static void savePlace(Context context, final GeoPlace geoPlace)
    {
        Observable.create(emitter ->
        {
            savePlaceInBackground(context, geoPlace, emitter);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PlaceRepository::onPlaceSaved);

    }

    private static void onPlaceSaved(Object o) throws Exception
    {

    }

    private static void savePlaceInBackground(Context context, GeoPlace geoPlace, ObservableEmitter emitter) throws Exception
    {
        // A missing preference reads as {}, so the first save starts a fresh map.
        String geoPlaceString = SharedPreference.getString(context, "GEO_PLACES", "{}");
        try
        {
            JSONObject rootGeoPlaceObject = new JSONObject(geoPlaceString);

            // Keys are compared as exact text, so getPlace only finds this entry when given
            // latitude and longitude strings written the same way, for example "40.7" and "-74.0"
            // giving "40.7,-74.0".
            StringBuilder builder = new StringBuilder();
            builder.append(geoPlace.latitude);
            builder.append(",");
            builder.append(geoPlace.longitude);

            // An existing entry is kept, so a later save with the same coordinates but different
            // fields changes nothing.
            if (!rootGeoPlaceObject.has(builder.toString().trim()))
            {
                JSONObject jsonObject = new JSONObject(new Gson().toJson(geoPlace));
                DebugLog.loge("Save Place:\n" + jsonObject.toString());
                rootGeoPlaceObject.put(builder.toString().trim(), jsonObject);

                SharedPreference.setString(context, "GEO_PLACES", rootGeoPlaceObject.toString());
            }

            // Emits true whether or not a new entry was written.
            emitter.onNext(true);

        }
        catch (Exception e)
        {
            DebugLog.loge(e);
            emitter.onError(e);
        }

        emitter.onComplete();

    }

    /**
     * Returns the stored GeoPlace for the exact "latitude,longitude" key. It returns null when
     * there is no entry or when the stored JSON cannot be read.
     */
    public static GeoPlace getPlace(Context context, String latitude, String longitude)
    {
        StringBuilder builder = new StringBuilder();
        String geoPlaceString = SharedPreference.getString(context, "GEO_PLACES", "{}");
        builder.append(latitude);
        builder.append(",");
        builder.append(longitude);

        try
        {
            JSONObject rootGeoPlaceObject = new JSONObject(geoPlaceString);

            if (rootGeoPlaceObject.has(builder.toString().trim()))
            {
                JSONObject placeObject = rootGeoPlaceObject.getJSONObject(builder.toString().trim());
                // The TypeToken gives Gson the target type; placeObject is turned back into text
                // for fromJson.
                Type placeType = new TypeToken<GeoPlace>()
                {
                }.getType();

                GeoPlace geoPlace = new Gson().fromJson(String.valueOf(placeObject), placeType);
                DebugLog.loge("Get Place:\n" + placeObject);

                return geoPlace;
            }
        }
        catch (Exception e)
        {
            DebugLog.loge(e);
        }

        return null;
    }

    /**
     * Load local cities for the given country if none are stored yet
     *
     * @param context     Context
     * @param countryCode String
     */
    public static void loadLocalCitiesIfEmpty(Context context, String countryCode)
    {

        try
        {
            if (context == null || countryCode == null || countryCode.isEmpty()) return;

            // Case-insensitive linear scan of LocalCityCountries.countryCodes. A code not in the
            // list does nothing, and the first match ends the loop.
            for (int i = 0; i < LocalCityCountries.countryCodes.length; i++)
            {
                if (LocalCityCountries.countryCodes[i].equalsIgnoreCase(countryCode))
                {
                    // check whether local cities are already inserted or not.
                    List<LocalCity> localCities = ApplicationModules.getInstants().getLocalCities(context);
                    // Inserts only when the table holds no local cities at all, so once any exist
                    // this method adds none, even for another listed country.
                    if (localCities == null || localCities.isEmpty())
                    {
                        // The raw record string read for this country is handed to
                        // insertLocalCities, which parses and stores it asynchronously.
                        insertLocalCities(context, WeatherUtils.readLocalCitiesData(context, countryCode));
                    }
                    break;
                }
            }

        }
        catch (Exception e)
        {
            DebugLog.loge(e);
        }
    }

    /**
     * Returns before the insert runs; parsing, logging and the database write all happen on an io
     * thread.
     */
    public static void insertLocalCities(Context context, String cities)
    {
        Observable.create(emitter -> insertLocalCitiesInBackground(context, cities, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PlaceRepository::onLocalCitiesInserted);

    }

    /**
     * Insert local cities into the database
     */
    private static void insertLocalCitiesInBackground(Context context, final String cities, ObservableEmitter emitter) throws Exception
    {
        try
        {
            if (context != null && cities != null && !cities.isEmpty())
            {
                // A record such as x;"France";"Paris";"48.85";"2.35" gives country France, city
                // Paris, address "Paris, France", lat 48.85 and lon 2.35. Field 0 and any fields
                // after index 4 are not read.
                String citiesArray[] = cities.split("\\[dev\\]");
                List<LocalCity> list = new ArrayList<>();

                for (int i = 0; i < citiesArray.length; i++)
                {
                    try
                    {
                        // The regex matches a literal semicolon. Quotes are then stripped from
                        // each field, including the numeric ones, before parsing.
                        String subCityArray[] = citiesArray[i].split("\\;");

                        String country = subCityArray[1].replaceAll("\"", "");
                        String city = subCityArray[2].replaceAll("\"", "");
                        String address = city + ", " + country;

                        double lat = Double.parseDouble(subCityArray[3].replaceAll("\"", ""));
                        double lon = Double.parseDouble(subCityArray[4].replaceAll("\"", ""));

                        LocalCity localCity = new LocalCity();
                        localCity.address_name = address;
                        localCity.search_name = WeatherUtils.normalizeText(address);
                        localCity.city_name = city;
                        localCity.country_name = country;
                        localCity.latitude = lat;
                        localCity.longitude = lon;

                        list.add(localCity);
                    }
                    catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
                    {
                        // A bad number or a record with fewer than five fields skips only this
                        // record.
                        DebugLog.loge(e);
                    }
                }

                // All records that parsed go to the database in one call after the loop; if every
                // record failed, an empty list is still passed.
                ApplicationModules.getInstants().insertLocalCities(context, list);
            }

            // Emits true even when the input was null or empty and nothing was inserted.
            emitter.onNext(true);
        }
        catch (Exception e)
        {
            DebugLog.loge(e);
            emitter.onError(e);
        }

        emitter.onComplete();
    }

    private static void onLocalCitiesInserted(Object o) throws Exception
    {
    }

    public static void insertFamousCities(Context context, String cities)
    {
        // The argument order is reversed here: insertFamousCitiesInBackground takes cities before
        // context.
        Observable.create(emitter -> insertFamousCitiesInBackground(cities, context, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PlaceRepository::onFamousCitiesInserted);

    }


    /**
     * Insert famous cities into the database
     */
    private static void insertFamousCitiesInBackground(String cities, Context context, ObservableEmitter emitter) throws Exception
    {
        try
        {
            // Logs the raw input before the null check, so a null string is logged as "null".
            DebugLog.logd("insertFamousCities: \n" + cities);

            if (context != null && cities != null && !cities.isEmpty())
            {
                String[] citiesArray = cities.split("\\[dev\\]");

                List<FamousCity> list = new ArrayList<>();

                for (int i = 0; i < citiesArray.length; i++)
                {
                    try
                    {
                        String[] subCityArray = citiesArray[i].split("\\;");

                        String country = subCityArray[1].replaceAll("\"", "");
                        String city = subCityArray[2].replaceAll("\"", "");
                        String address = city + ", " + country;

                        double lat = Double.parseDouble(subCityArray[3].replaceAll("\"", ""));
                        double lon = Double.parseDouble(subCityArray[4].replaceAll("\"", ""));

                        // Unlike local cities, a record whose city equals its country, such as
                        // Singapore and Singapore, gets the country alone as its address instead
                        // of "Singapore, Singapore".
                        if (city.equals(country)) address = country;
                        FamousCity famousCity = new FamousCity();
                        famousCity.address_name = address;
                        famousCity.search_name = WeatherUtils.normalizeText(address);
                        famousCity.city_name = city;
                        famousCity.country_name = country;
                        famousCity.latitude = lat;
                        famousCity.longitude = lon;

                        list.add(famousCity);
                    }
                    catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
                    {
                        // A bad number or a short record skips only that record.
                        DebugLog.loge(e);
                    }
                }

                // One database call receives the whole parsed list.
                ApplicationModules.getInstants().insertFamousCity(context, list);
            }

            emitter.onNext(true);
        }
        catch (Exception e)
        {
            DebugLog.loge(e);
            emitter.onError(e);
        }

        emitter.onComplete();
    }

    private static void onFamousCitiesInserted(Object o) throws Exception
    {
    }
}
