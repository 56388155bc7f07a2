/*
 * Turns a place name into unit settings and a location for a RadarView. load first builds
 * AppSettings from the temperature and wind speed preferences and pushes them to the view. It then
 * resolves the name to an Address and sends the address and its coordinates. Errors in the address
 * step are logged and not rethrown, so load itself does not throw from there.
 */
package com.evlavan.live.weather.forecast.radar;

import android.content.Context;

import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.models.AppSettings;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.models.WindSpeed;
import com.evlavan.live.weather.forecast.radar.base.BasePresenter;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class RadarPresenter extends BasePresenter<RadarView> {
    private Context context;
    private String addressName;
    private double lat = 0;
    private double lng = 0;

    private String temperatureUnit = "";
    private String windSpeedUnit = "";

    private AppSettings settings;

    RadarPresenter(Context context, String addressName) {
        this.context = context;
        this.addressName = addressName;
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    void load() {
        loadSettings();
        loadAddress();
    }

    private void loadAddress() {
        try {
            Address address = ApplicationModules.getAddressByName(context, addressName);
            getView().showAddress(address);
            if (address != null) {
                // Coordinates come from the address geometry. Without an address, showLocation is
                // not called and the view keeps its own defaults.
                lat = address.getGeometry().getLocation().getLat();
                lng = address.getGeometry().getLocation().getLng();
                getView().showLocation(lat, lng);
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    private void loadSettings() {
        // The temperature unit is "F" or "C". The wind speed unit falls back to the name of
        // WindSpeed.Kmh when no preference is stored.
        if (WeatherUtils.isFahrenheit(context)) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT",
                WindSpeed.Kmh.toString());

        settings = new AppSettings(temperatureUnit, windSpeedUnit);
        // Settings reach the view only while one is attached.
        if (getView() != null) getView().applySettings(settings);
    }
}
