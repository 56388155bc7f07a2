/*
 * Keeps the user's saved addresses as one Gson JSON array under WEATHER_LIST in a private
 * preferences file. Every change reads the full list, edits it and writes it back through
 * saveDataBase, which also redraws the widgets. ApplicationModules.getAddressList adds the
 * current-location entry in front of this list; that entry is never stored here.
 */
package com.evlavan.live.weather.forecast.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.models.Location.Address;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preference {
    private static final String PREFS_NAME = "com.droidteam.weather.WEATHER_APP";
    private static final String WEATHER_LIST = "WEATHER_LIST";

    /**
     * apply() updates the in-memory preferences at once, so a following getAddressList already
     * sees the new list. Every change redraws the widgets.
     */
    private static void saveDataBase(Context context, List<Address> listAddress) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String json = gson.toJson(listAddress);
        editor.putString(WEATHER_LIST, json);
        editor.apply();

        WeatherUtils.updateWidgets(context);
    }

    public static void saveAddress(Context context, Address address) {
        List<Address> listAddress = getAddressList(context);
        if (listAddress == null) {
            listAddress = new ArrayList<>();
        }
        listAddress.add(address);
        saveDataBase(context, listAddress);
    }

    /**
     * The position counts from the list in this class. When the current location is enabled, it is
     * one lower than the same address's index in ApplicationModules.getAddressList. An index out
     * of range throws IndexOutOfBoundsException.
     */
    public static void removeDataBase(Context context, int position) {
        List<Address> listAddress = getAddressList(context);
        if (listAddress != null) {
            listAddress.remove(position);

            saveDataBase(context, listAddress);
        }

    }

    /**
     * Removes only the first entry whose formatted address equals addressName. The list is written
     * back even when nothing matched.
     */
    public static void removeAddressInDB(Context context, String addressName) {
        List<Address> listAddress = getAddressList(context);
        if (listAddress != null) {
            for (int i = 0; i < listAddress.size(); i++) {
                if (listAddress.get(i).getFormatted_address().equals(addressName)) {
                    listAddress.remove(i);
                    break;
                }
            }
            saveDataBase(context, listAddress);
        }
    }

    /**
     * Returns a new mutable ArrayList, so callers can add and remove entries before saving. With
     * no stored key, it returns an empty list.
     */
    public static ArrayList<Address> getAddressList(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings.contains(WEATHER_LIST)) {
            Gson gson = new Gson();
            String json = settings.getString(WEATHER_LIST, null);
            Address[] addressList = gson.fromJson(json, Address[].class);
            return new ArrayList<>(Arrays.asList(addressList));
        }
        return new ArrayList<>();

    }

}
