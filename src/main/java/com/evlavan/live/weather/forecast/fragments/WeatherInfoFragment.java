/*
 * Subscribes itself to five AppState registries between onCreate and onDestroy, builds a
 * FragmentHolder around itself, and reads the 12-hour and Fahrenheit settings that are stored as
 * "true"/"false" strings. Its listener, geocode and Volley error methods all have empty bodies, so
 * notifications change nothing here unless a subclass overrides them. Context for preferences
 * comes from BaseActivity.getCurrentContext() rather than from the host the fragment is attached
 * to.
 */
package com.evlavan.live.weather.forecast.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlavan.live.weather.forecast.MainActivity;
import com.evlavan.live.weather.forecast.activities.BaseActivity;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.network.AddressRequestType;
import com.evlavan.live.weather.forecast.network.GeocodeCallback;
import com.evlavan.live.weather.forecast.weather.AppState;
import com.evlavan.live.weather.forecast.weather.listener.FragmentHolder;
import com.evlavan.live.weather.forecast.weather.event.city.CityListener;
import com.evlavan.live.weather.forecast.weather.event.day.DayListener;
import com.evlavan.live.weather.forecast.weather.event.hour.HourListener;
import com.evlavan.live.weather.forecast.weather.event.lifecycle.LifecycleCallbacks;
import com.evlavan.live.weather.forecast.weather.event.unit.UnitListener;

public class WeatherInfoFragment extends Fragment
        implements Response.ErrorListener, GeocodeCallback, 
        DayListener, HourListener, CityListener, UnitListener,LifecycleCallbacks {

    /**
     * Read once, when the fragment object is constructed, from MainActivity's static instance,
     * before any attach.
     */
    public MainActivity activity = MainActivity.getInstance();

    private FragmentHolder presenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Registers with five AppState registries. onDestroy() removes exactly these five, so a
     * registry added here needs a matching removal there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is set before any registry can call back into this fragment.
        this.presenter = new FragmentHolder(this);
        AppState.unitRegistry.addListener(this);
        AppState.dayRegistry.addListener(this);
        AppState.listenerRegistry.addListener(this);
        AppState.cityRegistry.addListener(this);
        AppState.hourRegistry.addListener(this);
    }

    @Override
    public void onDestroy() {
        // Removals run before super.onDestroy(), mirroring the registrations in onCreate.
        AppState.unitRegistry.removeListener(this);
        AppState.dayRegistry.removeListener(this);
        AppState.listenerRegistry.removeListener(this);
        AppState.cityRegistry.removeListener(this);
        AppState.hourRegistry.removeListener(this);
        super.onDestroy();
    }

    public void showToast(String message) {
        // Shown through MainActivity's static instance. A null message prints as "null" because of
        // the string concatenation.
        Toast.makeText(MainActivity.getInstance(), "" + message, Toast.LENGTH_LONG).show();
    }
    
    @Override
    public Context getContext() {
        // Every getContext() call in this class, including the two setting readers below, gets
        // BaseActivity's current context.
        return BaseActivity.getCurrentContext();
    }
    
    public boolean isTimeFormat12h() {
        // A missing key reads "fail", so this returns false until the setting has been saved.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
    }

    public boolean isTemperatureF() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", getContext()));
    }

    @Override
    public void onWeatherResult(AddressRequestType type, String response, String tag) {

    }

    @Override
    public void onWeatherError(AddressRequestType type, int errorCode, String message) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        
    }

    @Override
    public void onHourChanged() {
    }

    @Override
    public void onClockTick() {
        
    }

    @Override
    public void onUnitChanged() {
        
    }

    @Override
    public void onTimeFormatChanged() {
        
    }

    @Override
    public void onDateFormatChanged() {
        
    }

    @Override
    public void onDayChanged() {
        
    }

    @Override
    public void onCityChanged() {
        
    }
}
