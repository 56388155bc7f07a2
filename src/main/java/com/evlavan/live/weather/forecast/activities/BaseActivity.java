package com.evlavan.live.weather.forecast.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.evlavan.live.weather.forecast.BaseApplication;
import com.evlavan.live.weather.forecast.helper.ConfigChangeHandler;
import com.evlavan.live.weather.forecast.network.AddressRequestType;
import com.evlavan.live.weather.forecast.network.GeocodeCallback;

import java.lang.ref.WeakReference;

/**
 * Base of the app's screens: shows them in the chosen language, remembers the screen in front
 * for code that has no context of its own, and receives the answers of the location and weather
 * loaders. Back goes through onBackPressedAction so a screen can replace it.
 */
public class BaseActivity extends AppCompatActivity implements GeocodeCallback {

    private static WeakReference<Context> currentContext;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ConfigChangeHandler.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentContext = new WeakReference<>(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentContext = new WeakReference<>(this);
    }

    public Context getContext() {
        return this;
    }

    /** The screen created or resumed last, else the application. */
    public static Context getCurrentContext() {
        Context context = currentContext != null ? currentContext.get() : null;
        return context != null ? context : BaseApplication.getInstance();
    }

    /** Called when the settings changed elsewhere; a screen re-reads what it shows. */
    public void onSettingsRefresh() {
    }

    /** A request of this screen failed in the network. */
    public void onLoadFailed(VolleyError volleyError) {
    }

    @Override
    public void onBackPressed() {
        onBackPressedAction();
    }

    /** What Back does; by default it leaves the screen. */
    public void onBackPressedAction() {
        super.onBackPressed();
    }

    @Override
    public void onWeatherResult(AddressRequestType type, String response, String tag) {
    }

    @Override
    public void onWeatherError(AddressRequestType type, int errorCode, String message) {
    }
}
