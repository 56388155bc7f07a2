package com.evlavan.live.weather.forecast.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evlavan.live.weather.forecast.MainActivity;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;

/**
 * The app's entry (launcher, widgets, notifications). On the first run it makes the settings the
 * home screen reads: detect the current location and ask for GPS once. Then it opens the home
 * screen with the extras it was given and finishes.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PreferenceHelper.getBooleanSPR("KEY_FIRST_RUN_DONE", this)) {
            PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, this);
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
            PreferenceHelper.saveBooleanSPR("KEY_FIRST_RUN_DONE", true, this);
        }

        Intent intent = new Intent(this, MainActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        // A widget names the place to show.
        if (getIntent().hasExtra("KEY_LOCATION_WIDGET")) {
            intent.putExtra("KEY_HAS_WIDGET", true);
        }
        startActivity(intent);
        finish();
    }
}
