package com.evlavan.live.weather.forecast.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.i;
import android.widget.Toast;

import com.a.a.o;
import com.a.a.t;
import com.evlavan.live.weather.forecast.MainActivity;
import com.evlavan.live.weather.forecast.activities.BaseActivity;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.geocoder.AddressRequestType;
import com.evlavan.live.weather.forecast.geocoder.GeocodeCallback;
import com.evlavan.live.weather.forecast.weather.AppState;
import com.evlavan.live.weather.forecast.weather.listener.FragmentHolder;
import com.evlavan.live.weather.forecast.weather.event.city.CityListener;
import com.evlavan.live.weather.forecast.weather.event.day.DayListener;
import com.evlavan.live.weather.forecast.weather.event.hour.HourListener;
import com.evlavan.live.weather.forecast.weather.event.lifecycle.LifecycleCallbacks;
import com.evlavan.live.weather.forecast.weather.event.unit.UnitListener;

public class WeatherInfoFragment extends i
        implements o.a_2, GeocodeCallback, 
        DayListener, HourListener, CityListener, UnitListener,LifecycleCallbacks {

    /**
     * Captured once when the fragment object is created and not refreshed later.
     */
    public MainActivity activity = MainActivity.getInstance();

    private FragmentHolder presenter;

    @Override
    public void a(Activity activity) {
        super.a(activity);
    }

    /**
     * Registers with five AppState listener groups. y() removes exactly these five, so a group
     * added here needs a matching removal there.
     */
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        this.presenter = new FragmentHolder(this);
        AppState.TemperaturePrefs.addListener(this);
        AppState.PressureUnitPrefs.addListener(this);
        AppState.PrecipitationUnitPrefs.addListener(this);
        AppState.PrecipitationPrefs.addListener(this);
        AppState.DistancePrefs.addListener(this);
    }

    @Override
    public void y() {
        // Removals run before super.y(), mirroring the registrations in a(Bundle).
        AppState.TemperaturePrefs.removeListener(this);
        AppState.PressureUnitPrefs.removeListener(this);
        AppState.PrecipitationUnitPrefs.removeListener(this);
        AppState.PrecipitationPrefs.removeListener(this);
        AppState.DistancePrefs.removeListener(this);
        super.y();
    }

    public void showToast(String message) {
        // Concatenating with "" turns a null message into the text "null" instead of passing null.
        Toast.makeText(MainActivity.getInstance(), "" + message, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Returns BaseActivity's current context, which the two format checks below read preferences
     * through.
     */
    @Override
    public Context k() {
        return BaseActivity.getCurrentContext();
    }
    
    /**
     * An unset key reads as "fail", so this is false until "true" has been saved under
     * KEY_FORMAT_TIME_12H, as UnitSettingsDialogFragment does.
     */
    public boolean isTimeFormat12h() {
        boolean timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", k()));
        return timeFormat;
    }

    public boolean isTemperatureF() {
        boolean temperatureFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", k()));
        return temperatureFormat;
    }

    @Override
    public void onCoordinatesResolved(AddressRequestType type, String lon, String lat) {

    }

    @Override
    public void onAddressResolved(AddressRequestType type, int geocodingStatus, String address) {

    }

    @Override
    public void a(t error) {
        
    }

    @Override
    public void onPrecipitationUnitChanged() {
    }

    @Override
    public void onSettingsChanged() {
        
    }

    @Override
    public void onTemperatureUnitChanged() {
        
    }

    @Override
    public void onTimeFormatChanged() {
        
    }

    @Override
    public void onDateFormatChanged() {
        
    }

    @Override
    public void onWindSpeedUnitChanged() {
        
    }

    @Override
    public void onPressureUnitChanged() {
        
    }
}
